/*
 * Used from layouts through the two-argument inflation constructor. It applies the regular Lato
 * font asset when it is built.
 */
package com.rallanix.gamatkafff.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView set in Lato Regular, from the app's assets.
 */
public class latonormal extends AppCompatTextView {

    public latonormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance loads its own Typeface from the asset file.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf"));
    }
}
