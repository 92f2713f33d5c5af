package cn.gov.valvavio.app.UploadImgForH5;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a Uri returned by a picker into a file-system path. */
public class UriUtils {

    /**
     * Path of a file: or content: Uri; a content Uri without a readable "_data" column is copied
     * into the cache dir. Returns null if it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String data = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                if (data != null && new File(data).canRead()) {
                    return data;
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
            }
        }
        File file = new File(context.getCacheDir(), name != null ? new File(name).getName() : "file_" + System.currentTimeMillis());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }
}
