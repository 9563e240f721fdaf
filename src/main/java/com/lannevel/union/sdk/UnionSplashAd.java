/*
 * Declares a loaded splash ad. For each request SdkLoader.loadSplash calls at most one of onLoad
 * and onError, whichever of the answer and the timeout comes first.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.banner.AdInfo;

/**
 * A splash ad loaded by one of the networks.
 */
public interface UnionSplashAd {

    String getCpm();

    String getWfSort();

    AdInfo getAdInfo();

    boolean isValid();

    interface UnionSplashAdListener {
        void onError(int code, String message);

        void onLoad(UnionSplashAd ad);
    }
}
