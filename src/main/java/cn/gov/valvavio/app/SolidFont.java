/*
 * Supplies the "fas" icon font to Iconics. The typeface is loaded once from an asset into a static
 * cache, and each SolidIcon constant is mapped to its glyph character. getIcon and getCharacters
 * both work from the enum, so adding a constant is enough to expose a new icon. A lazily created
 * SolidFont is returned from every constant's getTypeface.
 */
package cn.gov.valvavio.app;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.HashMap;

public class SolidFont extends FontAwesomeFont {

    /**
     * Shared across instances. It is left null when loading fails, so later calls retry.
     */
    private static Typeface fontCache = null;

    @Override
    public String getMappingPrefix() {
        return "fas";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (fontCache == null) {
            try {
                fontCache = Typeface.createFromAsset(context.getAssets(), "font/fasolid900.ttf");
            } catch (Exception e) {
                // Failure is reported as null and not cached.
                return null;
            }
        }
        return fontCache;
    }

    @Override
    public IIcon getIcon(String key) {
        // Throws IllegalArgumentException when key matches no constant name.
        return SolidIcon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> characters = new HashMap<>();
        for (SolidIcon icon : SolidIcon.values()) {
            characters.put(icon.name(), icon.iconCode);
        }
        return characters;
    }

    @Override
    public int getIconCount() {
        // Equals the ten constants declared below.
        return SolidIcon.values().length;
    }

    @Override
    public String getFontName() {
        return "Font Awesome Solid";
    }

    /**
     * Constant names serve as icon keys, both in getCharacters and in the "{name}" markup.
     */
    public static enum SolidIcon implements IIcon {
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

        /**
         * One SolidFont shared by all constants, created on first request.
         */
        private static ITypeface fontInstance;

        SolidIcon(char iconCode) {
            this.iconCode = iconCode;
        }

        @Override
        public ITypeface getTypeface() {
            if (fontInstance == null) {
                fontInstance = new SolidFont();
            }
            return fontInstance;
        }

        @Override
        public char getCharacter() {
            return iconCode;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }
    }
}
