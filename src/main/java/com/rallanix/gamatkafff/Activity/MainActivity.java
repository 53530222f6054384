/*
 * The home screen. Each tile starts its own activity with a plain Intent that carries no extras,
 * and the notice button shows a NoticeDialog.
 */
package com.rallanix.gamatkafff.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rallanix.gamatkafff.R;

/**
 * The home screen: one entry for each screen, and the notice.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        open(R.id.chicken_road, ChickenRoadActivity.class);
        open(R.id.withdraw, Withdraw.class);
        open(R.id.game_history, GameHistorySelection.class);
        open(R.id.all_in_one, AllInOneBetActivity.class);
        open(R.id.change_pin, ChangePinActivity.class);
        open(R.id.contact_us, ContactUs.class);

        // The tag "notice" is what MainActivityTest looks up to find the shown dialog.
        findViewById(R.id.notice).setOnClickListener(v ->
                new NoticeDialog().show(getSupportFragmentManager(), "notice"));
    }

    /**
     * Each tap starts a fresh instance of the target screen. Tapping the same tile twice stacks
     * two copies.
     */
    private void open(int id, Class<?> screen) {
        findViewById(id).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
