/*
 * Caches typefaces from the font assets in a static map keyed by font name; the synchronized
 * getter loads a name on its first request and returns the cached object after that.
 */
package com.veltarex.sdl.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtil {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * The typeface of assets/fonts/&lt;fontName&gt;.ttf, loaded once.
     */
    public static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
