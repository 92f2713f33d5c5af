package cn.gov.valvavio.app;

public class OptionItem {
    public int type = 0;

    public int x = 0;

    public int y = 0;

    public int size = 28;

    public String text;

    /**
     * Type 1 item: x holds the padding, y the margin, size the text size.
     */
    OptionItem(int paddding, int margin, int text_size) {
        this.type = 1;
        this.x = paddding;
        this.y = margin;
        this.size = text_size;
    }

    /**
     * Other types carry only text; x and y stay 0 and size keeps 28.
     */
    OptionItem(int type, String value) {
        this.type = type;
        this.text = value;
    }
}
