/*
 * Checks RewardVideoFallback and SplashFallback against SETTING. Each test queues ads for chosen
 * units with AdNetworkServer.fill, starts a fallback and idles the main looper so the network
 * answers run. It then compares the request log, the reported error events and what the Rec
 * listeners received. Slots 101 and 102 fall back through their "backup" lists, each "__sdk__" id
 * naming an SDK whose unit is looked up in "units". Slots 103 and 104 walk their waterfall entries
 * in pos order, and the 1000 passed to SplashFallback acts as a per-load timeout in ms.
 */
package com.lannevel.union.sdk.fallback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adnetwork.AdNetworkServer;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.ReportServer;
import com.lannevel.union.sdk.TestInit;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.banner.RewardVideoSdkListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The reward-video and splash fallbacks loading through the loaders from the ad setting.
 */
@RunWith(RobolectricTestRunner.class)
public class FallbackTest {
    /**
     * Single quotes keep the JSON readable and are replaced with double quotes. 102's "__sdk__xx"
     * and 104's "foo" name no known SDK, which the tests use to check how unknown ids are handled.
     */
    private static final String SETTING = ("{'data':{'as':["
            + "{'id':101,'backup':['__sdk__ks','__sdk__gdt'],"
            + "'units':[{'sdk':'ks','type':'fs','si':'ks-fs'},{'sdk':'gdt','type':'fs','si':'gdt-fs'}]},"
            + "{'id':102,'backup':['__sdk__gdt','__sdk__xx'],"
            + "'units':[{'sdk':'gdt','type':'fs','si':'gdt-fs2'},{'sdk':'tt','type':'fs','si':'tt-fs'}]},"
            + "{'id':103,'units':[{'sdk':'ks','si':'ks-splash'}],'wf':{'so':["
            + "{'id':'ks','si':'ks-s1','pos':1,'vt':60000,'cpm':'30'},{'id':'gdt','si':'gdt-s2','pos':2,'vt':30000,'cpm':'20'}]}},"
            + "{'id':104,'wf':{'so':[{'id':'foo','si':'foo-1','pos':1},{'id':'gdt','si':'gdt-slow','pos':2}]}}"
            + "]}}").replace('\'', '"');

    /** Records what a listener receives: "error CODE", or the loaded ad's source, unit id, cpm, wf sort and valid time. */
    static class Rec implements UnionRewardVideoAd.UnionRewardVideoAdListener, UnionSplashAd.UnionSplashAdListener {
        final List<String> calls = new ArrayList<>();
        /**
         * Keeps the last loaded AdInfo, so a test can inspect fields that the call string leaves
         * out, such as reportInfo.
         */
        AdInfo info;

        @Override
        public void onError(int code, String message) {
            calls.add("error " + code);
        }

        @Override
        public void onLoad(UnionRewardVideoAd ad) {
            add(ad.getAdInfo());
        }

        @Override
        public void onLoad(UnionSplashAd ad) {
            add(ad.getAdInfo());
        }

        void add(AdInfo i) {
            info = i;
            // Unset fields print as null or 0, as they are for ads loaded from a backup rather
            // than a waterfall entry.
            calls.add(i.source + " " + i.unitId + " " + i.cpm + " " + i.wfSort + " " + i.validMillis);
        }
    }

    private final Rec load = new Rec();
    private final Rec reward = new Rec();

    @Before
    public void setUp() {
        TestInit.init(SETTING);
    }

