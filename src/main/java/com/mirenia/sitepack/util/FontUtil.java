/*
 * Loads the two bundled font files from the assets fonts folder on first request and caches each
 * Typeface under its asset path, so later calls reuse the same object.
 */
package com.mirenia.sitepack.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontUtil {

    public static final String NANUM_GOTH_NOMAL = "nanumgothic.otf.mp3";
    public static final String NANUM_GOTH_BOLD = "NanumGothicBold.ttf.mp3";

    public static final String FONT_PATH = "fonts/";

    private FontUtil() {
    }

    /**
     * Shared by every caller; each getter locks it while checking and filling it.
     */
    private final static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    /**
     * Created eagerly when the class loads.
     */
    private static FontUtil instance = new FontUtil();

    public static FontUtil getInstance() {
        return instance;
    }

    public Typeface getNanumGothNormal(Context ctx) {
        synchronized (cache) {
            if (!cache.containsKey(FONT_PATH + NANUM_GOTH_NOMAL)) {
                Typeface t;
                try {
                    t = Typeface.createFromAsset(ctx.getAssets(), FONT_PATH + NANUM_GOTH_NOMAL);
                } catch (Exception e) {
                    // A failed load returns null and caches nothing, so the next call tries the
                    // asset again.
                    return null;
                }
                cache.put(FONT_PATH + NANUM_GOTH_NOMAL, t);
            }
            return cache.get(FONT_PATH + NANUM_GOTH_NOMAL);
        }
    }

    public Typeface getNanumGothBold(Context ctx) {
        synchronized (cache) {
            if (!cache.containsKey(FONT_PATH + NANUM_GOTH_BOLD)) {
                Typeface t;
                try {
                    t = Typeface.createFromAsset(ctx.getAssets(), FONT_PATH + NANUM_GOTH_BOLD);
                } catch (Exception e) {
                    // Same retry rule as the normal face: nothing is cached on failure.
                    return null;
                }
                cache.put(FONT_PATH + NANUM_GOTH_BOLD, t);
            }
            return cache.get(FONT_PATH + NANUM_GOTH_BOLD);
        }
    }

}
