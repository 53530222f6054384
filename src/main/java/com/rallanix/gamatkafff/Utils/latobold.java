/*
 * Used from layouts, where this two-argument constructor is the one inflation calls. It applies
 * the font asset at creation.
 */
package com.rallanix.gamatkafff.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView set in Lato Bold, from the app's assets.
 */
public class latobold extends AppCompatTextView {

    public latobold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance loads the font from assets again, rather than sharing one Typeface.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf"));
    }
}