    private static UnionAdSlot slot(long id) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(id);
        return slot;
    }

    private static List<AdSetting.Data.As.Wf.So> waterfall(long id) {
        return AdTool.getAdTool().getAdxManager().getWfSoList(id);
    }

    /** What a reward-video caller does after its primary SDK failed. */
    private RewardVideoFallback rewardFallback(long id) {
        RewardVideoSdkListener listener = new RewardVideoSdkListener();
        listener.loadListener = load;
        listener.rewardListener = reward;
        RewardVideoFallback fallback = new RewardVideoFallback(slot(id), listener, String.valueOf(id));
        // Making the fallback the handler routes SDK failures back into it, which is what moves a
        // failed backup on to the next one.
        listener.handler = fallback;
        return fallback;
    }

    private static String requests() {
        StringBuilder sb = new StringBuilder();
        for (AdNetworkServer.Request r : AdNetworkServer.requests) {
            // Writes one "sdk appId unitId count;" per request, in the order sent.
            sb.append(r.sdk).append(' ').append(r.appId).append(' ').append(r.unitId).append(' ').append(r.count).append(';');
        }
        return sb.toString();
    }

    private static String events() {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> e : ReportServer.events) {
            sb.append(e.get("event")).append(' ').append(e.get("sdk")).append(';');
        }
        return sb.toString();
    }

    // The head backup (ks) fails and is reported, onSdkFailed loads the next (gdt) whose ad
    // reaches loadListener through onAdLoaded.
    @Test
    public void rewardBackupFailsOverToNextSdk() {
        // Only gdt-fs has an ad, so the head backup ks-fs fails.
        AdNetworkServer.fill("gdt-fs", new Object());
        rewardFallback(101).onRetry("tt");
        // onRetry only posts the work; nothing is requested until the looper runs.
        assertTrue(AdNetworkServer.requests.isEmpty());
        ShadowLooper.idleMainLooper();

        assertEquals("ks ks-app ks-fs 1;gdt gdt-app gdt-fs 1;", requests());
        assertEquals("error ks;", events());
        // The backup ad carries no cpm or wf sort, and validMillis is 0.
        assertEquals(Arrays.asList("gdt gdt-fs null null 0"), load.calls);
        // reportInfo keeps the id passed to onRetry.
        assertTrue(load.info.reportInfo.contains("tt"));
        assertTrue(reward.calls.isEmpty());
    }

    // The backup that just failed (gdt) is skipped, an unknown id goes to the tt loader, and with no
    // backup left its error reaches rewardListener once.
    @Test
    public void rewardSkipsFailedSdkAndEndsOnceExhausted() {
        // gdt-fs2 is filled but never requested, which shows that the backup that failed just
        // before is skipped.
        AdNetworkServer.fill("gdt-fs2", new Object());
        rewardFallback(102).onRetry("gdt");
        ShadowLooper.idleMainLooper();

        // The tt loader sends no app id; tt-fs has no ad, so it fails and, with no backup left,
        // ends the chain.
        assertEquals("tt null tt-fs 1;", requests());
        assertEquals(Arrays.asList("error 40004"), reward.calls);
        assertTrue(load.calls.isEmpty());
    }

    // The head entry (ks) fails, the loader retries with the next entry, whose ad carries
    // the entry's unit id, cpm, pos and valid time; no timeout fires afterwards.
    @Test
    public void splashWaterfallLoadsNextEntryAfterFailure() {
        AdNetworkServer.fill("gdt-s2", new Object());
        // waterfall(103) supplies the two entries from the setting.
        new SplashFallback(slot(103), waterfall(103), load, 1000).onRetry("tag");
        ShadowLooper.idleMainLooper();

        assertEquals("ks ks-app ks-s1 1;gdt gdt-app gdt-s2 1;", requests());
        // The loaded ad carries its entry's values: cpm 20, pos 2 as wf sort and vt 30000 as
        // validMillis.
        assertEquals(Arrays.asList("gdt gdt-s2 20 2 30000"), load.calls);
        // Ten more seconds let any pending timeout fall due; the count staying at 1 shows that no
        // timeout reached the listener.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, load.calls.size());
        assertEquals("error ks;", events());
    }

    // An unknown id consumes its entry and loads nothing; the last entry answers too late, so the
    // timeout wins, and with the waterfall exhausted the listener gets onError once, not the late ad.
    @Test
    public void splashUnknownIdThenTimeoutEndsInOneError() {
        AdNetworkServer.fill("gdt-slow", new Object());
        AdNetworkServer.setLatency("gdt-slow", 5000);
        SplashFallback fallback = new SplashFallback(slot(104), waterfall(104), load, 1000);
        fallback.onRetry("tag");
        ShadowLooper.idleMainLooper();
        // The first onRetry spent the "foo" entry without sending a request, and one entry is
        // still left.
        assertTrue(AdNetworkServer.requests.isEmpty());
        assertFalse(fallback.isBackupExhausted());

        fallback.onRetry("tag");
        ShadowLooper.idleMainLooper();
        assertEquals("gdt gdt-app gdt-slow 1;", requests());
        // The 1000 ms timeout falls due long before the 5000 ms latency, so the listener receives
        // -1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("error -1"), load.calls);
        // After the late answer is due, the listener still holds only the one error.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("error -1"), load.calls);
        assertEquals("error gdt;", events());
    }

    // loadSplashSdk loads one backup with the setting's unit id and no handler: although waterfall
    // entries remain, the failure goes to the listener.
    @Test
    public void loadSplashSdkFailureReachesListener() {
        SplashFallback fallback = new SplashFallback(slot(103), waterfall(103), load, 1000);
        fallback.loadSplashSdk("__sdk__ks", "tag");
        // The request goes out at once, before any idle, with the unit from "units" and no app id.
        assertEquals("ks null ks-splash 1;", requests());
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("error 40004"), load.calls);
        // The waterfall entries are neither requested nor spent.
        assertFalse(fallback.isBackupExhausted());
        assertEquals(1, AdNetworkServer.requests.size());
    }
}
