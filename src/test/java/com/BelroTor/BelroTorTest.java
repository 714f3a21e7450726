/*
 * Drives BelroTor under Robolectric the way Unity would. TestHost gives each test a fresh activity
 * and plug-in, and the simulated MediaPlayer plays every URL as a 10 s video. The frames helper
 * advances the main looper clock in 400 ms steps and calls UpdateVideoTexture after each step. The
 * tests then read GetStatus and the other getters, the ReportHelper assistant, the render counter
 * on ShadowBelroTor, the AudioManager and the player's log lines. The network tests also read the
 * requests and tokens that ServerStub records.
 */
package com.BelroTor;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.funshion.video.p2p.P2PUtils;
import com.funshion.video.p2p.client.P2pHelper;
import com.lanvezo.vr.TestHost;
import com.lanvezo.vr.player.entity.ReportAssistant;
import com.lanvezo.vr.utils.report.ReportHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.ServerStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BelroTorTest {
    /**
     * The codes GetStatus returns, which match the STATES names in the Unity example.
     */
    private static final int NOT_READY = 0, READY = 1, END = 2, PLAYING = 3, PAUSED = 4, STOPPED = 5, ERROR = 6, BUFFERING = 7;
    private Activity activity;
    private BelroTor plugin;

    @Before
    public void setUp() {
        // This runs before every test, so each test gets a new context in Global and a freshly
        // registered plug-in.
        activity = TestHost.start();
        plugin = TestHost.plugin(activity);
    }

    /**
     * Loads the URL as a non-live source with playType 3, and fails the test at once if Load
     * returns false.
     */
    private void load(String url) throws Exception {
        plugin.NDK_SetFileName(url, false, 3);
        assertTrue(plugin.Load());
    }

    /** Lets ms pass on the device, then updates the texture as Unity's frame loop does. */
    private void frames(int ms) {
        // Integer division sets the number of steps. 800 ms gives 2 steps and 10000 ms gives 25;
        // any remainder under 400 ms is dropped, so 1000 ms also gives 2.
        for (int i = 0; i < ms / 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            plugin.UpdateVideoTexture();
        }
    }

    @Test
    public void initNativeRegistersTheInstanceForGetObject() {
        BelroTor other = TestHost.plugin(activity);
        assertNotEquals(plugin.m_iNativeMgrID, other.m_iNativeMgrID);
        assertSame(plugin, BelroTor.GetObject(plugin.m_iNativeMgrID));
        assertSame(other, BelroTor.GetObject(other.m_iNativeMgrID));
    }

    @Test
    public void loadIsReadyForAUrlNotReadyWithoutSchemeAndErrorWhenRefused() throws Exception {
        load("http://127.0.0.1/a.mp4");
        assertEquals(READY, plugin.GetStatus());

        // A name with no scheme fails without reaching ERROR: Load returns false and the status
        // stays NOT_READY.
        plugin.NDK_SetFileName("a.mp4", false, 3);
        assertFalse(plugin.Load());
        assertEquals(NOT_READY, plugin.GetStatus());

        // addException makes the simulated player throw on setDataSource for this one URL, and the
        // plug-in has to turn that into false and ERROR.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/bad.mp4"), new IOException("refused"));
        plugin.NDK_SetFileName("http://127.0.0.1/bad.mp4", false, 3);
        assertFalse(plugin.Load());
        assertEquals(ERROR, plugin.GetStatus());
    }

    @Test
    public void playFollowsProgressToTheEnd() throws Exception {
        load("http://127.0.0.1/a.mp4");
        plugin.Play(0);
        // Two steps are enough for playback to have started, and the expected 10000 ms duration is
        // the one TestHost.start gives every URL.
        frames(800);
        assertEquals(PLAYING, plugin.GetStatus());
        assertEquals(10000, plugin.GetDuration());
        int position = plugin.GetSeekPosition();
        frames(800);
        assertTrue(plugin.GetSeekPosition() > position);
        // Another 25 steps run past the end of the 10 s video from wherever playback stood, so
        // completion fires and the status becomes END.
        frames(10000);
        assertEquals(END, plugin.GetStatus());
    }

    @Test
    public void errorEventGivesErrorAndItsCodes() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // The error fires 1000 ms into playback with what 100 and extra -1004. frames(2000) covers
        // that offset, and both codes must come back unchanged through GetError and GetErrorExtra.
        info.scheduleErrorAtOffset(1000, 100, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/a.mp4"), info);
        load("http://127.0.0.1/a.mp4");
        plugin.Play(0);
        frames(2000);
        assertEquals(ERROR, plugin.GetStatus());
        assertEquals(100, plugin.GetError());
        assertEquals(-1004, plugin.GetErrorExtra());
    }

    @Test
    public void m3u8ShowsBufferingUpToTheSeekTarget() throws Exception {
        // Every new simulated player delays the completion of a seek by 1000 ms.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setSeekDelay(1000));
        load("http://127.0.0.1/live.m3u8");
        plugin.Play(0);
        frames(800);
        plugin.SetSeekPosition(6000);
        // 400 ms after the seek it has not completed, so the status is BUFFERING. The 1600 ms that
        // follow pass the 1000 ms delay, and playback resumes.
        frames(400);
        assertEquals(BUFFERING, plugin.GetStatus());
        frames(1600);
        assertEquals(PLAYING, plugin.GetStatus());
    }

    @Test
    public void aStallPast5sCountsAsStuckButNotWithin10sOfASeek() throws Exception {
        // The create listener keeps the simulated MediaPlayer, so the test can pause it without
        // the plug-in knowing.
        MediaPlayer[] device = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> device[0] = player);
        load("http://127.0.0.1/a.mp4");
        // Starting at 5200 ms puts the position past 5 s before the stall begins.
        plugin.Play(5200);
        frames(800);
        device[0].pause(); // the device stalls, unknown to the player
        // With the device paused, 1200 ms pass without progress, so the status turns BUFFERING and
        // one stall of exactly 1200 ms is counted.
        frames(1200);
        assertEquals(BUFFERING, plugin.GetStatus());
        ReportAssistant assistant = ReportHelper.getInstance().getmReportAssistant();
        assertEquals(1, assistant.stuckNum);
        assertEquals(1200, assistant.totalStuckTime);

        plugin.SetSeekPosition(8000);
        // After a seek to 8000 ms, another 1200 ms stall adds nothing, so the total stays at 1200.
        frames(1200);
        assertEquals(1200, assistant.totalStuckTime);
    }

    @Test
    public void controlsGiveTheirStates() throws Exception {
        load("http://127.0.0.1/a.mp4");
        plugin.Play(0);
        frames(400);
        plugin.Pause();
        assertEquals(PAUSED, plugin.GetStatus());
        plugin.RePlay();
        frames(400);
        assertEquals(PLAYING, plugin.GetStatus());
        plugin.Stop();
        assertEquals(STOPPED, plugin.GetStatus());
        // Reset after Stop takes the plug-in back to NOT_READY, the same status it has before any
        // Load.
        plugin.Reset();
        assertEquals(NOT_READY, plugin.GetStatus());
    }

    @Test
    public void framesReachTheRendererOnlyWhilePlayingOrPaused() throws Exception {
        load("http://127.0.0.1/a.mp4");
        // Before Play there is no frame to update.
        assertFalse(plugin.IsUpdateFrame());
        plugin.Play(0);
        // The counter is read relative to this value. One 400 ms step adds one render while
        // playing and one more while paused, and adds none after Stop.
        int rendered = ShadowBelroTor.sRenderCount;
        frames(400);
        assertTrue(plugin.IsUpdateFrame());
        assertEquals(rendered + 1, ShadowBelroTor.sRenderCount);
        plugin.Pause();
        frames(400);
        assertEquals(rendered + 2, ShadowBelroTor.sRenderCount);
        plugin.Stop();
        frames(400);
        assertEquals(rendered + 2, ShadowBelroTor.sRenderCount);
    }

    @Test
    public void setVolumeClampsAndTruncatesAndGetVolumeRestoresAfterADropToZero() {
        // The music stream's level on the simulated device shows what SetVolume set.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // 7.8 is truncated to 7, and 20 is clamped to 15, the stream's maximum here.
        plugin.SetVolume(7.8f);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        plugin.SetVolume(20f);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The level is dropped to 0 outside the plug-in. GetVolume then reports 0, and afterwards
        // the stream reads 15 again, the last level that was set.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertEquals(0f, plugin.GetVolume(), 0f);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unLoadReleasesAndDestroyRemovesTheInstance() throws Exception {
        load("http://127.0.0.1/a.mp4");
        plugin.Play(0);
        frames(800);
        // After UnLoad the status is NOT_READY, the duration is 0, and a further 400 ms step
        // renders nothing. Destroy then removes the id from GetObject's lookup.
        plugin.UnLoad();
        assertEquals(NOT_READY, plugin.GetStatus());
        assertEquals(0, plugin.GetDuration());
        int rendered = ShadowBelroTor.sRenderCount;
        frames(400);
        assertEquals(rendered, ShadowBelroTor.sRenderCount);
        int id = plugin.m_iNativeMgrID;
        plugin.Destroy();
        assertNull(BelroTor.GetObject(id));
    }

    @Test
    public void liveLoadHandsThePlayerTheIssuedCdnTokenAndOtherLoadsNone() throws Exception {
        // Starts ServerStub and clears its queues, so the one token polled below was issued during
        // this Load.
        TestHost.startServer();
        plugin.NDK_SetFileName("http://127.0.0.1/live.m3u8", true, 3);
        assertTrue(plugin.Load());
        String token = ServerStub.TOKENS.poll();
        assertNotNull(token);
        // The last player log line must end with the header map, which holds the token for the
        // live load and is empty for the plain one. The line itself serves as the assertion
        // message.
        assertTrue(lastPlayerLog(), lastPlayerLog().endsWith("headers={CDNToken=" + token + "}"));
        load("http://127.0.0.1/a.mp4");
        assertTrue(lastPlayerLog(), lastPlayerLog().endsWith("headers={}"));
    }

    /**
     * Returns the message of the newest BesTVMediaPlayer log entry, and throws if nothing has been
     * logged under that tag.
     */
    private static String lastPlayerLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BesTVMediaPlayer");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void preloadMediaKeepsOneTaskAndSendsTheLocalPlayUrl() throws Exception {
        TestHost.startServer();
        P2pHelper p2p = P2pHelper.getInstance(activity);
        String first = "http://report.example/first.mp4?id=1", second = "http://report.example/second.mp4?id=2";
        // Each PreloadMedia call replaces the previous task: after the second call, the first
        // URL's hash has no url recorded and the second URL's hash does.
        BelroTor.PreloadMedia(first, false);
        assertEquals(first, p2p.getTaskInfo(P2PUtils.getHashId(first), "url"));
        BelroTor.PreloadMedia(second, false);
        assertNull(p2p.getTaskInfo(P2PUtils.getHashId(first), "url"));
        assertEquals(second, p2p.getTaskInfo(P2PUtils.getHashId(second), "url"));
        String request;
        // Polls for up to 10 s per request and skips other requests until the expected path and
        // query arrive. A timeout leaves null, which fails the assertion below.
        do {
            request = ServerStub.REPORTS.poll(10, TimeUnit.SECONDS);
        } while (request != null && !request.equals("/second.mp4?id=2&bandwidth=1300000"));
        assertNotNull(request);
    }

    @Test
    public void netManageStopsAndRestartsThePreloadTaskByItsRules() throws Exception {
        TestHost.startServer();
        String url = "http://report.example/net.mp4";
        String hash = P2PUtils.getHashId(url);
        P2pHelper p2p = P2pHelper.getInstance(activity);
        // Starts on network code 2 with mobile off, so the preload below begins running; the codes
        // 0, 1 and 2 match NetworkUtil's.
        BelroTor.NetManage(2, false);
        BelroTor.PreloadMedia(url, false);
        BelroTor.NetManage(1, false); // local to mobile with mobile off: stopped, not restarted
        assertEquals("stopped", p2p.getTaskInfo(hash, "state"));
        BelroTor.NetManage(1, true); // mobile allowed: restarted
        assertNotEquals("stopped", p2p.getTaskInfo(hash, "state"));
        BelroTor.NetManage(0, true); // no connection: stopped
        assertEquals("stopped", p2p.getTaskInfo(hash, "state"));
        BelroTor.NetManage(2, true); // local: restarted
        assertNotEquals("stopped", p2p.getTaskInfo(hash, "state"));
        BelroTor.NetManage(1, true); // mobile allowed: preload and load leave the task running
        BelroTor.PreloadMedia(url, false);
        assertNotEquals("stopped", p2p.getTaskInfo(hash, "state"));
        load(url);
        assertNotEquals("stopped", p2p.getTaskInfo(hash, "state"));
        BelroTor.NetManage(1, false); // mobile off: preload and load stop it
        BelroTor.PreloadMedia(url, false);
        assertEquals("stopped", p2p.getTaskInfo(hash, "state"));
        // Even after restartCache, Load with mobile off leaves the task stopped.
        BelroTor.restartCache(url);
        load(url);
        assertEquals("stopped", p2p.getTaskInfo(hash, "state"));
        // The test ends with the same NetManage call it began with.
        BelroTor.NetManage(2, false);
    }
}
