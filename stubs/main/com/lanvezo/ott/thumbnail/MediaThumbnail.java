// Stand-in for the player library's video scanner (outside code, not part of this project). It scans
// a folder tree in the background for videos of the given format and lists them; it makes no
// thumbnails, so the image cache folder it is given stays unused.
package com.lanvezo.ott.thumbnail;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class MediaThumbnail {
    private static final Set<String> sVideos = new ConcurrentSkipListSet<>();

    /**
     * Scans path and its sub-folders for files whose extension is one of format's, e.g. "mp4" or
     * "mp4|mkv|avi" (any case).
     */
    public static void scanVideoDirAsyn(String path, String cacheImageDir, String format, Context context) {
        String pattern = "(?i).*\\.(" + format.replace(".", "").replace(",", "|") + ")";
        new Thread(() -> scan(new File(path), pattern), "scan-" + path).start();
    }

    private static void scan(File dir, String pattern) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) scan(file, pattern);
            else if (file.getName().matches(pattern)) sVideos.add(file.getAbsolutePath());
        }
    }

    /** The videos found so far, as a JSON array of absolute paths. */
    public static String getVideos() {
        return new JSONArray(sVideos).toString();
    }
}
