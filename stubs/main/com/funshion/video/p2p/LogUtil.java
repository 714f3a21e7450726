// Stand-in for the P2P kernel's log helper (outside code, not part of this project): Android's log.
package com.funshion.video.p2p;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
