// Stand-in for the crash library's file helper (outside code, not part of this project).
package com.fun.crash;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** The app's external files folder when storage is mounted, else its internal files folder. */
    public static String getAvailablePath(Context context) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalFilesDir(null) : null;
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
