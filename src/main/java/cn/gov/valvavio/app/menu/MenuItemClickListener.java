/*
 * Base click handler for menu rows: a click first dismisses the owning bottom-menu fragment if it
 * is showing, then passes the view and the bound MenuItem to the subclass's onItemClick.
 */
package cn.gov.valvavio.app.menu;

import android.util.Log;
import android.view.View;

public abstract class MenuItemClickListener implements View.OnClickListener {

    private final String tag = "MenuItemOnClickListener";

    /**
     * 项点击时要关闭的菜单有对应的弹出窗体
     */
    private BottomMenuFragment dialog;

    /**
     * 项对应的模型
     */
    private MenuItem menuItem;

    /**
     * 构造函数
     *
     * @param dialog
     */
    public MenuItemClickListener(BottomMenuFragment dialog, MenuItem menuItem) {
        // dialog may be null; onClick then skips the dismissal and still runs onItemClick.
        this.dialog = dialog;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View view) {
        // 记录点击日志
        Log.i(tag, "onClick: ");
        // 关闭菜单
        if (this.dialog != null && this.dialog.isVisible()) { // 本menuitem有对应的弹窗，并且这个弹窗处于可见的
            this.dialog.dismiss();
        }
        // 单个项点击后续逻辑
        this.onItemClick(view, this.menuItem);
    }

    /**
     * 单个项点击后续逻辑
     */
    public abstract void onItemClick(View view, MenuItem item);
}
