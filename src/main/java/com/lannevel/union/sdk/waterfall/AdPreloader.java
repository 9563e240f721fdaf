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
import com.qq.e.ads.nativ.NativeUnifiedADData;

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

    public static final Map<Long, Boolean> retryRunning = new ConcurrentHashMap<>();
    public static final Map<Long, Integer> retryCount = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionRewardVideoAd>> wfRewardVideoCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> fullScreenCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionInteractionAd>> interactionCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionInteractionAd>> biddingInteractionCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionDrawVideoAd>> drawAdCache = new ConcurrentHashMap<>();

    private static final AdPreloader instance = new AdPreloader();

    /**
     * Told the wf sort of each ad a retry caches, or "-1" when a retry fails.
     */
    public interface CacheListener {
        void onCacheResult(long slotId, String wfSort);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile CacheListener cacheListener;

    public static AdPreloader getInstance() {
        return instance;
    }

    public void setCacheListener(CacheListener listener) {
        cacheListener = listener;
    }

    public static void notifyCacheResult(AdPreloader preloader, long slotId, String wfSort) {
        BLogger.d("UAD_WF_LOG", "缓存结果 slotId=" + slotId + " wfSort=" + wfSort);
        CacheListener listener = preloader.cacheListener;
        if (listener != null) {
            listener.onCacheResult(slotId, wfSort);
        }
    }

    public static void notifyInteractionResult(AdPreloader preloader, long slotId, String wfSort) {
        notifyCacheResult(preloader, slotId, wfSort);
    }

    /**
     * Retries the slot's reward or full-screen waterfall (AdPreloader$18) off the caller's thread.
     */
    public void retryWaterfall(UnionAdSlot slot, int maxRetry) {
        executor.execute(new AdPreloader$18(this, slot, slot.getSlotId(), maxRetry));
    }

    /**
     * Loads every entry of wfList, one ad each, into the reward listener (and wfRewardVideoCache)
     * for a reward-video slot, else into the full-screen listener.
     */
    public static void loadWaterfallAds(AdPreloader preloader, CopyOnWriteArrayList wfList, UnionAdSlot slot,
                                        final UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
                                        final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener) {
        final AdPreloader$6 counter = new AdPreloader$6(preloader, slot, wfList.size());
        for (Object o : wfList) {
            AdSetting.Data.As.Wf.So so = (AdSetting.Data.As.Wf.So) o;
            final UnionAdSlot cloner = cloneFor(slot, so);
            if (cloner == null) {
                continue;
            }
            cloner.setAdCount(1);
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
                        list.add(ad);
                        rewardListener.onLoad(ad);
                        counter.run();
                    }
                };
                RewardVideoSdkListener sdkListener = new RewardVideoSdkListener();
                sdkListener.loadListener = listener;
                sdkListener.rewardListener = listener;
                SdkLoader.loadRewardVideo(so.getId(), cloner, sdkListener);
            } else {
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
     * Retries the slot's interaction waterfall with AdPreloader$18's rule for the running flag and
     * the count; the results go to AdPreloader$20.
     */
    public void retryInteraction(UnionAdSlot slot, int maxRetry) {
        long slotId = slot.getSlotId();
        List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slotId);
        if (wfSoList == null || wfSoList.size() == 0 || TextUtils.isEmpty(wfSoList.get(0).getSi())) {
            return;
        }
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
        retryCount.put(slotId, count == null ? 1 : count + 1);
        slot.setRty_cn(retryCount.get(slotId));
        AdPreloader$20 listener = new AdPreloader$20(this, slot, slotId);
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
        slot.setAppId(AdUnionTool.getAdTool().getAppId(sdk));
        SdkLoader.loadInteraction(sdk, slot, listener, handler);
    }

    /**
     * Starts one bidding request (AdPreloader$21) per bidding entry of the slot, off the caller's
     * thread.
     */
    public void preloadBiddingInteraction(UnionAdSlot slot) {
        List<AdSetting.Data.As.Wf.Bso> list = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            executor.execute(new AdPreloader$21(this, slot, list, i));
        }
    }

    /**
     * Requests every waterfall entry of the slot and caches each draw ad returned, wrapped in a
     * DrawVideoAdImpl, in drawAdCache.
     */
    public void preloadDrawAdWf(final UnionAdSlot slot) {
        List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        if (wfSoList == null) {
            return;
        }
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfList = WaterfallListUtil.getWfList(slot.getSlotId(), wfSoList);
        final AdPreloader$6 counter = new AdPreloader$6(this, slot, wfList.size());
        for (AdSetting.Data.As.Wf.So so : wfList) {
            final UnionAdSlot cloner = cloneFor(slot, so);
            if (cloner == null) {
                continue;
            }
            final String sdk = so.getId();
            AdNetworkServer.request(sdk, cloner.getAppId(), cloner.getUnitId(), cloner.getAdCount(), new AdNetworkServer.Callback() {
                @Override
                public void onAds(List<Object> ads, String price) {
                    List<UnionDrawVideoAd> list = drawAdCache.get(slot.getSlotId());
                    if (list == null) {
                        list = new CopyOnWriteArrayList<>();
                        drawAdCache.put(slot.getSlotId(), list);
                    }
                    for (Object ad : ads) {
                        UnionDrawVideoAd drawAd = wrap(ad, SdkLoader.buildAdInfo(cloner, sdk, null), slot);
                        if (drawAd != null) {
                            list.add(drawAd);
                        }
                    }
                    BLogger.d("UAD_WF_LOG", "缓存draw广告 slotId=" + slot.getSlotId() + " 缓存大小 " + list.size());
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
        try {
            UnionAdSlot cloner = slot.clone();
            cloner.setUnitId(so.getSi());
            cloner.setCpm(so.getCpm());
            cloner.setWf_sort(String.valueOf(so.getPos()));
            cloner.setValid_time(so.getVt());
            cloner.setWf_switch("1");
            cloner.setAppId(AdUnionTool.getAdTool().getAppId(so.getId()));
            return cloner;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
