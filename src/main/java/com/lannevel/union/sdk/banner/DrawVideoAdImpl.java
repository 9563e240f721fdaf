/*
 * Wraps one loaded draw-style video ad from one of several ad SDKs behind the UnionDrawVideoAd
 * interface. The constructor used fixes the SDK, records it in source and fills the matching ad
 * field. setInteractionListener does the rendering work: it builds or requests the view, forwards
 * SDK show, click and video callbacks to the caller's listeners, sends events to AdEventReporter
 * and, on TT, ks and GDT shows, asks AdPreloader to preload the next draw ad for the slot.
 * getDrawView then returns the view, render starts playback or the detail animation, and release
 * and destroy tear things down. Countdown state lives in the static downTimer and remainingTime.
 */
package com.lannevel.union.sdk.banner;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.install.ApkInstallHelper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.waterfall.AdPreloader;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constructor sets one of the five ad fields plus the source tag, so at most one branch of
 * each source check below matches. Both TT constructors use the tag "tt", so those branches also
 * test which of ttDrawFeedAd and ttExpressAd is non-null.
 */
public final class DrawVideoAdImpl implements UnionDrawVideoAd {
    /**
     * Holder for the full detail layout, built in setInteractionListener for TT feed ads whose
     * scene is not 1, 2 or 3. render() and the close button read it, so for such ads render()
     * needs setInteractionListener to have run first.
     */
    DrawVideoAdViewHolder drawViewHolder;
    /**
     * Holder for the compact TT layout used in scenes 1 to 3; the countdown ticks and the scene-3
     * reveal read it.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    KSDrawVideoAdViewHolder ksViewHolder;
    /**
     * Wall-clock start of the current playback in ms; each pause reports now minus this value and
     * then clears it. Example: start at 10,000 and pause at 13,500 reports 3,500 ms.
     */
    long videoStartTime = 0;

    /**
     * Set once by setInteractionListener, which returns early while this is non-null; release()
     * clears it. SDK callbacks check it for null before forwarding, since they can still arrive
     * after release().
     */
    InteractionListener interactionListener;
    /**
     * Read when each video callback fires rather than captured, so it can be set before or after
     * setInteractionListener; events arriving while it is null are only reported, not forwarded.
     */
    VideoListener videoListener;
    /**
     * Consulted only by the download confirmation dialogs that title taps open for type-4 TT feed
     * ads and app-type GDT ads.
     */
    CustomItemClickListener customItemClickListener;

    /**
     * Passed to AdPreloader on shows so the next draw ad for this slot is fetched; the TT feed
     * constructor also takes its scene from it.
     */
    UnionAdSlot adSlot;
    /**
     * Tag for the SDK behind this ad ("tt", "ks", "adx" or "gdt"); each dispatch in this class
     * compares it case-insensitively. It is separate from source(), which returns adInfo.source.
     */
    private String source;

    /**
     * Load-time metadata used by all branches: videoDuration in ms, validMillis, downloadUrl,
     * reportInfo and display fields. setAdInfo can replace it after construction.
     */
    AdInfo adInfo;

    private TTDrawFeedAd ttDrawFeedAd;
    private TTNativeExpressAd ttExpressAd;
    private KsDrawAd ksDrawAd;
    private NativeUnifiedADData gdtAdData;
    private LiquidDrawVideoAd adxDrawAd;

    /**
     * Selects layout and behaviour: scenes 1 to 3 use the compact layouts, scene 1 adds the
     * countdown label, and scene 3 hides the info bar and slides it in after a show. For TT feed
     * ads any other value selects the detail layout, and for GDT ads scene 0 shows the detail
     * card. The express and adx constructors leave it at 0.
     */
    int scene;
    /**
     * Milliseconds left on the countdown; seeded from adInfo.videoDuration when playback starts,
     * lowered by 1000 on each tick and used to restart the timer on resume.
     */
    long remainingTime;
    /**
     * Static, so one timer is shared by every instance: starting a countdown in any ad cancels the
     * previous one, and release() on any instance stops whichever is running.
     */
    static CountDownTimer downTimer;
    /**
     * Construction time in ms; getCacheTime and isValid measure the ad's age from it.
     */
    private long createTime = 0;

    /**
     * The only constructor that reads the scene from the slot; the ks and GDT constructors take it
     * as an argument.
     */
    public DrawVideoAdImpl(TTDrawFeedAd ad, AdInfo adInfo, UnionAdSlot adSlot) {
        this.source = "tt";
        this.ttDrawFeedAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
        this.scene = adSlot.getScene();
    }

