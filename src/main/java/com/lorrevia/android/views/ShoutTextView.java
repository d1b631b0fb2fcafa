/*
 * A TextView that always uses the asset font "fonts/shoutfont.ttf". Each font path is loaded once
 * into a static cache shared by all instances. Both shorter constructors chain into the
 * three-argument one.
 */
package com.lorrevia.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ShoutTextView extends TextView {

    /**
     * Holds one Typeface per asset path for the life of the process, so later views skip reloading
     * the font.
     */
    private static Map<String, Typeface> typefaceCache;

    public ShoutTextView(Context context) {
        this(context, null);
    }

    public ShoutTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShoutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (typefaceCache == null) {
            typefaceCache = new HashMap<String, Typeface>();
        }

        // In the layout editor isInEditMode is true, so the asset is not loaded and the default
        // typeface stays.
        if (!isInEditMode()) {
            String fontName = "fonts/shoutfont.ttf";
            if (fontName != null) {
                Typeface fontToSet = null;
                if (typefaceCache.containsKey(fontName)) {
                    fontToSet = typefaceCache.get(fontName);
                } else {
                    fontToSet = Typeface.createFromAsset(context.getAssets(), fontName);
                    typefaceCache.put(fontName, fontToSet);
                }

                setTypeface(fontToSet);
            }
        }
    }
}
