package cn.gov.valvavio.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.gov.valvavio.app.UploadImgForH5.ImageUploadBridge;
import cn.gov.valvavio.app.UploadImgForH5.UriUtils;
import cn.gov.valvavio.app.menu.BottomMenuFragment;
import cn.gov.valvavio.app.menu.MenuItem;
import cn.gov.valvavio.app.menu.MenuItemClickListener;
import cn.gov.valvavio.app.wxapi.WXShareHelper;

import com.mikepenz.iconics.IconicsDrawable;
import com.mxyun.menubar.view.MenuM;
import com.tencent.tauth.Tencent;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.wx.test.BluetoothConnection;
import org.wx.test.DeviceListActivity;

/**
 * One instance exists per screen. The nav menu and home handlers always drive the WebView of the
 * activity the application object holds as mainActivity, even when the tap comes from a sub-page
 * instance.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {

    /**
     * Set from the WebView title in onPageFinished. The share-menu link items use it as the share
     * description.
     */
    public String pageTitle;

    /**
     * Queues a text entry with type 2 when fontSize is 0 and type 3 otherwise. printCustom passes
     * doubleHeight ? 1 : 0, so doubleHeight true gives type 3. printQueuedItems sends types 0, 2
     * and 3 through the same printText path.
     */
    private void addTextLine(String text, int fontSize) {
        int type = 3;
        if (fontSize == 0) {
            type = 2;
        }
        this.printQueue.add(new OptionItem(type, text));
    }

    private void addFormattedItem(int font, int lineSpacing, int alignment) {
        // Fonts of 1 or less are raised to 2. For example, font 0 or 1 becomes 2 and font 3 stays
        // 3, so setPrintFont never receives 1 from the queue.
        int printFont = font<=1?2:font ;
        this.printQueue.add(new OptionItem(printFont,alignment,lineSpacing));
    }

    /**
     * Assigned this in onCreate. showShareMenu casts it back to MainActivity, and the
     * install-permission dialog and share helpers take it as their Context.
     */
    private Context context;
    private CrashHandler crashHandler;
    /**
     * Created by each startTimeoutTimer call. It is cancelled by dismissLoading or by the first
     * tick that reaches timeoutHandler.
     */
    private Timer pollTimer;
    public WebView webView;
    private ImageView backButton;
    private ImageView shareButton;
    private LinearLayout topMenuBar;
    private LinearLayout loginMenuBar;
    private LinearLayout navMenuBar;
    private MenuM bottomNavMenu;

    /**
     * Shared by onCreate, showLoading, dismissLoading and timeoutHandler. It is created once and
     * then shown or dismissed repeatedly.
     */
    private ProgressDialog loadingDialog;
    private Drawable[] iconsNormal;
    private Drawable[] iconsPressed;
    private Drawable[] navIconsNormal;
    private Drawable[] navIconsPressed;
    /**
     * JS function name that startScanner stores. onActivityResult calls it with the scanned text;
     * it is checked against isFunctionName before use.
     */
    private String pendingJsCallback = "";
    /**
     * Set so the first handled navigation after creation does not show the loading dialog a second
     * time, because onCreate already shows it. After that first navigation, each handled
     * navigation and each help or login menu tap calls showLoading.
     */
    private boolean firstLoad = true;
    /**
     * navState starts as HomeAndLogin. showZjyxNav moves it to ZJYX on the main instance.
     * selectNavButton highlights items only in ZJYX.
     */
    enum NavState {
        HomeAndLogin,
        ZJYX
    }
    private NavState navState = NavState.HomeAndLogin;
    /**
     * Set to the decor view's first child at the end of initBottomMenus. onCreate attaches the
     * layout listener to it, and getVisibleHeight measures through it, so it must be set before
     * either runs.
     */
    private LinearLayout rootView = null;

    /**
     * The timer is cancelled only while the dialog is showing. Both showLoading and onCreate start
     * pollTimer before the dialog appears, so pollTimer is non-null whenever this cancel runs.
     */
    private void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.pollTimer.cancel();
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Delivers null to whichever upload callback is pending so the page's file input is released.
     * Each reference is cleared after use so it is not delivered twice. The method returns after
     * the single-Uri callback, so at most one callback is answered per call.
     */
    private void clearUploadCallbacks() {
        if (ImageUploadBridge.uriCallback != null) {
            ImageUploadBridge.uriCallback.onReceiveValue(null);
            ImageUploadBridge.uriCallback = null;
            return;
        }
        if (ImageUploadBridge.uriArrayCallback != null) {
            ImageUploadBridge.uriArrayCallback.onReceiveValue(null);
            ImageUploadBridge.uriArrayCallback = null;
        }
    }

    /**
     * The connection posts its state and device-name messages to bluetoothHandler. If construction
     * throws, printer stays null, and every print path checks for null before using it.
     */
    private void setupBluetoothChat() {
        Log.d("三公系统", "setupChat()");
        try {
            this.printer = new BluetoothConnection(this, this.bluetoothHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks every 8000 ms on the Timer's own thread. Each tick posts what=1 to timeoutHandler so
     * the dialog is touched on the main thread. The first tick dismisses the dialog and cancels
     * this timer, so the dialog shows for at most about 8 seconds.
     */
    private void startTimeoutTimer() {
        this.pollTimer = new Timer();
        this.pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                MainActivity.this.timeoutHandler.sendMessage(message);
            }
        }, 8000L, 8000L);
    }

    /**
     * Handles the result for request code 272. The array callback takes precedence over the
     * single-Uri one. On success the file at ImageUploadBridge.imagePath is reported as a file
     * Uri. On cancel or failure null is delivered and the reference is cleared.
     */
    private void handleImageResult(int resultCode) {
        Uri uri;
        if (ImageUploadBridge.uriArrayCallback != null) {
            if (resultCode != RESULT_OK) {
                ImageUploadBridge.uriArrayCallback.onReceiveValue(null);
                ImageUploadBridge.uriArrayCallback = null;
            } else {
                Uri imageUri = Uri.fromFile(new File(ImageUploadBridge.imagePath));
                Uri[] uriArray = {imageUri};
                ImageUploadBridge.uriArrayCallback.onReceiveValue(uriArray);
                Log.d("三公系统", "onActivityResult: " + ImageUploadBridge.imagePath);
            }
        } else if (ImageUploadBridge.uriCallback != null) {
            if (resultCode != RESULT_OK) {
                ImageUploadBridge.uriCallback.onReceiveValue(null);
                ImageUploadBridge.uriCallback = null;
            } else {
                uri = Uri.fromFile(new File(ImageUploadBridge.imagePath));
                ImageUploadBridge.uriCallback.onReceiveValue(uri);
                Log.d("三公系统", "onActivityResult: " + ImageUploadBridge.imagePath);
            }
        }
    }

    /**
     * Handles request codes 273 and 274. The content Uri from the picker is turned into a
     * filesystem path by UriUtils.getPath and then back into a file Uri. A missing Intent, a
     * non-OK result or a null Uri all deliver null. The array case also records the path into
     * ImageUploadBridge.imagePath.
     */
    private void handleFileChooserResult(int resultCode, Intent data) {
        Uri uri;
        if (ImageUploadBridge.uriArrayCallback != null) {
            if (data == null || resultCode != RESULT_OK) {
                uri = null;
            } else {
                uri = data.getData();
            }
            if (uri == null) {
                ImageUploadBridge.uriArrayCallback.onReceiveValue(null);
                ImageUploadBridge.uriArrayCallback = null;
            } else {
                String imagePath = UriUtils.getPath(this, uri);
                Uri imageUri = Uri.fromFile(new File(imagePath));
                Uri[] uriArray = {imageUri};
                ImageUploadBridge.uriArrayCallback.onReceiveValue(uriArray);
                ImageUploadBridge.imagePath = imagePath;
                Log.d("三公系统", "onActivityResult: " + imagePath);
            }
        } else if (ImageUploadBridge.uriCallback != null) {
            if (data == null || resultCode != RESULT_OK) {
                uri = null;
            } else {
                uri = data.getData();
            }
            if (uri == null) {
                ImageUploadBridge.uriCallback.onReceiveValue(null);
                ImageUploadBridge.uriCallback = null;
            } else {
                String imagePath = UriUtils.getPath(this, uri);
                Uri imageUri = Uri.fromFile(new File(imagePath));
                ImageUploadBridge.uriCallback.onReceiveValue(imageUri);
                Log.d("三公系统", "onActivityResult: " + imagePath);
            }
        }
    }

    /**
     * Last measured visible height. The keyboard check recomputes the toolbar only when this
     * changes.
     */
    int lastVisibleHeight;
    /**
     * Returns the height of the window area left visible, which drops while the soft keyboard
     * covers part of the screen.
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    /**
     * Runs on every global layout once layoutReady is set. If more than a quarter of the root
     * height is covered, the bar is hidden. For example, with a root of 2000 px and a visible
     * height of 1200, the difference is 800, which exceeds 500, so the bar hides. At a visible
     * height of 1900, the difference is 100 and the bar shows.
     */
    private void checkKeyboardVisibility() {
        if (!this.layoutReady) {
            return;
        }

        int visibleHeight = getVisibleHeight();
        if (visibleHeight != this.lastVisibleHeight) {
            int rootViewHeight = this.rootView.getRootView().getHeight();
            int heightDiff = rootViewHeight - visibleHeight;
            setToolbarVisible(heightDiff <= rootViewHeight / 4);
            this.lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * Labels for the login bar. Their positions match the click switch: 0 help, 1 login, 2 share.
     */
    private String[] loginMenuTexts = {"帮助", "登录", "分享"};
    private String[] navMenuTexts = {"首页", "接待", "用车", "出国", "商家"};
    /**
     * Page codes paired by position with navMenuTexts. selectNavButton highlights position i when
     * its value equals the code from the page; for example, code 7 highlights index 2.
     */
    private int[] navMenuValues = {5, 6, 7, 8, 10};

    /**
     * Must run after setContentView. It finds every bar, builds the icon drawables, wires the
     * click handlers, applies the mode-dependent visibility and sets rootView, which onCreate uses
     * right after this call.
     */
    private void initBottomMenus() {
        // 顶部菜单
        this.topMenuBar = findViewById(R.id.topmenubar);
        this.shareButton = findViewById(R.id.menu_refreshTop);
        // onTouch fires for every touch event of a gesture, not only a completed tap. Returning
        // false leaves the event unconsumed. showShareMenu does not add the fragment again while
        // it is already added.
        this.shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                MainActivity.this.showShareMenu(Boolean.FALSE);
                return false;
            }
        });
        this.backButton = findViewById(R.id.menu_back);
        this.backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                MainActivity.this.finish();
                return false;
            }
        });

        // Each icon is built twice at 24dp, once in the normal colour and once in the pressed
        // colour, and the pair feeds a MenuM's normal and pressed arrays.
        SolidFont.SolidIcon helpIcon = SolidFont.SolidIcon.帮助;
        IconicsDrawable helpIconNormal = new IconicsDrawable(this)
                .icon(helpIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable helpIconPressed = new IconicsDrawable(this)
                .icon(helpIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);
        SolidFont.SolidIcon loginIcon = SolidFont.SolidIcon.登录;
        IconicsDrawable loginIconNormal = new IconicsDrawable(this)
                .icon(loginIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable loginIconPressed = new IconicsDrawable(this)
                .icon(loginIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);
        SolidFont.SolidIcon shareIcon = SolidFont.SolidIcon.分享;
        IconicsDrawable shareIconNormal = new IconicsDrawable(this)
                .icon(shareIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable shareIconPressed = new IconicsDrawable(this)
                .icon(shareIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        SolidFont.SolidIcon homeIcon = SolidFont.SolidIcon.首页;
        IconicsDrawable homeIconNormal = new IconicsDrawable(this)
                .icon(homeIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable homeIconPressed = new IconicsDrawable(this)
                .icon(homeIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);
        SolidFont.SolidIcon recptIcon = SolidFont.SolidIcon.接待;
        IconicsDrawable recptIconNormal = new IconicsDrawable(this)
                .icon(recptIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable recptIconPressed = new IconicsDrawable(this)
                .icon(recptIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);
        SolidFont.SolidIcon carIcon = SolidFont.SolidIcon.用车;
        IconicsDrawable carIconNormal = new IconicsDrawable(this)
                .icon(carIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable carIconPressed = new IconicsDrawable(this)
                .icon(carIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);
        SolidFont.SolidIcon abroadIcon = SolidFont.SolidIcon.出国;
        IconicsDrawable abroadIconNormal = new IconicsDrawable(this)
                .icon(abroadIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable abroadIconPressed = new IconicsDrawable(this)
                .icon(abroadIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);
        SolidFont.SolidIcon moreIcon = SolidFont.SolidIcon.更多;
        new IconicsDrawable(this)
                .icon(moreIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        new IconicsDrawable(this)
                .icon(moreIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);
        SolidFont.SolidIcon merchIcon = SolidFont.SolidIcon.商家;
        IconicsDrawable merchIconNormal = new IconicsDrawable(this)
                .icon(merchIcon)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable merchIconPressed = new IconicsDrawable(this)
                .icon(merchIcon)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        // Positions must match loginMenuTexts, because MenuM pairs labels and icons by index.
        this.iconsNormal = new Drawable[]{helpIconNormal, loginIconNormal, shareIconNormal};
        this.iconsPressed = new Drawable[]{helpIconPressed, loginIconPressed, shareIconPressed};

        MenuM loginMenu = findViewById(R.id.mm_bottom_login);
        loginMenu.setText(this.loginMenuTexts);
        loginMenu.setTextSize(12);
        loginMenu.setIconDrawable(this.iconsNormal);
        loginMenu.setIconDrawablePress(this.iconsPressed);
        // Calls setItemState(1, 0), giving the login entry state 0. selectNavButton uses state 0
        // for the highlighted item.
        loginMenu.setItemState(1, 0);

        loginMenu.setOnItemClickListener(new MenuM.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Help and login open pages and show the loading dialog, except on the very first
                // navigation. Share shows the share menu with the app-share items included.
                switch (position) {
                    case 0:
                        if (!MainActivity.this.firstLoad) MainActivity.this.showLoading();
                        else MainActivity.this.firstLoad = false;
                        MainActivity.this.openHelpPage("http://www.help.example/help/portalcj.html");
                        break;
                    case 1:
                        if (!MainActivity.this.firstLoad) MainActivity.this.showLoading();
                        else MainActivity.this.firstLoad = false;
                        MainActivity.this.openUrlInApp("http://www.portal.example");
                        break;
                    case 2:
                        MainActivity.this.showShareMenu(Boolean.TRUE);
                        break;
                }
            }
        });

        // 登录菜单
        this.loginMenuBar = findViewById(R.id.bottomMenubar_login);

        // Five drawables per state, in the same order as navMenuTexts and navMenuValues.
        this.navIconsNormal = new Drawable[]{homeIconNormal, recptIconNormal, carIconNormal, abroadIconNormal, merchIconNormal};
        this.navIconsPressed = new Drawable[]{homeIconPressed, recptIconPressed, carIconPressed, abroadIconPressed, merchIconPressed};

        this.bottomNavMenu = findViewById(R.id.mm_bottom_dh);
        this.bottomNavMenu.setText(this.navMenuTexts);
        this.bottomNavMenu.setTextSize(12);
        this.bottomNavMenu.setIconDrawable(this.navIconsNormal);
        this.bottomNavMenu.setIconDrawablePress(this.navIconsPressed);
        // Home (item 0) starts in state 0, the highlighted state.
        this.bottomNavMenu.setItemState(0, 0);
        this.bottomNavMenu.setOnItemClickListener(new MenuM.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each item first calls openUrlInApp("") when this is a sub-page, then asks the
                // main instance's page to open a section through App_Open_JSMenu with a section
                // key. The switch has a case for position 5, but the menu is given five labels.
                switch (position) {
                    case 0:
                        MainActivity.this.onHomeClicked();
                        break;
                    case 1:
                        if (MainActivity.this.isSubView) {
                            MainActivity.this.openUrlInApp("");
                        }
                        ((ZJYXApp) MainActivity.this.getApplication()).mainActivity.webView.loadUrl("javascript:App_Open_JSMenu('gwjd');");
                        break;
                    case 2:
                        if (MainActivity.this.isSubView) {
                            MainActivity.this.openUrlInApp("");
                        }
                        ((ZJYXApp) MainActivity.this.getApplication()).mainActivity.webView.loadUrl("javascript:App_Open_JSMenu('gwyc');");
                        break;
                    case 3:
                        if (MainActivity.this.isSubView) {
                            MainActivity.this.openUrlInApp("");
                        }
                        ((ZJYXApp) MainActivity.this.getApplication()).mainActivity.webView.loadUrl("javascript:App_Open_JSMenu('ygcg');");
                        break;
                    case 4:
                        if (MainActivity.this.isSubView) {
                            MainActivity.this.openUrlInApp("");
                        }
                        ((ZJYXApp) MainActivity.this.getApplication()).mainActivity.webView.loadUrl("javascript:App_Open_JSMenu('sjcx');");
                        break;
                    case 5:
                        if (MainActivity.this.isSubView) {
                            MainActivity.this.openUrlInApp("");
                        }
                        ((ZJYXApp) MainActivity.this.getApplication()).mainActivity.webView.loadUrl("javascript:App_Open_JSMenu('more');");
                        break;
                }
            }
        });
        this.navMenuBar = findViewById(R.id.bottomMenubar_dh_gl);

        // 修改可见性
        if (this.isSubView) {
            // 子页面
            this.topMenuBar.setVisibility(!this.isHomeView ? View.VISIBLE : View.GONE);
        } else {
            this.topMenuBar.setVisibility(View.GONE);
        }
        if (this.isHomeView) this.loginMenuBar.setVisibility(View.VISIBLE);
        else this.loginMenuBar.setVisibility(View.GONE);
        if (this.isSubView) this.navMenuBar.setVisibility(View.GONE);
        else this.navMenuBar.setVisibility(View.VISIBLE);

        // 键盘监听
        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        // Cast assumes the content root is a LinearLayout. The keyboard check measures the visible
        // frame through this view.
        this.rootView = (LinearLayout) parent.getChildAt(0);
    }

    /**
     * Set true as the last step of onCreate. Until then checkKeyboardVisibility does nothing, and
     * the two print-settings page paths are not diverted to a sub-page.
     */
    private boolean layoutReady = false;

    @Override
    public void onStart() {
        super.onStart();
        Log.e("三公系统","++ ON START ++");
    }

    /**
     * Calls start() on an existing connection that reports STATE_NONE when the activity returns to
     * the foreground. Nothing happens before setupBluetoothChat has created one.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.e("三公系统","+ ON RESUME +");
        if (this.printer != null) {
            if (this.printer.getState() == BluetoothConnection.STATE_NONE) {
                this.printer.start();
            }
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e("三公系统","- ON PAUSE -");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog and its timer so they do not remain while the activity is
        // stopped.
        dismissLoading();
        Log.e("三公系统","-- ON STOP --");
    }

    /**
     * The WebView is detached from its parent before destroy(), and JavaScript is turned off
     * first. Any exception is swallowed, and unregistering from the application and stopping the
     * printer still run afterwards.
     */
    @Override
    protected void onDestroy() {
        try
        {
            if(webView!= null){
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearView();
                webView.removeAllViews();
                webView.clearCache(true);
                webView.freeMemory();
                webView.destroy();
            }

            super.onDestroy();
        }
        catch (Exception e) {

        }
        ((ZJYXApp)getApplication()).unregisterActivity(this);

        if(this.printer !=null) this.printer.stop();
        Log.e("三公系统","--- ON DESTROY ---");
    }

    /**
     * Back first walks the WebView history. At the start of the history it asks for exit
     * confirmation through exitListener. Every key other than a handled history step returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack())) {
            this.webView.goBack();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (!this.webView.canGoBack())) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("提示");
            dialog.setMessage("您确定要退出吗");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", this.exitListener);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", this.exitListener);
            dialog.show();
        }
        return false;
    }

    // 设置底部菜单选中效果
    public void selectNavButton(String value) {
        try
            {
                int parsedValue = Integer.parseInt(value);
                if(this.isSubView){
                    // 子页面
                }
                else {
                    // 首页判断
                    if (this.navState != NavState.ZJYX) return;
                    int length = navMenuValues.length;
                    for(int i=0;i<length;i++){
                        if(navMenuValues[i] == parsedValue){
                            bottomNavMenu.setItemState(i,0);
                        }
                        else {
                            bottomNavMenu.setItemState(i,1);
                        }
                    }
                }
                } catch (Exception e) {
                Log.d("debug01", e.getMessage());
            }
    }

    /**
     * Called by the keyboard check and by the HideToolBar and ShowToolBar actions. Non-home
     * sub-pages ignore it, home-mode sub-pages toggle the login bar, and the main instance toggles
     * the nav bar.
     */
    public void setToolbarVisible(Boolean visable) {
        try
        {
            if (this.isSubView) {
                // 子页面
                if (!this.isHomeView) return;
                if (visable) {
                    this.loginMenuBar.setVisibility(View.VISIBLE);
                }
                else {
                    this.loginMenuBar.setVisibility(View.GONE);
                }
            } else {
                // 首页
                if (visable) {
                    this.navMenuBar.setVisibility(View.VISIBLE);
                }
                else {
                    this.navMenuBar.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            Log.d("debug01", e.getMessage());
        }
    }

    /**
     * Only the main instance reacts: it shows the nav menu and moves navState to ZJYX, which
     * enables selectNavButton. Any exception goes to crashHandler rather than propagating.
     */
    public void showZjyxNav(String url) {
        try {
            if (this.isSubView == false)
            {
                this.bottomNavMenu.setVisibility(View.VISIBLE);
                navState = NavState.ZJYX;
            }
        }
        catch (Exception e) {
            crashHandler.saveCrashLog(e);
        }
    }

    enum VersionType {
        JC,
        BZ,
        CW,
        QY
    }

    private VersionType versionType = VersionType.JC;
    private boolean showVersionUpdate = false;

    /**
     * Filled by bluetoothHandler from message 4's "device_name" extra. showPrintConfirm puts it in
     * the dialog text.
     */
    private String connectedDeviceName = null;
    /**
     * Fetched on first use by ensureBluetoothEnabled. It stays null on hardware without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Null until setupBluetoothChat succeeds. Callers check it before printing or opening the
     * device list.
     */
    private BluetoothConnection printer = null;
    /**
     * Print entries in insertion order, filled by addTextBlock, addTextLine and addFormattedItem.
     * printQueuedItems clears it on every call whether or not anything was written, and a negative
     * answer in the print confirm also clears it.
     */
    ArrayList<OptionItem> printQueue = new ArrayList<OptionItem>();
    /**
     * Both come from the launch extras in onCreate and stay false for an instance started without
     * extras.
     */
    public boolean isHomeView = false;
    public boolean isSubView = false;

    /**
     * Created during construction on the main thread, so its messages run there and may show
     * dialogs. what=1 carries the new connection state in arg1, and reaching STATE_CONNECTED opens
     * the print confirm. what=4 carries the device name.
     */
    public final Handler bluetoothHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 连接状态变化
                case 1:
                    Log.i("三公系统", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // 3：已连接
                    if (msg.arg1 == BluetoothConnection.STATE_CONNECTED) {
                        showPrintConfirm();
                    }
                    break;
                // 设备名称
                case 4:
                    connectedDeviceName = msg.getData().getString("device_name");
                    break;
            }
        }
    };

    /**
     * On confirm, an empty queue runs printTestPage, which fills the queue and prints at once
     * because the printer is connected. A non-empty queue is printed as is. On cancel, the waiting
     * entries are discarded.
     */
    DialogInterface.OnClickListener printConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE://积极（确定）按钮
                    if(printQueue.isEmpty()){
                        printTestPage();
                    }
                    else {
                        printQueuedItems();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    printQueue.clear();
                    break;
            }
        }
    };

    /**
     * The UpdateManager storage code continues the download dialog on grant or shows a toast on
     * denial. For 272, grantResults follows the request order (camera first, storage second). A
     * denied permission is asked for again only while the platform still allows a rationale, so a
     * permanent refusal is not re-requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (UpdateManager.storagePermissionRequestCode == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //选择了“始终允许”
                this.updater.showProgressDialog();
            } else {
                Toast.makeText(MainActivity.this, "拒绝了权限", Toast.LENGTH_SHORT).show();
            }
        }
        else if (272 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 272);
                }
            }
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 272);
                }
            }
        }
    }

    /**
     * Below API 23, permissions are granted at install and this returns TRUE at once. Otherwise a
     * missing permission starts a request and returns FALSE; the answer arrives later in
     * onRequestPermissionsResult, so the caller must try again afterwards.
     */
    public Boolean checkCameraAndStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return Boolean.TRUE;
        }
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int externalStoragePermission =  ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED || externalStoragePermission != PackageManager.PERMISSION_GRANTED) { //没有授权，编写申请权限代码
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 272);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Below API 26 it returns TRUE. Otherwise, if the app may not request installs, it shows a
     * dialog whose "allow" button opens this package's unknown-sources settings with request code
     * 10037. It returns false right away without waiting for that dialog.
     */
    public Boolean checkInstallPermission(){
        boolean bool = true;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return Boolean.TRUE;
        }

        boolean installPermission = getPackageManager().canRequestPackageInstalls();
        if(installPermission == false)
        {
            // 请授权！
            new androidx.appcompat.app.AlertDialog.Builder(this.context)
                    .setTitle("权限申请")
                    .setMessage("亲，上传文件需要安装权限，请赐予我吧！")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,uri);
                            startActivityForResult(intent, 10037);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
            bool = false;
        }
        return bool;
    }

    /**
     * Every tap returns a sub-page to the main screen first, then counts taps. For example, taps
     * at 0 ms and 900 ms are under 1200, so the main WebView reloads the portal home and the
     * counters reset. Taps at 0 and 1500 make the second tap the new first one. Every tap that is
     * not a double tap ends with the page's 'home' menu call.
     */
    void onHomeClicked()
    {
        if (isSubView) {
            this.openUrlInApp("");
        }
        this.menuClickCount += 1;
        if (1 == this.menuClickCount) {
            this.firstClickTime = System.currentTimeMillis();
        } else if (2 == this.menuClickCount) {
            this.lastClickTime = System.currentTimeMillis();
            long clickInterval = this.lastClickTime - this.firstClickTime;
            if (clickInterval < this.doubleClickInterval) {
                //双击
                ((ZJYXApp)getApplication()).mainActivity.webView.loadUrl("http://www.portal.example");
                this.menuClickCount = 0;
                this.firstClickTime = 0L;
                this.lastClickTime = 0L;
                return;
            }
            this.firstClickTime = this.lastClickTime;
            this.menuClickCount = 1;
            this.lastClickTime = 0L;
        }
        ((ZJYXApp)getApplication()).mainActivity.webView.loadUrl("javascript:App_Open_JSMenu('home');");
    }

    /**
     * Replaces the queue with a fixed sample receipt, then needs Bluetooth. If connected, it
     * prints now; otherwise it opens the device list, and the later connection brings up the
     * confirm dialog, which prints the queued sample. If Bluetooth is off, printer stays null
     * here, and the enable result (request 2) opens the device list because the queue is not
     * empty.
     */
    void printTestPage() {
        this.printQueue.clear();
        // 标题，居中
        addFormattedItem(2,28,1);
        addTextBlock("某某商行\n");
        // 副标题，居中
        addFormattedItem(3,28,1);
        addTextBlock("销售单\n");
        // 文本内容部分
        addFormattedItem(2,28,0);
        addTextBlock("流行衣服          1件    100元\n流行衣服          1件    100元\n流行衣服          1件    100元\n流行衣服          1件    100元\n流行衣服          1件    100元\n数量合计:5件  金额合计:500.00元\n打印日期:****年**月**日\n欢迎再次光临，谢谢！\n");
        addTextLine("123456789012",0);

        ensureBluetoothEnabled();
        if (this.printer != null) {
            if (this.printer.getState() == BluetoothConnection.STATE_CONNECTED){
                printQueuedItems();
            }
            else {
                openDeviceList();
            }
        }
    }

    /**
     * Has three outcomes: no adapter shows a toast; a disabled adapter launches the system enable
     * request with code 2, answered in onActivityResult; an enabled adapter without a connection
     * object gets one from setupBluetoothChat. An existing connection is left as it is.
     */
    void ensureBluetoothEnabled() {
        try {
            if (this.bluetoothAdapter == null) {
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.bluetoothAdapter == null) {
            // If the adapter is null, then Bluetooth is not supported
            Toast.makeText(this, "蓝牙不可用！", Toast.LENGTH_LONG).show();
        } else if (!this.bluetoothAdapter.isEnabled()) {
            try {
                Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                startActivityForResult(enableIntent, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.printer == null) {
            setupBluetoothChat();
        }
    }

    /**
     * Adds a trailing newline when one is missing, so "abc" is queued as "abc\n" and each block
     * ends its own line. It is queued as type 0.
     */
    void addTextBlock(String text) {
        String message = text;
        if (!text.endsWith("\n")) {
            message += "\n";
        }
        this.printQueue.add(new OptionItem(0, message));
    }

    /**
     * Opens DeviceListActivity with request code 1 only when a connection object exists.
     * onActivityResult then connects to the chosen address.
     */
    void openDeviceList() {
        ensureBluetoothEnabled();
        if (this.printer != null) {
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, 1);
        }
    }

    /**
     * Runs only when connected, but clears the queue either way. It resets the printer, then walks
     * entries in insertion order, so a formatting entry applies to the text queued after it. Each
     * formatting step has its own try, so one failed setting does not skip the other two. Two
     * newlines close the batch.
     */
    private void printQueuedItems() {
        if (this.printQueue.isEmpty()) {
            return;
        }
        if (this.printer.getState() == BluetoothConnection.STATE_CONNECTED) {
            try {
                this.resetPrinter();
                // 设置文档详细信息
                for (OptionItem item : this.printQueue) {
                    switch (item.type) {
                        // 打印具体文字内容
                        case 0:
                        case 2:
                        case 3:
                            this.printText(item.text);
                            break;
                        // 字体、对齐、行距设置
                        case 1:
                            try {
                                this.setPrintFont(item.x);
                            } catch (Exception e) {
                            }
                            try {
                                this.setPrintAlignment(item.y);
                            } catch (Exception e) {
                            }
                            try {
                                this.setLineSpacing(item.size);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
                // 提交并打印文档
                this.printNewline();
                this.printNewline();
            } catch (Exception e) {
                // 捕获行打印异常
                e.printStackTrace();
            }
        }
        this.printQueue.clear();
    }

    /**
     * Text is encoded as GB2312; if that charset is unavailable, the platform default is used.
     * Empty strings send nothing.
     */
    private void printText(String text) {
        if (text.length() > 0) {
            byte[] data;
            try {
                data = text.getBytes("GB2312");
            } catch (Exception e) {
                data = text.getBytes();
            }
            this.printer.write(data);
        }
    }

    // 设置打印字体
    private void setPrintFont(int fontSize) {
        if (fontSize < 1) {
            return;
        }
        int fontStyle = 0;
        int textSize = 0;
        if (fontSize == 1) {
            fontStyle = 1;
        }
        else if (fontSize == 2) {
            fontStyle = 0;
        }
        else if (fontSize > 2) {
            textSize = 1;
        }
        try {
            byte[] b1 = new byte[]{27, 77, (byte) fontStyle};
            this.printer.write(b1);
            byte[] b = new byte[]{29, 33, (byte) textSize};
            this.printer.write(b);
        } catch (Exception e) {
        }
    }

    // 取消字体设置
    private void resetPrinter() {
        byte[] b = new byte[]{27, 64};
        this.printer.write(b);
    }

    // 设置打印对齐方式
    private void setPrintAlignment(int alignment) {
        if (alignment < 1) {
            alignment = 0;
        }
        else if (alignment > 1) {
            alignment = 2;
        }
        byte[] b = new byte[]{27, 97, (byte) alignment};
        this.printer.write(b);
    }

    // 换行
    private void printNewline() {
        // Sends byte 10, the ASCII line feed.
        final byte[] PRINTMARK = new byte[]{10};
        this.printer.write(PRINTMARK);
    }

    /**
     * Clamps the spacing to 0..96 before it is cast to a byte: 28 is sent as 28, 200 as 96 and -5
     * as 0.
     */
    private void setLineSpacing(int spacing) {
        if(spacing < 0){
            spacing = 0;
        }
        if(spacing > 96 ){
            spacing = 96;
        }
        byte[] b = new byte[]{27, 51, (byte) spacing};
        this.printer.write(b);
    }

    void printCustom(String title, String content, Boolean multi, Boolean doubleHeight, int fontLevel, int lineSpacing, int alignment) {
        if (title.equals("") && content.equals("")) {
            Toast.makeText(this, "蓝牙打印数据为空，打印取消！", Toast.LENGTH_SHORT).show();
            return;
        }
        // 根据字体设置大小、以及对齐格式
        this.addFormattedItem(fontLevel, lineSpacing, alignment);
        if (!title.equals("")) {
            this.addTextBlock(title);
        }
        if (!content.equals("")) {
            int type = doubleHeight ? 1 : 0;
            this.addTextLine(content, type);
        }
        if (multi) {
            try {
                this.ensureBluetoothEnabled();
                if (this.printer != null) {
                    if(this.printer.getState() == BluetoothConnection.STATE_CONNECTED){
                        this.printQueuedItems();
                    }
                    else {
                        this.openDeviceList();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * State for onHomeClicked's double-tap detection. The interval is in milliseconds.
     */
    private int menuClickCount = 0;
    private long firstClickTime = 0L;
    private long lastClickTime = 0L;
    private final int doubleClickInterval = 1200;

    // 在本地打开页面 web、help、login、logon
    void openHelpPage(String url) {
        if (((ZJYXApp) getApplication()).secondActivity == null && url.isEmpty()) {
            url = "http://www.help.example/help/portalcj.html";
        }
        if (((ZJYXApp) getApplication()).secondActivity == null)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSubView", true);
            bundle.putBoolean("isHomeView", true);
            bundle.putString("reqURL", url);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else {
            ((ZJYXApp) getApplication()).loadInSecondActivity(url);
        }
    }

    // 在新的子页面中打开
    public void openSubPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSubView", true);
        bundle.putBoolean("isHomeView", false);
        bundle.putString("reqURL", url);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Passes the URL to the application's loadUrlAndBackground. Unless the URL matches one of the
     * four login or redirect patterns, it then shows the nav menu on the registered main instance.
     * An empty URL matches none of them, so the nav tap path shows it.
     */
    void openUrlInApp(String url) {
        try
        {
            ((ZJYXApp) getApplication()).loadUrlAndBackground(url);
            if (!url.toLowerCase().contains("login_ty?tenantid") &&
                    !url.toLowerCase().contains("goto_ty?tenantid") &&
                    !url.toLowerCase().contains("gototy?plaid=") &&
                    !url.toLowerCase().contains("autologin"))
            {
                ((ZJYXApp) getApplication()).mainActivity.showZjyxNav(url);
            }
        }
        catch (Exception e) {
            crashHandler.saveCrashLog(e);
        }
    }

    /**
     * Loads into this instance's WebView. The application object can call it on a registered
     * instance.
     */
    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    /**
     * Records the callback name, then opens CaptureActivity with request code 0. The scan text
     * comes back in the result's "result" extra.
     */
    void startScanner(Boolean easyScan, String callbackFunction) {
        try {
            this.pendingJsCallback = callbackFunction;
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 0);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * The "More" scan actions set this false; onActivityResult then relaunches the scanner after
     * each delivered result, so scanning repeats until a scan is cancelled.
     */
    private boolean useSimpleScan = true;

    // 回调名须为 JS 函数名（可带点号路径），如 onScan 或 app.onScan
    private static boolean isFunctionName(String name) {
        return name.matches("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");
    }

    /**
     * The dialog is created once, with its window at 0.4 alpha. The timeout timer restarts only
     * when the dialog is not already showing, so each display gets its own 8-second limit.
     */
    private void showLoading() {
        if (null == this.loadingDialog) {
            this.loadingDialog = ProgressDialog.show(this, "", "请稍候...");
            Window window = this.loadingDialog.getWindow();
            //使背景半透明
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.4f;
            window.setAttributes(layoutParams);
        }
        if (false == this.loadingDialog.isShowing()) {
            startTimeoutTimer();
            this.loadingDialog.show();
        }
    }

    /**
     * Taken from the "reqURL" extra. Sub-page instances load it; the main instance ignores it.
     */
    private String requestUrl = "";
    /**
     * Created on a worker thread by either update task. progressHandler and the storage permission
     * result read it afterwards.
     */
    private UpdateManager updater = null;
    private boolean checkUpdateOnStart = true;

    /**
     * Created in onCreate. Every QQ share helper calls shareToQQ on it.
     */
    private Tencent shareApi = null;

    /**
     * Main-thread handler for the update flow. what=1 sets the progress bar from updater.progress
     * and then waits 600 ms; what=3 shows the update dialog. The worker tasks post 3 here because
     * dialogs must be shown on the main thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1:
                        MainActivity.this.updater.progressBar.setProgress(updater.progress);
                        Thread.sleep(600);
                        break;
                    case 3:
                        MainActivity.this.updater.showUpdateDialog();
                        break;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    };

    /**
     * Runs on a new thread started from the main instance's onCreate, so the version check stays
     * off the main thread. It reports a newer version through progressHandler.
     */
    private Runnable autoUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                MainActivity.this.updater = new UpdateManager(MainActivity.this, MainActivity.this.progressHandler);
                if (MainActivity.this.checkUpdateOnStart) {
                    if (MainActivity.this.updater.hasNewVersion()) {
                        MainActivity.this.progressHandler.sendEmptyMessage(3);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Started from the update menu item. If no update exists, it prepares a Looper on its worker
     * thread so a Toast can be shown there, and quits that loop 3000 ms later so the thread can
     * end. toast.getView() is null for text toasts on recent platform versions, hence the check.
     */
    private Runnable manualUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                MainActivity.this.updater = new UpdateManager(MainActivity.this, MainActivity.this.progressHandler);
                if (MainActivity.this.updater.hasNewVersion()) {
                    MainActivity.this.progressHandler.sendEmptyMessage(3);
                }
                else {
                    Looper.prepare();
                    // 创建一个Toast提示消息
                    Toast toast = Toast.makeText(getApplicationContext(), "未检测到新版本", 3000);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    // 创建一个ImageView
                    ImageView image = new ImageView(getApplicationContext());
                    image.setImageResource(R.drawable.ic_launcher);
                    // 获取Toast中的LinearLayout
                    LinearLayout toastView = (LinearLayout) toast.getView();
                    if (toastView != null) {
                        toastView.setOrientation(LinearLayout.HORIZONTAL);
                        // 将ImageView添加到Toast中的LinearLayout
                        toastView.addView(image, 0);
                    }
                    // 显示toast信息
                    toast.show();
                    // 提示显示完后结束本线程的消息循环
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Looper.myLooper().quitSafely();
                        }
                    }, 3000);
                    Looper.loop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The help item opens the portal help page. Update runs the manual check on a new thread.
        // News, about and exp call openHelpPage(""), which uses the default help page only when no
        // second activity is registered.
        switch (item.getItemId()) {
            case R.id.menu_help: {
                this.openHelpPage("http://www.help.example/help/portal.html");
                break;
            }
            case R.id.menu_update: {
                try {
                    new Thread(this.manualUpdateTask).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.menu_news:
            case R.id.menu_about:
            case R.id.menu_exp: {
                this.openHelpPage("");
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every request code passes through here. Tencent codes are forwarded first, then upload codes
     * 272-275, then any OK result with data is treated as a possible scan, and finally the
     * Bluetooth codes 1 and 2. The sections are independent, so one result can reach more than one
     * of them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10103 ||
            requestCode == 10104 ||
            requestCode == 11103) {
            //QQ分享或空间分享时的回调接口
            ShareListener listener = new ShareListener(getApplicationContext());
            // The listener receives the share outcome. Handling then continues below for these
            // codes as well.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            Tencent.handleResultData(data, listener);
        }

        Log.d("三公系统", "onActivityResult " + resultCode);
        try {
            switch (requestCode) {
                case 272:
                    handleImageResult(resultCode);
                    break;
                case 273:
                case 274:
                    handleFileChooserResult(resultCode, data);
                    break;
                case 275:
                    clearUploadCallbacks();
                    break;
            }
            // Only an OK result carrying data counts. A result without a "result" extra, such as
            // the device picker's, leaves barcodeScanned null and falls to the else branch.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String barcodeScanned =  bundle.getString("result");
                    if (this.pendingJsCallback != null && !this.pendingJsCallback.equals("") && barcodeScanned != null
                            && isFunctionName(this.pendingJsCallback)) {
                        // 转义扫描结果，避免破坏 JS 字符串
                        String escapedResult = barcodeScanned.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        String jscall = String.format("javascript:%s('%s');", this.pendingJsCallback, escapedResult);
                        try {
                            webView.loadUrl(jscall);
                            // In repeat mode, each delivered scan immediately opens the scanner
                            // again for the same callback.
                            if (false == this.useSimpleScan) {
                                this.startScanner(Boolean.TRUE, this.pendingJsCallback);
                            }
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }else {
                        // A result that cannot be delivered turns repeat scanning off.
                        useSimpleScan = true;
                    }
                }
            }

            switch (requestCode) {
                // The picked address is checked with checkBluetoothAddress before connecting.
                // Connection progress then arrives on bluetoothHandler, which shows the print
                // confirm when connected.
                case 1://REQUEST_CONNECT_DEVICE:
                    if (resultCode == RESULT_OK) {
                        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        if (BluetoothAdapter.checkBluetoothAddress(address)) {
                            BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
                            this.printer.connect(device);
                        }
                    }
                    break;
                case 2://REQUEST_ENABLE_BT:
                    // Once Bluetooth is on, the connection object is created. If entries are
                    // waiting to print, the device list opens so the pending job can continue.
                    if (resultCode == RESULT_OK) {
                        this.setupBluetoothChat();
                        if(false == this.printQueue.isEmpty()){
                            openDeviceList();
                        }
                    }
                    else {
                        Log.d("三公系统", "BT not enabled");
                    }
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment is looked up by tag and reused. Items and listeners are set only when it is
     * first created, so isAppShare takes effect only the first time in this FragmentManager. With
     * isAppShare false, the two app-share items are removed before the list is set.
     */
    public void showShareMenu(Boolean isAppShare){
        List<MenuItem> fmenuItems = new ArrayList<>();

        MenuItem itemWxLink = new MenuItem();
        itemWxLink.setText("微信分享链接");
        itemWxLink.setStyle(MenuItem.MenuItemStyle.COMMON);

        MenuItem itemQqLink = new MenuItem();
        itemQqLink.setText(" QQ分享链接");
        itemQqLink.setStyle(MenuItem.MenuItemStyle.COMMON);

        MenuItem itemWxApp = new MenuItem();
        itemWxApp.setText("微信分享应用");
        itemWxApp.setStyle(MenuItem.MenuItemStyle.STRESS);

        MenuItem itemQqApp = new MenuItem();
        itemQqApp.setText("QQ分享应用");
        itemQqApp.setStyle(MenuItem.MenuItemStyle.STRESS);

        MenuItem itemPrivacy = new MenuItem();
        itemPrivacy.setText("隐私条款");
        itemPrivacy.setStyle(MenuItem.MenuItemStyle.STRESS);

        // Order shown: app shares first, then link shares, then the privacy item.
        fmenuItems.add(itemWxApp);
        fmenuItems.add(itemQqApp);
        fmenuItems.add(itemWxLink);
        fmenuItems.add(itemQqLink);
        fmenuItems.add(itemPrivacy);

        FragmentManager fragmentManager = ((MainActivity)this.context).getFragmentManager();
        Activity target = (MainActivity)this.context;

        final BottomMenuFragment bottomMenuFragment = (BottomMenuFragment) fragmentManager.findFragmentByTag("BottomMenuFragment");

        final BottomMenuFragment mBottomMenuFragment =bottomMenuFragment == null ? BottomMenuFragment.newInstance() : bottomMenuFragment;
        if (bottomMenuFragment == null) {
            // Shares the current WebView URL with the app name as title and pageTitle as
            // description. An empty URL shares nothing.
            itemWxLink.setListener(new MenuItemClickListener(mBottomMenuFragment,itemWxLink) {
                @Override
                public void onItemClick(View v, MenuItem menuItem) {
                    WXShareHelper wxHelper = WXShareHelper.getInstance(context);
                    String curPageUrl = webView.getUrl();
                    String wxTitle = context.getResources().getString(R.string.app_name);
                    if(!curPageUrl.isEmpty())
                    {
                        wxHelper.shareWebpage(curPageUrl,wxTitle,pageTitle,"https://www.cdn.example/app/ydh/ic.png");
                    }
                }
            });

            itemQqLink.setListener(new MenuItemClickListener(mBottomMenuFragment,itemQqLink){
                @Override
                public void onItemClick(View v, MenuItem menuItem) {
                    //========分享链接.
                    String curPageUrl = webView.getUrl();
                    String title = context.getResources().getString(R.string.app_name);
                    if(!curPageUrl.isEmpty())
                    {
                        shareWeb(curPageUrl,title,pageTitle,"https://www.cdn.example/app/ydh/ic.png");
                    }
                }
            });

            // Opens WebActivity with the policy_url string resource as its reqURL.
            itemPrivacy.setListener(new MenuItemClickListener(mBottomMenuFragment,itemPrivacy){
                @Override
                public void onItemClick(View v, MenuItem menuItem) {
                    //========打开隐私条约页面.
                    Bundle bundle = new Bundle();
                    bundle.putString("reqURL", getResources().getString(R.string.policy_url));
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            if (isAppShare){
                // App-level shares take no page data: the WXShareHelper singleton shares the app
                // itself, and the QQ item calls shareApp.
                itemWxApp.setListener(new MenuItemClickListener(mBottomMenuFragment,itemWxApp) {
                    @Override
                    public void onItemClick(View v, MenuItem menuItem) {
                        WXShareHelper wxHelper = WXShareHelper.getInstance(context);
                        wxHelper.shareApp();
                    }
                });

                itemQqApp.setListener(new MenuItemClickListener(mBottomMenuFragment,itemQqApp){
                    @Override
                    public void onItemClick(View v, MenuItem menuItem) {
                        shareApp();
                    }
                });
            } else {
                fmenuItems.remove(itemWxApp);
                fmenuItems.remove(itemQqApp);
            }
            mBottomMenuFragment.setMenuItems(fmenuItems);
        }
        // Not added while the activity is finishing or the fragment is already attached.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        if (!target.isFinishing() && mBottomMenuFragment != null && !mBottomMenuFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(mBottomMenuFragment, "BottomMenuFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Builds the Tencent shareToQQ bundle for audio, using the same URL as both target and audio
     * source.
     */
    private void shareMusic(String musicUrl, String title, String summary, String imgUrl){
        Bundle params = new Bundle();
        params.putInt("req_type", 2);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", musicUrl);
        params.putString("audio_url", musicUrl);
        params.putString("imageUrl", imgUrl);
        String appName = getResources().getString(R.string.app_name);
        params.putString("appName", appName);
        params.putString("cflag", "");
        this.shareApi.shareToQQ(this, params, new ShareListener(getApplicationContext()));
    }

    private void shareWebPage(String dataUrl, String title, String summary, String imgUrl){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", dataUrl);
        params.putString("imageUrl", imgUrl);
        String appName = getResources().getString(R.string.app_name);
        params.putString("appName", appName);
        params.putString("cflag", "");
        this.shareApi.shareToQQ(this, params, new ShareListener(getApplicationContext()));
    }

    private void shareWeb(String dataUrl, String title, String summary, String imgUrl){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", dataUrl);
        params.putString("imageUrl", imgUrl);
        String appName = getResources().getString(R.string.app_name);
        params.putString("appName", appName);
        params.putString("cflag", "");
        this.shareApi.shareToQQ(this, params, new ShareListener(getApplicationContext()));
    }

    /**
     * Title, summary and target come from string resources, so this takes no page input.
     */
    private void shareApp(){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", this.getResources().getString(R.string.app_name) + " 应用分享");
        params.putString("summary", this.getResources().getString(R.string.app_desc));
        params.putString("targetUrl", this.getResources().getString(R.string.app_url));
        params.putString("imageUrl", "http://www.portal.example/app/portal/ic.png");
        params.putString("appName", this.getResources().getString(R.string.app_name));
        params.putString("cflag", "");
        this.shareApi.shareToQQ(this, params, new ShareListener(this.getApplicationContext()));
    }

    /**
     * Used for the image type: the content URL serves as both the link target and the preview
     * image.
     */
    private void shareLink(String dataUrl, String title, String summary){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", dataUrl);
        params.putString("imageUrl", dataUrl);
        String appName = getResources().getString(R.string.app_name);
        params.putString("appName", appName);
        params.putString("cflag", "");
        this.shareApi.shareToQQ(this, params, new ShareListener(this.getApplicationContext()));
    }

    /**
     * Sends plain text with an ACTION_SEND Intent aimed explicitly at the QQ app component.
     * startActivity throws ActivityNotFoundException when that component is absent.
     */
    private void shareToQq(String data){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        startActivity(intent);
    }

    /**
     * Logs the download details, then hands the URL to whichever app handles ACTION_VIEW, so the
     * file is not downloaded inside this activity.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,String disposition, String mimeType, long contentLength) {
            Log.i("tag", "url="+url);
            Log.i("tag", "userAgent="+userAgent);
            Log.i("tag", "contentDisposition="+disposition);
            Log.i("tag", "mimetype="+mimeType);
            Log.i("tag", "contentLength="+contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Order matters here: extras set the mode before initBottomMenus reads it; initBottomMenus
     * sets rootView before the layout listener is attached; the timer starts before the loading
     * dialog; and layoutReady is set last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.isSubView = bundle.getBoolean("isSubView");
            this.requestUrl = bundle.getString("reqURL");
            this.isHomeView = bundle.getBoolean("isHomeView");
        }
        try {
            ((ZJYXApp) getApplication()).registerActivity(this);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        try {
            setContentView(R.layout.main_activity);
            this.context = this;

            this.shareApi = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.crashHandler = CrashHandler.getInstance();
        this.crashHandler.init(getApplicationContext(), this);

        this.webView = findViewById(R.id.webView);
        this.initBottomMenus();

        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 执行相应的逻辑代码
                checkKeyboardVisibility();
            }
        });
        this.startTimeoutTimer();
        //启动进度条显示
        this.loadingDialog = ProgressDialog.show(this, "", "请稍候...");
        Window window = this.loadingDialog.getWindow();
        //使背景半透明
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = 0.4f;
        window.setAttributes(layoutParams);
        String userAgent = this.webView.getSettings().getUserAgentString();
        // Appends an app marker to the user agent so the loaded pages can tell they run inside
        // this app.
        this.webView.getSettings().setUserAgentString(userAgent+";PORTAL AndroidApp;app/XXX");
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Skips the WebView cache, so every page load goes to the network.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        // One dialog shared by both error paths. Its OK button finishes this activity.
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        // File inputs on the page go through this chrome client. The callbacks it stores on
        // ImageUploadBridge are completed in onActivityResult.
        this.webView.setWebChromeClient(new FileChooserChromeClient(new ImageUploadBridge(this)));
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String targetUrl = url;
                Log.i("三公系统", "正在打开页面...");
                String newUrl;
                try {
                    newUrl = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    newUrl = targetUrl;
                }
                // URLs shorter than seven characters are swallowed without loading.
                if (newUrl.length() < 7) {
                    return true;
                }
                if (newUrl.equals("http://www.vendor.example/Home/Welcome")) {
                    return true;
                }

                // 动作地址以 ? 分隔：action?param1?param2?...?param7
                String param5 = "28";
                String param1 = "1";
                String param6 = "";
                String action;
                String param2;
                String param3;
                String param4;
                String param7;
                if (newUrl.contains("?")) {
                    String[] urlInfo = newUrl.split("\\?");
                    action = urlInfo[0];
                    // Share starts from "0" for param1 and param2 and empty strings for the title,
                    // digest and content fields.
                    if (action.equals("action://Share")) {
                        param1 = "0";
                        param2 = "0";
                        param5 = "";
                        param3 = "";
                        param4 = "";
                    } else {
                        param3 = "1";
                        param4 = "0";
                        param2 = "";
                    }
                    if (urlInfo.length > 1) {
                        param1 = urlInfo[1];
                    }
                    if (urlInfo.length > 2) {
                        param2 = urlInfo[2];
                    }
                    if (urlInfo.length > 3) {
                        param3 = urlInfo[3];
                    }
                    if (urlInfo.length > 4) {
                        param4 = urlInfo[4];
                    }
                    if (urlInfo.length > 5) {
                        param5 = urlInfo[5];
                    }
                    if (urlInfo.length > 6) {
                        param6 = urlInfo[6];
                    }
                    if (urlInfo.length > 7) {
                        param7 = urlInfo[7];
                    } else {
                        param7 = "0";
                    }
                }
                else {
                    // Without '?', the whole decoded URL is the action and every parameter keeps
                    // its default.
                    action = newUrl;
                    param3 = "1";
                    param7 = "0";
                    param4 = "0";
                    param2 = "";
                }

                if (action.equals("action://HideToolBar")) {
                    setToolbarVisible(Boolean.FALSE);
                    return true;
                }
                else if (action.equals("action://ShowToolBar")) {
                    setToolbarVisible(Boolean.TRUE);
                    return true;
                }
                else if (action.equals("action://SelectButton")) {
                    selectNavButton(param1);
                    return true;
                }
                else if (action.equals("action://AppVersion")) {
                    int index=Integer.parseInt(param1);
                    int showUpdate=Integer.parseInt(param2);
                    switch ( index ) {
                        case 0:
                            versionType = VersionType.JC;
                            break;
                        case 1:
                            versionType = VersionType.BZ;
                            break;
                        case 2:
                            versionType = VersionType.CW;
                            break;
                        case 3:
                            versionType = VersionType.QY;
                            break;
                        default:
                            versionType = VersionType.JC;
                            break;
                    }
                    if(showUpdate == 1)
                    {
                        showVersionUpdate = true;
                    }else {
                        showVersionUpdate = false;
                    }

                    return true;
                }
                else if (action.equals("action://barcodeReader")) {
                    // param1 is the JS callback name that receives the scan result. The "More"
                    // variants switch repeat scanning on.
                    useSimpleScan = true;
                    startScanner(Boolean.FALSE, param1);
                    return true;
                }
                else if (action.equals("action://qrcodeReader")) {
                    useSimpleScan = true;
                    startScanner(Boolean.TRUE, param1);
                    return true;
                }
                else if (action.equals("action://barcodeReaderMore")) {
                    useSimpleScan = false;
                    startScanner(Boolean.FALSE, param1);
                    return true;
                }
                else if (action.equals("action://qrcodeReaderMore")) {
                    useSimpleScan = false;
                    startScanner(Boolean.TRUE, param1);
                    return true;
                }
                else if (action.equals("action://BTPrintTextAndBar")) {
                    // multi and doubleHeight are true unless their field is empty or "0". Field
                    // mapping: param2 title, param6 content, param3 font, param4 alignment, param5
                    // spacing, param7 double height. printCustom takes spacing before alignment.
                    Boolean multiLine = !(param1.isEmpty() | param1.equals("0"));
                    Boolean doubleHeight = !(param7.isEmpty() | param7.equals("0"));
                    int fontSize = Integer.parseInt(param3);
                    int alignment = Integer.parseInt(param4);
                    int lineSpacing = Integer.parseInt(param5);
                    printCustom(param2, param6, multiLine, doubleHeight, fontSize, lineSpacing, alignment);
                    return true;
                }
                else if (action.equals("action://BTPrintSetup")) {
                    openDeviceList();
                    return true;
                }
                else if (action.equals("action://BTPrintTest")) {
                    printTestPage();
                    return true;
                }
                else if (action.equalsIgnoreCase("action://Share")) {  // 调用系统工具进行分享操作
                    dismissLoading();
                    // 0 QQ，1 微信
                    int targetPlatform = Integer.parseInt(param1);
                    int resType = 0;
                    try {
                        // 0 文本 ，1 图片 ，2 网页 ，3 文件，4 视频，5 音频,6 应用
                        resType = Integer.parseInt(param2);
                    } catch (Exception e) {
                    }

                    //标题
                    String strTitle = param3;
                    //描述
                    String strDigest = param4;
                    //内容
                    String strContent = param5;
                    //图片网址
                    String strImgUrl = param6;

                    if (!strContent.isEmpty()) {
                        // '?' is the field separator, so pages send it inside the content as
                        // "*#*". For example, page*#*id=3 becomes page?id=3.
                        strContent = strContent.replace("*#*", "?");
                    }

                    if (targetPlatform == 0) {
                        switch (resType) {
                            case 0:// 0 文本
                                shareToQq(strTitle);
                                break;
                            case 1:// 1 图片
                                shareLink(strContent, strTitle, strDigest);
                                break;
                            case 2:// 2 网页
                            case 3:// 3 文件
                                shareWeb(strContent, strTitle, strDigest, strImgUrl);
                                break;
                            case 4:// 4 视频
                                shareWebPage(strContent, strTitle, strDigest, strImgUrl);
                                break;
                            case 5: // 5 音频
                                shareMusic(strContent, strTitle, strDigest, strImgUrl);
                                break;
                            case 6://应用
                                shareApp();
                                break;
                        }
                    } else if(targetPlatform == 1)  {// 1 微信
                        WXShareHelper wxHelper = WXShareHelper.getInstance(context);
                        switch (resType) {
                            case 0:// 0 文本
                                wxHelper.shareText(strTitle);
                                break;
                            case 1:// 1 图片
                                wxHelper.shareImage(strContent,strTitle,strDigest);
                                break;
                            case 2:// 2 网页
                                wxHelper.shareWebpage(strContent,strTitle,strDigest,strImgUrl);
                                break;
                            case 3:// 3 文件
                                wxHelper.shareFile(strContent,strTitle,strDigest,strImgUrl);
                                break;
                            case 4:// 4 视频
                                wxHelper.shareVideo(strContent,strTitle,strDigest,strImgUrl);
                                break;
                            case 5: // 5 音频
                                wxHelper.shareMusic(strContent,strTitle,strDigest,strImgUrl);
                                break;
                            case 6://应用
                                wxHelper.shareApp();
                                break;
                        }
                    }
                    return true;
                }
                else {
                    // Any other action: URL is swallowed, so unknown actions never reach the
                    // network.
                    if (newUrl.startsWith("action:")) {
                        return true;
                    }
                }
                // The newtab: prefix is added by the script injected in onPageFinished to links
                // that would open a new window. The two print and payment settings paths are also
                // diverted once layoutReady is set. Portal or vendor home pages go to
                // openHelpPage, and everything else goes to a new sub-page.
                if (url.startsWith("newtab:") || ((url.contains("/Print/PrintSet/Index?") || url.contains("/BaseSet/EBill_PaySet/Index?")) && layoutReady)) {
                    if (url.startsWith("newtab:")) {
                        // Removes the seven-character "newtab:" prefix. The settings-path case
                        // keeps the undecoded url as is.
                        targetUrl = url.substring(7, url.length());
                    }
                    try {
                        if (targetUrl.equals("http://www.portal.example/") ||
                                targetUrl.equals("http://www.vendor.example/") ||
                                targetUrl.toLowerCase().contains("www.portal.example/home/index") ||
                                targetUrl.toLowerCase().contains("www.vendor.example/home/index")
                        ) {
                            MainActivity.this.openHelpPage(targetUrl);
                        } else {
                            MainActivity.this.openSubPage(targetUrl);
                        }
                    } catch (Exception e) {
                        ad.setTitle("错误提示");
                        ad.setMessage(e.getMessage());
                        ad.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“确认”后的操作
                                MainActivity.this.finish();
                            }
                        });
                        ad.show();
                    }
                    return true;
                }
                else { // 非转向地址

                    // Every remaining URL shows the loading dialog unless this is the first
                    // navigation.
                    if (!MainActivity.this.firstLoad) MainActivity.this.showLoading();
                    else MainActivity.this.firstLoad = false;
                    // Non-home sub-pages load everything in place and skip all routing below.
                    if (isHomeView != true && isSubView) {
                        return false;
                    }
                    // Only the main non-home instance can reach this test. Help, login or logon
                    // links, other than the four redirect patterns and about:blank, open through
                    // openHelpPage instead of replacing the main page.
                    if ((((newUrl.toLowerCase().contains("/help")) ||
                            (newUrl.toLowerCase().contains("/login"))) ||
                            (newUrl.toLowerCase().contains("/logon")))
                            && isHomeView != true && newUrl.toLowerCase().contains("login_ty?tenantid") != true
                            && newUrl.toLowerCase().contains("goto_ty?tenantid") != true
                            && newUrl.toLowerCase().contains("gototy?plaid=") != true
                            && newUrl.toLowerCase().contains("autologin") != true && !newUrl.equals("about:blank")) {
                        MainActivity.this.openHelpPage(newUrl);
                        return true;
                    } else if (isSubView && (newUrl.toLowerCase().contains("vendor.example") ||
                            newUrl.toLowerCase().contains("portal.example") ||
                            newUrl.toLowerCase().contains("login_ty?tenantid") ||
                            newUrl.toLowerCase().contains("goto_ty?tenantid") ||
                            newUrl.toLowerCase().contains("gototy?plaid=") ||
                            newUrl.toLowerCase().contains("autologin")) &&
                            !newUrl.toLowerCase().contains("/logon") &&
                            !newUrl.toLowerCase().contains("/login") && !newUrl.equals("about:blank")) {
                        MainActivity.this.openUrlInApp(newUrl);
                        return true;
                    } else {
                        // Loads in place and, unless the URL is a login redirect, shows the nav
                        // menu.
                        if (!newUrl.toLowerCase().contains("login_ty?tenantid") &&
                                !newUrl.toLowerCase().contains("goto_ty?tenantid") &&
                                !newUrl.toLowerCase().contains("gototy?plaid=") &&
                                !newUrl.toLowerCase().contains("autologin")) {
                            MainActivity.this.showZjyxNav(newUrl);
                        }
                        return false;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("三公系统", "Error: " + description);
                dismissLoading();
                ad.setTitle("错误提示");
                ad.setMessage("请检查网络连接！");
                ad.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“确认”后的操作
                        MainActivity.this.finish();
                    }
                });
                ad.show();
                try {
                    throw new Exception("WebView:"+errorCode + ";" + description+";"+failingUrl);
                }
                catch (Exception e){
                    crashHandler.saveCrashLog(e);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("三公系统","页面加载完: "+url);
                super.onPageFinished(view, url);
                pageTitle = view.getTitle();
                String js = "javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {" + "var i;for (i=0; i<allLinks.length; i++) {" + "var link = allLinks[i];" + "var target = link.getAttribute('target'); if (target && target == '_blank') {" + "link.setAttribute('target','_self');" + "link.href = 'newtab:'+link.href;" + "}}}" + " $(window).unbind('beforeunload');window.onbeforeunload=null;";
                // evaluateJavascript exists from KITKAT. Older versions run the same script as a
                // javascript: URL, and the result is ignored in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            return;
                        }
                    });
                } else {
                    webView.loadUrl(js);
                }
                dismissLoading();
            }
        });

        this.webView.setDownloadListener(new DownloadHandler());
        // Sub-pages load the URL they were launched with; the main instance loads the portal home.
        if (isSubView == true)
        {
            this.webView.loadUrl(this.requestUrl);
        }
        else {
            this.webView.loadUrl("http://www.portal.example");
        }

        try {
            // Only the main instance checks for updates at startup, so opening sub-pages does not
            // repeat the check.
            if (this.isSubView != true) {
                new Thread(this.autoUpdateTask).start();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        this.layoutReady = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Confirming exits the whole app through the application object. Cancelling only closes the
     * dialog.
     */
    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE){
                ((ZJYXApp) getApplication()).exitApp();
            }
        }
    };
    /**
     * Receives the first tick from startTimeoutTimer. It closes the dialog if it is still open and
     * cancels the timer, so at most one tick is handled per timer.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MainActivity.this.loadingDialog!=null && MainActivity.this.loadingDialog.isShowing())
            {
                MainActivity.this.loadingDialog.dismiss();
            }
            MainActivity.this.pollTimer.cancel();
        }
    };

    // 退出应用程序
    DialogInterface.OnClickListener confirmExitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE://积极（确定）按钮
                    ((ZJYXApp) getApplication()).exitApp();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Fired when the connection reaches STATE_CONNECTED. The wording depends on the queue: with
     * entries waiting it asks to print them, and with an empty queue it offers a test print,
     * matching printConfirmListener's branches.
     */
    void showPrintConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("提示");
        String message = "已连接【" + this.connectedDeviceName.toString() + "】，\n确定要立即打印单据吗？";
        if(this.printQueue.isEmpty()){
            message = "已连接【" + this.connectedDeviceName.toString() + "】,\n要进行打印测试吗？";
        }
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定",this.printConfirmListener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消",this.printConfirmListener);
        dialog.show();
    }

    boolean printerReady = false;
}
