/*
 * Tests Downloader against a local JDK HttpServer and against Robolectric's record of started
 * activities. downloadFile is started, its progress is polled until it reaches 100, and the file
 * on disk is compared byte for byte with what was served. installAPK is checked for its return
 * code and for the installer intent it starts.
 */
package com.lanvezo.vr.downloader;

import android.app.Activity;
import android.content.Intent;

import com.lanvezo.vr.TestHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Test
    public void downloadFileReachesProgress100WithTheBytesOnDisk() throws Exception {
        // A fixed seed gives the same 30000 bytes on every run.
        byte[] apk = new byte[30000];
        new Random(1).nextBytes(apk);
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { // update.apk with a Content-Length, chunked.apk without
            // In the JDK server a length of 0 means chunked encoding, so chunked.apk arrives
            // without a Content-Length while update.apk states 30000.
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().equals("/update.apk") ? apk.length : 0);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = TestHost.start();
            File dir = new File(activity.getFilesDir(), "update");
            for (String name : new String[] {"update.apk", "chunked.apk"}) {
                String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
                // A return of 0 means the download was started. It carries on after the call
                // returns, so the loop below waits up to 200 × 50 ms = 10 s for progress 100.
                assertEquals(0, Downloader.downloadFile(url, dir.getPath(), name));
                for (int i = 0; i < 200 && Downloader.getProgress(url) < 100; i++) Thread.sleep(50);
                assertEquals(name, 100, Downloader.getProgress(url));
                assertArrayEquals(apk, Files.readAllBytes(new File(dir, name).toPath()));
            }
            // A URL that was never downloaded reports progress 0.
            assertEquals(0, Downloader.getProgress("http://127.0.0.1/other.apk"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void installApkRefusesAMissingFileAndStartsTheInstallerForOneThatExists() throws Exception {
        Activity activity = TestHost.start();
        File apk = new File(activity.getFilesDir(), "update.apk");
        // A missing file gives 1 and starts nothing. Once a one-byte file exists, the call returns
        // 0, and the next started activity is a view intent of the package-archive type pointing
        // at that path.
        assertEquals(1, Downloader.installAPK(activity, apk.getPath()));
        Files.write(apk.toPath(), new byte[] {1});
        assertEquals(0, Downloader.installAPK(activity, apk.getPath()));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk.getPath(), intent.getData().getPath());
    }
}
