/*
 * Shows a menu of game types, and each tapped label opens the play history screen with a matching
 * "type" extra, except the "all" label, which sends none.
 */
package com.rallanix.gamatkafff.Activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rallanix.gamatkafff.R

class GameHistorySelection : AppCompatActivity() {
    lateinit var main: TextView
    lateinit var all: TextView
    lateinit var gali: TextView
    lateinit var starline: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_history_selection)

        // These lookups must run after setContentView, and the lateinit fields throw if anything
        // reads them before this point.
        main = findViewById(R.id.main)
        all = findViewById(R.id.all)
        gali = findViewById(R.id.gali)
        starline = findViewById(R.id.starline)

        // Finishing this screen returns to the one that launched it.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()

        }

        // No extra is attached here, so PlayHistory gets no "type" value.
        all.setOnClickListener {
            startActivity(Intent(this, PlayHistory::class.java))
        }

        main.setOnClickListener {
            startActivity(Intent(this, PlayHistory::class.java).putExtra("type", "main"))
        }

        gali.setOnClickListener {
            // The gali label sends "delhi", not "gali".
            startActivity(Intent(this, PlayHistory::class.java).putExtra("type", "delhi"))
        }

        starline.setOnClickListener {
            startActivity(Intent(this, PlayHistory::class.java).putExtra("type", "starline"))
        }
    }

}
