// Stand-in for the ad network's SDK native ad data, not the vendor's code.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;

import java.util.List;

/**
 * One native ad's data. Keeps every listener it is given, and its app status and download
 * progress in public fields, so a caller can play the network's part.
 */
public class NativeUnifiedADData {
    /** The app's details. */
    public static class AppMiitInfo {
        private final String appName;

        AppMiitInfo(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }
    }

    private final String title;
    private final AppMiitInfo appMiitInfo;
    private final boolean appAd;
    private final String iconUrl;
    private final int adPatternType;
    public NativeADEventListener nativeAdEventListener;
    public NativeADMediaListener mediaListener;
    public int appStatus;
    public int progress;
    public boolean destroyed;
    public boolean resumed;

    /** appName null: no app details. */
    public NativeUnifiedADData(String title, String appName, boolean appAd, String iconUrl, int adPatternType) {
        this.title = title;
        this.appMiitInfo = appName == null ? null : new AppMiitInfo(appName);
        this.appAd = appAd;
        this.iconUrl = iconUrl;
        this.adPatternType = adPatternType;
    }

    public String getTitle() {
        return title;
    }

    public AppMiitInfo getAppMiitInfo() {
        return appMiitInfo;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    /** A click on any of the given views is an ad click. */
    public void bindAdToView(Context context, ViewGroup container, FrameLayout.LayoutParams params,
                             List<View> clickViews, List<View> customClickViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAdEventListener.onADClicked();
            }
        };
        for (View v : clickViews) {
            v.setOnClickListener(click);
        }
        for (View v : customClickViews) {
            v.setOnClickListener(click);
        }
    }

    /** Adds a plain video view to the container. */
    public void bindMediaView(ViewGroup container, VideoOption option, NativeADMediaListener listener) {
        this.mediaListener = listener;
        // Adds an empty View and plays nothing, where the SDK shows the ad's video there; the
        // listener is only stored, so media events come only from a caller using mediaListener.
        container.addView(new View(container.getContext()));
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.nativeAdEventListener = listener;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void destroy() {
        // Only records the call, where the SDK frees the ad's resources.
        destroyed = true;
    }

    public void resume() {
        resumed = true;
    }
}
