/*
 * Fixes the sdk name "tt" and forwards reward-video and splash loads to SdkLoader, which does the
 * request, timeout and error routing.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.banner.RewardVideoSdkListener;
import com.lannevel.union.sdk.fallback.FallbackHandler;

/**
 * Loads tt ads through SdkLoader.
 */
public final class TtLoader {
    public static void loadRewardVideo(UnionAdSlot slot, RewardVideoSdkListener listener) {
        SdkLoader.loadRewardVideo("tt", slot, listener);
    }

    /**
     * A splash with firstLoad false never retries; its failures go straight to listener.onError.
     */
    public static void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, FallbackHandler handler,
                                  String adTag, long timeoutMs, boolean firstLoad) {
        SdkLoader.loadSplash("tt", slot, listener, handler, adTag, timeoutMs, firstLoad);
    }
}
