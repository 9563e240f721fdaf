/*
 * Wraps an AdInfo together with the elapsed-realtime moment of construction; SdkLoader creates one
 * when a network answers. Every getter reads the wrapped AdInfo, so a later change to that object
 * shows through.
 */
package com.lannevel.union.sdk.loader;

import android.os.SystemClock;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.banner.AdInfo;

/**
 * An ad a loader received: the AdInfo the loader built and the time it loaded. Serves every ad kind.
 */
public class LoadedAd implements UnionRewardVideoAd, UnionFullScreenVideoAd, UnionInteractionAd, UnionSplashAd {
    private static final long DEFAULT_VALID_MILLIS = 20 * 60 * 1000;
    private final AdInfo adInfo;
    private final long loadTime;

    public LoadedAd(AdInfo adInfo) {
        this.adInfo = adInfo;
        this.loadTime = SystemClock.elapsedRealtime();
    }

    @Override
    public String getCpm() {
        return adInfo.cpm;
    }

    @Override
    public String getWfSort() {
        return adInfo.wfSort;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public boolean isValid() {
        // Example: validMillis 0 gives the 1,200,000 ms default, so an ad built at 5,000 ms
        // elapsed is valid until just before 1,205,000 ms. elapsedRealtime keeps counting in deep
        // sleep and ignores wall-clock changes.
        long valid = adInfo.validMillis > 0 ? adInfo.validMillis : DEFAULT_VALID_MILLIS;
        return SystemClock.elapsedRealtime() - loadTime < valid;
    }
}
