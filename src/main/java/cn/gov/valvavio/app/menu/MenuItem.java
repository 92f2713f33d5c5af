/*
 * Plain model for one menu entry: the text shown, a style that selects the text colour, and the
 * click listener the adapter attaches to the entry.
 */
package cn.gov.valvavio.app.menu;

public class MenuItem {

    /**
     * The adapter tests only for COMMON, so STRESS and an unset (null) style both get the stress
     * text colour.
     */
    public enum MenuItemStyle {
        /**
         * 普通
         */
        COMMON,
        /**
         * 醒目
         */
        STRESS
    }

    /**
     * 项的文本
     */
    private String text;

    /**
     * 项的样式
     */
    private MenuItemStyle style;

    /**
     * 项的点击事件监听器
     */
    private MenuItemClickListener listener;

    public MenuItemClickListener getListener() {
        return listener;
    }

    public MenuItemStyle getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public void setListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setStyle(MenuItemStyle style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }
}
