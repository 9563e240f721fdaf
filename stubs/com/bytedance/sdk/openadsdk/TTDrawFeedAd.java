// Stand-in for the ad network's SDK draw feed ad, not the vendor's code.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One draw feed ad with its data and a plain video view. Keeps every listener it is given so a
 * caller can play the network's part.
 */
public class TTDrawFeedAd extends TTFeedAd {
    private final String title;
    private final String description;
    private final String buttonText;
    private final int interactionType;
    private final double videoDuration;
    private final TTImage videoCover;
    private final TTImage icon;
    private final View adView;
    public boolean canInterruptVideoPlay;
    public AdInteractionListener adInteractionListener;
    public VideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;
    public boolean destroyed;

    public TTDrawFeedAd(Context context, String title, String description, String buttonText, int interactionType,
                        double videoDurationSeconds, TTImage videoCover, TTImage icon) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.interactionType = interactionType;
        this.videoDuration = videoDurationSeconds;
        this.videoCover = videoCover;
        this.icon = icon;
        this.adView = new FrameLayout(context);
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        this.canInterruptVideoPlay = canInterrupt;
    }

    public View getAdView() {
        return adView;
    }

    public TTImage getVideoCoverImage() {
        return videoCover;
    }

    public TTImage getIcon() {
        return icon;
    }

    /**
     * Always a blank 16x16 bitmap here, while the real SDK returns the network's ad logo.
     */
    public Bitmap getAdLogo() {
        return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getInteractionType() {
        return interactionType;
    }

    /** In seconds. */
    public double getVideoDuration() {
        return videoDuration;
    }

    /** A click on any of the given views is a creative click. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        this.adInteractionListener = listener;
        // Clicks on clickViews also report onAdCreativeClick here, while the real SDK reports
        // onAdClicked for them, and onAdShow is never called.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adInteractionListener.onAdCreativeClick(v, TTDrawFeedAd.this);
            }
        };
        for (View v : clickViews) {
            v.setOnClickListener(click);
        }
        for (View v : creativeViews) {
            v.setOnClickListener(click);
        }
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }
}
