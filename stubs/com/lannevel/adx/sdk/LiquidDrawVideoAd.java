// Stand-in for the maker's ADX draw-video ad, not the maker's code.
package com.lannevel.adx.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One ADX draw-video ad with a plain view. Keeps the listener it is given so a caller can play the
 * ADX's part.
 */
public class LiquidDrawVideoAd {
    public interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String json, int code);
    }

    private final String id;
    private final String title;
    private final double duration;
    private final float width;
    private final float height;
    private final View view;
    public InteractionListener interactionListener;
    public boolean playing;

    public LiquidDrawVideoAd(Context context, String id, String title, double duration, float width, float height) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.view = new FrameLayout(context);
    }

    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    public void render() {
        interactionListener.onRenderSuccess(getView(), width, height);
    }

    public View getView() {
        return view;
    }

    public void startVideo() {
        playing = true;
    }

    public void destroy() {
        playing = false;
    }

    public double getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
