package b.c.a.c;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Stand-in for the font-icon library's font type (the library is not served by any registry): b()
 * gives the font's prefix, a(Context) its Typeface.
 */
public interface b_2 {
    String b();

    Typeface a(Context context);
}
