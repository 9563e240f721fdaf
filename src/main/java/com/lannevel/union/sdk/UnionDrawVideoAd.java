/*
 * Declares what a draw-video ad offers callers regardless of network: the view to place, render
 * and lifecycle calls, and read access to its AdInfo, price and waterfall position. The three
 * nested listener interfaces are the callback types its setters take, covering rendering and
 * clicks, video playback, and custom buttons.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.banner.AdInfo;

/**
 * A draw-video ad as the caller sees it, whatever network it came from.
 */
public interface UnionDrawVideoAd {

    void setVideoListener(VideoListener videoListener);

    void setInteractionListener(InteractionListener listener);

    void setCustomItemClickListener(CustomItemClickListener customItemClickListener);

    String getCacheTime();

    boolean isValid();

    String source();

    View getDrawView();

    void release();

    void render();

    void destroy();

    void setAdInfo(AdInfo adInfo);

    AdInfo getAdInfo();

    double getVideoDuration();

    String getId();

    String getTitle();

    String getWfSort();

    String getCpm();

    int getProType();

    void resume();

    interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        /**
         * Sent in place of onRenderSuccess, with a message and an error code instead of the
         * rendered size.
         */
        void onRenderFail(View view, String msg, int code);
    }

    /**
     * Playback events. onProgressUpdate passes the current position together with the total
     * duration, so a caller can compute progress without asking the ad.
     */
    interface VideoListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();
    }

    /**
     * Callbacks for custom controls; onTitleClick passes the ad's interaction type.
     */
    interface CustomItemClickListener {
        void onCancel();

        void onDownload();

        void onTitleClick(int interactionType);
    }
}
