/*
 * Exercises ReportUtil's report calls against ServerStub. setUp starts the server, makes a fresh
 * ReportHelper with the activity's application context, fills its assistant and clears both
 * sent-once flags. Each report then shows up in ServerStub.REPORTS as a request path and query,
 * which nextReport parses into a Uri. Times come from the simulated clock and are advanced through
 * the main looper, so the elapsed values come out exact.
 */
package com.lanvezo.vr.utils.report;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.lanvezo.vr.TestHost;
import com.lanvezo.vr.player.entity.ReportAssistant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {
    private ReportHelper helper;
    private ReportAssistant assistant;

    @Before
    public void setUp() throws Exception {
        Activity activity = TestHost.start();
        TestHost.startServer();
        helper = ReportUtil.initFbufferAndPlaytmReport();
        helper.setApplicationContext(activity.getApplicationContext());
        assistant = helper.getmReportAssistant();
        assistant.setInfoHashId("mp4_FDNB7_all");
        assistant.setStartPostion(3000);
        assistant.setPlayerType("1");
        // The flags are cleared here so that the first report call in each test is sent, whatever
        // an earlier test left behind.
        ReportUtil.setFristBufferReport(false);
        ReportUtil.setPlayTimeReport(false);
    }

    private static Uri nextReport(long seconds) throws InterruptedException {
        String request = ServerStub.REPORTS.poll(seconds, TimeUnit.SECONDS);
        // The recorded path and query are joined to a host so that Uri can parse the query
        // parameters; null means nothing arrived within the wait.
        return request == null ? null : Uri.parse("http://report.example" + request);
    }

    @Test
    public void getReportIdNamesTheTypeTheFdnSegmentAndTheBitRate() {
        // Type, FDN segment and BitRate value are joined with underscores. Without a BitRate the
        // last part is all, and a file URL gets the type file.
        assertEquals("file_FDNB12_all", ReportUtil.getReportID("file:///sd/FDNB12/a.mp4"));
        assertEquals("rtmp_FDNB3_800", ReportUtil.getReportID("rtmp://h/FDNB3/s?BitRate=800&x=1"));
        assertEquals("mp4_FDNB5_1300", ReportUtil.getReportID("http://h/FDNB5/a.mp4?BitRate=1300"));
        assertEquals("m3u8_FDNB9_all", ReportUtil.getReportID("http://h/FDNB9/index.m3u8"));
        // without an FDN segment, or of no known type: the URL before "?", without "|" and "&"
        assertEquals("http://h/a.m3u8", ReportUtil.getReportID("http://h/a.m3u8?BitRate=800"));
        assertEquals("http://h/abc.flv", ReportUtil.getReportID("http://h/a|b&c.flv?x=1"));
    }

    @Test
    public void firstBufferReportIsSentOnceWithTheElapsedDelayUntilTheFlagIsCleared() throws Exception {
        // ShadowBuild sets Build.MODEL, which the request then carries as dev.
        ShadowBuild.setModel("Redmi Note 12 Pro+ 5G");
        helper.getmFirstBufferReportInfo().setBufferOk("0");
        // The start time is the simulated current time, and idling 2500 ms moves that clock
        // forward, so btm and rtm both come out as 2500.
        helper.getmFirstBufferReportInfo().setUserFbufferDelay(ShadowSystem.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        ReportUtil.doFirstBufferReport(helper, assistant);
        Uri report = nextReport(10);
        assertEquals("/vr/fbuffer", report.getPath());
        // ih, bpos and ptype come from the assistant set up in setUp, while ok comes from the
        // record.
        assertEquals("mp4_FDNB7_all", report.getQueryParameter("ih"));
        assertEquals("Redmi Note 12 Pro+ 5G", report.getQueryParameter("dev"));
        assertEquals("0", report.getQueryParameter("ok"));
        assertEquals("3000", report.getQueryParameter("bpos"));
        assertEquals("1", report.getQueryParameter("ptype"));
        assertEquals("2500", report.getQueryParameter("btm"));
        assertEquals("2500", report.getQueryParameter("rtm"));

        // The flag is still set from the first call, so nothing is sent, and a 1 s wait is enough
        // to see that.
        ReportUtil.doFirstBufferReport(helper, assistant);
        assertNull(nextReport(1));
        ReportUtil.setFristBufferReport(false);
        // A new helper from initFbufferAndPlaytmReport has a delay of 0, which comes out as btm
        // 45000.
        ReportUtil.doFirstBufferReport(ReportUtil.initFbufferAndPlaytmReport(), assistant);
        assertEquals("45000", nextReport(10).getQueryParameter("btm")); // a fresh record has no start time
    }

    @Test
    public void playTimeReportIsSentOnceWithTheWatchTimeAndStuckFiguresThenResetsThem() throws Exception {
        // Watch time starts at the simulated current time and 4000 ms pass, giving vtm 4000; pn
        // and tu carry the assistant's stuck count and stuck time.
        helper.getmPlayTimeReportInfo().setRealWatchTime(ShadowSystem.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assistant.stuckNum = 2;
        assistant.totalStuckTime = 800;
        ReportUtil.doPlayTimeReport(helper, assistant);
        Uri report = nextReport(10);
        assertEquals("/vr/playtm", report.getPath());
        assertEquals("3000", report.getQueryParameter("spos"));
        assertEquals("2", report.getQueryParameter("pn"));
        assertEquals("800", report.getQueryParameter("tu"));
        assertEquals("4000", report.getQueryParameter("vtm"));
        // Sending the report resets both stuck figures to 0.
        assertEquals(0, assistant.stuckNum);
        assertEquals(0, assistant.totalStuckTime);

        ReportUtil.doPlayTimeReport(helper, assistant);
        assertNull(nextReport(1));
        ReportUtil.setPlayTimeReport(false);
        // With a fresh record the watch time is 0, and the request carries vtm 300000.
        ReportUtil.doPlayTimeReport(ReportUtil.initFbufferAndPlaytmReport(), assistant);
        assertEquals("300000", nextReport(10).getQueryParameter("vtm"));
    }

    @Test
    public void bootstrapReportIsSentOnEveryCall() throws Exception {
        // The bootstrap report has no sent-once flag, so two calls give two requests.
        ReportUtil.doBootsrapReport(helper, assistant);
        ReportUtil.doBootsrapReport(helper, assistant);
        assertEquals("/vr/bootstrap", nextReport(10).getPath());
        assertEquals("/vr/bootstrap", nextReport(10).getPath());
    }

    @Test
    public void requestClientPrefixesTheBaseUrlOnlyWhenAsked() throws Exception {
        // true prefixes the base URL to the relative path, so the server sees /vr/relative?a=1;
        // false sends the absolute URL as given.
        RequestClient.get("vr/relative?a=1", new com.loopj.android.http.AsyncHttpResponseHandler(), true);
        assertEquals("/vr/relative?a=1", ServerStub.REPORTS.poll(10, TimeUnit.SECONDS));
        RequestClient.get("http://report.example/vr/absolute", new com.loopj.android.http.AsyncHttpResponseHandler(), false);
        assertEquals("/vr/absolute", ServerStub.REPORTS.poll(10, TimeUnit.SECONDS));
    }
}
