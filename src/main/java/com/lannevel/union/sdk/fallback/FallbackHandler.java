/*
 * SdkLoader calls onAdLoaded with a LoadedAd and onAdError on failure. Reward loads then call
 * onSdkFailed when onAdError returns false. First splash loads instead check isBackupExhausted
 * and, if backups remain, call onRetry.
 */
package com.lannevel.union.sdk.fallback;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * What a loader reports to when an ad of a fallback chain loads or fails, and how the chain moves
 * on to its next SDK.
 */
public interface FallbackHandler {

    void onAdStart();

    void onAdLoaded(Object o);

    /**
     * Returns true when the error is final and has gone to the caller.
     */
    boolean onAdError(int code, String message);

    void onAdPreload(List<String> list, UnionRewardVideoAd unionRewardVideoAd);

    void loadSplashSdk(String sdkId, String adTag);

    boolean isBackupExhausted();

    void onSdkFailed(String sdk);

    void onRetry(String failedSdk);
}
