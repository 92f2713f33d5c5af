/*
 * Installs a process-wide handler for uncaught exceptions that records the crash and then restarts
 * the app. On a crash it shows a toast on a new looper thread, writes the stack trace and app
 * version name to a timestamped file, and hands that file to OssUploader. It then waits three
 * seconds and deletes the file, schedules the launch intent for one second later, and kills the
 * process. init must run first, because it sets the context, log directory and uploader that every
 * later step reads.
 */
package cn.gov.valvavio.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import cn.gov.valvavio.app.oss.OssUploader;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Lazily created singleton; getInstance takes no lock, so the first call should come from a
     * single thread.
     */
    private static CrashHandler instance;

    /**
     * Request code passed to requestPermissions in init, so the activity's permission-result
     * callback can tell this request apart.
     */
    public static int permissionRequestCode = 0x409;

    /**
     * First part of each crash file name, as in zjyxAPP_exit_yyyy-MM-dd-HHmmss.txt.
     */
    public static String logPrefix = "zjyxAPP";

    private Context appContext;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.CHINA);

    /**
     * Whatever handler was installed before init replaced it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private String logDirectory;

    private OssUploader uploader;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }

        // A Toast needs a Looper, so this thread prepares its own. Looper.loop blocks until the
        // process is killed a few steps later.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(appContext, "\u7a0b\u5e8f\u51fa\u9519,\u5373\u5c06\u91cd\u542f", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        // Runs synchronously, including the three-second wait in uploadFile, so the toast stays
        // visible and the restart is scheduled only after the log is handled.
        this.saveCrashLog(ex);

        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());

        // Extra that lets the relaunched activity see it was started by a crash restart.
        intent.putExtra("REBOOT", "reboot");

        PendingIntent restartIntent = PendingIntent.getActivity(appContext.getApplicationContext(), 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        // The alarm is held by the system, so it still fires one second from now after this
        // process is killed below.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);

        android.os.Process.killProcess(android.os.Process.myPid());

        return true;
    }

    /**
     * Passes the file to the uploader, waits three seconds, then deletes it, so the local copy
     * exists only during that window.
     */
    private void uploadFile(String filePath) {
        File file = new File(filePath);

        uploader.uploadLog(filePath, file.getName());

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        file.delete();
    }

    private void writeFile(File file, String content) {
        try {
            java.io.FileWriter fw = new java.io.FileWriter(file);

            java.io.BufferedWriter bf = new java.io.BufferedWriter(fw);

            try {
                bf.write(content);
            } finally {
                bf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void init(Context ctx, Activity activity) {
        // 将当前实例设为系统默认的异常处理器
        this.appContext = ctx;

        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);

        // Uses the external cache when storage is mounted and the internal cache otherwise, in
        // both cases under an ErrorLog subdirectory.
        this.logDirectory = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? ctx.getExternalCacheDir().getAbsolutePath() + File.separator + "ErrorLog"
                : ctx.getCacheDir().getAbsolutePath() + File.separator + "ErrorLog";

        // Runtime permissions exist only from API 23, so older versions skip the check entirely.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        }

        this.uploader = OssUploader.getInstance();

        this.uploader.init(appContext);
    }

    public void saveCrashLog(Throwable ex) {
        File dir = new File(logDirectory);

        // mkdir creates only the last level; the cache directory above it is expected to exist
        // already.
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdir();
        }

        // listFiles returns null if the directory could not be created, so the cleanup loop is
        // skipped.
        File[] files = dir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Removes any name containing ".log"; crash files end in ".txt" and are not
                // matched.
                if (files[i].getName().contains(".log")) {
                    files[i].delete();
                }
            }
        }

        String crashFilePath = logDirectory + "/" + logPrefix + "_exit_" + dateFormat.format(new Date()) + ".txt";

        File file = new File(crashFilePath);

        try {
            file.createNewFile();

            Writer writer = new StringWriter();

            // An auto-flushing PrintWriter over a StringWriter, so writer.toString holds the
            // complete trace after printStackTrace.
            PrintWriter printWriter = new PrintWriter(writer, true);

            ex.printStackTrace(printWriter);

            PackageInfo pkg = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0);

            writeFile(file, "\u5d29\u6e83\u5f02\u5e38\uff1a\u5f02\u5e38\u7248\u672c" + pkg.versionName + "\n" + writer.toString());

            uploadFile(crashFilePath);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!this.handleException(ex) && this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }
}
