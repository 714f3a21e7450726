// Stand-in for the P2P kernel (outside code, not part of this project). There is no peer network
// here: a task is an entry in a table by hash, and a running task fetches its URL straight from the
// source, so that the download speed it reports is measured. Nothing is cached, so the local play
// URL handed to the listener is the source URL itself.
package com.funshion.video.p2p.client;

import android.content.Context;
import android.os.Bundle;

import com.funshion.video.p2p.LoadP2PDataListener;
import com.funshion.video.p2p.LogUtil;
import com.funshion.video.p2p.P2PUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class P2pHelper {
    private static final String TAG = "P2pHelper";
    private static P2pHelper sInstance;
    private final Map<String, Task> mTasks = new ConcurrentHashMap<>();
    private boolean mStarted;
    private int mLogLevel, mMaxTaskNum = 1;

    private static class Task {
        final String url;
        final Bundle headers;
        final LoadP2PDataListener listener;
        /** "url", "state" (running, stopped or done) and "downloadSpeed" (bytes a second). */
        final Map<String, String> info = new ConcurrentHashMap<>();

        Task(String url, Bundle headers, LoadP2PDataListener listener) {
            this.url = url;
            this.headers = headers;
            this.listener = listener;
            info.put("url", url);
            info.put("downloadSpeed", "0");
        }
    }

    public static synchronized P2pHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new P2pHelper();
        }
        return sInstance;
    }

    public void setMPLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public void startMP() {
        mStarted = true;
    }

    public void setMaxTaskNum(int maxTaskNum) {
        mMaxTaskNum = maxTaskNum;
    }

    /** Creates (or replaces) the task for the URL and starts it; the listener hears how it went. */
    public void executeP2pPlay(String url, String privateFspUrl, boolean isLive, Bundle headers, boolean isPrivate,
                               LoadP2PDataListener listener, String extra) {
        String hash = P2PUtils.getHashId(url);
        if (!mStarted || !mTasks.containsKey(hash) && mTasks.size() >= mMaxTaskNum) {
            if (listener != null) listener.LoadP2PDataFail(mStarted ? "task_full" : "kernel_not_started", hash, url);
            return;
        }
        Task task = new Task(url, headers, listener);
        mTasks.put(hash, task);
        run(hash, task);
    }

    public void stopTask(String hash) {
        Task task = mTasks.get(hash);
        if (task != null) task.info.put("state", "stopped");
    }

    public void startTask(String hash) {
        Task task = mTasks.get(hash);
        if (task != null && !"running".equals(task.info.get("state"))) run(hash, task);
    }

    public void deleteTask(String hash) {
        Task task = mTasks.remove(hash);
        if (task != null) task.info.put("state", "stopped");
    }

    /** The named value of the task, or null when there is no such task. */
    public String getTaskInfo(String hash, String key) {
        Task task = mTasks.get(hash);
        return task == null ? null : task.info.get(key);
    }

    public void reportNetRequestToKernel(String info) {
        LogUtil.i(TAG, "kernel info: " + info);
    }

    public static void recordInfoToKernel(Context context, String info) {
        LogUtil.i(TAG, "kernel record: " + info);
    }

    private void run(String hash, Task task) {
        task.info.put("state", "running");
        new Thread(() -> fetch(hash, task), "p2p-" + hash).start();
    }

    /** Reads the source while the task runs, measuring the speed every half second. */
    private void fetch(String hash, Task task) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            if (task.headers != null) {
                for (String key : task.headers.keySet()) connection.setRequestProperty(key, task.headers.getString(key));
            }
            if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
            if (task.listener != null) task.listener.LoadP2PDataSuccess(null, hash, task.url);
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                long since = System.currentTimeMillis(), bytes = 0;
                int n;
                while ("running".equals(task.info.get("state")) && (n = in.read(buffer)) > 0) {
                    bytes += n;
                    long now = System.currentTimeMillis();
                    if (now - since >= 500) {
                        task.info.put("downloadSpeed", String.valueOf(bytes * 1000 / (now - since)));
                        since = now;
                        bytes = 0;
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "task " + hash + ": " + e);
            if (task.listener != null) task.listener.LoadP2PDataFail(e.toString(), hash, task.url);
        }
        task.info.put("downloadSpeed", "0");
        task.info.replace("state", "running", "done");
    }
}
