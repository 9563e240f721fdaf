// Stand-in for the ad network's SDK draw ad, not the vendor's code.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One draw ad with a plain view. Keeps the listener it is given so a caller can play the
 * network's part.
 */
public class KsDrawAd {
    public interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onVideoPlayStart();

        void onVideoPlayError();

        void onVideoPlayEnd();

        void onVideoPlayResume();

        void onVideoPlayPause();
    }

    private final View drawView;
    public AdInteractionListener adInteractionListener;

    public KsDrawAd(Context context) {
        this.drawView = new FrameLayout(context);
    }

    /** The ad's one view, whatever context is given. */
    public View getDrawView(Context context) {
        return drawView;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.adInteractionListener = listener;
    }
}
