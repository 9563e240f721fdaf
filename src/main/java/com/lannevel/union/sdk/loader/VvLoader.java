/*
 * Fixes the sdk name "vv" and forwards reward-video and splash loads to SdkLoader, which reports
 * errors and routes every result.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.banner.RewardVideoSdkListener;
import com.lannevel.union.sdk.fallback.FallbackHandler;

/**
 * Loads vv ads through SdkLoader.
 */
public final class VvLoader {
    /**
     * Results go to listener.handler when it is set, otherwise to the listener's own callbacks.
     */
    public static void loadRewardVideo(UnionAdSlot slot, RewardVideoSdkListener listener) {
        SdkLoader.loadRewardVideo("vv", slot, listener);
    }

    public static void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, FallbackHandler handler,
                                  String adTag, long timeoutMs, boolean firstLoad) {
        SdkLoader.loadSplash("vv", slot, listener, handler, adTag, timeoutMs, firstLoad);
    }
}
