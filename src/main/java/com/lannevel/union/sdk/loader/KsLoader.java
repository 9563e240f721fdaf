/*
 * Fixes the sdk name "ks" and forwards to SdkLoader. Unlike the other loaders, its splash ignores
 * any caller timeout and passes the fixed SPLASH_TIMEOUT_MS.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.banner.RewardVideoSdkListener;
import com.lannevel.union.sdk.fallback.FallbackHandler;

/**
 * Loads ks ads through SdkLoader. Its splash takes no timeout from the caller and waits SPLASH_TIMEOUT_MS.
 */
public final class KsLoader {
    /**
     * Three seconds. After that, SdkLoader.loadSplash reports the request as failed with code -1
     * and ignores any later answer.
     */
    static final long SPLASH_TIMEOUT_MS = 3000;

    public static void loadRewardVideo(UnionAdSlot slot, RewardVideoSdkListener listener) {
        SdkLoader.loadRewardVideo("ks", slot, listener);
    }

    public static void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, FallbackHandler handler,
                                  String adTag, boolean firstLoad) {
        SdkLoader.loadSplash("ks", slot, listener, handler, adTag, SPLASH_TIMEOUT_MS, firstLoad);
    }
}
