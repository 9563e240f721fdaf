/*
 * Keeps per-slot ad caches and the retry bookkeeping that limits reloads. Each load clones the
 * slot once per waterfall or bidding entry and points the clone at that entry's unit and app id.
 * It then hands the clone to SdkLoader or AdNetworkServer. Listener callbacks append results to
 * the caches, re-sort some of them by cpm, clear the slot's running flag and report an outcome
 * through the CacheListener. retryRunning and retryCount, both keyed by slot id, allow one retry
 * in flight per slot and at most maxRetry retries per slot. Nothing in this class ever resets the
 * count.
 */
package com.lannevel.union.sdk.waterfall;

import android.text.TextUtils;

import com.adnetwork.AdNetworkServer;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.banner.DrawVideoAdImpl;
import com.lannevel.union.sdk.banner.RewardVideoSdkListener;
import com.lannevel.union.sdk.fallback.FallbackHandler;
import com.lannevel.union.sdk.loader.SdkLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.utils.FullComparatorSort;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Preloads ads into the static caches below, keyed by slot id: waterfall retries for reward and
 * full-screen video, interaction retries and bids, and the draw-video waterfall. Retries and bids
 * start on one background thread; the networks answer on the main looper.
 */
public class AdPreloader {

    /**
     * Shared by reward, full-screen and interaction retries. A retry of one kind that is in flight
     * therefore also blocks the other kinds for the same slot id.
     */
    public static final Map<Long, Boolean> retryRunning = new ConcurrentHashMap<>();
    /**
     * Incremented before loading and never decremented or removed in this class. Once a slot
     * reaches maxRetry, every later retry of any kind for it is refused.
     */
    public static final Map<Long, Integer> retryCount = new ConcurrentHashMap<>();
    /**
     * Keyed by the clone's slot id. loadWaterfallAds appends each loaded reward ad to a
     * CopyOnWriteArrayList, so an ad can be added while another reader iterates the list.
     */
    public static final Map<Long, List<UnionRewardVideoAd>> wfRewardVideoCache = new ConcurrentHashMap<>();
    /**
     * In this class only WaterfallRetry's full-screen onLoad fills it. The list is a plain
     * ArrayList that is re-sorted by descending cpm each time an ad is appended.
     */
    public static final Map<Long, List<UnionFullScreenVideoAd>> fullScreenCache = new ConcurrentHashMap<>();
    /**
     * Filled by InteractionRetryListener. BiddingRequest also reads it to decide whether to clear
     * the reporter's bidding cache.
     */
    public static final Map<Long, List<UnionInteractionAd>> interactionCache = new ConcurrentHashMap<>();
    /**
     * Filled only by BiddingListener. The first list an SDK delivers becomes the entry itself, so
     * that list must accept later additions.
     */
    public static final Map<Long, List<UnionInteractionAd>> biddingInteractionCache = new ConcurrentHashMap<>();
    /**
     * Filled by preloadDrawAdWf in arrival order and never sorted.
     */
    public static final Map<Long, List<UnionDrawVideoAd>> drawAdCache = new ConcurrentHashMap<>();

    /**
     * Created eagerly, so every getInstance call returns the same executor and listener holder.
     */
    private static final AdPreloader instance = new AdPreloader();

    /**
     * Told the wf sort of each ad a retry caches, or "-1" when a retry fails.
     */
    public interface CacheListener {
        /**
         * A wfSort other than "-1" comes from the loaded ad. cloneFor gives each clone its entry's
         * pos as a string.
         */
        void onCacheResult(long slotId, String wfSort);
    }

    /**
     * A single thread runs retry checks and bidding requests one after another in submit order.
     * Two WaterfallRetry runs therefore never interleave their check-then-set of retryRunning.
     * retryInteraction and preloadDrawAdWf run on the caller's thread instead.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * volatile, so a listener set on one thread is seen by callbacks on another. Each set replaces
     * the previous listener, and null turns notifications into logging only.
     */
    private volatile CacheListener cacheListener;

    public static AdPreloader getInstance() {
        return instance;
    }

    public void setCacheListener(CacheListener listener) {
        cacheListener = listener;
    }

