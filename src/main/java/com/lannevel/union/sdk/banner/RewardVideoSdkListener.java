/*
 * Plain holder passed to SdkLoader.loadRewardVideo. With handler set, every result goes to the
 * handler; with handler null, ads go to loadListener and errors go to rewardListener.
 */
package com.lannevel.union.sdk.banner;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.fallback.FallbackHandler;

/**
 * What a reward-video load reports to: the caller's load and reward listeners, the SDK that
 * failed before this load, and the fallback handler that the loaders hand results to.
 */
public class RewardVideoSdkListener {
    public UnionRewardVideoAd.UnionRewardVideoAdListener loadListener;
    public UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener;
    /**
     * When not null, added to the error report info as failedSdk.
     */
    public String failedSdk;
    public FallbackHandler handler;
}
