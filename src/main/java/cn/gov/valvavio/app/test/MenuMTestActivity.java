package cn.gov.valvavio.app.test;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import b.c.a.b_2;

import cn.gov.valvavio.app.R;
import cn.gov.valvavio.app.RegularFont.RegularIcon;
import cn.gov.valvavio.app.SolidFont.SolidIcon;

import com.mxyun.menubar.view.ButtonExtendM;
import com.mxyun.menubar.view.MenuM;

public class MenuMTestActivity extends Activity {

    private Drawable[] icons, pressIcons;

    private String[] titles = {"首页", "通讯录", "发现", "我"};

    /**
     * 初始化图标
     */
    private void initIcons() {
        b_2 builder = new b_2(this).l(RegularIcon.我的).f(R.color.bottom_menu_btn_text_commom_color).x(28);
        b_2 builder1 = new b_2(this).l(SolidIcon.商家).f(R.color.bottom_menu_btn_text_commom_color).x(28);
        b_2 builder2 = new b_2(this).l(RegularIcon.我的).f(R.color.bottom_menu_btn_text_press_color).x(28);
        b_2 builder3 = new b_2(this).l(SolidIcon.商家).f(R.color.bottom_menu_btn_text_commom_color).x(28);
        // Both arrays have four entries, one per title, and index i pairs with titles[i]. The same
        // builder object fills several slots.
        this.icons = new Drawable[]{builder, builder1, builder, builder};
        this.pressIcons = new Drawable[]{builder2, builder3, builder2, builder2};
    }

    private void initMenuBar() {
        ButtonExtendM be = (ButtonExtendM) this.findViewById(R.id.bem_back);
        // The back button is optional in the layout, but mm_bottom is not: a missing menu throws
        // below.
        if (be != null) {
            be.setOnClickListener(new ButtonExtendM.c() {
                @Override
                public void onClick(View view) {
                    MenuMTestActivity.this.finish();
                }
            });
        }
        MenuM menu = (MenuM) this.findViewById(R.id.mm_bottom);
        menu.setText(this.titles);
        menu.setIconDrawable(this.icons);
        menu.setIconDrawablePress(this.pressIcons);
        menu.j(0, 0);
        menu.setOnItemClickListener(new MenuM.b_2() {
            @Override
            public void a(int position) {
                // menu is captured by this listener, so it must stay effectively final.
                Toast.makeText(MenuMTestActivity.this, menu.f(position), Toast.LENGTH_SHORT).show();
            }
        });
        menu.k(0, 100);
        menu.k(1, 15);
        menu.l(2, 0);
        menu.m(3, 0);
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

        // initIcons must run first, because initMenuBar hands over icons and pressIcons, which are
        // null until then.
        this.initIcons();
        this.initMenuBar();
    }
}
