// Stand-in for the ad network's SDK native ad events, not the vendor's code.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/**
 * Exposure, click, error and app status changes of a native ad.
 */
public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
