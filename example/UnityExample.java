// Plays Unity's part for the plug-in, under Robolectric as the Android host: it starts BelroTor in
// the order a Unity script does, plays the URL given on the command line through Unity's frame loop,
// sends the first-buffer and play-time reports, and prints what comes back. See the README.

import android.app.Activity;
import android.os.Looper;

import com.BelroTor.BelroTor;
import com.lanvezo.vr.utils.Global;
import com.lanvezo.vr.utils.report.ReportHelper;
import com.lanvezo.vr.utils.report.ReportUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Status names indexed by the code GetStatus returns, 0 NOT_READY through 7 BUFFERING, in the
     * same order as the constants in BelroTorTest; show turns each code into its name through this
     * array.
     */
    private static final String[] STATES = {"NOT_READY", "READY", "END", "PLAYING", "PAUSED", "STOPPED", "ERROR", "BUFFERING"};
    private BelroTor plugin;
    /**
     * How many ShadowLog entries show has already gone through, so that each call prints only the
     * lines logged since the previous call.
     */
    private int printedLogs;

    @Test
    public void run() throws Exception {
        // Every setting comes from a system property with a default, so a run with no arguments
        // still works; live false and playType 3 match what BelroTorTest's load helper passes.
        String url = System.getProperty("url", "http://127.0.0.1:8000/video.mp4");
        boolean live = Boolean.getBoolean("live");
        int playType = Integer.getInteger("playType", 3);
        // The host's part: what the simulated device knows of the media.
        int duration = Integer.getInteger("duration", 10000);
        int width = Integer.getInteger("width", 1920), height = Integer.getInteger("height", 1080);
        // Every data source the simulated player opens gets the chosen duration and a preparation
        // delay of 0 ms, whatever the URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        // The shadow's videoWidth and videoHeight fields are set by reflection on each new
        // MediaPlayer, so every player the device creates reports the chosen size.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Global gets the context before the plug-in is made, and the calls that follow keep the
        // start-up order that TestHost.plugin also uses.
        Global.setContext(activity, 0);
        Global.setScreenParameter(1920, 1080);
        plugin = new BelroTor();
        int id = plugin.InitNative(plugin);
        // InitNative returns the id under which GetObject finds this instance again, and the print
        // checks that the lookup gives back the same object.
        System.out.println("InitNative -> " + id + ", GetObject finds it: " + (BelroTor.GetObject(id) == plugin));
        plugin.SetUnityActivity(activity);
        plugin.InitJniManager();
        plugin.SetUnityTexture(1);
        plugin.SetWindowSize();
        plugin.SetRockchip(false);
        plugin.SetSplitOBB(false, "");

        plugin.NDK_SetFileName(url, live, playType);
        System.out.println("NDK_SetFileName(" + url + ", live=" + live + ", playType=" + playType + ")");
        show("Load -> " + plugin.Load());
        // Status 1 is READY. Any other outcome of Load ends the run here, for example NOT_READY
        // for a URL without a scheme or ERROR for a refused one.
        if (plugin.GetStatus() != 1) return;
        plugin.Play(0);
        // With the default of 8 steps, the device plays 8 × 400 = 3200 ms before the first-buffer
        // report is sent.
        frames("Play(0)", Integer.getInteger("frames", 8));
        // The report uses the ReportHelper singleton and its assistant; ReportUtilTest shows that
        // it is sent only once until its flag is cleared.
        ReportUtil.doFirstBufferReport(ReportHelper.getInstance(), ReportHelper.getInstance().getmReportAssistant());
        plugin.Pause();
        frames("Pause", 2);
        plugin.RePlay();
        frames("RePlay", 2);
        // Seeks to the middle of the media, which is 5000 ms with the default duration of 10000
        // ms.
        plugin.SetSeekPosition(duration / 2);
        frames("SetSeekPosition(" + duration / 2 + ")", 2);
        // BelroTorTest shows SetVolume truncating and clamping, so on the simulated device the
        // music stream ends at 15, its maximum there.
        plugin.SetVolume(20.5f);
        show("SetVolume(20.5) -> GetVolume " + plugin.GetVolume());
        plugin.Stop();
        show("Stop");
        ReportUtil.doPlayTimeReport(ReportHelper.getInstance(), ReportHelper.getInstance().getmReportAssistant());
        plugin.UnLoad();
        show("UnLoad");
        plugin.Destroy();
        // After Destroy the id is no longer registered, and BelroTorTest expects GetObject to give
        // null here.
        System.out.println("Destroy -> GetObject(" + id + ") = " + BelroTor.GetObject(id));
    }

    /** Unity's frame loop: each step lets 400 ms pass on the device, then updates the texture. */
    private void frames(String after, int steps) {
        show(after);
        for (int i = 0; i < steps; i++) {
            // idleFor moves the main looper's clock on by 400 ms and runs whatever falls due, so
            // the player's progress, completion and error callbacks land before this frame is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // This is read before UpdateVideoTexture runs for the step.
            boolean frame = plugin.IsUpdateFrame();
            plugin.UpdateVideoTexture();
            show("  frame " + (i + 1) + ": IsUpdateFrame " + frame);
        }
    }

    private void show(String what) {
        // The player's and the renderer's own log lines since the last print.
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(printedLogs, ShadowLog.getLogs().size())) {
            if (item.tag.equals("BesTVMediaPlayer") || item.tag.equals("BlueDoveMediaRender")) {
                System.out.println("    [" + item.tag + "] " + item.msg);
            }
        }
        // This is set only after printing, so the next call starts after the last entry already
        // seen.
        printedLogs = ShadowLog.getLogs().size();
        // Everything printed here is read back through the plug-in's own getters, not from the
        // simulated player.
        System.out.println(what + " | status " + STATES[plugin.GetStatus()] + ", position " + plugin.GetSeekPosition()
                + "/" + plugin.GetDuration() + " ms, video " + plugin.GetVideoWidth() + "x" + plugin.GetVideoHeight()
                + ", error " + plugin.GetError() + "/" + plugin.GetErrorExtra());
    }
}
