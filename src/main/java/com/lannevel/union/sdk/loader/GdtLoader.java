/*
 * Fixes the sdk name "gdt" and forwards to SdkLoader, whose loadRewardVideo and loadSplash do the
 * requesting, timeout and fallback work.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.banner.RewardVideoSdkListener;
import com.lannevel.union.sdk.fallback.FallbackHandler;

/**
 * Loads gdt ads through SdkLoader.
 */
public final class GdtLoader {
    public static void loadRewardVideo(UnionAdSlot slot, RewardVideoSdkListener listener) {
        SdkLoader.loadRewardVideo("gdt", slot, listener);
    }

    /**
     * timeoutMs is how long SdkLoader.loadSplash waits for an answer before treating the request
     * as failed.
     */
    public static void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, FallbackHandler handler,
                                  String adTag, long timeoutMs, boolean firstLoad) {
        SdkLoader.loadSplash("gdt", slot, listener, handler, adTag, timeoutMs, firstLoad);
    }
}
