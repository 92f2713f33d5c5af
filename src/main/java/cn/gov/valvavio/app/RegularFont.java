/*
 * Supplies the "far" icon font to Iconics. The typeface is loaded from an asset once into a static
 * cache, and RegularIcon constants are mapped to their glyph characters. Each enum constant points
 * back to a single shared RegularFont instance.
 */
package cn.gov.valvavio.app;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.HashMap;

public class RegularFont extends FontAwesomeFont {
    /**
     * Shared by all instances. It stays null after a failed load, so each later call tries the
     * asset again.
     */
    private static Typeface fontCache = null;

    @Override
    public String getMappingPrefix() {
        return "far";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (fontCache == null) {
            try {
                fontCache = Typeface.createFromAsset(context.getAssets(), "font/faregular400.ttf");
            } catch (Exception e) {
                // Returns null without caching, so the next call retries.
                return null;
            }
        }
        return fontCache;
    }

    @Override
    public IIcon getIcon(String key) {
        // Enum valueOf throws IllegalArgumentException for a key that is not a constant name.
        return RegularIcon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        // Builds a new map on every call, keyed by constant name.
        HashMap<String, Character> characters = new HashMap<>();
        for (RegularIcon icon : RegularIcon.values()) {
            characters.put(icon.name(), icon.iconCode);
        }
        return characters;
    }

    @Override
    public int getIconCount() {
        return RegularIcon.values().length;
    }

    @Override
    public String getFontName() {
        return "Font Awesome Regular";
    }

    public static enum RegularIcon implements IIcon {
        我的('\uF007');

        char iconCode;

        /**
         * Created on first use, so every constant returns the same RegularFont.
         */
        private static ITypeface fontInstance;

        RegularIcon(char iconCode) {
            this.iconCode = iconCode;
        }

        @Override
        public ITypeface getTypeface() {
            if (fontInstance == null) {
                fontInstance = new RegularFont();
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
            // The braces form is the markup Iconics matches, with the constant name inside.
            return "{" + name() + "}";
        }
    }
}
