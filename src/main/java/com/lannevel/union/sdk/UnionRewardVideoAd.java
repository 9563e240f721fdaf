/*
 * Declares a loaded reward-video ad. LoadedAd implements it, and SdkLoader.loadRewardVideo hands
 * one either to a FallbackHandler or to the load listener.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.banner.AdInfo;

/**
 * A reward-video ad loaded by one of the networks.
 */
public interface UnionRewardVideoAd {

    String getCpm();

    String getWfSort();

    AdInfo getAdInfo();

    boolean isValid();

    interface UnionRewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionRewardVideoAd ad);
    }
}
