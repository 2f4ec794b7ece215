/*
 * A URI for a file that other apps may open: from Android 7 (API 24) a content URI from the app's
 * FileProvider (authority: package name + ".fileprovider", paths in res/xml/file_paths.xml),
 * below it a file URI.
 */
package com.lanveria.androidchange.AndroidN.FileProvider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtils {
    public static Uri getUrifromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
