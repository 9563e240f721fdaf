// Stand-in for the ad network's SDK native ad, not the vendor's code.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Base of the feed ads; holds their interaction callbacks.
 */
public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
