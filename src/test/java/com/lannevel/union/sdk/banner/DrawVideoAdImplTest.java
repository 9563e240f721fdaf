/*
 * Drives DrawVideoAdImpl under Robolectric for each network's draw ad type: tt feed and express,
 * ks, gdt and adx. The test class is itself the interaction, video and custom item listener, so
 * every callback appends a label to calls. Each test compares that list with the event names
 * ReportServer recorded. By the time start returns, onRenderSuccess has already filled rendered
 * and its size, so calls always begins with "render". idle moves looper time forward to reach
 * delayed work such as countdowns, slide animations and posted playback.
 */
package com.lannevel.union.sdk.banner;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adnetwork.AdNetworkServer;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.ReportServer;
import com.lannevel.union.sdk.*;
import com.lannevel.union.sdk.loader.LoadedAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.waterfall.AdPreloader;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DrawVideoAdImplTest implements UnionDrawVideoAd.InteractionListener, UnionDrawVideoAd.VideoListener,
        UnionDrawVideoAd.CustomItemClickListener {
    /**
     * Slot 101 has a single waterfall entry, the gdt unit gdt-1 at pos 1, so that is the only unit
     * a request from these tests can name.
     */
    private static final String SETTING = "{\"data\":{\"as\":[{\"id\":101,"
            + "\"wf\":{\"so\":[{\"id\":\"gdt\",\"si\":\"gdt-1\",\"pos\":1}]}}]}}";

    private final List<String> calls = new ArrayList<>();
    /**
     * Holds the view from the latest onRenderSuccess. A later ad in the same test overwrites it,
     * which is why text() reads the newest ad's view.
     */
    private View rendered;
    private float renderW, renderH;
    private Application ctx;
    private Activity activity;

    // the listeners record each call
    public void onRenderSuccess(View v, float w, float h) { rendered = v; renderW = w; renderH = h; calls.add("render"); }
    public void onAdClick(View v, int type) { calls.add("click"); }
    public void onAdShow(View v, int type) { calls.add("show"); }
    public void onRenderFail(View v, String msg, int code) { calls.add("fail " + code); }
    public void onVideoLoad() { calls.add("load"); }
    /**
     * Records only the first code; the extra value appears instead in the reported event's msg as
     * "code:extra".
     */
    public void onVideoError(int code, int extra) { calls.add("error " + code); }
    public void onVideoAdStartPlay() { calls.add("start"); }
    public void onVideoAdPaused() { calls.add("pause"); }
    public void onVideoAdContinuePlay() { calls.add("continue"); }
    public void onProgressUpdate(long current, long duration) { calls.add("progress"); }
    public void onVideoAdComplete() { calls.add("complete"); }
    public void onCancel() { calls.add("cancel"); }
    public void onDownload() { calls.add("download"); }
    /**
     * type is the int given to the network ad; a TTDrawFeedAd built with 4 yields "title 4".
     */
    public void onTitleClick(int type) { calls.add("title " + type); }

    @Before
    public void setUp() {
        TestInit.init(SETTING);
        ctx = RuntimeEnvironment.getApplication();
        // A set-up activity serves as the live activity that the download dialog and the ks size
        // need. ttDownloadDialogAndInstall finishes it to check the case without one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DrawVideoAdImpl start(DrawVideoAdImpl ad) {
        ad.setVideoListener(this);
        ad.setCustomItemClickListener(this);
        ad.setInteractionListener(this);
        return ad;
    }

    /**
     * Fixed values that lifecycle reads back: getTitle gives "t-" plus the id, getCpm gives "12"
     * and getWfSort gives "1".
     */
    private static AdInfo info(String source, String id) {
        AdInfo info = new AdInfo();
        info.id = id;
        info.title = "t-" + id;
        info.source = source;
        info.cpm = "12";
        info.wfSort = "1";
        info.videoDuration = 15000;
        return info;
    }

    /**
     * The slot id 101 matches SETTING. For tt feed ads the scene picks the layout: scene 0 fills
     * drawViewHolder, scenes 1 to 3 fill ttViewHolder, and scene 1 also shows the reward
     * description and a countdown.
     */
    private static UnionAdSlot slot(int scene) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(101);
        slot.setScene(scene);
        return slot;
    }

    /**
     * Returns only the event names, in the order they were reported.
     */
    private static List<String> events() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> e : ReportServer.events) {
            names.add(e.get("event"));
        }
        return names;
    }

    /**
     * Runs every main-looper task that falls due within the next ms of Robolectric time; idle(0)
     * runs only the work that is already posted.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String s(TextView v) {
        return v.getText().toString();
    }

    /**
     * Used for gdt ads, which expose no holder field, by looking the id up in the latest rendered
     * view.
     */
    private String text(int id) {
        return s((TextView) rendered.findViewById(id));
    }

    @Test
    public void ttFeedCompactScenes() {
        TTDrawFeedAd tt = new TTDrawFeedAd(ctx, "T", "D", "查看详情", 3, 15, null, null);
        DrawVideoAdImpl ad = start(new DrawVideoAdImpl(tt, info("tt", "a1"), slot(3)));
        TTDrawVideoAdViewHolder h = ad.ttViewHolder;
        assertSame(ad.getDrawView(), rendered);
        assertEquals("T", s(h.ad_title));
        assertEquals("查看详情", s(h.ad_action));
        // The network's own ad view is the first child of video_layout.
        assertSame(tt.getAdView(), h.video_layout.getChildAt(0));
        activity.setContentView(rendered);

        // A click on the container reaches onAdClick and is reported as "click" before any show.
        h.layout_container_ad.performClick();
        // One network show becomes a single "show" call but two events, "show" and "exposure".
        tt.adInteractionListener.onAdShow(tt);
        tt.videoAdListener.onVideoAdPaused(tt);
        tt.videoAdListener.onVideoAdComplete(tt);
        tt.videoAdListener.onVideoError(7, 8);
        assertEquals(asList("render", "click", "show", "pause", "complete", "error 7"), calls);
        assertEquals(asList("click", "show", "exposure", "video_pause", "video_complete", "error"), events());
        // Error 7 with extra 8 is the sixth event, at index 5, and its msg joins both numbers as
        // "7:8".
        assertEquals("7:8", ReportServer.events.get(5).get("msg"));
        // Checks that the request sent during these callbacks used the setting's only waterfall
        // unit.
        assertEquals("gdt-1", AdNetworkServer.requests.get(0).unitId);
        // In scene 3 the info block is still hidden at 3.4 s of looper time and shown by 3.6 s, so
        // the work that reveals it falls due between the two.
        idle(3400);
        assertEquals(View.GONE, h.adInfoContainer.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, h.adInfoContainer.getVisibility());

        // scene 1: reward text, countdown from the video start
        TTDrawFeedAd tt1 = new TTDrawFeedAd(ctx, "T", "D", "查看详情", 3, 15, null, null);
        DrawVideoAdImpl ad1 = start(new DrawVideoAdImpl(tt1, info("tt", "a2"), slot(1)));
        assertEquals(ctx.getString(R.string.ad_draw_reward_desc), s(ad1.ttViewHolder.tv_ad_desc));
        assertEquals(View.VISIBLE, ad1.ttViewHolder.ad_video_time.getVisibility());
        tt1.videoAdListener.onVideoAdStartPlay(tt1);
        idle(1000);
        // A 15 s duration minus 1 s elapsed since onVideoAdStartPlay gives "14s".
        assertEquals("14s", s(ad1.ttViewHolder.ad_video_time));
    }

    @Test
    public void ttDownloadDialogAndInstall() throws Exception {
        // The file must exist, because a finished download installs only a file that is present;
        // ttExpress shows the absent case.
        File apk = File.createTempFile("app", ".apk");
        AdInfo info = info("tt", "a1");
        info.downloadUrl = "file://" + apk.getPath();
        TTDrawFeedAd tt = new TTDrawFeedAd(ctx, "G", "D", "立即下载", 4, 15, null, null);
        DrawVideoAdImpl ad = start(new DrawVideoAdImpl(tt, info, slot(2)));
        TTDrawVideoAdViewHolder h = ad.ttViewHolder;
        assertEquals("立即下载", s(h.ad_action));

        // no live activity: onTitleClick only
        activity.finish();
        // With the only activity finished there is nothing to show a dialog on, so this click
        // reaches only onTitleClick.
        h.layoutTitle.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // A fresh resumed activity lets the next title click show the confirmation dialog.
        Robolectric.buildActivity(Activity.class).setup();
        h.layoutTitle.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Each title click reports "title 4"; only confirming the dialog adds "click" and
        // "download".
        assertEquals(asList("render", "title 4", "title 4", "click", "download"), calls);

        // Two progress callbacks and two finishes report a single "download_start" and a single
        // "download_finish", and start one install activity.
        tt.downloadListener.onDownloadActive(100, 10, "f", "G");
        tt.downloadListener.onDownloadActive(100, 50, "f", "G");
        tt.downloadListener.onDownloadFinished(100, "f", "G");
        tt.downloadListener.onDownloadFinished(100, "f", "G");
        assertEquals(asList("click", "download_start", "download_finish"), events());
        Intent install = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // NEW_TASK lets the install intent start an activity from a context that is not an
        // activity.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The repeated finish starts no second install.
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void ttFeedFullLayoutAnimation() {
        TTDrawFeedAd tt = new TTDrawFeedAd(ctx, "应用", "D", "查看详情", 3, 15.5, null, null);
        DrawVideoAdImpl ad = start(new DrawVideoAdImpl(tt, info("tt", "a1"), slot(0)));
        DrawVideoAdViewHolder h = ad.drawViewHolder;
        assertEquals("应用", s(h.user_nick_name));
        Spanned desc = (Spanned) h.tv_desc.getText();
        // The description becomes "D ad" with an ImageSpan at index 2, so the appended "ad" label
        // shows as an image after "D ".
        assertEquals("D ad", desc.toString());
        assertEquals(2, desc.getSpanStart(desc.getSpans(0, desc.length(), ImageSpan.class)[0]));
        // A 15.5 s duration gives a progress bar max of 15500 ms.
        assertEquals(15500, h.pb_ad.getMax());
        // This layout appends " >" to the action label.
        assertEquals("查看详情 >", s(h.btn_video_ad_action));

        ad.render();
        // Seven seconds after render, the info row has slid out to -1000 and the detail card in to
        // 0, and the action button is hidden. The button returns 2.1 s later.
        idle(7000);
        assertEquals(-1000f, h.ll_ad_detail.getTranslationX(), 0.1);
        assertEquals(View.VISIBLE, h.rl_ad_detail_card.getVisibility());
        assertEquals(0f, h.rl_ad_detail_card.getTranslationX(), 0.1);
        assertEquals(View.GONE, h.btn_video_ad_action.getVisibility());
        idle(2100);
        assertEquals(View.VISIBLE, h.btn_video_ad_action.getVisibility());

        // Close slides the card back out to -1000 and the info row back to 0 within 1 s.
        h.iv_close.performClick();
        idle(1000);
        assertEquals(-1000f, h.rl_ad_detail_card.getTranslationX(), 0.1);
        assertEquals(0f, h.ll_ad_detail.getTranslationX(), 0.1);

        // release with a close slide and the delayed selection pending, and right after render
        h.iv_close.performClick();
        ad.release();
        // Nothing is asserted here; the test passes only if the work still due on the looper runs
        // without throwing after release.
        idle(2000);
        DrawVideoAdImpl next = start(new DrawVideoAdImpl(new TTDrawFeedAd(ctx, "T", "D", "查看详情", 3, 15, null, null), info("tt", "a2"), slot(0)));
        next.render();
        next.release();
        // Ten seconds covers every delay seen above (7 s and 2.1 s), so everything render
        // scheduled falls due after the release.
        idle(10000);
        assertNull(next.getDrawView());
    }

    @Test
    public void ttExpress() {
        AdInfo info = info("tt", "a1");
        info.downloadUrl = "/absent/app.apk";
        TTNativeExpressAd ex = new TTNativeExpressAd(ctx, 4, 320, 640);
        DrawVideoAdImpl ad = start(new DrawVideoAdImpl(ex, info, slot(0)));
        assertSame(ad.getDrawView(), rendered);
        // The render size is the express ad's own 320 by 640.
        assertEquals(asList(320f, 640f), asList(renderW, renderH));

        // Express show reports "show" and "exposure"; start adds no event, and complete reports
        // "video_complete".
        ex.expressInteractionListener.onAdShow(rendered, 1);
        ex.expressInteractionListener.onAdClicked(rendered, 2);
        ex.videoAdListener.onVideoAdStartPlay();
        ex.videoAdListener.onVideoAdComplete();
        // a finished download whose file is absent installs nothing
        ex.downloadListener.onDownloadFinished(100, "f", "a");
        assertEquals(asList("render", "show", "click", "start", "complete"), calls);
        // "download_finish" is still reported for the absent file, but no install activity
        // follows.
        assertEquals(asList("show", "exposure", "click", "video_complete", "download_finish"), events());
        assertEquals(1, AdNetworkServer.requests.size());
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void ksActivitySizeAndCallbacks() {
        KsDrawAd ks = new KsDrawAd(activity);
        start(new DrawVideoAdImpl(ks, info("ks", "a1"), 1, slot(1)));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertSame(ks.getDrawView(activity), rendered);
        // The render size is the activity's screen in density-independent units: pixels divided by
        // density.
        assertEquals(asList(dm.widthPixels / dm.density, dm.heightPixels / dm.density), asList(renderW, renderH));

        ks.adInteractionListener.onAdShow();
        ks.adInteractionListener.onAdClicked();
        ks.adInteractionListener.onVideoPlayStart();
        ks.adInteractionListener.onVideoPlayPause();
        ks.adInteractionListener.onVideoPlayResume();
        // onVideoPlayError carries no code, so the listener receives 403.
        ks.adInteractionListener.onVideoPlayError();
        ks.adInteractionListener.onVideoPlayEnd();
        idle(2000);
        assertEquals(asList("render", "show", "click", "start", "pause", "continue", "error 403", "complete"), calls);
        // Start and resume report no event; pause, error and end each report one.
        assertEquals(asList("show", "exposure", "click", "video_pause", "error", "video_complete"), events());
    }

    @Test
    public void gdtCardInfoMediaStatus() {
        AdInfo info = info("gdt", "a1");
        // With null as the second NativeUnifiedADData argument, tv_app_name falls back to this
        // appName.
        info.appName = "备用名";
        NativeUnifiedADData gdt = new NativeUnifiedADData("T", null, true, null, 2);
        DrawVideoAdImpl ad = start(new DrawVideoAdImpl(gdt, info, 0, slot(0)));
        assertSame(ad.getDrawView(), rendered);
        assertEquals("备用名", text(R.id.tv_app_name));
        // A true third argument yields the download label; the web ad below, built with false,
        // keeps "查看详情".
        assertEquals("立即下载", text(R.id.tv_video_ad_action));
        assertEquals(View.VISIBLE, rendered.findViewById(R.id.rl_ad_detail_card).getVisibility());
        // In scene 0 the detail card shows and the info block stays hidden; the scene 1 ad below
        // shows it.
        assertEquals(View.GONE, rendered.findViewById(R.id.adInfoContainer).getVisibility());
        assertEquals(1, ((ViewGroup) rendered.findViewById(R.id.video_layout)).getChildCount());

        rendered.findViewById(R.id.tv_video_ad_action).performClick();
        gdt.nativeAdEventListener.onADExposed();
        // onVideoLoaded is the only callback here that produces "load".
        gdt.mediaListener.onVideoLoaded(15);
        gdt.mediaListener.onVideoStart();
        gdt.mediaListener.onVideoPause();
        gdt.mediaListener.onVideoCompleted();
        gdt.mediaListener.onVideoError(new AdError(5, "x"));
        assertEquals(asList("render", "click", "show", "load", "start", "pause", "complete", "error 5"), calls);
        assertEquals(asList("click", "show", "exposure", "video_pause", "video_complete", "error"), events());
        assertEquals(1, AdNetworkServer.requests.size());
        // A status change with appStatus 4 and progress 45 turns the ad_action label into "下载45%".
        gdt.appStatus = 4;
        gdt.progress = 45;
        gdt.nativeAdEventListener.onADStatusChanged();
        assertEquals("下载45%", text(R.id.ad_action));

        // scene 1: info block and countdown; a web ad keeps the landing label
        NativeUnifiedADData web = new NativeUnifiedADData("网页", "应用", false, null, 2);
        start(new DrawVideoAdImpl(web, info("gdt", "a2"), 1, slot(1)));
        assertEquals(View.VISIBLE, rendered.findViewById(R.id.adInfoContainer).getVisibility());
        assertEquals(ctx.getString(R.string.ad_draw_reward_desc), text(R.id.tv_ad_desc));
        web.mediaListener.onVideoStart();
        idle(1000);
        // As with tt, the countdown is the 15 s duration minus 1 s.
        assertEquals("14s", text(R.id.ad_video_time));
        // For the web ad, a status change leaves the landing label untouched.
        web.appStatus = 8;
        web.nativeAdEventListener.onADStatusChanged();
        assertEquals("查看详情", text(R.id.ad_action));
    }

    @Test
    public void adxSizeAndVideo() {
        LiquidDrawVideoAd adx = new LiquidDrawVideoAd(ctx, "x1", "adx", 12.5, 300, 500);
        DrawVideoAdImpl ad = start(new DrawVideoAdImpl(adx, info("adx", "a1"), slot(0)));
        assertSame(adx.getView(), rendered);
        // The render size is the adx ad's own 300 by 500.
        assertEquals(asList(300f, 500f), asList(renderW, renderH));
        ad.render();
        // render posts playback instead of starting it, so playing flips only after idle(0).
        assertFalse(adx.playing);
        idle(0);
        assertTrue(adx.playing);
        assertEquals(12.5, ad.getVideoDuration(), 0);
        // The id and the 12.5 s duration come from the adx ad ("x1"), not from info's "a1" and
        // 15000.
        assertEquals("x1", ad.getId());
    }

    @Test
    public void lifecycle() throws Exception {
        AdInfo info = info("tt", "a1");
        TTDrawFeedAd tt = new TTDrawFeedAd(ctx, "T", "D", "查看详情", 3, 15, null, null);
        DrawVideoAdImpl ad = start(new DrawVideoAdImpl(tt, info, slot(1)));
        assertTrue(ad.isValid());
        // A freshly made ad reports a cache time of "0".
        assertEquals("0", ad.getCacheTime());
        assertEquals(asList("tt", "a1", "t-a1", "1", "12"),
                asList(ad.source(), ad.getId(), ad.getTitle(), ad.getWfSort(), ad.getCpm()));
        assertEquals(15.0, ad.getVideoDuration(), 0);
        // isValid reads validMillis on each call, so shrinking it to 1 ms after creation and then
        // sleeping 5 ms makes the ad invalid.
        info.validMillis = 1;
        Thread.sleep(5);
        assertFalse(ad.isValid());
        // destroy is forwarded to the network ad; release then drops the draw view.
        ad.destroy();
        assertTrue(tt.destroyed);
        ad.release();
        assertNull(ad.getDrawView());

        NativeUnifiedADData gdt = new NativeUnifiedADData("T", null, false, null, 1);
        // With a null AdInfo the getters fall back: source is null, id and wfSort are "", and cpm
        // is "0".
        DrawVideoAdImpl g = new DrawVideoAdImpl(gdt, null, 0, slot(0));
        g.resume();
        g.destroy();
        assertTrue(gdt.resumed && gdt.destroyed);
        assertEquals(asList(null, "", "", "0"), asList(g.source(), g.getId(), g.getWfSort(), g.getCpm()));

        TTNativeExpressAd ex = new TTNativeExpressAd(ctx, 3, 1, 1);
        // release alone also destroys an express ad.
        new DrawVideoAdImpl(ex, info, slot(0)).release();
        assertTrue(ex.destroyed);
    }

    @Test
    public void reporterNullAdAndCacheClearing() {
        // A null ad is ignored and reports nothing.
        AdEventReporter.reportClick(null);
        assertTrue(ReportServer.events.isEmpty());

        AdInfo shortLived = info("gdt", "old");
        shortLived.validMillis = 1000;
        LoadedAd old = new LoadedAd(shortLived);
        LoadedAd fresh = new LoadedAd(info("gdt", "new"));
        // After 2 s of looper time, only old is past its 1 s validMillis; fresh keeps info()'s
        // default and stays valid.
        idle(2000);
        AdPreloader.wfRewardVideoCache.put(101L, new ArrayList<UnionRewardVideoAd>(asList(old, fresh)));
        AdPreloader.interactionCache.put(101L, new ArrayList<UnionInteractionAd>(asList(fresh, old)));
        // clearCache removes expired ads from both of slot 101's caches and reports once per
        // removed entry. old sits in both lists, so there are two events, the first carrying id
        // "old".
        AdEventReporter.clearCache(slot(0));
        assertEquals(asList(fresh), AdPreloader.wfRewardVideoCache.get(101L));
        assertEquals(asList(fresh), AdPreloader.interactionCache.get(101L));
        assertEquals(2, ReportServer.events.size());
        assertEquals("old", ReportServer.events.get(0).get("id"));

        ReportServer.events.clear();
        LoadedAd ks = new LoadedAd(info("ks", "k"));
        AdPreloader.biddingInteractionCache.put(101L, new ArrayList<UnionInteractionAd>(asList(ks, fresh)));
        // Only the entry whose source is ks is dropped, although it is not expired. fresh (gdt)
        // stays, and a single event is reported for "k".
        AdEventReporter.clearBiddingCache(slot(0), "ks");
        assertEquals(asList(fresh), AdPreloader.biddingInteractionCache.get(101L));
        assertEquals(1, ReportServer.events.size());
        assertEquals("k", ReportServer.events.get(0).get("id"));
    }
}
