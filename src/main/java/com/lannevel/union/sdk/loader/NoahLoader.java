/*
 * Fixes the sdk name "noah" and forwards splash loads to SdkLoader.loadSplash; it has no
 * reward-video load.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.fallback.FallbackHandler;

/**
 * Loads noah ads through SdkLoader.
 */
public final class NoahLoader {
    /**
     * firstLoad decides in SdkLoader whether a failure may be retried through handler.
     */
    public static void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, FallbackHandler handler,
                                  String adTag, long timeoutMs, boolean firstLoad) {
        SdkLoader.loadSplash("noah", slot, listener, handler, adTag, timeoutMs, firstLoad);
    }
}
