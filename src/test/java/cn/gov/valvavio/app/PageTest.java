/*
 * Exercises how MainActivity reacts to URLs from its pages, to its menus and keys, and how
 * SharedPrefsUtil stores values. Page commands and links go through open, which calls the WebView
 * client's shouldOverrideUrlLoading; its return value tells whether the app took the URL itself. A
 * second MainActivity, the help page, is started from newtab: or login URLs and recorded in the
 * app's secondActivity; further sub pages open from it, and finishing them loads URLs back in an
 * earlier page. Application-wide calls such as dispatchMessage and finishAllActivities are checked
 * against whichever activities are open.
 */
package cn.gov.valvavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mxyun.menubar.view.MenuM;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

public class PageTest extends AppTest {

    /**
     * A help page is the started MainActivity flagged both as sub view and as home view.
     */
    private static MainActivity openHelpPage(MainActivity main, String url) {
        assertTrue(open(main, url));
        MainActivity help = startNext(main, MainActivity.class);
        assertTrue(help.isSubView && help.isHomeView);
        return help;
    }

    private static void tap(MenuM menu, int index) {
        barView(menu, index, 0).performClick();
        idle();
    }

    @Test
    public void pageCommandsRunThroughTheWebViewClient() {
        MainActivity main = startApp();
        View nav = main.findViewById(R.id.bottomMenubar_dh_gl);
        MenuM menu = main.findViewById(R.id.mm_bottom_dh);

        // The two toolbar commands hide and show the bottom nav bar and are always taken by the
        // app.
        assertTrue(open(main, "action://HideToolBar?"));
        assertEquals(View.GONE, nav.getVisibility());
        assertTrue(open(main, "action://ShowToolBar?"));
        assertEquals(View.VISIBLE, nav.getVisibility());
        // A portal page link stays in the WebView, so the client returns false.
        assertFalse(open(main, "http://www.portal.example/Home/Main"));
        // With the argument 7 it is bar item 2 that becomes selected, and item 0 loses its
        // selection.
        assertTrue(open(main, "action://SelectButton?7"));
        assertTrue(barView(menu, 2, 0).isSelected());
        assertFalse(barView(menu, 0, 0).isSelected());
        assertTrue(open(main, "http://www.vendor.example/Home/Welcome"));
        // Neither the vendor URL nor the unknown command loads anything in the main page: the last
        // URL is still the portal root loaded at start.
        assertTrue(open(main, "action://Unknown?1"));
        assertEquals("http://www.portal.example", lastUrl(main));
    }

    @Test
    public void helpPageIsTheSecondPageAndTakesHelpUrlsAndMessages() {
        MainActivity main = startApp();
        MainActivity help = openHelpPage(main, "newtab:http://www.portal.example/");
        // The help page shows the login bar in place of the nav bar.
        assertSame(help, app().secondActivity);
        assertTrue(help.findViewById(R.id.bottomMenubar_login).isShown());
        assertFalse(help.findViewById(R.id.bottomMenubar_dh_gl).isShown());

        assertTrue(open(help, "newtab:http://www.portal.example/Some/Page"));
        MainActivity sub = startNext(help, MainActivity.class);
        // A sub page shows the top menu bar, and help-folder links stay inside its WebView.
        assertTrue(sub.findViewById(R.id.topmenubar).isShown());
        assertFalse(open(sub, "http://www.portal.example/help/inside.html"));
        // The help item finishes the sub page and loads the help URL into the help page beneath
        // it.
        sub.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        assertTrue(sub.isFinishing());
        assertEquals("http://www.help.example/help/portal.html", lastUrl(help));

        // A message goes to the help page's WebView; the about item on the main page leaves that
        // page's URL unchanged.
        app().dispatchMessage("javascript:refresh();");
        assertEquals("javascript:refresh();", lastUrl(help));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        assertEquals("javascript:refresh();", lastUrl(help));
    }

    @Test
    public void loginBarReturnsToThePortalOnTheMainPage() {
        MainActivity main = startApp();
        // A login URL opens the help page and loads that same URL there.
        MainActivity help = openHelpPage(main, "http://www.portal.example/Account/Login?x=1");
        assertEquals("http://www.portal.example/Account/Login?x=1", lastUrl(help));
        // Login bar item 1 finishes the help page, clears secondActivity and reloads the portal
        // root in the main page.
        tap(help.findViewById(R.id.mm_bottom_login), 1);
        assertTrue(help.isFinishing());
        assertNull(app().secondActivity);
        assertEquals("http://www.portal.example", lastUrl(main));

        help = openHelpPage(main, "http://www.portal.example/logon");
        // A vendor URL opened in the help page closes it and is loaded in the main page instead.
        assertTrue(open(help, "http://www.vendor.example/Home/Index"));
        assertTrue(help.isFinishing());
        assertEquals("http://www.vendor.example/Home/Index", lastUrl(main));
        assertFalse(open(main, "http://www.portal.example/autologin?id=1"));
    }

    @Test
    public void backKeyDownloadLinkKeyboardAndOptionsMenu() {
        MainActivity main = startApp();
        // With history the back key goes back once and is consumed; without it, an exit confirm
        // dialog appears.
        shadowOf(main.webView).setCanGoBack(true);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
        shadowOf(main.webView).setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("您确定要退出吗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A download is handed off as a VIEW intent carrying the download URL.
        shadowOf(main.webView).getDownloadListener().onDownloadStart("http://www.portal.example/a.pdf", "", "", "application/pdf", 1);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.portal.example/a.pdf", view.getDataString());

        View decor = main.getWindow().getDecorView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // A display half the decor's height, followed by a global layout pass, hides the nav bar;
        // the full height shows it again.
        display.setHeight(decor.getHeight() / 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, main.findViewById(R.id.bottomMenubar_dh_gl).getVisibility());
        display.setHeight(decor.getHeight());
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomMenubar_dh_gl).getVisibility());

        // The news item opens a new help page with the news URL.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news));
        MainActivity help = startNext(main, MainActivity.class);
        assertEquals("http://www.help.example/help/portalcj.html", lastUrl(help));
        // finishAllActivities finishes both the main and the help page.
        app().finishAllActivities();
        assertTrue(main.isFinishing() && help.isFinishing());
    }

    @Test
    public void preferencesRoundTripEachType() {
        // Each key is "key" plus the value's text, such as "key1.5" and "key9".
        Object[] values = {"text", 7, true, 1.5f, 9L};
        for (Object value : values) {
            SharedPrefsUtil.putPreference(app(), "key" + value, value);
        }
        assertEquals("text", SharedPrefsUtil.getPreference(app(), "keytext", ""));
        assertEquals(7, SharedPrefsUtil.getPreference(app(), "key7", 0));
        assertEquals(true, SharedPrefsUtil.getPreference(app(), "keytrue", false));
        assertEquals(1.5f, SharedPrefsUtil.getPreference(app(), "key1.5", 0f));
        assertEquals(9L, SharedPrefsUtil.getPreference(app(), "key9", 0L));
        // A list read back with a String default comes out as its toString text; with a Double
        // default, a type not in the round trip above, the read gives null.
        SharedPrefsUtil.putPreference(app(), "list", java.util.Arrays.asList(1, 2));
        assertEquals("[1, 2]", SharedPrefsUtil.getPreference(app(), "list", ""));
        assertNull(SharedPrefsUtil.getPreference(app(), "list", 2.0));
    }
}
