// Stand-in for the player library's play reporter (outside code, not part of this project): it
// records and logs the reports it is given, while reporting is enabled; it sends them nowhere.
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PlayReport {
    private static final String TAG = "PlayReport";
    private static PlayReport sInstance;
    private final List<String> mReports = new ArrayList<>();
    private boolean mEnabled;

    public static synchronized PlayReport getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayReport();
        }
        return sInstance;
    }

    public void enableReport(boolean enable) {
        mEnabled = enable;
    }

    public void initReportBaseInfo(String deviceType, String sn, int netType, String mac, String softwareVersion) {
        record("base dev=" + deviceType + " sn=" + sn + " nt=" + netType + " mac=" + mac + " ver=" + softwareVersion);
    }

    public void startBootstrap(int startType, int memMB, int totalDiskMB, int freeDiskMB, String resolution) {
        record("bootstrap type=" + startType + " mem=" + memMB + " tdisk=" + totalDiskMB + " fdisk=" + freeDiskMB + " sr=" + resolution);
    }

    public void startPlayWithPos(int position, String url, String playerType, String serverIp) {
        record("start pos=" + position + " url=" + url + " ptype=" + playerType + " svr=" + serverIp);
    }

    public void playEndBufferOK(String info) {
        record("buffer_ok " + info);
    }

    public void playStop(float position, int reason) {
        record("stop pos=" + position + " reason=" + reason);
    }

    private synchronized void record(String report) {
        if (!mEnabled) return;
        mReports.add(report);
        Log.i(TAG, report);
    }
}
