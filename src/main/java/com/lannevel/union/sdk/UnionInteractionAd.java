/*
 * Declares a loaded interaction ad. SdkLoader.loadInteraction builds one LoadedAd for each ad the
 * network answers with and passes them to onLoad as one list.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.banner.AdInfo;

import java.util.List;

/**
 * An interaction (interstitial) ad loaded by one of the networks.
 */
public interface UnionInteractionAd {

    String getCpm();

    String getWfSort();

    AdInfo getAdInfo();

    boolean isValid();

    interface UnionInteractionAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionInteractionAd> ads);
    }
}
