package b.c.a;

import android.content.Context;
import android.graphics.Typeface;

import b.c.a.c.b_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the font-icon library's registry (the library is not served by any registry): keeps
 * the application context and the registered fonts' Typefaces by prefix, each loaded once through
 * the font itself.
 */
public class a_2 {
    private static Context context;

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static void a(Context appContext) {
        context = appContext;
    }

    public static void b(b_2 font) {
        typefaces.put(font.b(), font.a(context));
    }

    /**
     * The Typeface registered under the font's prefix, or null when the font was never registered.
     */
    public static Typeface typeface(b_2 font) {
        return typefaces.get(font.b());
    }
}