    /**
     * Express TT ad rendered by the SDK; scene keeps its default 0, and the express branch never
     * reads it.
     */
    public DrawVideoAdImpl(TTNativeExpressAd ad, AdInfo adInfo, UnionAdSlot adSlot) {
        this.source = "tt";
        this.ttExpressAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public DrawVideoAdImpl(KsDrawAd ad, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.source = "ks";
        this.ksDrawAd = ad;
        this.adInfo = adInfo;
        this.scene = scene;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * adx ad; its view, title, id and duration come from LiquidDrawVideoAd itself rather than from
     * adInfo.
     */
    public DrawVideoAdImpl(LiquidDrawVideoAd ad, AdInfo adInfo, UnionAdSlot adSlot) {
        this.source = "adx";
        this.adxDrawAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * GDT
     */
    public DrawVideoAdImpl(NativeUnifiedADData ad, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.source = "gdt";
        this.gdtAdData = ad;
        this.adInfo = adInfo;
        this.scene = scene;
        this.adSlot = adSlot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 so the truncating cast rounds to
     * the nearest pixel. Example: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.0, so 23 px; without
     * the 0.5 it would be 22.
     */
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Does the rendering for every source, so it must run before getDrawView can return a view for
     * TT feed or GDT ads. The early return makes it run once per instance: a second listener is
     * ignored rather than replacing the first. Branches are tried in the order adx, TT feed, GDT,
     * TT express, ks.
     */
    @Override
    public void setInteractionListener(final InteractionListener listener) {
        if (this.interactionListener != null) {
            return;
        }

        this.interactionListener = listener;

        // adx forwards only onRenderSuccess; clicks, shows and render failures from
        // LiquidDrawVideoAd are dropped here and nothing goes to AdEventReporter.
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onRenderSuccess(View view, float rx, float ry) {
                    listener.onRenderSuccess(view, rx, ry);
                }

                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onRenderFail(View view, String json, int code) {

                }
            });
            // render() is called after the listener is attached so the success callback has
            // somewhere to go.
            adxDrawAd.render();
            return;
        }

        // Self-rendered TT feed ad: the view is inflated here and reported as rendered
        // synchronously, with no SDK render pass.
        if ("tt".equalsIgnoreCase(source) && ttDrawFeedAd != null) {
            View itemView = null;
            // scenes 1, 2 and 3 use the compact layout, every other scene the full detail layout
            if (scene == 1
                    || scene == 2
                    || scene == 3) {
                if (ttDrawFeedAd != null) {
                    // The layout is inflated with a null parent, so its root layout parameters are
                    // not applied until the caller adds the view to a container.
                    final Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    itemView = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
                    ttViewHolder = new TTDrawVideoAdViewHolder(itemView);
                    // In scene 3 the info bar starts hidden; onAdShow below slides it in later.
                    if (scene == 3) {
                        ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                    } else {
                        ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                    }
                    ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                    // The SDK's video view is taken now but placed into video_layout only at the
                    // end of this branch, after all listeners are registered.
                    View videoView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                    }
                    ttViewHolder.ad_title.setText(ttDrawFeedAd.getTitle());
                    // Interaction type 4 shows the download label and any other type the landing
                    // label. The same value also decides whether the title opens a dialog and
                    // whether a download listener is attached.
                    ttViewHolder.ad_action.setText(ttDrawFeedAd.getInteractionType() == 4 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

                    // Only scene 1 shows the remaining-time label, and only when adInfo carries a
                    // positive videoDuration; the countdown started in onVideoAdStartPlay fills
                    // it. Scene 1 also swaps the description for the reward text, while scenes 2
                    // and 3 repeat the title.
                    if (scene == 1) {
                        if (adInfo != null && adInfo.videoDuration > 0) {
                            ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                        } else {
                            ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        }
                        ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                    } else {
                        ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        ttViewHolder.tv_ad_desc.setText(ttDrawFeedAd.getTitle());
                    }
                    // The container and action area are always registered as clickable. The title
                    // joins them only for types other than 4; for type 4 it opens a confirmation
                    // dialog instead. creativeViewList is passed empty.
                    List<View> clickableViewList = new ArrayList<>();
                    clickableViewList.add(ttViewHolder.layout_container_ad);
                    List<View> creativeViewList = new ArrayList<>();
                    if (ttDrawFeedAd.getInteractionType() != 4) {
                        clickableViewList.add(ttViewHolder.layoutTitle);
                    } else {
                        // Final copy for the lambda, which reads the interaction type at tap time
                        // for onTitleClick.
                        final TTDrawFeedAd feedAd = ttDrawFeedAd;
                        ttViewHolder.layoutTitle.setOnClickListener(v -> {
                            BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                            // A new dialog is built on each title tap. onDownload performs a click
                            // on layoutAction, which is registered with the SDK, so the download
                            // goes through the SDK's own click handling. onTitleClick fires
                            // whether or not the dialog is then shown.
                            Dialog downloadDialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onCancel() {
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onCancel();
                                    }
                                }

                                @Override
                                public void onDownload() {
                                    ttViewHolder.layoutAction.performClick();
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onDownload();
                                    }
                                }
                            }, adInfo);
                            if (customItemClickListener != null) {
                                customItemClickListener.onTitleClick(feedAd.getInteractionType());
                            }
                            // The dialog is shown only while the tracked current activity exists
                            // and is neither destroyed nor finishing; otherwise it is built and
                            // dropped.
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                downloadDialog.show();
                            }
                        });
                    }
                    clickableViewList.add(ttViewHolder.layoutAction);
                    // Registers layout_container_ad as the ad root; the SDK reports the show and
                    // clicks through the listener below.
                    ttDrawFeedAd.registerViewForInteraction(
                            ttViewHolder.layout_container_ad, clickableViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {

                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {
                                    AdEventReporter.reportClick(adInfo);
                                    if (interactionListener != null) {
                                        interactionListener.onAdClick(view, 0);
                                    }
                                }

                                @Override
                                public void onAdShow(TTNativeAd ad) {
                                    if (interactionListener != null)
                                        interactionListener.onAdShow(null, 0);
                                    AdEventReporter.reportShow(adInfo);
                                    AdEventReporter.reportExposure(adInfo);
                                    AdPreloader.getInstance().preloadDrawAdWf(adSlot);
                                    // Scene-3 reveal: 3000 ms after the show the animation is
                                    // built, and 500 ms later the bar becomes visible and slides
                                    // up over 400 ms from one full height below its place, ending
                                    // about 3.9 s after the show. These posts go through the view,
                                    // so release() does not remove them.
                                    RelativeLayout adInfoContainer = ttViewHolder != null ? ttViewHolder.adInfoContainer : null;
                                    if (adInfoContainer != null) {
                                        try {
                                            if (scene == 3) {
                                                adInfoContainer.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adInfoContainer != null) {
                                                            TranslateAnimation ta = new TranslateAnimation(
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0f,
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0f,
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    1f,
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0f);
                                                            ta.setDuration(400);
                                                            adInfoContainer.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    adInfoContainer.setVisibility(View.VISIBLE);
                                                                    adInfoContainer.startAnimation(ta);
                                                                }
                                                            }, 500);
                                                        }
                                                    }
                                                }, 3000);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                }

                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {

                                }
                            });
                    // Forwards each video event to videoListener and reports pause spans,
                    // completion and errors; scene 1 also drives the countdown.
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                videoListener.onVideoError(errorCode, extraCode);
                            }
                            // The two codes are joined as "errorCode:extraCode"; for example 3 and
                            // -1 become "3:-1".
                            AdEventReporter.reportError(adInfo.reportInfo, "tt", 60009, errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            videoStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                            // The countdown runs only in scene 1 with a positive duration. The
                            // shared timer is cancelled first so only one countdown ticks at a
                            // time, even across instances.
                            if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                                if (downTimer != null) {
                                    downTimer.cancel();
                                    downTimer = null;
                                }
                                // videoDuration is in ms, e.g. 15000. The timer ticks once per
                                // second and the label shows whole seconds left, truncated, so
                                // 14,600 ms shows "14s".
                                remainingTime = adInfo.videoDuration;
                                downTimer = new CountDownTimer(remainingTime, 1000) {
                                    @Override
                                    public void onTick(final long millisUntilFinished) {
                                        try {
                                            // remainingTime drops by a flat 1000 per tick instead
                                            // of copying millisUntilFinished, so after six ticks
                                            // of a 15000 ms run it holds 9000. Label failures are
                                            // swallowed so the tick still logs.
                                            remainingTime = remainingTime - 1000L;
                                            if (millisUntilFinished < 0) {
                                                ttViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                ttViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                            }
                                        } catch (Exception exx) {
                                        }
                                        BLogger.d("UAD_LOG", "downTime=" + String.valueOf(millisUntilFinished));
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                };
                                downTimer.start();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            // The paused span is measured from the last recorded start, then
                            // videoStartTime is zeroed. Pausing cancels the shared countdown,
                            // leaving remainingTime as it stood.
                            AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                            videoStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                            if (downTimer != null) {
                                downTimer.cancel();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(current, duration);
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdEventReporter.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }
                    });
                    // Download tracking is attached only to type-4 ads.
                    if (ttDrawFeedAd.getInteractionType() == 4) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            // Per-listener flags so download start and finish are reported once
                            // each, even if the SDK calls these methods repeatedly during a
                            // download.
                            private boolean downloadActive;
                            private boolean downloadFinished;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!downloadActive) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                                    AdEventReporter.reportDownloadStart(adInfo);
                                    downloadActive = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                // On the first finish the download is reported and
                                // adInfo.downloadUrl, with adInfo, is handed to ApkInstallHelper;
                                // without adInfo only the report is made.
                                if (!downloadFinished) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                                    AdEventReporter.reportDownloadFinish(adInfo);
                                    if (adInfo != null) {
                                        String downloadUrl = adInfo.downloadUrl;
                                        Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + downloadUrl);
                                        ApkInstallHelper.installApk(downloadUrl, adInfo);
                                    }
                                    downloadFinished = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                            }
                        });
                    }
                    // The video container is emptied before the SDK view is added, leaving the
                    // player as its only child.
                    ttViewHolder.video_layout.removeAllViews();
                    ttViewHolder.video_layout.addView(videoView);
                }
            } else {
                // Detail layout for every scene other than 1 to 3, including 0 and negative
                // values.
                if (ttDrawFeedAd != null) {
                    final Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    itemView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                    drawViewHolder = new DrawVideoAdViewHolder(itemView);
                    drawViewHolder.video_layout.setVisibility(View.VISIBLE);
                    View videoView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    // The same icon URL is loaded into both the header and app icons; without one,
                    // both fall back to the SDK's ad logo bitmap.
                    if (ttDrawFeedAd.getIcon() != null && ttDrawFeedAd.getIcon().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_head_icon);
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_app_icon);
                    } else {
                        drawViewHolder.iv_head_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                        drawViewHolder.iv_app_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                    }
                    if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(drawViewHolder.img_thumb);
                    }
                    drawViewHolder.user_nick_name.setText(ttDrawFeedAd.getTitle());
                    drawViewHolder.tv_app_name.setText(ttDrawFeedAd.getTitle());
                    drawViewHolder.tv_desc.setText(ttDrawFeedAd.getDescription());
                    drawViewHolder.tv_app_desc.setText(ttDrawFeedAd.getDescription());
                    // The logo is sized to 28 by 16 dp and appended to the description through an
                    // ImageSpan over the last two characters of " ad", indexes 1 to 3. Those
                    // letters are drawn as the logo, and the leading space stays as a gap after
                    // the text.
                    Drawable adLogo = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                    adLogo.setBounds(0, 0, dp2px(context, 28), dp2px(context, 16));
                    ImageSpan imageSpan = new ImageSpan(adLogo);
                    String placeHolder = " ad";
                    SpannableString spannableString = new SpannableString(placeHolder);
                    spannableString.setSpan(imageSpan, placeHolder.length() - 2, placeHolder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    drawViewHolder.tv_desc.append(spannableString);
                    drawViewHolder.video_layout.removeAllViews();
                    drawViewHolder.video_layout.addView(videoView);
                    // getVideoDuration() returns seconds as a double while the progress bar max is
                    // set in ms, so 15.4 s becomes 15400.
                    int duration = (int) (ttDrawFeedAd.getVideoDuration() * 1000);
                    drawViewHolder.pb_ad.setMax(duration);
                    // The close button slides the detail card 1000 px left over 300 ms. animate()
                    // returns the view's single ViewPropertyAnimator, so this listener stays on it
                    // and also hears later animations such as the slide-in from render(). The
                    // -1000 check lets only a completed close slide move ll_ad_detail back to 0.
                    drawViewHolder.iv_close.setOnClickListener(v -> {
                        drawViewHolder.rl_ad_detail_card.animate().translationX(-1000f).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (drawViewHolder.rl_ad_detail_card.getTranslationX() == -1000f) {
                                    drawViewHolder.ll_ad_detail.animate().translationX(0f).setDuration(300).start();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                    });
                    drawViewHolder.tv_video_ad_action.setSelected(true);
                    // When the button text equals the view_detail string, " >" is appended, so a
                    // label "X" shows as "X >" on both the button and the text action; other
                    // labels are used unchanged.
                    if (context.getResources().getString(R.string.view_detail).equals(ttDrawFeedAd.getButtonText())) {
                        drawViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                        drawViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                    } else {
                        drawViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                        drawViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                    }

                    // Container, button and text action are registered as clickable; this layout
                    // has no title dialog.
                    List<View> clickableViewList = new ArrayList<>();
                    clickableViewList.add(drawViewHolder.layout_container_ad);
                    List<View> creativeViewList = new ArrayList<>();
                    clickableViewList.add(drawViewHolder.btn_video_ad_action);
                    clickableViewList.add(drawViewHolder.tv_video_ad_action);
                    ttDrawFeedAd.registerViewForInteraction(
                            drawViewHolder.layout_container_ad, clickableViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {

                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {
                                    AdEventReporter.reportClick(adInfo);
                                    if (interactionListener != null) {
                                        interactionListener.onAdClick(view, 0);
                                    }
                                }

                                @Override
                                public void onAdShow(TTNativeAd ad) {
                                    if (interactionListener != null)
                                        interactionListener.onAdShow(null, 0);
                                    AdEventReporter.reportShow(adInfo);
                                    AdEventReporter.reportExposure(adInfo);
                                    AdPreloader.getInstance().preloadDrawAdWf(adSlot);
                                }

                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {

                                }
                            });
                    // Same forwarding and reporting as the compact path, without any countdown.
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                videoListener.onVideoError(errorCode, extraCode);
                            }
                            AdEventReporter.reportError(adInfo.reportInfo, "tt", 60009, errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            videoStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                            videoStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(current, duration);
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdEventReporter.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }
                    });
                    // Same one-shot download reporting and install hand-off as the compact path.
                    if (ttDrawFeedAd.getInteractionType() == 4) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            private boolean downloadActive;
                            private boolean downloadFinished;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!downloadActive) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                                    AdEventReporter.reportDownloadStart(adInfo);
                                    downloadActive = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (!downloadFinished) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                                    AdEventReporter.reportDownloadFinish(adInfo);
                                    if (adInfo != null) {
                                        String downloadUrl = adInfo.downloadUrl;
                                        Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + downloadUrl);
                                        ApkInstallHelper.installApk(downloadUrl, adInfo);
                                    }
                                    downloadFinished = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                            }
                        });
                    }
                }
            }
            // itemView is kept in drawView for getDrawView and release(). Success is reported
            // synchronously with width and height 0, so no SDK size reaches the caller.
            drawView = itemView;
            interactionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }

        // GDT views are built locally too, so success is reported at once with a 0 by 0 size.
        // createGdtView returns null only for null data, which the guard here already excludes.
        if ("gdt".equalsIgnoreCase(source) && gdtAdData != null) {
            drawView = createGdtView(gdtAdData);
            interactionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }

        // Express ads render inside the SDK: both listeners are attached first, then render() is
        // called, and onRenderSuccess later passes the SDK's view and size to the caller.
        if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            ttExpressAd.setCanInterruptVideoPlay(true);
            ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                // Unlike the self-rendered path, the real view and type from the SDK are
                // forwarded.
                @Override
                public void onAdClicked(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(view, type);
                    }
                    AdEventReporter.reportClick(adInfo);
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view, type);
                    }
                    AdEventReporter.reportShow(adInfo);
                    AdEventReporter.reportExposure(adInfo);
                    AdPreloader.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (interactionListener != null) {
                        interactionListener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (interactionListener != null) {
                        interactionListener.onRenderSuccess(view, width, height);
                    }
                }
            });

            ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoAdStartPlay() {
                    videoStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                    videoStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    if (videoListener != null) {
                        videoListener.onProgressUpdate(current, duration);
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (videoListener != null) {
                        videoListener.onVideoError(errorCode, extraCode);
                    }
                    AdEventReporter.reportError(adInfo.reportInfo, "tt", 60009, errorCode + ":" + extraCode);
                }

                @Override
                public void onVideoAdComplete() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onClickRetry() {

                }
            });
            // Same one-shot download reporting and install hand-off as the feed paths, attached
            // only for type 4.
            if (ttExpressAd.getInteractionType() == 4) {
                ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                    private boolean downloadActive;
                    private boolean downloadFinished;

                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloadActive) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载开始");
                            AdEventReporter.reportDownloadStart(adInfo);
                            downloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载出错");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!downloadFinished) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载完成");
                            AdEventReporter.reportDownloadFinish(adInfo);
                            if (adInfo != null) {
                                String downloadUrl = adInfo.downloadUrl;
                                // 准备安装
                                Log.d("UAD_LOG", "准备安装头条Draw视频流广告(模版) " + String.valueOf(downloadUrl));
                                ApkInstallHelper.installApk(downloadUrl, adInfo);
                            }
                            downloadFinished = true;
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
            // Started last so the render callbacks find the listeners above in place.
            ttExpressAd.render();
            return;
        }
        // The ks view is reported as rendered before the SDK listener is registered, sized from
        // the current activity: width in dp from UIUtils.getScreenWidthDp and height from
        // UIUtils.getHeight. getDrawView asks the SDK again for the view with the then-current
        // activity.
        if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            if (interactionListener != null) {
                float width = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                interactionListener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), width, height);
            }
            // Forwards shows and clicks with a null view and type 0, reports them, and drives the
            // scene-1 countdown from the SDK's play, pause and resume events.
            ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(null, 0);
                    }
                    AdEventReporter.reportShow(adInfo);
                    AdEventReporter.reportExposure(adInfo);
                    AdPreloader.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onAdClicked() {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(null, 0);
                    }
                    AdEventReporter.reportClick(adInfo);
                }

                @Override
                public void onVideoPlayStart() {
                    videoStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoPlayStart");
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (downTimer != null) {
                            downTimer.cancel();
                            downTimer = null;
                        }
                        remainingTime = adInfo.videoDuration;
                        downTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(final long millisUntilFinished) {
                                try {
                                    remainingTime = remainingTime - 1000L;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception exx) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + String.valueOf(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        downTimer.start();
                    }
                }

                // This callback carries no error codes, so a fixed pair is forwarded and reported.
                @Override
                public void onVideoPlayError() {
                    if (videoListener != null) {
                        videoListener.onVideoError(403, 403);
                    }
                    AdEventReporter.reportError(adInfo.reportInfo, "ks", 60009, "403:403");
                }

                @Override
                public void onVideoPlayEnd() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                // In scene 1 resume restarts the shared countdown from remainingTime. Example:
                // paused with 9000 ms left, the new timer counts down from 9s.
                @Override
                public void onVideoPlayResume() {
                    BLogger.d("UAD_LOG", "onVideoPlayResume");
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    if (scene == 1 && adInfo != null && remainingTime > 0) {
                        if (downTimer != null) {
                            downTimer.cancel();
                            downTimer = null;
                        }
                        downTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(final long millisUntilFinished) {
                                try {
                                    remainingTime = remainingTime - 1000L;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception exx) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + String.valueOf(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        downTimer.start();
                    }
                }

                // Reports the span since the last start and stops the shared countdown, leaving
                // remainingTime for the resume above.
                @Override
                public void onVideoPlayPause() {
                    BLogger.d("UAD_LOG", "onVideoPlayPause");
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                    videoStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    if (downTimer != null) {
                        downTimer.cancel();
                    }
                }
            });
        }
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener customItemClickListener) {
        this.customItemClickListener = customItemClickListener;
    }

    /**
     * Age in whole seconds as a string, truncated: 125,400 ms after construction gives "125".
     */
    @Override
    public String getCacheTime() {
        long ct = (System.currentTimeMillis() - createTime) / 1000;
        return ct + "";
    }

    /**
     * Valid for 20 minutes (1,200,000 ms) from construction unless adInfo has a positive
     * validMillis, which then wins. Example: with validMillis 600,000 an ad created 11 minutes ago
     * is no longer valid; zero or negative values fall back to 20 minutes.
     */
    @Override
    public boolean isValid() {
        long validMillis = 20 * 60 * 1000;
        if (adInfo != null && adInfo.validMillis > 0) {
            validMillis = adInfo.validMillis;
        }
        return (System.currentTimeMillis() - createTime) < validMillis;
    }

    /**
     * Returns the source recorded in adInfo, not the internal tag; null without adInfo.
     */
    @Override
    public String source() {
        return this.adInfo != null ? adInfo.source : null;
    }

    /**
     * adx, express and ks views come from their SDK objects on each call. TT feed and GDT return
     * the view built in setInteractionListener, which is null before that call and after
     * release().
     */
    @Override
    public View getDrawView() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getView();
        }

        if ("tt".equalsIgnoreCase(source) && ttDrawFeedAd != null) {
            return drawView;
        }

        if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }
        if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }

        if ("gdt".equalsIgnoreCase(source) && gdtAdData != null) {
            return drawView;
        }
        return null;
    }

    /**
     * Destroys the adx and express ads, drops the other SDK references, cancels animations,
     * pending detailHandler posts and the shared countdown, and clears the caller's listeners. SDK
     * callbacks that still arrive find null listeners and skip forwarding.
     */
    @Override
    public void release() {
        if (adxDrawAd != null) {
            adxDrawAd.destroy();
            adxDrawAd = null;
        }

        if (ttDrawFeedAd != null) {
            ttDrawFeedAd = null;
        }

        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }

        if (ksDrawAd != null) {
            ksDrawAd = null;
        }

        if (drawViewHolder != null) {
            // Ends a running close slide while its end callback can still read the holder.
            drawViewHolder.rl_ad_detail_card.animate().cancel();
            drawViewHolder = null;
        }
        if (gdtViewHolder != null) {
            gdtViewHolder = null;
        }
        drawView = null;

        if (detailAnimator != null) {
            // The listeners go first: a cancel calls onAnimationEnd, which reads the holder.
            detailAnimator.removeAllListeners();
            detailAnimator.cancel();
            detailAnimator = null;
        }
        // Removes every pending post on this handler, which holds the delayed button steps from
        // render(); the scene-3 reveal is posted on the view instead and is not affected.
        detailHandler.removeCallbacksAndMessages(null);

        // Cancels the shared timer whichever instance started it.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }

        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;

    }

    /**
     * The intro animator from the last render(), kept so a new render() or release() can cancel
     * it.
     */
    private Animator detailAnimator;
    /**
     * Bound to the main looper, so the delayed button steps run on the UI thread; release() clears
     * its queue.
     */
    private final Handler detailHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts presentation once the view is in place. adx playback is posted to the main thread so
     * this can be called from any thread. TT feed ads in the detail layout replay their intro: the
     * views are reset, then the inflated animator runs on ll_ad_detail. Other sources and TT
     * compact scenes do nothing here.
     */
    @Override
    public void render() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });
            return;
        }

        if ("tt".equalsIgnoreCase(source)) {
            if (ttDrawFeedAd != null) {
                if (scene != 1
                        && scene != 2
                        && scene != 3) {
                    // If the old animator is still running, cancelling it calls its
                    // onAnimationEnd, which makes the card visible and starts its slide, so the
                    // reset below must follow the cancel to hide it again.
                    if (detailAnimator != null) {
                        detailAnimator.cancel();
                        detailAnimator = null;
                    }
                    // Resets the views: action button hidden and unselected, detail card hidden
                    // and parked 1000 px to the left, detail panel back at offset 0.
                    drawViewHolder.btn_video_ad_action.setVisibility(View.GONE);
                    drawViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    drawViewHolder.rl_ad_detail_card.setTranslationX(-1000f);
                    drawViewHolder.rl_ad_detail_card.clearAnimation();
                    drawViewHolder.ll_ad_detail.setTranslationX(0f);
                    drawViewHolder.ll_ad_detail.clearAnimation();
                    drawViewHolder.btn_video_ad_action.setSelected(false);

                    // The animator comes from a resource, inflated with the context from AdTool,
                    // and is re-targeted at ll_ad_detail on every render().
                    detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                    detailAnimator.setTarget(drawViewHolder.ll_ad_detail);
                    detailAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // detailHandler posts to the main looper, and release() removes
                            // what is still waiting. The action button appears 3 s after the
                            // animation starts and is selected 5 s after it starts.
                            detailHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                                }
                            }, 3000);

                            detailHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawViewHolder.btn_video_ad_action.setSelected(true);
                                }
                            }, 5000);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the intro ends, the card becomes visible and slides from its
                            // parked -1000 px to 0 over 300 ms. If the close button was tapped
                            // earlier, its listener also hears this slide, and its -1000 check
                            // keeps it from acting.
                            drawViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                            drawViewHolder.rl_ad_detail_card.animate().translationX(0f).setDuration(300).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                    });
                    detailAnimator.start();
                }
            }
        }
    }

    /**
     * Destroys only the GDT and TT feed ads. release() nulls ttDrawFeedAd, so destroy() called
     * after release() no longer reaches it.
     */
    @Override
    public void destroy() {
        if (gdtAdData != null) {
            gdtAdData.destroy();
        }
        if (ttDrawFeedAd != null) {
            ttDrawFeedAd.destroy();
        }
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public AdInfo getAdInfo() {
        return this.adInfo;
    }

    /**
     * Duration in seconds: adx asks the SDK, and the other sources convert adInfo.videoDuration
     * from ms, e.g. 15500 becomes 15.5. The "tt" check covers express ads too. Returns 0 when no
     * branch applies.
     */
    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getDuration();
        }

        if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.videoDuration / 1000d;
        }
        if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.videoDuration / 1000d;
        }
        if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.videoDuration / 1000d;
        }
        return 0;
    }

    /**
     * adx ids come from the SDK; the other sources read adInfo.id. Empty string when no branch
     * applies.
     */
    @Override
    public String getId() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getId();
        }

        if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }
        if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }
        if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }
        return "";
    }

    /**
     * Same split as getId: adx from the SDK, the rest from adInfo.title, empty otherwise.
     */
    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getTitle();
        }

        if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }
        if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }
        if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        }
        return "";
    }

    /**
     * getWfSort, getCpm and getProType fall back to "", "0" and -1 when there is no adInfo.
     */
    @Override
    public String getWfSort() {
        return this.adInfo == null ? "" : adInfo.wfSort;
    }

    @Override
    public String getCpm() {
        return adInfo != null ? adInfo.cpm : "0";
    }

    @Override
    public int getProType() {
        return adInfo == null ? -1 : adInfo.proType;
    }

    /**
     * Only GDT ad data is resumed; other sources ignore this call.
     */
    @Override
    public void resume() {
        if (gdtAdData != null) {
            gdtAdData.resume();
        }
    }

    /**
     * The locally built view for TT feed and GDT ads; getDrawView returns it and release() clears
     * it.
     */
    private View drawView;
    /**
     * Holder for the GDT layout; the countdown ticks, status updates and the scene-3 reveal all
     * read it.
     */
    private GDTDrawVideoAdViewHolder gdtViewHolder;

    /**
     * Builds the GDT view: inflates the layout, fills it per scene, binds the clickable views,
     * binds the media view only for pattern type 2 and registers the ad event listener. Errors
     * while filling are logged, and the partly filled view is still returned.
     */
    private View createGdtView(final NativeUnifiedADData dataBean) {
        if (dataBean == null) {
            return null;
        }
        final Context context = AdUnionTool.getAdTool().getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(view);
        try {
            // Scene handling runs in order, and later steps can override earlier ones. Scene 3
            // hides the info bar; scene 1 shows it with the reward text and a time label when a
            // duration is known; other scenes show the title as description. Scene 0 then hides
            // the bar again and shows the detail card.
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (adInfo != null && adInfo.videoDuration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(dataBean.getTitle());
            }
            List<View> clickableViewList = new ArrayList<>();
            List<View> customViewList = new ArrayList<>();
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                // The app name comes from the SDK's app info when present; an empty result falls
                // back to adInfo.appName.
                String appName = dataBean.getAppMiitInfo() != null ? dataBean.getAppMiitInfo().getAppName() : "";
                if (TextUtils.isEmpty(appName) && adInfo != null)
                    appName = adInfo.appName;
                gdtViewHolder.tv_app_name.setText(appName);
                gdtViewHolder.tv_app_desc.setText(dataBean.getTitle());
                // App ads get the download label and others the landing label; onADStatusChanged
                // later rewrites this text for app ads.
                gdtViewHolder.tv_video_ad_action.setText(dataBean.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // In scene 0 the icon is registered as a custom view and the action text as
                // clickable; the close button only hides the card, with no slide.
                customViewList.add(gdtViewHolder.iv_app_icon);
                clickableViewList.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(dataBean.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                gdtViewHolder.iv_close.setOnClickListener(v -> gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE));
            } else {
                gdtViewHolder.ad_title.setText(dataBean.getTitle());
                gdtViewHolder.ad_action.setText(dataBean.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // Copies the SDK's icon URL into the adInfo that the download dialog below also
                // receives.
                adInfo.iconUrl = dataBean.getIconUrl();
                // Same title rule as the TT compact path: non-app ads register the title as a
                // custom view, and app ads open the download confirmation on tap. Here
                // onTitleClick receives the ad pattern type instead of an interaction type.
                if (!dataBean.isAppAd()) {
                    customViewList.add(gdtViewHolder.layoutTitle);
                } else {
                    gdtViewHolder.layoutTitle.setOnClickListener(v -> {
                        Dialog downloadDialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                            @Override
                            public void onCancel() {
                                if (customItemClickListener != null) {
                                    customItemClickListener.onCancel();
                                }
                            }

                            @Override
                            public void onDownload() {
                                // layoutAction is registered as clickable below, so this click
                                // runs the SDK's own download handling.
                                gdtViewHolder.layoutAction.performClick();
                                if (customItemClickListener != null) {
                                    customItemClickListener.onDownload();
                                }
                            }
                        }, adInfo);
                        if (customItemClickListener != null) {
                            customItemClickListener.onTitleClick(dataBean.getAdPatternType());
                        }
                        if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                            downloadDialog.show();
                        }
                    });
                }
                clickableViewList.add(gdtViewHolder.layoutAction);
            }
            // Binds the container with null layout params and both view lists. It runs inside the
            // try, so a failure leaves the view unbound but still returned.
            dataBean.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickableViewList, customViewList);
        }catch (Exception ex){
            Log.d("uad", "gdtAdViewHolder.exception=" + ex.getMessage());
        }

        // Media listeners, and with them every videoListener event and the countdown, exist only
        // for pattern type 2; other types bind no media view here.
        if (dataBean.getAdPatternType() == 2) {
            VideoOption.Builder builder = new VideoOption.Builder();
            // The auto-play policy value is passed as-is; playback starts with sound, the detail
            // page is muted and no SDK progress bar is drawn.
            builder.setAutoPlayPolicy(1);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(true);
            builder.setNeedProgressBar(false);
            // 绑定VideoView和MediaListener
            dataBean.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                // Forwards the load without the duration the SDK supplies.
                @Override
                public void onVideoLoaded(int videoDuration) {
                    if (videoListener != null) videoListener.onVideoLoad();
                }

                @Override
                public void onVideoStart() {
                    videoStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    // Same scene-1 countdown as the TT compact and ks paths, ticking into the GDT
                    // time label.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (downTimer != null) {
                            downTimer.cancel();
                            downTimer = null;
                        }
                        remainingTime = adInfo.videoDuration;
                        BLogger.d("UAD_LOG", "onVideoStart");
                        downTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(final long millisUntilFinished) {
                                try {
                                    remainingTime = remainingTime - 1000L;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception exx) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + String.valueOf(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        downTimer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - videoStartTime);
                    videoStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    if (downTimer != null) {
                        downTimer.cancel();
                    }
                }

                // Resume restarts the shared countdown whenever remainingTime is positive, with no
                // scene check. Only a scene-1 start seeds remainingTime, so other scenes leave it
                // at 0 and start nothing.
                @Override
                public void onVideoResume() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoResume");
                    if (downTimer != null) {
                        downTimer.cancel();
                        downTimer = null;
                    }
                    if (remainingTime > 0) {
                        downTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(final long millisUntilFinished) {
                                try {
                                    remainingTime = remainingTime - 1000L;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception exx) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + String.valueOf(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        downTimer.start();
                    }
                }

                @Override
                public void onVideoCompleted() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                    // The countdown's onFinish does nothing, so completion sets the label to "0s"
                    // here.
                    if (gdtViewHolder.ad_video_time != null) {
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                @Override
                public void onVideoError(AdError adError) {
                    if (videoListener != null) {
                        // GDT errors carry one code, passed as both values; the report joins code
                        // and message, e.g. code 7 with message m gives "7:m".
                        videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                    }
                    AdEventReporter.reportError(adInfo.reportInfo, "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());
                }

                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoClicked() {

                }
            });
        }
        // 设置广告数据更新回调
        dataBean.setNativeAdEventListener(new NativeADEventListener() {
            // Exposure does what the TT feed onAdShow does: a null view to the caller, show and
            // exposure reports, a preload for the slot and the scene-3 reveal on the info bar.
            @Override
            public void onADExposed() {
                if (interactionListener != null)
                    interactionListener.onAdShow(null, 0);
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportExposure(adInfo);
                AdPreloader.getInstance().preloadDrawAdWf(adSlot);
                RelativeLayout adInfoContainer = gdtViewHolder != null ? gdtViewHolder.adInfoContainer : null;
                if (adInfoContainer != null) {
                    try {
                        if (scene == 3) {
                            adInfoContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (adInfoContainer != null) {
                                        TranslateAnimation ta = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF,
                                                0f,
                                                Animation.RELATIVE_TO_SELF,
                                                0f,
                                                Animation.RELATIVE_TO_SELF,
                                                1f,
                                                Animation.RELATIVE_TO_SELF,
                                                0f);
                                        ta.setDuration(400);
                                        adInfoContainer.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                adInfoContainer.setVisibility(View.VISIBLE);
                                                adInfoContainer.startAnimation(ta);
                                            }
                                        }, 500);
                                    }
                                }
                            }, 3000);
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            // Clicks are forwarded with a null view and type 0, then reported.
            @Override
            public void onADClicked() {
                if (interactionListener != null)
                    interactionListener.onAdClick(null, 0);
                AdEventReporter.reportClick(adInfo);
            }

            // Ad errors reach the caller as render failures with a null view, the SDK message and
            // its code; nothing is reported.
            @Override
            public void onADError(AdError error) {
                if (interactionListener != null)
                    interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
            }

            // Rewrites the action labels whenever the SDK reports a change in the app's state.
            @Override
            public void onADStatusChanged() {
                try {
                    // Non-app ads only reset ad_action to the landing label and stop.
                    if (!dataBean.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                        return;
                    }
                    final int status = dataBean.getAppStatus();
                    // Each status sets ad_action and tv_video_ad_action to the same text. Statuses
                    // 32 and 0 share the download label, and during a download the SDK's progress
                    // percentage is shown.
                    switch (status) {
                        case 32:
                        case 0:// 0: 未下载；
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        case 16:// 下载失败
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            break;
                        case 4:// 4:下载中；
                            gdtViewHolder.ad_action.setText("下载" + dataBean.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText("下载" + dataBean.getProgress() + "%");
                            break;
                        case 8:// 8: 下载完成；
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");
                            break;
                        case 1:// 1:安装完成；
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            break;
                        // Any status not listed falls back to the landing label. Exceptions here
                        // are swallowed, so a failed update leaves the labels as they were.
                        default:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            break;
                    }
                }catch (Exception ex){
                }
            }
        });
        // Returned even when filling or binding failed; setInteractionListener stores it as
        // drawView.
        return view;
    }
}
