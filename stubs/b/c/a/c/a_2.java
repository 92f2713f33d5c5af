package b.c.a.c;

/**
 * Stand-in for the font-icon library's icon type (the library is not served by any registry): b()
 * gives the icon's font, a() its char in that font.
 */
public interface a_2 {
    b_2 b();

    char a();
}
