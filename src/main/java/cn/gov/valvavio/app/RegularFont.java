package cn.gov.valvavio.app;

import android.content.Context;
import android.graphics.Typeface;

import b.c.a.c.b_2;

/**
 * Supplies the "far" font. The Typeface is static, so it is loaded once and shared by every
 * instance.
 */
public class RegularFont implements b_2 {
    private static Typeface fontCache = null;

    @Override
    public String b() {
        return "far";
    }

    @Override
    public Typeface a(Context context) {
        // A failed load returns null and leaves the cache empty, so the next call tries again.
        if (fontCache == null) {
            try {
                fontCache = Typeface.createFromAsset(context.getAssets(), "font/faregular400.ttf");
            } catch (Exception e) {
                return null;
            }
        }
        return fontCache;
    }

    /**
     * Each constant holds the code point of its glyph in this font.
     */
    public static enum RegularIcon implements b.c.a.c.a_2 {
        我的('\uF007');

        char iconCode;

        private static b_2 fontInstance;

        RegularIcon(char iconCode) {
            this.iconCode = iconCode;
        }

        @Override
        public b_2 b() {
            // Every constant shares one RegularFont, created on first use.
            if (fontInstance == null) {
                fontInstance = new RegularFont();
            }
            return fontInstance;
        }

        @Override
        public char a() {
            return iconCode;
        }
    }
}
