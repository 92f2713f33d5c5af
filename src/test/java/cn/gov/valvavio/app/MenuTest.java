/*
 * Checks the app's menu bars and share menu: the bottom navigation's icon colours and selection,
 * what each tap loads, the demo bar's badges, the share menu's rows on different pages, and
 * sharing a link through another installed app. Helpers count colour pixels in a bar item's drawn
 * icon, open the share menu by touching the refresh view, and tap menu rows by building and
 * clicking their views. sub opens SUB in a new tab and opens its share menu, the starting point of
 * the share tests.
 */
package cn.gov.valvavio.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import cn.gov.valvavio.app.menu.MenuItem;
import cn.gov.valvavio.app.test.MenuMTestActivity;
import com.mxyun.menubar.view.MenuM;

import java.util.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class MenuTest extends AppTest {
    /**
     * Opened through newtab:, this page is a sub page whose share menu lists only the link rows.
     */
    static final String SUB = "http://www.portal.example/Some/Page";

    /** Pixels of colour c in the item's top icon. */
    static int px(TextView t, int c) {
        // Index 1 of the compound drawables is the one above the text.
        Drawable d = t.getCompoundDrawables()[1];
        // The icon is drawn on a fixed 99x99 bitmap, so any part beyond it is not counted.
        Bitmap b = Bitmap.createBitmap(99, 99, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        int[] a = new int[99 * 99];
        b.getPixels(a, 0, 99, 0, 0, 99, 99);
        // Only exact ARGB matches count, so blended edge pixels are left out; the tests'
        // thresholds of more than 20 rely on the glyph's solid fill.
        return (int) Arrays.stream(a).filter(p -> p == c).count();
    }

    static void touch(Activity a) {
        // A single down event on the refresh view opens the share menu; no up event is sent.
        a.findViewById(R.id.menu_refreshTop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    static List<String> texts(ListAdapter l) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) r.add(((MenuItem) l.getItem(i)).getText());
        return r;
    }

    static void tap(ListAdapter l, int i) {
        // getView with no parent builds a fresh row, and clicking it runs the row's listener as a
        // tap would.
        l.getView(i, null, null).performClick();
        idle();
    }

    static MainActivity sub(MainActivity a) {
        // newtab: is taken by the app, which starts a new MainActivity for the page.
        assertTrue(open(a, "newtab:" + SUB));
        MainActivity s = startNext(a, MainActivity.class);
        touch(s);
        return s;
    }

    /**
     * Native graphics mode is what makes Drawable.draw write real pixels for px to count.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void navIconsDrawGlyphInColour() {
        MainActivity a = startApp();
        MenuM nav = a.findViewById(R.id.mm_bottom_dh);
        int n = a.getColor(R.color.bottom_menu_btn_text_commom_color), p = a.getColor(R.color.bottom_menu_btn_text_press_color);
        TextView home = barView(nav, 0, 0);
        // The selected home item is drawn only in the pressed colour; after item 2 is tapped the
        // two colours swap.
        assertTrue(px(home, p) > 20);
        assertEquals(0, px(home, n));
        barView(nav, 2, 0).performClick();
        assertTrue(px(home, n) > 20);
        assertEquals(0, px(home, p));
    }

    @Test
    public void navTapsRunPageMenuAndDemoBarShowsBadges() {
        MainActivity a = startApp();
        MenuM nav = a.findViewById(R.id.mm_bottom_dh);
        barView(nav, 2, 0).performClick();
        // Tapping a bar item asks the page to open its menu through a script call with the item's
        // key, and only the tapped item stays selected.
        assertEquals("javascript:App_Open_JSMenu('gwyc');", lastUrl(a));
        for (int i = 0; i < 5; i++) assertEquals(i == 2, barView(nav, i, 0).isSelected());
        barView(nav, 0, 0).performClick();
        assertEquals("javascript:App_Open_JSMenu('home');", lastUrl(a));
        assertTrue(barView(nav, 0, 0).isSelected());
        // Tapping the already selected home item again reloads the portal root instead of calling
        // the page.
        barView(nav, 0, 0).performClick();
        assertEquals("http://www.portal.example", lastUrl(a));

        MenuMTestActivity d = start(MenuMTestActivity.class, new Intent());
        MenuM bar = d.findViewById(R.id.mm_bottom);
        // The demo bar's badges: a capped count, a plain count, a shown badge with no text and a
        // hidden one.
        assertEquals("99+", barView(bar, 0, 1).getText().toString());
        assertEquals("15", barView(bar, 1, 1).getText().toString());
        assertTrue(barView(bar, 2, 1).isShown());
        assertEquals("", barView(bar, 2, 1).getText().toString());
        assertEquals(View.GONE, barView(bar, 3, 1).getVisibility());
        barView(bar, 1, 0).performClick();
        assertEquals("通讯录", getTextOfLatestToast());
        d.findViewById(R.id.bem_back).performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void shareMenusListItemsAndPrivacyOpensPolicy() {
        MainActivity a = startApp();
        assertTrue(open(a, "http://www.portal.example/help/x.html"));
        MainActivity h = startNext(a, MainActivity.class);
        barView(h.findViewById(R.id.mm_bottom_login), 2, 0).performClick();
        idle();
        // Item 2 of the help page's login bar opens a five-row share menu, while a sub page gets
        // only three rows; the leading space in the fourth label is part of its text.
        assertEquals(asList("微信分享应用", "QQ分享应用", "微信分享链接", " QQ分享链接", "隐私条款"), texts(shareMenu(h)));

        MainActivity s = sub(a);
        ListAdapter l = shareMenu(s);
        assertEquals(asList("微信分享链接", " QQ分享链接", "隐私条款"), texts(l));
        tap(l, 2);
        // Tapping a row closes the menu before the policy page starts in a WebActivity.
        assertNull(s.getFragmentManager().findFragmentByTag("BottomMenuFragment"));
        Intent i = shadowOf(s).getNextStartedActivity();
        String policy = s.getString(R.string.policy_url);
        assertEquals(policy, i.getStringExtra("reqURL"));
        WebActivity w = start(WebActivity.class, i);
        WebView wv = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        // WebActivity's content root is its WebView, loaded with the reqURL extra.
        assertEquals(policy, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void qqLinkShareNeedsQqThenReportsResult() {
        MainActivity s = sub(startApp());
        tap(shareMenu(s), 1);
        // Without the qq package installed, the tap only shows an error toast.
        assertEquals("分享异常:QQ未安装", getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        // After the package is installed, touch opens the menu again, since the previous tap
        // closed it.
        shadowOf(app().getPackageManager()).installPackage(qq);
        touch(s);
        tap(shareMenu(s), 1);
        Intent i = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals(qq.packageName, i.getPackage());
        assertEquals(SUB, i.getStringExtra("targetUrl"));
        assertEquals(s.getString(R.string.app_name), i.getStringExtra("title"));
        // An OK result for the share request ends in a success toast.
        shadowOf(s).receiveResult(i, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", getTextOfLatestToast());
    }
}
