package cn.gov.valvavio.app;

public class OptionItem {
    public int type = 0;

    public int x = 0;

    public int y = 0;

    public int size = 28;

    public String text;

    /**
     * Type 1 item: x holds the printer font, y the alignment, size the line spacing.
     */
    OptionItem(int font, int alignment, int lineSpacing) {
        this.type = 1;
        this.x = font;
        this.y = alignment;
        this.size = lineSpacing;
    }

    /**
     * Other types carry only text; x and y stay 0 and size keeps 28.
     */
    OptionItem(int type, String value) {
        this.type = type;
        this.text = value;
    }
}