    /**
     * Static and takes the preloader explicitly, so the nested Runnables and listeners can report
     * through it.
     */
    public static void notifyCacheResult(AdPreloader preloader, long slotId, String wfSort) {
        BLogger.d("UAD_WF_LOG", "缓存结果 slotId=" + slotId + " wfSort=" + wfSort);
        // The field is read once into a local, so a setCacheListener(null) between the check and
        // the call cannot cause a NullPointerException.
        CacheListener listener = preloader.cacheListener;
        if (listener != null) {
            listener.onCacheResult(slotId, wfSort);
        }
    }

    /**
     * Interaction results go through the same log and listener as waterfall results.
     */
    public static void notifyInteractionResult(AdPreloader preloader, long slotId, String wfSort) {
        notifyCacheResult(preloader, slotId, wfSort);
    }

    /**
     * Retries the slot's reward or full-screen waterfall (WaterfallRetry) off the caller's thread.
     */
    public void retryWaterfall(UnionAdSlot slot, int maxRetry) {
        // slotId is captured on the caller's thread. The retry keys its flag and count by that
        // captured value but reads config and notifies with slot.getSlotId().
        executor.execute(new WaterfallRetry(this, slot, slot.getSlotId(), maxRetry));
    }

    /**
     * Loads every entry of wfList, one ad each, into the reward listener (and wfRewardVideoCache)
     * for a reward-video slot, else into the full-screen listener.
     */
    public static void loadWaterfallAds(AdPreloader preloader, CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfList, UnionAdSlot slot,
                                        final UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
                                        final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener) {
        // total counts every entry, including ones cloneFor skips. A skipped entry never calls
        // run, so completion is only logged when every entry cloned.
        final TaskCounter counter = new TaskCounter(preloader, slot, wfList.size());
        for (AdSetting.Data.As.Wf.So so : wfList) {
            final UnionAdSlot cloner = cloneFor(slot, so);
            if (cloner == null) {
                continue;
            }
            // Each waterfall entry asks for exactly one ad, whatever count the original slot
            // carries.
            cloner.setAdCount(1);
            // The original slot decides the branch. A reward slot never uses fullListener, and any
            // other slot never uses rewardListener.
            if (slot.isRewardVideo()) {
                UnionRewardVideoAd.UnionRewardVideoAdListener listener = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        rewardListener.onError(code, message);
                        counter.run();
                    }

                    @Override
                    public void onLoad(UnionRewardVideoAd ad) {
                        List<UnionRewardVideoAd> list = wfRewardVideoCache.get(cloner.getSlotId());
                        if (list == null) {
                            list = new CopyOnWriteArrayList<>();
                            wfRewardVideoCache.put(cloner.getSlotId(), list);
                        }
                        // The ad is cached before rewardListener.onLoad runs. The retry's onLoad
                        // therefore finds a non-null list that already includes this ad.
                        list.add(ad);
                        rewardListener.onLoad(ad);
                        counter.run();
                    }
                };
                // The same wrapper serves as both the load listener and the reward listener of the
                // SDK listener.
                RewardVideoSdkListener sdkListener = new RewardVideoSdkListener();
                sdkListener.loadListener = listener;
                sdkListener.rewardListener = listener;
                SdkLoader.loadRewardVideo(so.getId(), cloner, sdkListener);
            } else {
                // This path caches nothing itself; the full-screen caching happens in the listener
                // passed in by WaterfallRetry.
                SdkLoader.loadFullScreenVideo(so.getId(), cloner, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        fullListener.onError(code, message);
                        counter.run();
                    }

                    @Override
                    public void onLoad(UnionFullScreenVideoAd ad) {
                        fullListener.onLoad(ad);
                        counter.run();
                    }
                });
            }
        }
    }

    /**
     * Retries the slot's interaction waterfall with WaterfallRetry's rule for the running flag and
     * the count; the results go to InteractionRetryListener.
     */
    public void retryInteraction(UnionAdSlot slot, int maxRetry) {
        // Runs on the caller's thread, not the executor. Its check-then-set of the flag is not
        // serialized against WaterfallRetry the way two executor tasks are.
        long slotId = slot.getSlotId();
        List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slotId);
        if (wfSoList == null || wfSoList.size() == 0 || TextUtils.isEmpty(wfSoList.get(0).getSi())) {
            return;
        }
        // Boolean.TRUE.equals treats a missing or null flag as not running in one check.
        if (Boolean.TRUE.equals(retryRunning.get(slotId))) {
            BLogger.d("UAD_CP_LOG", "插屏重试请求正在执行，return");
            return;
        }
        Integer count = retryCount.get(slotId);
        if (count != null && count >= maxRetry) {
            BLogger.d("UAD_CP_LOG", slotId + "插屏重试请求次数超过" + maxRetry + ", return");
            return;
        }
        retryRunning.put(slotId, true);
        // Example with maxRetry 2: no count becomes 1, 1 becomes 2, and at 2 the check above
        // returns.
        retryCount.put(slotId, count == null ? 1 : count + 1);
        // Set on the original slot before cloning, so every clone carries this retry's number.
        slot.setRty_cn(retryCount.get(slotId));
        // One listener serves all entries. The first entry to answer clears the flag while the
        // others may still be loading, and each answer notifies separately.
        InteractionRetryListener listener = new InteractionRetryListener(this, slot, slotId);
        for (AdSetting.Data.As.Wf.So so : WaterfallListUtil.getWfList(slotId, wfSoList)) {
            UnionAdSlot cloner = cloneFor(slot, so);
            if (cloner != null) {
                loadBiddingInteraction(cloner, so.getId(), listener, null);
            }
        }
    }

    /**
     * Requests interaction ads for the slot from one SDK, with that SDK's app id.
     */
    public static void loadBiddingInteraction(UnionAdSlot slot, String sdk, UnionInteractionAd.UnionInteractionAdListener listener, FallbackHandler handler) {
        // Mutates the slot it is given, so callers pass clones. For a cloneFor clone this
        // recomputes the same app id; for a bidding clone it is the only place the app id is set.
        slot.setAppId(AdUnionTool.getAdTool().getAppId(sdk));
        SdkLoader.loadInteraction(sdk, slot, listener, handler);
    }

    /**
     * Starts one bidding request (BiddingRequest) per bidding entry of the slot, off the caller's
     * thread.
     */
    public void preloadBiddingInteraction(UnionAdSlot slot) {
        // A null list starts nothing, and an empty list queues nothing.
        List<AdSetting.Data.As.Wf.Bso> list = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // Each index becomes its own executor task. Every task shares the original slot and
            // list and clones the slot inside run.
            executor.execute(new BiddingRequest(this, slot, list, i));
        }
    }

    /**
     * Requests every waterfall entry of the slot and caches each draw ad returned, wrapped in a
     * DrawVideoAdImpl, in drawAdCache.
     */
    public void preloadDrawAdWf(final UnionAdSlot slot) {
        // Unlike the retries, this checks no running flag or count and accepts an empty first si.
        List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (wfSoList == null) {
            return;
        }
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfList = WaterfallListUtil.getWfList(slot.getSlotId(), wfSoList);
        final TaskCounter counter = new TaskCounter(this, slot, wfList.size());
        for (AdSetting.Data.As.Wf.So so : wfList) {
            final UnionAdSlot cloner = cloneFor(slot, so);
            if (cloner == null) {
                continue;
            }
            final String sdk = so.getId();
            // The clone keeps the original slot's ad count, unlike loadWaterfallAds, which forces
            // 1; the app id comes from cloneFor.
            AdNetworkServer.request(sdk, cloner.getAppId(), cloner.getUnitId(), cloner.getAdCount(), new AdNetworkServer.Callback() {
                @Override
                public void onAds(List<Object> ads, String price) {
                    // Keyed by the original slot's id, so ads from every entry share one list.
                    List<UnionDrawVideoAd> list = drawAdCache.get(slot.getSlotId());
                    if (list == null) {
                        list = new CopyOnWriteArrayList<>();
                        drawAdCache.put(slot.getSlotId(), list);
                    }
                    for (Object ad : ads) {
                        // Each ad gets its own AdInfo built from the entry's clone and SDK id.
                        // Types that wrap does not know are dropped without a log.
                        UnionDrawVideoAd drawAd = wrap(ad, SdkLoader.buildAdInfo(cloner, sdk, null), slot);
                        if (drawAd != null) {
                            list.add(drawAd);
                        }
                    }
                    BLogger.d("UAD_WF_LOG", "缓存draw广告 slotId=" + slot.getSlotId() + " 缓存大小 " + list.size());
                    // Runs once per request, however many ads it returned.
                    counter.run();
                }

                @Override
                public void onError(int code, String message) {
                    BLogger.e("UAD_WF_LOG", "缓存draw广告失败 " + sdk + " " + code + " : " + message);
                    counter.run();
                }
            });
        }
    }

    /**
     * Checks types in this order and returns null for anything else. Only the KsDrawAd and
     * NativeUnifiedADData wrappers also take the slot's scene.
     */
    private static UnionDrawVideoAd wrap(Object ad, AdInfo adInfo, UnionAdSlot slot) {
        if (ad instanceof TTDrawFeedAd) {
            return new DrawVideoAdImpl((TTDrawFeedAd) ad, adInfo, slot);
        } else if (ad instanceof TTNativeExpressAd) {
            return new DrawVideoAdImpl((TTNativeExpressAd) ad, adInfo, slot);
        } else if (ad instanceof KsDrawAd) {
            return new DrawVideoAdImpl((KsDrawAd) ad, adInfo, slot.getScene(), slot);
        } else if (ad instanceof NativeUnifiedADData) {
            return new DrawVideoAdImpl((NativeUnifiedADData) ad, adInfo, slot.getScene(), slot);
        } else if (ad instanceof LiquidDrawVideoAd) {
            return new DrawVideoAdImpl((LiquidDrawVideoAd) ad, adInfo, slot);
        }
        return null;
    }

    /**
     * A copy of the slot for one waterfall entry: its unit id, cpm, pos as wf sort, valid time and
     * the app id of its SDK.
     */
    private static UnionAdSlot cloneFor(UnionAdSlot slot, AdSetting.Data.As.Wf.So so) {
        // Each entry gets its own copy, so setting the unit, cpm and app id never changes the
        // shared slot or another entry's clone.
        try {
            UnionAdSlot cloner = slot.clone();
            cloner.setUnitId(so.getSi());
            cloner.setCpm(so.getCpm());
            // Example: pos 3 becomes wf sort "3".
            cloner.setWf_sort(String.valueOf(so.getPos()));
            cloner.setValid_time(so.getVt());
            // "1" marks waterfall clones; BiddingRequest marks its clones with "2".
            cloner.setWf_switch("1");
            cloner.setAppId(AdUnionTool.getAdTool().getAppId(so.getId()));
            return cloner;
        } catch (CloneNotSupportedException e) {
            // The null return makes every caller skip this entry.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts finished waterfall tasks for one slot.
     */
    static final class TaskCounter implements Runnable {
        final AdPreloader preloader;
        final UnionAdSlot slot;
        final int total;
        /**
         * A plain int with no synchronization, so run must not be called concurrently for the same
         * counter.
         */
        int completedCount;

        TaskCounter(AdPreloader preloader, UnionAdSlot slot, int total) {
            this.preloader = preloader;
            this.slot = slot;
            this.total = total;
        }
        @Override
        public void run() {
            // Only logs progress. Reaching total triggers nothing else, and a run after total
            // never logs completion again.
            completedCount++;

            BLogger.e("UAD_WF_LOG", Thread.currentThread().getName() + " " + slot.getSlotId() + " 完成" + completedCount + "次任务 总任务：" + total);
            // With total 5, only the fifth run logs completion.
            if (completedCount == total) {
                BLogger.d("UAD_WF_LOG", "整套瀑布流执行完毕");
            }
        }
    }

    /**
     * Runs one waterfall retry for a slot. Shared state lives in AdPreloader.retryRunning and
     * AdPreloader.retryCount, both keyed by slotId.
     */
    static final class WaterfallRetry implements Runnable {
        final AdPreloader preloader;
        final UnionAdSlot slot;
        /**
         * The value captured at submit time keys retryRunning and retryCount. Config lookups and
         * notifications read slot.getSlotId() again.
         */
        final long slotId;
        final int maxRetry;

        WaterfallRetry(AdPreloader preloader, UnionAdSlot slot, long slotId, int maxRetry) {
            this.preloader = preloader;
            this.slot = slot;
            this.slotId = slotId;
            this.maxRetry = maxRetry;
        }
        @Override
        public void run() {
            final List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
            // Returns before touching any retry state when there is no waterfall config or the first
            // entry has an empty si, so such a run never uses up a retry.
            if (wfSoList == null || wfSoList.size() == 0 || TextUtils.isEmpty(wfSoList.get(0).getSi())) {
                return;
            }
            // Allows one retry per slotId at a time. A missing or null flag counts as not running.
            if (!AdPreloader.retryRunning.containsKey(slotId) || AdPreloader.retryRunning.get(slotId) == null || !AdPreloader.retryRunning.get(slotId)) {
                // A missing or null count counts as zero. With maxRetry 3, stored counts 0, 1 and 2
                // pass and become 1, 2 and 3; at 3 the else branch logs and stops.
                if (!AdPreloader.retryCount.containsKey(slotId) || AdPreloader.retryCount.get(slotId) == null || AdPreloader.retryCount.get(slotId) < maxRetry) {
                    // The flag is set before loading starts. Every listener callback below sets it
                    // back to false, so a later run can try again.
                    AdPreloader.retryRunning.put(slotId, true);
                    if (!AdPreloader.retryCount.containsKey(slotId)) {
                        AdPreloader.retryCount.put(slotId, 1);
                    } else {
                        AdPreloader.retryCount.put(slotId, AdPreloader.retryCount.get(slotId) + 1);
                    }
                    // The slot carries the count after the increment, so the first retry reports 1.
                    slot.setRty_cn(AdPreloader.retryCount.get(slotId));
                    // Ordering and filtering of entries are left to WaterfallListUtil. Its result
                    // sets both the task count and the requests made.
                    final CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfList = WaterfallListUtil.getWfList(slot.getSlotId(), wfSoList);
                    BLogger.d("UAD_WF_RETRY_LOG", "重试 slotId=" + slot.getSlotId() + " 重试次数=" + AdPreloader.retryCount.get(slotId) + " wfList.size= " + wfList.size());
                    // Every callback, success or failure, clears retryRunning and calls
                    // AdEventReporter.clearCache before notifyCacheResult.
                    AdPreloader.loadWaterfallAds(
                            preloader,
                            wfList,
                            slot,
                            new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                                @Override
                                public void onError(int code, String message) {
                                    // loadWaterfallAds makes one callback per entry. The first
                                    // callback from any entry clears the flag, and each one
                                    // notifies, so one retry can report several results.
                                    AdPreloader.retryRunning.put(slotId, false);
                                    BLogger.e("UAD_WF_RETRY_LOG", "slotId=" + slotId + " 第" + AdPreloader.retryCount.get(slotId) + "次重试 缓存激励视频失败: " + message);
                                    AdEventReporter.clearCache(slot);
                                    // On failure notifyCacheResult gets "-1" where a success passes
                                    // ad.getWfSort().
                                    AdPreloader.notifyCacheResult(preloader, slot.getSlotId(), "-1");
                                }

                                @Override
                                public void onLoad(UnionRewardVideoAd ad) {
                                    // The log lines read ad.getAdInfo() and the wfRewardVideoCache
                                    // entry. If either throws, the exception is only logged and
                                    // notifyCacheResult is not called.
                                    try {
                                        AdPreloader.retryRunning.put(slotId, false);
                                        AdEventReporter.clearCache(slot);

                                        BLogger.e("UAD_RETRY_LOG", Thread.currentThread().getName() + " 重试 slotId="+slot.getSlotId()+" 缓存激励视频成功 cpm="+ad.getCpm()+
                                                " wfSort="+ad.getWfSort() + " unitId=" + ad.getAdInfo().unitId);
                                        // This path reads wfRewardVideoCache but does not add ad to
                                        // it, unlike the full-screen path below.
                                        BLogger.d("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(slotId) + "次重试成功 瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " +
                                                AdPreloader.wfRewardVideoCache.get(slot.getSlotId()).size());
                                        // Example: an ad whose getWfSort gives "2" is reported as
                                        // "2" for this slot.
                                        AdPreloader.notifyCacheResult(preloader, slot.getSlotId(), ad.getWfSort());
                                    } catch (Exception e) {
                                        BLogger.e("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(slotId) + "次重试 激励视频缓存异常: " + e.getMessage());
                                    }
                                }
                            },
                            new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                                @Override
                                public void onError(int code, String message) {
                                    AdPreloader.retryRunning.put(slotId, false);
                                    BLogger.e("UAD_WF_RETRY_LOG", "slotId=" + slotId + " 第" + AdPreloader.retryCount.get(slotId) + "次重试 缓存全屏视频失败: " + message);
                                    AdEventReporter.clearCache(slot);
                                    AdPreloader.notifyCacheResult(preloader, slot.getSlotId(), "-1");
                                }

                                @Override
                                public void onLoad(UnionFullScreenVideoAd ad) {
                                    try {
                                        // The flag is cleared first so that a later exception
                                        // inside this try still leaves the slot free for another
                                        // retry.
                                        AdPreloader.retryRunning.put(slotId, false);

                                        AdEventReporter.clearCache(slot);
                                        BLogger.e("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(slotId) + "次重试 缓存全屏视频成功 cpm=" + ad.getCpm());
                                        List<UnionFullScreenVideoAd> list;
                                        // An existing list gets the ad appended and is re-sorted with
                                        // FullComparatorSort. A new list holds one ad, so it needs no
                                        // sort.
                                        if (AdPreloader.fullScreenCache.containsKey(slot.getSlotId())) {
                                            list = AdPreloader.fullScreenCache.get(slot.getSlotId());
                                            list.add(ad);
                                            Collections.sort(AdPreloader.fullScreenCache.get(slot.getSlotId()), new FullComparatorSort());
                                        } else {
                                            // A new entry is a plain ArrayList, unlike the
                                            // CopyOnWriteArrayList used for cached reward ads.
                                            list = new ArrayList<>();
                                            list.add(ad);
                                            AdPreloader.fullScreenCache.put(slot.getSlotId(), list);
                                        }
                                        BLogger.d("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(slotId) + "次重试 瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " +
                                                AdPreloader.fullScreenCache.get(slot.getSlotId()).size());
                                        AdPreloader.notifyCacheResult(preloader, slot.getSlotId(), ad.getWfSort());
                                        // wfSoList is the list read at the start of run, not a fresh
                                        // lookup.
                                        BLogger.d("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(slotId) + "次重试 wfSoList.size= " + wfSoList.size());
                                    } catch (Exception e) {
                                        BLogger.e("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(slotId) + "次重试 全屏视频缓存异常: " + e.getMessage());
                                    }

                                }
                            }
                    );
                } else {
                    // The flag is left unchanged and no listener is notified, so the CacheListener
                    // hears nothing for a refused retry.
                    BLogger.d("UAD_WF_RETRY_LOG", slotId + "重试请求次数超过" + maxRetry + ", return");
                }
            } else {
                // A run refused here is neither queued again nor counted.
                BLogger.d("UAD_WF_RETRY_LOG", "重试请求正在执行，return");
            }
        }
    }

    /**
     * Listener for an interaction-ad retry. Both callbacks clear retryRunning and the reporter cache
     * before notifying.
     */
    static final class InteractionRetryListener implements UnionInteractionAd.UnionInteractionAdListener {
        final AdPreloader preloader;
        final UnionAdSlot slot;
        /**
         * Equals slot.getSlotId() as passed by retryInteraction, so onError and onLoad touch the
         * same map keys.
         */
        final long slotId;

        InteractionRetryListener(AdPreloader preloader, UnionAdSlot slot, long slotId) {
            this.preloader = preloader;
            this.slot = slot;
            this.slotId = slotId;
        }
        @Override
        public void onError(int code, String message) {
            AdPreloader.retryRunning.put(slot.getSlotId(), false);
            BLogger.e("UAD_CP_LOG", "第" + AdPreloader.retryCount.get(slot.getSlotId()) + "次重试缓存插屏广告失败 " + code + " : " + message);
            AdEventReporter.clearCache(slot);

            BLogger.d("UAD_CP_LOG", "插屏重试 重试onError...");
            // Each failing entry notifies "-1" separately, so one retry can report both "-1" and a
            // real wfSort.
            AdPreloader.notifyInteractionResult(preloader, slot.getSlotId(), "-1");
        }
        @Override
        public void onLoad(List<UnionInteractionAd> list) {
            AdPreloader.retryRunning.put(slotId, false);
            AdEventReporter.clearCache(slot);
            BLogger.d("UAD_CP_LOG", "插屏重试缓存插屏广告成功unitId:" + slot.getUnitId() + " cpm:" + slot.getCpm() + " wfSort:" + slot.getWf_sort());
            // With a null list, the flag and reporter cache are already cleared, but
            // notifyInteractionResult is not called.
            if (list == null) {
                return;
            }
            // With an existing cache, each ad is appended and the whole list is re-sorted with
            // ComparatorSort. Otherwise the received list itself becomes the cache entry, unsorted.
            if (AdPreloader.interactionCache.get(slot.getSlotId()) != null) {
                // The cached list may be the one an earlier onLoad received, so appending requires
                // that list to be mutable.
                for (int i = 0; i < list.size(); i++) {
                    AdPreloader.interactionCache.get(slot.getSlotId()).add(list.get(i));
                }
                Collections.sort(AdPreloader.interactionCache.get(slot.getSlotId()), new ComparatorSort());
                BLogger.d("UAD_CP_LOG", "插屏重试重试缓存瀑布流插屏广告成功 size = " + AdPreloader.interactionCache.get(slot.getSlotId()).size());
            } else {
                // Stores the received list without copying it, so later appends and sorts act on
                // that same list object.
                AdPreloader.interactionCache.put(slot.getSlotId(), list);
            }
            BLogger.d("UAD_CP_LOG", "插屏重试 重试onLoad...");
            // The wfSort comes from the first element of the received list, not from the sorted cache.
            AdPreloader.notifyInteractionResult(preloader, slot.getSlotId(), list.get(0).getWfSort());
        }
    }

    /**
     * Runs the bidding request for the entry of list at index.
     */
    static final class BiddingRequest implements Runnable {
        final AdPreloader preloader;
        final UnionAdSlot slot;
        final List<AdSetting.Data.As.Wf.Bso> list;
        /**
         * Index into list, read each time it is used.
         */
        final int index;

        BiddingRequest(AdPreloader preloader, UnionAdSlot slot, List<AdSetting.Data.As.Wf.Bso> list, int index) {
            this.preloader = preloader;
            this.slot = slot;
            this.list = list;
            this.index = index;
        }
        @Override
        public void run() {
            try {
                // A clone takes the per-bid unitId, valid time and wf_switch, so the shared slot
                // stays unchanged.
                UnionAdSlot cloner = slot.clone();
                BLogger.d("UAD_LOG", "发起第三方bidding插屏竞价请求:unitId=" + list.get(index).getSi());

                BiddingListener listenerBidding = new BiddingListener(this, cloner);
                // Unlike cloneFor, only the unit, valid time and switch change here, so the clone
                // keeps the original slot's cpm and wf sort.
                cloner.setWf_switch("2");
                String sdk = list.get(index).getId();
                String unitId = list.get(index).getSi();
                cloner.setValid_time(list.get(index).getVt());
                cloner.setUnitId(unitId);//第三方
                // The bidding cache is cleared only when interactionCache already holds ads for this
                // slot.
                if (AdPreloader.interactionCache.get(cloner.getSlotId()) != null && AdPreloader.interactionCache.get(cloner.getSlotId()).size() > 0) {
                    AdEventReporter.clearBiddingCache(cloner,sdk);
                }
                // The app id for sdk is set on the clone inside loadBiddingInteraction.
                AdPreloader.loadBiddingInteraction(cloner, sdk, listenerBidding, null);
            } catch (CloneNotSupportedException e) {

                // Clone failures are printed. Any other exception from the request is caught next
                // and dropped without a log, so the task simply ends.
                e.printStackTrace();

            } catch (Exception e2) {

            }
        }
    }

    /**
     * Listener for one bidding interaction request. Errors are only logged and leave the cache
     * untouched.
     */
    static final class BiddingListener implements UnionInteractionAd.UnionInteractionAdListener {
        /**
         * The bidding clone, whose slot id keys biddingInteractionCache.
         */
        final UnionAdSlot slot;
        final BiddingRequest outer;

        BiddingListener(BiddingRequest outer, UnionAdSlot slot) {
            this.outer = outer;
            this.slot = slot;
        }

        @Override
        public void onError(int code, String message) {
            BLogger.e("UAD_LOG", "缓存bidding插屏广告失败 " + code + " : " + message);
        }

        @Override
        public void onLoad(List<UnionInteractionAd> ads) {
            // The first result list is stored as the cache entry itself, and later results are
            // appended to it.
            if (AdPreloader.biddingInteractionCache.get(slot.getSlotId()) != null) {
                // addAll appends to whatever list the first load stored, so that list must accept
                // additions.
                AdPreloader.biddingInteractionCache.get(slot.getSlotId()).addAll(ads);
            } else {
                AdPreloader.biddingInteractionCache.put(slot.getSlotId(), ads);
            }

            // Re-sorting after every load keeps the cache ordered by ComparatorSort.
            Collections.sort(AdPreloader.biddingInteractionCache.get(slot.getSlotId()), new ComparatorSort());
            BLogger.d("UAD_LOG", "缓存bidding插屏广告成功 size = " + AdPreloader.biddingInteractionCache.get(slot.getSlotId()).size());
        }
    }
}
