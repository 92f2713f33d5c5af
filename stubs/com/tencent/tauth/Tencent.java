package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's entry point (a share service of another maker, not served by any
 * registry): shareToQQ starts the QQ app's share screen with the params when QQ is installed, else
 * reports an error with no detail; the share screen's result comes back as complete or cancel.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static final int REQUEST_SHARE = 10103;

    private final Context context;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public void shareToQQ(Activity activity, Bundle params, a_2 listener) {
        try {
            this.context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.b(new c(null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, a_2 listener) {
        if (resultCode == Activity.RESULT_OK) {
            listener.c(data);
        } else {
            listener.a();
        }
    }

    /**
     * Every result is already handed on by onActivityResultData, so nothing is left here.
     */
    public static void handleResultData(Intent data, a_2 listener) {
    }
}
