package cn.gov.valvavio.app;

import android.content.Context;
import android.graphics.Typeface;

import b.c.a.c.b_2;

/**
 * Supplies the "fas" font. The Typeface is static, so it is loaded once and shared by every
 * instance.
 */
public class SolidFont implements b_2 {

    private static Typeface fontCache = null;

    @Override
    public String b() {
        return "fas";
    }

    @Override
    public Typeface a(Context context) {
        // A failed load returns null and leaves the cache empty, so the next call tries again.
        if (fontCache == null) {
            try {
                fontCache = Typeface.createFromAsset(context.getAssets(), "font/fasolid900.ttf");
            } catch (Exception e) {
                return null;
            }
        }
        return fontCache;
    }

    /**
     * Each constant holds the code point of its glyph in this font; upper- and lower-case hex
     * digits give the same char.
     */
    public static enum SolidIcon implements b.c.a.c.a_2 {
        首页('\uF015'),
        登录('\uF009'),
        帮助('\uF059'),
        体验('\uF3FA'),
        分享('\uF1E0'),
        接待('\uF2E7'),
        用车('\uf5de'),
        出国('\uf072'),
        商家('\uf54e'),
        更多('\uf141');

        char iconCode;

        private static b_2 fontInstance;

        SolidIcon(char iconCode) {
            this.iconCode = iconCode;
        }

        @Override
        public b_2 b() {
            // Every constant shares one SolidFont, created on first use.
            if (fontInstance == null) {
                fontInstance = new SolidFont();
            }
            return fontInstance;
        }

        @Override
        public char a() {
            return iconCode;
        }
    }
}
