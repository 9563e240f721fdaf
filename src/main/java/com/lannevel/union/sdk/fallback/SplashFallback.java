/*
 * Serves a splash ad slot from a waterfall of sources supplied at construction, each carrying an
 * SDK id, unit id, position, valid time and cpm. Each onRetry call copies the head entry's values
 * into the slot, removes that entry, and posts to the main thread a call to the matching SDK
 * loader, passing this handler along. isBackupExhausted reports true once the list is empty or the
 * slot or listener is null. loadSplashSdk is a separate path: it picks an SDK by a prefixed id,
 * looks up the unit id from the ADX manager, and calls the loader at once on the calling thread
 * with null in place of this handler.
 */
package com.lannevel.union.sdk.fallback;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.loader.TtLoader;

import java.util.List;

public final class SplashFallback implements FallbackHandler {
    UnionSplashAd.UnionSplashAdListener splashListener;
    UnionAdSlot adSlot;
    /**
     * Consumed from index 0 by onRetry; the list object passed to the constructor is itself
     * modified, since only the reference is stored.
     */
    private List<AdSetting.Data.As.Wf.So> waterfallList;
    long timeoutMs;
    /**
     * Set true in the constructor and passed unchanged to every loader call; nothing in this class
     * changes it.
     */
    boolean firstLoad;
    private Handler handler;

    public SplashFallback(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> waterfallList, UnionSplashAd.UnionSplashAdListener splashListener,long timeoutMs) {
        this.adSlot = adSlot;
        this.splashListener = splashListener;
        this.waterfallList = waterfallList;
        this.firstLoad = true;
        this.timeoutMs = timeoutMs;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdLoaded(Object o) {

    }

    @Override
    public boolean onAdError(int code, String message) {
        // Always returns false, so no splash error is marked final by this handler.
        return false;
    }

    @Override
    public void onAdPreload(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {

    }

    @Override
    public void onSdkFailed(String sdk) {

    }


    @Override
    public void onRetry(final String adTag) {
        //开屏瀑布流串行请求
        if (adSlot == null || splashListener == null || waterfallList == null || waterfallList.size() == 0) {
            return;
        }
        BLogger.d("UAD_LOG","开屏瀑布流串行请求列表长度： " + waterfallList.size());
        // All values are read from entry 0 before it is removed. sdkid and unitId are final
        // copies, so the posted Runnable uses this entry even if the list changes before it runs.
        final String sdkid = waterfallList.get(0).getId();
        final String unitId = waterfallList.get(0).getSi();
        BLogger.d("UAD_LOG", "瀑布流开屏广告位 "+adSlot.getSlotId()+" 用 "+sdkid+" 补余" + " unitId=" + unitId);
        adSlot.setAdCount(1);
        // The position is stored as a string, so pos 3 becomes "3". The waterfall switch is set to
        // "1" only on this path.
        adSlot.setWf_sort(""+waterfallList.get(0).getPos());
        adSlot.setWf_switch("1");
        adSlot.setValid_time(waterfallList.get(0).getVt());
        adSlot.setCpm(waterfallList.get(0).getCpm());
        waterfallList.remove(0);
        if (handler==null) handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The unit id comes from the waterfall entry, not from the ADX manager lookup that
                // loadSplashSdk uses.
                adSlot.setUnitId(unitId);
                // Ids here are bare names without the __sdk__ prefix. An id that matches none of
                // the branches loads nothing, and its entry has already been removed from the
                // list.
                if ("gdt".equals(sdkid)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    com.lannevel.union.sdk.loader.GdtLoader.loadSplash(adSlot, splashListener, SplashFallback.this, adTag, timeoutMs, firstLoad);
                }else if ("tt".equals(sdkid)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtLoader.loadSplash(adSlot, splashListener, SplashFallback.this, adTag, timeoutMs, firstLoad);
                }else if ("vv".equals(sdkid)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                    com.lannevel.union.sdk.loader.VvLoader.loadSplash(adSlot, splashListener, SplashFallback.this, adTag, timeoutMs, firstLoad);
                }  else if ("ks".equals(sdkid)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    // The ks loader takes no timeout argument, so timeoutMs is not passed on this
                    // branch.
                    com.lannevel.union.sdk.loader.KsLoader.loadSplash(adSlot, splashListener, SplashFallback.this, adTag, firstLoad);
                } else if ("noah".equals(sdkid)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    com.lannevel.union.sdk.loader.NoahLoader.loadSplash(adSlot, splashListener, SplashFallback.this, adTag, timeoutMs, firstLoad);
                }  else if ("ssp".equals(sdkid)){
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    com.lannevel.union.sdk.loader.SspLoader.loadSplash(adSlot, splashListener, SplashFallback.this, adTag, timeoutMs, firstLoad);
                }
            }
        });
    }

    @Override
    public boolean isBackupExhausted() {
        if (adSlot==null || splashListener == null || waterfallList == null || waterfallList.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void loadSplashSdk(final String sdkid, String adTag) {
        //补余
        if (adSlot==null || splashListener == null) {
            return;
        }
        BLogger.d("UAD_LOG","开屏广告位 "+adSlot.getSlotId()+" 用 "+sdkid+" 补余");
        // Unlike onRetry, this path leaves the waterfall list untouched, runs synchronously, and
        // passes null in place of this handler.
        adSlot.setAdCount(1);

        // Only the gdt branch sets the app id here; for ks, vv and the default branch the slot
        // keeps its current app id. Any id other than the three prefixed ones, including unknown
        // ids, loads from tt.
        if ("__sdk__gdt".equals(sdkid)){
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            com.lannevel.union.sdk.loader.GdtLoader.loadSplash(adSlot, splashListener, null, adTag, timeoutMs, firstLoad);
        }  else if ("__sdk__ks".equals(sdkid)){
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks"));
            com.lannevel.union.sdk.loader.KsLoader.loadSplash(adSlot, splashListener, null, adTag, firstLoad);
        }  else if ("__sdk__vv".equals(sdkid)){
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "vv"));
            com.lannevel.union.sdk.loader.VvLoader.loadSplash(adSlot, splashListener, null, adTag, timeoutMs, firstLoad);
        }  else {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            TtLoader.loadSplash(adSlot, splashListener, null, adTag, timeoutMs, firstLoad);
        }
    }

}
