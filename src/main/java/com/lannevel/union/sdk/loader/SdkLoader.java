/*
 * Sends one network request per load through AdNetworkServer and turns the answer into LoadedAd
 * objects that wrap an AdInfo built before the request. Every error is first sent to
 * AdEventReporter.reportError. It is then routed to a FallbackHandler or to the caller's listener,
 * depending on the ad kind. Splash loads also schedule a main-looper timeout that races the
 * answer.
 */
package com.lannevel.union.sdk.loader;

import android.os.Handler;
import android.os.Looper;

import com.adnetwork.AdNetworkServer;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.banner.RewardVideoSdkListener;
import com.lannevel.union.sdk.fallback.FallbackHandler;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaders' logic, once for every SDK: requests the slot's app id, unit id and count from that
 * SDK's network and hands the ads or the error on. Results arrive on the main looper.
 */
public final class SdkLoader {
    /**
     * Error code a splash timeout reports, through the same path as a network error.
     */
    private static final int SPLASH_TIMEOUT_CODE = -1;

    /**
     * failedSdk only feeds reportInfo. E.g. slotId 7, sdk "tt", unit "u1" and failedSdk "gdt" give
     * slotId=7&sdk=tt&unitId=u1&failedSdk=gdt.
     */
    public static AdInfo buildAdInfo(UnionAdSlot slot, String sdk, String failedSdk) {
        AdInfo info = new AdInfo();
        info.source = sdk;
        info.unitId = slot.getUnitId();
        info.cpm = slot.getCpm();
        info.wfSort = slot.getWf_sort();
        info.validMillis = slot.getValid_time();
        info.reportInfo = "slotId=" + slot.getSlotId() + "&sdk=" + sdk + "&unitId=" + slot.getUnitId()
                + (failedSdk != null ? "&failedSdk=" + failedSdk : "");
        return info;
    }

    private static void request(String sdk, UnionAdSlot slot, AdNetworkServer.Callback callback) {
        BLogger.d("UAD_LOG", "请求 " + sdk + " 广告位 " + slot.getSlotId() + " unitId=" + slot.getUnitId() + " count=" + slot.getAdCount());
        // appId and unitId come from the slot as set before the load; AdUnionTool's map is not
        // consulted here.
        AdNetworkServer.request(sdk, slot.getAppId(), slot.getUnitId(), slot.getAdCount(), callback);
    }

    public static void loadRewardVideo(final String sdk, UnionAdSlot slot, final RewardVideoSdkListener listener) {
        // Built before the request so the error path can report it; the LoadedAd made on success
        // wraps this same object.
        final AdInfo info = buildAdInfo(slot, sdk, listener.failedSdk);
        request(sdk, slot, new AdNetworkServer.Callback() {
            @Override
            public void onAds(List<Object> ads, String price) {
                LoadedAd ad = new LoadedAd(info);
                // With a handler, the chain decides what the caller sees; without one, the load
                // listener gets the ad directly.
                if (listener.handler != null) {
                    listener.handler.onAdLoaded(ad);
                } else {
                    listener.loadListener.onLoad(ad);
                }
            }

            @Override
            public void onError(int code, String message) {
                AdEventReporter.reportError(info.reportInfo, sdk, code, message);
                if (listener.handler != null) {
                    // false means the error is not final, so the handler is told this sdk failed
                    // in order to move the chain on; true means the error already reached the
                    // caller.
                    if (!listener.handler.onAdError(code, message)) {
                        listener.handler.onSdkFailed(sdk);
                    }
                } else {
                    // Without a handler, errors go to rewardListener, not to loadListener.
                    listener.rewardListener.onError(code, message);
                }
            }
        });
    }

    public static void loadSplash(final String sdk, UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener,
                                  final FallbackHandler handler, final String adTag, final long timeoutMs, final boolean firstLoad) {
        // Splash reports carry no failedSdk.
        final AdInfo info = buildAdInfo(slot, sdk, null);
        // Whichever comes first, the answer or the timeout, wins; the other is ignored.
        final boolean[] done = new boolean[1];
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Set before reporting, so an answer arriving afterwards returns early instead of
                // reporting a second result.
                done[0] = true;
                splashFailed(sdk, info, listener, handler, adTag, firstLoad, SPLASH_TIMEOUT_CODE, "开屏请求超时 " + timeoutMs + "ms");
            }
        };
        // Scheduled before the request, so even an answer that arrives at once can cancel it.
        main.postDelayed(timeout, timeoutMs);
        request(sdk, slot, new AdNetworkServer.Callback() {
            @Override
            public void onAds(List<Object> ads, String price) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                // Cancels the pending timeout so it cannot fire splashFailed after this load.
                main.removeCallbacks(timeout);
                // The ads list and price are ignored; one LoadedAd stands for the whole answer.
                listener.onLoad(new LoadedAd(info));
            }

            @Override
            public void onError(int code, String message) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                main.removeCallbacks(timeout);
                splashFailed(sdk, info, listener, handler, adTag, firstLoad, code, message);
            }
        });
    }

    private static void splashFailed(String sdk, AdInfo info, UnionSplashAd.UnionSplashAdListener listener,
                                     FallbackHandler handler, String adTag, boolean firstLoad, int code, String message) {
        AdEventReporter.reportError(info.reportInfo, sdk, code, message);
        // The && order matters: onAdError runs only for first loads with a handler, and
        // isBackupExhausted runs only if onAdError returned false. Any other case, e.g. firstLoad
        // false, ends in listener.onError. A retry passes adTag to onRetry and leaves the listener
        // uncalled.
        if (handler != null && firstLoad && !handler.onAdError(code, message) && !handler.isBackupExhausted()) {
            handler.onRetry(adTag);
        } else {
            listener.onError(code, message);
        }
    }

    public static void loadFullScreenVideo(final String sdk, UnionAdSlot slot, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener) {
        // Has no fallback: errors go straight to the listener after being reported.
        final AdInfo info = buildAdInfo(slot, sdk, null);
        request(sdk, slot, new AdNetworkServer.Callback() {
            @Override
            public void onAds(List<Object> ads, String price) {
                listener.onLoad(new LoadedAd(info));
            }

            @Override
            public void onError(int code, String message) {
                AdEventReporter.reportError(info.reportInfo, sdk, code, message);
                listener.onError(code, message);
            }
        });
    }

    public static void loadInteraction(final String sdk, final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener,
                                       final FallbackHandler handler) {
        final AdInfo info = buildAdInfo(slot, sdk, null);
        request(sdk, slot, new AdNetworkServer.Callback() {
            @Override
            public void onAds(List<Object> ads, String price) {
                // A bid (wf_switch "2") is priced by the network's answer, not by the setting.
                if ("2".equals(slot.getWf_switch())) {
                    // Every ad of this answer wraps the same info, so all of them take this one
                    // price.
                    info.cpm = price;
                }
                List<UnionInteractionAd> list = new ArrayList<>();
                // Each LoadedAd wraps the same AdInfo; an empty ads list passes an empty list to
                // onLoad.
                for (int i = 0; i < ads.size(); i++) {
                    list.add(new LoadedAd(info));
                }
                listener.onLoad(list);
            }

            @Override
            public void onError(int code, String message) {
                AdEventReporter.reportError(info.reportInfo, sdk, code, message);
                if (handler != null) {
                    // The handler's return value is ignored; the listener gets the error in every
                    // case.
                    handler.onAdError(code, message);
                }
                listener.onError(code, message);
            }
        });
    }
}
