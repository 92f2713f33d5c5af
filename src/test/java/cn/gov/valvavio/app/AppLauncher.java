package cn.gov.valvavio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mxyun.menubar.view.MenuM;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the manifest's launcher activity (or -Dstart=test.MenuMTestActivity) as
 * Android would, prints what the screen shows and writes target/screenshot.png. Not part of the
 * default test run; see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        String packageName = app().getPackageName();
        String name = System.getProperty("start");
        Intent intent = name == null
                ? app().getPackageManager().getLaunchIntentForPackage(packageName)
                : new Intent().setClassName(packageName, packageName + "." + name);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = start(type, intent);

        System.out.println("Screen: " + activity.getClass().getName() + " of " + app().getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog showing: " + dialog.getClass().getSimpleName());
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof MenuM) {
            MenuM menu = (MenuM) view;
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < menu.getChildCount(); i++) {
                texts.append(i == 0 ? "" : " | ").append(menu.getItemText(i));
            }
            System.out.println(indent + "Menu bar " + view.getResources().getResourceEntryName(view.getId()) + ": " + texts);
        } else if (view instanceof WebView) {
            System.out.println(indent + "WebView loaded: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() > 0 && !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup && !(view instanceof MenuM)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
