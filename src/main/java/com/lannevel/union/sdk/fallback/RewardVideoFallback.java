/*
 * Drives backup loading for a reward-video ad slot. The constructor takes an ordered list of
 * backup SDK ids for the slot from the ADX manager. Each onSdkFailed or onRetry call removes the
 * head of that list and hands it to loadSdkAd. loadSdkAd posts to the main-thread handler, sets
 * the slot's app id and unit id for the chosen SDK, and calls that SDK's loader with the shared
 * slot and listener. isBackupExhausted and onAdError use the same test: a null slot, a null reward
 * listener, or a null or empty list means no backup remains, and in that case onAdError forwards
 * the error to the reward listener.
 */
package com.lannevel.union.sdk.fallback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.TtLoader;

import java.util.List;

public final class RewardVideoFallback implements FallbackHandler {

    UnionAdSlot adSlot;
    com.lannevel.union.sdk.banner.RewardVideoSdkListener listener;
    private List<String> backupSdkList;
    private Handler handler;
    /**
     * Counts the backups taken by onSdkFailed and onRetry; it is only ever incremented.
     */
    private int fillCount = 0;

    public RewardVideoFallback(UnionAdSlot slot, com.lannevel.union.sdk.banner.RewardVideoSdkListener rewardVideoSdkListener, String slotId) {
        adSlot = slot;
        listener = rewardVideoSdkListener;
        // The list is consumed from index 0 and entries are removed as they are used, so this
        // handler tries each backup id at most once.
        backupSdkList = AdTool.getAdTool().getAdxManager().getFullScreenBackupSdkList(slotId);
        // Loads are posted to the main looper, so loader calls run on the UI thread whatever
        // thread reports the failure.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdLoaded(Object o) {
        if (listener != null && listener.loadListener != null) {
            listener.loadListener.onLoad((UnionRewardVideoAd) o);
        }
    }

    @Override
    public boolean onAdError(int code, String message) {
        boolean finalError;
        // The error is final only when no backup can be loaded; only then is it forwarded to the
        // reward listener, and otherwise false is returned without notifying anyone.
        if (adSlot==null || listener.rewardListener == null || backupSdkList == null ||
                backupSdkList.size() == 0){
            finalError = true;
        }else {
            finalError = false;
        }
        if (finalError) {
            if (listener.rewardListener != null) {
                listener.rewardListener.onError(code, message);
            }
            return  true;
        }
        return false;
    }

    @Override
    public void onAdPreload(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {

    }

    @Override
    public void loadSplashSdk(String sdkId, String adTag) {

    }

    @Override
    public boolean isBackupExhausted() {
        if (adSlot==null || listener.rewardListener == null || backupSdkList == null ||
                backupSdkList.size() == 0) {
            return  true;
        }
        return false;
    }

    @Override
    public void onSdkFailed(String sdk) {
        if (adSlot==null || listener.rewardListener == null || backupSdkList == null ||
                backupSdkList.size() == 0) {
            return;
        }

        String sdkid = backupSdkList.get(0);
        backupSdkList.remove(0);
        fillCount++;
        Log.d("UAD_LOG","激励视频广告位 "+adSlot.getSlotId()+" 用 "+sdkid + " 补余");
        // Each backup request asks for a single ad, overwriting whatever count the slot carried.
        adSlot.setAdCount(1);
        loadSdkAd(sdkid);
    }


    // Unknown SDK ids fall back to tt
    private void loadSdkAd(final String sdkid) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The slot is changed in place before each loader call, so its unit id, and for
                // gdt, ks and vv its app id, reflect the last backup tried; the ssp and default
                // branches keep the previous app id.
                if ("__sdk__gdt".equals(sdkid)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt", "fs"));
                    com.lannevel.union.sdk.loader.GdtLoader.loadRewardVideo(adSlot, listener);
                }  else if ("__sdk__ssp".equals(sdkid)){
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp", "fs"));
                    com.lannevel.union.sdk.loader.SspLoader.loadRewardVideo(adSlot, listener);
                } else if ("__sdk__ks".equals(sdkid)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks", "fs"));
                    com.lannevel.union.sdk.loader.KsLoader.loadRewardVideo(adSlot, listener);
                }else if ("__sdk__vv".equals(sdkid)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "vv", "fs"));
                    com.lannevel.union.sdk.loader.VvLoader.loadRewardVideo(adSlot, listener);
                }else {
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt", "fs"));
                    TtLoader.loadRewardVideo(adSlot, listener);
                }
            }
        });
    }

    @Override
    public void onRetry(String failedSdk) {

        if (listener == null || adSlot==null || listener.rewardListener == null || backupSdkList == null ||
                backupSdkList.size() == 0) {
            return;
        }

        Log.d("UAD_LOG","config补余列表长度： "+backupSdkList.size());
        String sdkid = backupSdkList.get(0);
        backupSdkList.remove(0);
        // Skip the next backup when it is the SDK that just failed
        if (("__sdk__gdt".equalsIgnoreCase(sdkid) && "gdt".equals(failedSdk) && backupSdkList.size()>0)
                ||("__sdk__tt".equalsIgnoreCase(sdkid) && "tt".equals(failedSdk) && backupSdkList.size()>0)){
            // Example: with failedSdk "gdt" and list [__sdk__gdt, __sdk__tt], __sdk__gdt is
            // dropped and __sdk__tt is loaded; if __sdk__gdt were the only entry, the size check
            // fails and it is loaded anyway. The sdkid test ignores case, but failedSdk must match
            // exactly.
            sdkid = backupSdkList.get(0);
            backupSdkList.remove(0);
        }
        fillCount++;
        Log.d("UAD_LOG","激励视频广告位 "+adSlot.getSlotId()+" 用 "+sdkid + " 补余");
        adSlot.setAdCount(1);
        // Records the SDK that failed on the shared listener before the backup load starts.
        listener.failedSdk = failedSdk;
        loadSdkAd(sdkid);

    }


}
