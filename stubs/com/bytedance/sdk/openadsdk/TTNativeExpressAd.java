// Stand-in for the ad network's SDK template (express) ad, not the vendor's code.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One template ad with a plain view of a given size. Keeps every listener it is given so a caller
 * can play the network's part.
 */
public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    private final int interactionType;
    private final float width;
    private final float height;
    private final View expressAdView;
    public boolean canInterruptVideoPlay;
    public ExpressAdInteractionListener expressInteractionListener;
    public ExpressVideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;
    public boolean destroyed;

    public TTNativeExpressAd(Context context, int interactionType, float width, float height) {
        this.interactionType = interactionType;
        this.width = width;
        this.height = height;
        this.expressAdView = new FrameLayout(context);
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        this.canInterruptVideoPlay = canInterrupt;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.expressInteractionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void render() {
        // Reports success at once, on the calling thread, with the size given to the constructor,
        // and throws if no interaction listener is set. The real SDK renders asynchronously and
        // can report onRenderFail.
        expressInteractionListener.onRenderSuccess(getExpressAdView(), width, height);
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void destroy() {
        destroyed = true;
    }
}
