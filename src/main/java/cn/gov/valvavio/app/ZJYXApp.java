/*
 * Keeps every registered activity in a list in registration order, with index 0 at the bottom. It
 * records the activity that is not a sub view as mainActivity, and the home-view sub view as
 * secondActivity. dispatchMessage and loadUrlAndBackground walk the list from the top down to
 * index 1, finishing sub views; onCreate registers both icon fonts with Iconics.
 */
package cn.gov.valvavio.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.mikepenz.iconics.Iconics;

import java.util.ArrayList;
import java.util.List;

public class ZJYXApp extends Application {

    private List<Activity> activityStack = new ArrayList<>();

    public MainActivity mainActivity = null;

    public MainActivity secondActivity = null;

    /**
     * Every activity is cast to MainActivity, so registering any other type throws
     * ClassCastException.
     */
    public void registerActivity(Activity activity) {
        this.activityStack.add(activity);
        MainActivity mainActivity = (MainActivity) activity;

        if (!mainActivity.isSubView) {
            this.mainActivity = mainActivity;
        } else if (mainActivity.isHomeView) {
            this.secondActivity = mainActivity;
        }
    }

    public void exitApp() {
        this.finishAllActivities();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void unregisterActivity(Activity activity) {
        this.activityStack.remove(activity);
    }

    public void finishAllActivities() {
        // Walks backwards so that removing index i never shifts an entry still to be visited.
        for (int i = this.activityStack.size() - 1; i >= 0; i--) {
            Activity act = this.activityStack.get(i);
            act.finish();
            this.activityStack.remove(i);
        }
    }

    public void dispatchMessage(String message) {
        try {
            // Stops above index 0, so the bottom activity is never examined or finished. For a
            // list of main, home sub view and plain sub view, the plain one is finished, then the
            // home view loads the message and the walk returns.
            for (int i = this.activityStack.size() - 1; i > 0; i--) {
                if (((MainActivity) this.activityStack.get(i)).isHomeView) {
                    // An empty message still ends the walk at the home view but leaves its page as
                    // it is.
                    if (!message.isEmpty()) {
                        ((MainActivity) this.activityStack.get(i)).loadUrl(message);
                    }
                    return;
                }

                if (((MainActivity) this.activityStack.get(i)).isSubView) {
                    Activity act = this.activityStack.get(i);
                    act.finish();
                    this.activityStack.remove(i);
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Finishes the sub pages above the second page, then loads url there; an empty url keeps its
     * page.
     */
    public void loadInSecondActivity(String url) {
        this.dispatchMessage(url);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loadUrlAndBackground(String url) {
        try {
            // An empty url skips the load, but sub views are still finished.
            if (!url.isEmpty()) {
                this.mainActivity.webView.loadUrl(url);
            }

            for (int i = this.activityStack.size() - 1; i > 0; i--) {
                if (((MainActivity) this.activityStack.get(i)).isSubView) {
                    Activity act = this.activityStack.get(i);
                    act.finish();
                    this.activityStack.remove(i);
                    // Any removed sub view clears secondActivity, so the page is moved to the back
                    // only when no sub view was finished.
                    this.secondActivity = null;
                }
            }

            if (this.secondActivity != null) {
                this.secondActivity.moveTaskToBack(true);
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Iconics gets the application context before the two fonts are passed to it.
        Iconics.init(getApplicationContext());

        Iconics.registerFont(new RegularFont());

        Iconics.registerFont(new SolidFont());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // exitApp finishes all activities and then ends the process.
        this.exitApp();
    }
}
