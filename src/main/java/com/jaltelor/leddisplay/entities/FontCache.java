/*
 * Looks a font up by its asset path in a static map and loads it on a miss. The synchronized
 * method keeps two threads from using the HashMap at once.
 */
package com.jaltelor.leddisplay.entities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from the assets, kept by name so each font file is read once.
 */
public class FontCache {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * Returns null when the name is not an asset font that can be loaded.
     */
    public static synchronized Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = cache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                // A failed load is not cached, so the next call tries the asset again.
                return null;
            }
            cache.put(fontName, typeface);
        }
        return typeface;
    }
}
