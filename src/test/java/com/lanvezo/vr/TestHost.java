/*
 * Static helpers shared by the tests. start prepares Global and the simulated media, plugin runs
 * the start-up calls and returns the instance, and startServer brings up ServerStub once and
 * empties its queues on every call.
 */
package com.lanvezo.vr;

import android.app.Activity;

import com.BelroTor.BelroTor;
import com.lanvezo.vr.utils.Global;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.ServerStub;

/** The host's part, as the Unity example plays it, for the tests. */
public class TestHost {
    /**
     * This field is static, so it holds for every test class in the JVM, and startServer is
     * synchronized around it.
     */
    private static boolean serverStarted;

    /** A new Activity that Global takes as its context; the device knows every URL as a 10 s video. */
    public static Activity start() {
        // Global's static CONTEXT field is cleared by reflection before the new activity is set,
        // so any value left by an earlier test is dropped first.
        ReflectionHelpers.setStaticField(Global.class, "CONTEXT", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global.setContext(activity, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        return activity;
    }

    /** The plug-in started in the order a Unity script starts it. */
    public static BelroTor plugin(Activity activity) {
        BelroTor plugin = new BelroTor();
        // The returned id is not kept here; tests read it from m_iNativeMgrID.
        plugin.InitNative(plugin);
        plugin.SetUnityActivity(activity);
        plugin.InitJniManager();
        plugin.SetUnityTexture(1);
        plugin.SetWindowSize();
        return plugin;
    }

    /** The app service and report server stand-in on ports 443 and 80, once for the JVM. */
    public static synchronized void startServer() throws Exception {
        if (!serverStarted) ServerStub.start();
        serverStarted = true;
        // The queues are cleared on every call, so a test's polls see only the requests and tokens
        // that the test itself caused.
        ServerStub.REPORTS.clear();
        ServerStub.TOKENS.clear();
    }
}
