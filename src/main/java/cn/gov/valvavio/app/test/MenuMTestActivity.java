/*
 * Demo screen for the MenuM bottom bar. onCreate loads the layout, builds normal and pressed icon
 * drawables from icon fonts, then fills a four-entry bar with titles, icons and badges, and a tap
 * shows a toast with that entry's text. initIcons must run before initMenuBar, because the bar is
 * handed the arrays initIcons fills.
 */
package cn.gov.valvavio.app.test;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.gov.valvavio.app.R;
import cn.gov.valvavio.app.RegularFont.RegularIcon;
import cn.gov.valvavio.app.SolidFont.SolidIcon;

import com.mikepenz.iconics.IconicsDrawable;
import com.mxyun.menubar.view.ButtonExtendM;
import com.mxyun.menubar.view.MenuM;

public class MenuMTestActivity extends Activity {

    private Drawable[] icons, pressIcons;

    private String[] titles = {"首页", "通讯录", "发现", "我"};

    /**
     * 初始化图标
     */
    private void initIcons() {
        // Each icon is a 28 dp font glyph; the normal and pressed variants differ only in their
        // colour resource.
        IconicsDrawable userIcon = new IconicsDrawable(this).icon(RegularIcon.我的).colorRes(R.color.bottom_menu_btn_text_commom_color).sizeDp(28);
        IconicsDrawable merchIcon = new IconicsDrawable(this).icon(SolidIcon.商家).colorRes(R.color.bottom_menu_btn_text_commom_color).sizeDp(28);
        IconicsDrawable userIconPressed = new IconicsDrawable(this).icon(RegularIcon.我的).colorRes(R.color.bottom_menu_btn_text_press_color).sizeDp(28);
        IconicsDrawable merchIconPressed = new IconicsDrawable(this).icon(SolidIcon.商家).colorRes(R.color.bottom_menu_btn_text_press_color).sizeDp(28);
        // Both arrays have four entries, one per title, and index i pairs with titles[i]. The same
        // drawable fills several slots.
        this.icons = new Drawable[]{userIcon, merchIcon, userIcon, userIcon};
        this.pressIcons = new Drawable[]{userIconPressed, merchIconPressed, userIconPressed, userIconPressed};
    }

    private void initMenuBar() {
        ButtonExtendM be = this.findViewById(R.id.bem_back);
        // The back button is optional in the layout and is wired only when present; the menu bar
        // below is not checked and must exist.
        if (be != null) {
            be.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuMTestActivity.this.finish();
                }
            });
        }
        MenuM menu = this.findViewById(R.id.mm_bottom);
        menu.setText(this.titles);
        menu.setIconDrawable(this.icons);
        menu.setIconDrawablePress(this.pressIcons);
        menu.setItemState(0, 0);
        menu.setOnItemClickListener(new MenuM.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // menu is a local variable captured by the anonymous listener, which compiles
                // because it is never reassigned.
                Toast.makeText(MenuMTestActivity.this, menu.getItemText(position), Toast.LENGTH_SHORT).show();
            }
        });
        // Each of the four entries gets a different badge call: counts 100 and 15 on the first
        // two, a dot on the third and no badge on the fourth.
        menu.setBadgeCount(0, 100);
        menu.setBadgeCount(1, 15);
        menu.showBadgeDot(2);
        menu.hideBadge(3);
    }

    /**
     * 创建
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_test);

        this.initIcons();
        this.initMenuBar();
    }
}
