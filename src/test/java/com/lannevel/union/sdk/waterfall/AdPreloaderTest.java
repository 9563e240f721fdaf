/*
 * Exercises AdPreloader's waterfall retries, interaction retries, bidding preload and draw preload
 * for the slots in SETTING. setUp registers a cache listener that appends "slotId:wfSort" to
 * results. Each test starts a retry or preload, waits for its requests where they leave from a
 * background thread, and idles the main looper so the queued ads reach AdPreloader's static
 * caches. Assertions cover the request log, cache order and contents, retry counters and the
 * per-slot running flag, which blocks a second retry until the answers clear it.
 */
package com.lannevel.union.sdk.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adnetwork.AdNetworkServer;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.TestInit;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.loader.LoadedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdPreloaderTest {
    // 101: two waterfall entries (pos 1 cheaper) and two bids; 102: empty first unit; 104: draw.
    private static final String SETTING = "{\"data\":{\"as\":["
            + "{\"id\":101,\"wf\":{\"so\":[{\"id\":\"gdt\",\"si\":\"gdt-2\",\"pos\":2,\"vt\":60000,\"cpm\":\"9\"},"
            + "{\"id\":\"ks\",\"si\":\"ks-1\",\"pos\":1,\"vt\":60000,\"cpm\":\"5\"}],"
            + "\"bso\":[{\"id\":\"ks\",\"si\":\"ks-b\",\"vt\":30000},{\"id\":\"gdt\",\"si\":\"gdt-b\",\"vt\":30000}]}},"
            + "{\"id\":102,\"wf\":{\"so\":[{\"id\":\"gdt\",\"si\":\"\",\"pos\":1}]}},"
            + "{\"id\":104,\"wf\":{\"so\":[{\"id\":\"tt\",\"si\":\"tt-d\",\"pos\":1},{\"id\":\"ks\",\"si\":\"ks-d\",\"pos\":2},"
            + "{\"id\":\"gdt\",\"si\":\"gdt-d\",\"pos\":3},{\"id\":\"adx\",\"si\":\"adx-d\",\"pos\":4},"
            + "{\"id\":\"vv\",\"si\":\"vv-d\",\"pos\":5}]}}]}}";

    /**
     * The preloader is a shared singleton, so setUp replaces its cache listener for each test
     * while TestInit empties its static maps.
     */
    private final AdPreloader preloader = AdPreloader.getInstance();
    /**
     * A thread-safe list, because the listener can fire off the test thread.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        TestInit.init(SETTING);
        preloader.setCacheListener((slotId, wfSort) -> results.add(slotId + ":" + wfSort));
    }

    private static UnionAdSlot slot(long id, boolean reward) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(id);
        slot.setRewardVideo(reward);
        return slot;
    }

    /** Waits up to 2 s for the background thread, then runs the networks' answers. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for up to 2 s. On timeout it returns instead of failing, and the
        // assertions that follow fail instead.
        long end = System.currentTimeMillis() + 2000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void awaitRequests(int n) throws Exception {
        // Counts are cumulative, because the request log is cleared only in setUp.
        await(() -> AdNetworkServer.requests.size() >= n);
    }

    private static String units() {
        StringBuilder sb = new StringBuilder();
        for (AdNetworkServer.Request r : AdNetworkServer.requests) {
            // Writes one "sdk/appId/unitId/count" per request, space-separated.
            sb.append(r.sdk).append('/').append(r.appId).append('/').append(r.unitId).append('/').append(r.count).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void retryWaterfallCachesRewardAdsByPos() throws Exception {
        UnionAdSlot slot = slot(101, true);
        // Even with adCount 3, each waterfall request below asks for 1.
        slot.setAdCount(3);
        AdNetworkServer.fill("ks-1", new Object());
        // The last argument is the retry limit; the full-screen test shows runs stopping once
        // retryCount reaches it.
        preloader.retryWaterfall(slot, 3);
        awaitRequests(2);

        // ks-1 goes first although it is listed second, because entries are ordered by pos.
        assertEquals("ks/ks-app/ks-1/1 gdt/gdt-app/gdt-2/1", units());
        List<com.lannevel.union.sdk.UnionRewardVideoAd> cache = AdPreloader.wfRewardVideoCache.get(101L);
        assertEquals(1, cache.size());
        assertEquals("5", cache.get(0).getCpm());
        assertEquals(60000, cache.get(0).getAdInfo().validMillis);
        // The filled pos 1 ad reports "101:1", and gdt-2's empty answer reports "101:-1".
        assertEquals(Arrays.asList("101:1", "101:-1"), results);
        assertEquals(1, slot.getRty_cn());
        // The slot's unit id is left null afterwards.
        assertNull(slot.getUnitId());
        assertFalse(AdPreloader.retryRunning.get(101L));
    }

    @Test
    public void retryWaterfallFullScreenStopsWhileRunningAndAtLimit() {
        UnionAdSlot slot = slot(101, false);
        AdNetworkServer.fill("ks-1", new Object(), new Object());
        AdNetworkServer.fill("gdt-2", new Object(), new Object());
        // Both runs happen before the answers clear the running flag.
        new AdPreloader.WaterfallRetry(preloader, slot, 101L, 2).run();
        new AdPreloader.WaterfallRetry(preloader, slot, 101L, 2).run();
        ShadowLooper.idleMainLooper();
        // The second run found the running flag set, so only the first run sent its two requests
        // and counted a retry.
        assertEquals(2, AdNetworkServer.requests.size());
        assertEquals(1, (int) AdPreloader.retryCount.get(101L));
        // The pos 1 ad arrives first but the dearer pos 2 ad is sorted ahead of it.
        assertEquals("9", AdPreloader.fullScreenCache.get(101L).get(0).getCpm());
        assertEquals(Arrays.asList("101:1", "101:2"), results);

        new AdPreloader.WaterfallRetry(preloader, slot, 101L, 2).run();
        ShadowLooper.idleMainLooper();
        // Each unit was filled twice and each request takes one ad, so the third run adds two
        // more, making 4.
        assertEquals(4, AdPreloader.fullScreenCache.get(101L).size());
        assertEquals(2, slot.getRty_cn());

        // With retryCount at the limit of 2, this run sends nothing and counts nothing.
        new AdPreloader.WaterfallRetry(preloader, slot, 101L, 2).run();
        assertEquals(4, AdNetworkServer.requests.size());
        assertEquals(2, (int) AdPreloader.retryCount.get(101L));
    }

    @Test
    public void noWaterfallOrEmptyFirstUnitUsesNoRetry() {
        // 102's only entry has an empty unit id, and 999 has no waterfall. Neither path sends a
        // request or touches retryCount or retryRunning.
        for (long id : new long[]{102, 999}) {
            new AdPreloader.WaterfallRetry(preloader, slot(id, true), id, 3).run();
            preloader.retryInteraction(slot(id, false), 3);
        }
        assertTrue(AdNetworkServer.requests.isEmpty());
        assertTrue(AdPreloader.retryCount.isEmpty());
        assertTrue(AdPreloader.retryRunning.isEmpty());
    }

    @Test
    public void retryInteractionMergesSortedAndStopsWhileRunningAndAtLimit() throws Exception {
        UnionAdSlot slot = slot(101, false);
        AdNetworkServer.fill("ks-1", new Object());
        AdNetworkServer.fill("gdt-2", new Object());
        preloader.retryInteraction(slot, 1);
        // Requests are sent synchronously, but answers arrive only when the looper idles, so the
        // second call finds the first still running and returns.
        preloader.retryInteraction(slot, 1);
        assertEquals("ks/ks-app/ks-1/1 gdt/gdt-app/gdt-2/1", units());
        ShadowLooper.idleMainLooper();

        List<UnionInteractionAd> cache = AdPreloader.interactionCache.get(101L);
        assertEquals(2, cache.size());
        // The pos 2 gdt ad (cpm 9) sorts ahead of the pos 1 ks ad (cpm 5).
        assertEquals("2", cache.get(0).getWfSort());
        assertEquals(Arrays.asList("101:1", "101:2"), results);
        // Two calls count as one retry, because the second one did nothing.
        assertEquals(1, slot.getRty_cn());
        assertFalse(AdPreloader.retryRunning.get(101L));

        // The limit of 1 is reached, so no request is sent.
        preloader.retryInteraction(slot, 1);
        assertEquals(2, AdNetworkServer.requests.size());
    }

    @Test
    public void interactionRetryListenerClearsFlagOnErrorAndNullList() {
        UnionAdSlot slot = slot(101, false);
        AdPreloader.retryRunning.put(101L, true);
        // A null list clears the flag but neither caches anything nor notifies the listener.
        new AdPreloader.InteractionRetryListener(preloader, slot, 101L).onLoad(null);
        assertFalse(AdPreloader.retryRunning.get(101L));
        assertTrue(results.isEmpty());
        assertNull(AdPreloader.interactionCache.get(101L));

        AdPreloader.retryRunning.put(101L, true);
        new AdPreloader.InteractionRetryListener(preloader, slot, 101L).onError(40004, "none");
        assertFalse(AdPreloader.retryRunning.get(101L));
        // An error clears the flag and reports -1 as the wf sort.
        assertEquals(Arrays.asList("101:-1"), results);
    }

    @Test
    public void preloadBiddingInteractionCachesEveryBid() throws Exception {
        UnionAdSlot slot = slot(101, false);
        // adCount 2 becomes the count of each bid request.
        slot.setAdCount(2);
        AdNetworkServer.fill("ks-b", new Object());
        AdNetworkServer.fill("gdt-b", new Object(), new Object());
        // The bids' own prices decide their order in the bidding cache.
        AdNetworkServer.setPrice("ks-b", "35");
        AdNetworkServer.setPrice("gdt-b", "80");
        preloader.preloadBiddingInteraction(slot);
        awaitRequests(2);

        assertEquals("ks/ks-app/ks-b/2 gdt/gdt-app/gdt-b/2", units());
        List<UnionInteractionAd> cache = AdPreloader.biddingInteractionCache.get(101L);
        // ks gives one ad and gdt two, so three ads are cached, ordered by price: the two gdt bids
        // at 80, then ks at 35.
        assertEquals(3, cache.size());
        // ks answers first; the bids' own prices put gdt ahead.
        assertEquals("80", cache.get(0).getCpm());
        assertEquals("gdt", cache.get(1).getAdInfo().source);
        assertEquals("35", cache.get(2).getCpm());
        // validMillis comes from the bso entry's vt of 30000.
        assertEquals(30000, cache.get(0).getAdInfo().validMillis);
        assertNull(slot.getUnitId());
    }

    @Test
    public void biddingDropsThatSdksOldBidsOnlyWhenInteractionCacheHoldsAds() throws Exception {
        List<UnionInteractionAd> old = new ArrayList<>(Arrays.asList(bid("ks"), bid("vv")));
        AdPreloader.biddingInteractionCache.put(101L, old);
        preloader.preloadBiddingInteraction(slot(101, false));
        awaitRequests(2);
        // With the interaction cache empty, the old bids stay.
        assertEquals(2, old.size());

        AdPreloader.interactionCache.put(101L, new ArrayList<>(Arrays.asList(bid("gdt"))));
        preloader.preloadBiddingInteraction(slot(101, false));
        awaitRequests(4);
        // Once the interaction cache holds an ad, the ks entry, from an SDK in 101's bso list, is
        // dropped, while vv, which is not in it, stays.
        assertEquals(1, old.size());
        assertEquals("vv", old.get(0).getAdInfo().source);
    }

    private static UnionInteractionAd bid(String sdk) {
        AdInfo info = new AdInfo();
        info.source = sdk;
        return new LoadedAd(info);
    }

    @Test
    public void preloadDrawAdWfWrapsEveryAdByType() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UnionAdSlot slot = slot(104, false);
        slot.setScene(1);
        slot.setAdCount(2);
        TTNativeExpressAd express = new TTNativeExpressAd(ctx, 4, 720, 1280);
        // tt answers with two ads, a feed ad and an express ad; vv-d is never filled.
        AdNetworkServer.fill("tt-d", new TTDrawFeedAd(ctx, "t", "d", "b", 4, 15, null, null), express);
        AdNetworkServer.fill("ks-d", new KsDrawAd(ctx));
        AdNetworkServer.fill("gdt-d", new NativeUnifiedADData("g", null, false, null, 2));
        AdNetworkServer.fill("adx-d", new LiquidDrawVideoAd(ctx, "x1", "adx title", 12, 720, 1280));
        preloader.preloadDrawAdWf(slot);
        // All five entries are requested at once, in pos order, each with adCount 2; adx carries a
        // null app id.
        assertEquals("tt/tt-app/tt-d/2 ks/ks-app/ks-d/2 gdt/gdt-app/gdt-d/2 adx/null/adx-d/2 vv/vv-app/vv-d/2", units());
        ShadowLooper.idleMainLooper();

        List<UnionDrawVideoAd> cache = AdPreloader.drawAdCache.get(104L);
        assertEquals(5, cache.size());
        StringBuilder sources = new StringBuilder();
        for (UnionDrawVideoAd ad : cache) {
            sources.append(ad.source()).append(ad.getWfSort()).append(' ');
        }
        // Each ad takes its entry's pos as wf sort, and both tt ads share 1. vv adds nothing,
        // leaving 5 ads.
        assertEquals("tt1 tt1 ks2 gdt3 adx4", sources.toString().trim());
        // The express ad is second in the cache, and its own view is the draw view.
        assertSame(express.getExpressAdView(), cache.get(1).getDrawView());
        assertEquals("adx title", cache.get(4).getTitle());
        // The title and the 12 s duration come from the adx ad.
        assertEquals(12.0, cache.get(4).getVideoDuration(), 0);
    }
}
