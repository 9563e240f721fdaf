/*
 * Declares a loaded full-screen video ad. LoadedAd implements it, and
 * SdkLoader.loadFullScreenVideo reports one ad per request through the nested listener.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.banner.AdInfo;

/**
 * A full-screen video ad loaded by one of the networks.
 */
public interface UnionFullScreenVideoAd {

    String getCpm();

    String getWfSort();

    AdInfo getAdInfo();

    boolean isValid();

    interface UnionFullScreenVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionFullScreenVideoAd ad);
    }
}
