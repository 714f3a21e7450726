/*
 * Starts asynchronous video scans and keeps their thumbnails in a cacheImage folder under the
 * app's files directory. Every storage volume is scanned through a reflective getVolumePaths call.
 * Only if that call fails or returns null is the caller's path scanned instead. getVideos passes
 * through the thumbnail module's result.
 */
package com.lanvezo.vr.utils;

import android.content.Context;
import android.os.storage.StorageManager;

import com.lanvezo.ott.thumbnail.MediaThumbnail;

import java.lang.reflect.Method;

public class MediaUtil
{
    public static void scanVideoDir(String path, String format)
    {
        try
        {
            StorageManager mStorageManager = (StorageManager)Global.getContext().getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is reached by reflection; any exception falls through to the
            // single-path scan below.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            //getVolumePathsMethod 是有返回值的 对应 mStorageManager.getVolumePaths()
            String[] paths = (String[])getVolumePathsMethod.invoke(mStorageManager);
            if (paths != null)
            {
                for (String path1 : paths)
                {
                    MediaThumbnail.scanVideoDirAsyn(path1, Global.getContext().getFilesDir() + "/cacheImage", format, Global.getContext());
                }
                // Returning here skips the fallback, so the path argument is ignored whenever a
                // volume list is available.
                return;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        MediaThumbnail.scanVideoDirAsyn(path, Global.getContext().getFilesDir() + "/cacheImage", format, Global.getContext());
    }

    public static String getVideos()
    {
        return MediaThumbnail.getVideos();
    }
}
