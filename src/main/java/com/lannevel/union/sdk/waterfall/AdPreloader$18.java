package com.lannevel.union.sdk.waterfall;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.FullComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one waterfall retry for a slot. Shared state lives in AdPreloader.retryRunning and
 * AdPreloader.retryCount, both keyed by val$slotId.
 */
final class AdPreloader$18 implements Runnable {
    final  AdPreloader val$preloader;
    final  UnionAdSlot val$slot;
    final  long val$slotId;
    final  int val$maxRetry;

    AdPreloader$18(AdPreloader adPreloader, UnionAdSlot unionAdSlot, long j, int i) {
        val$preloader = adPreloader;
        val$slot = unionAdSlot;
        val$slotId = j;
        val$maxRetry = i;
    }
    @Override
    public void run() {
        final List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(val$slot.getSlotId());
        // Returns before touching any retry state when there is no waterfall config or the first
        // entry has an empty si, so such a run never uses up a retry.
        if (wfSoList == null || wfSoList.size() == 0 || TextUtils.isEmpty(wfSoList.get(0).getSi())) {
            return;
        }
        // Allows one retry per slotId at a time. A missing or null flag counts as not running.
        if (!AdPreloader.retryRunning.containsKey(val$slotId) || AdPreloader.retryRunning.get(val$slotId) == null || !AdPreloader.retryRunning.get(val$slotId)) {
            // A missing or null count counts as zero. With maxRetry 3, stored counts 0, 1 and 2
            // pass and become 1, 2 and 3; at 3 the else branch logs and stops.
            if (!AdPreloader.retryCount.containsKey(val$slotId) || AdPreloader.retryCount.get(val$slotId) == null || AdPreloader.retryCount.get(val$slotId) < val$maxRetry) {
                // The flag is set before loading starts. Every listener callback below sets it
                // back to false, so a later run can try again.
                AdPreloader.retryRunning.put(val$slotId, true);
                if (!AdPreloader.retryCount.containsKey(val$slotId)) {
                    AdPreloader.retryCount.put(val$slotId, 1);
                } else {
                    AdPreloader.retryCount.put(val$slotId, AdPreloader.retryCount.get(val$slotId) + 1);
                }
                // The slot carries the count after the increment, so the first retry reports 1.
                val$slot.setRty_cn(AdPreloader.retryCount.get(val$slotId));
                final CopyOnWriteArrayList wfList = WaterfallListUtil.getWfList(val$slot.getSlotId(), wfSoList);
                BLogger.d("UAD_WF_RETRY_LOG", "重试 slotId=" + val$slot.getSlotId() + " 重试次数=" + AdPreloader.retryCount.get(val$slotId) + " wfList.size= " + wfList.size());
                // Every callback, success or failure, clears retryRunning and calls
                // AdEventReporter.clearCache before notifyCacheResult.
                AdPreloader.loadWaterfallAds(
                        val$preloader,
                        wfList,
                        val$slot,
                        new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                AdPreloader.retryRunning.put(val$slotId, false);
                                BLogger.e("UAD_WF_RETRY_LOG", "slotId=" + val$slotId + " 第" + AdPreloader.retryCount.get(val$slotId) + "次重试 缓存激励视频失败: " + message);
                                AdEventReporter.clearCache(val$slot);
                                // On failure notifyCacheResult gets "-1" where a success passes
                                // ad.getWfSort().
                                AdPreloader.notifyCacheResult(val$preloader, val$slot.getSlotId(), "-1");
                            }

                            @Override
                            public void onLoad(UnionRewardVideoAd ad) {
                                // The log lines read ad.getAdInfo() and the wfRewardVideoCache
                                // entry. If either throws, the exception is only logged and
                                // notifyCacheResult is not called.
                                try {
                                    AdPreloader.retryRunning.put(val$slotId, false);
                                    AdEventReporter.clearCache(val$slot);

                                    BLogger.e("UAD_RETRY_LOG", Thread.currentThread().getName() + " 重试 slotId="+val$slot.getSlotId()+" 缓存激励视频成功 cpm="+ad.getCpm()+
                                            " wfSort="+ad.getWfSort() + " unitId=" + ad.getAdInfo().unitId);
                                    // This path reads wfRewardVideoCache but does not add ad to
                                    // it, unlike the full-screen path below.
                                    BLogger.d("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(val$slotId) + "次重试成功 瀑布流激励视频缓存广告位 " + val$slot.getSlotId() + " 缓存大小 " +
                                            AdPreloader.wfRewardVideoCache.get(val$slot.getSlotId()).size());
                                    AdPreloader.notifyCacheResult(val$preloader, val$slot.getSlotId(), ad.getWfSort());
                                } catch (Exception e) {
                                    BLogger.e("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(val$slotId) + "次重试 激励视频缓存异常: " + e.getMessage());
                                }
                            }
                        },
                        new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                AdPreloader.retryRunning.put(val$slotId, false);
                                BLogger.e("UAD_WF_RETRY_LOG", "slotId=" + val$slotId + " 第" + AdPreloader.retryCount.get(val$slotId) + "次重试 缓存全屏视频失败: " + message);
                                AdEventReporter.clearCache(val$slot);
                                AdPreloader.notifyCacheResult(val$preloader, val$slot.getSlotId(), "-1");
                            }

                            @Override
                            public void onLoad(UnionFullScreenVideoAd ad) {
                                try {
                                    AdPreloader.retryRunning.put(val$slotId, false);

                                    AdEventReporter.clearCache(val$slot);
                                    BLogger.e("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(val$slotId) + "次重试 缓存全屏视频成功 cpm=" + ad.getCpm());
                                    List<UnionFullScreenVideoAd> list;
                                    // An existing list gets the ad appended and is re-sorted with
                                    // FullComparatorSort. A new list holds one ad, so it needs no
                                    // sort.
                                    if (AdPreloader.fullScreenCache.containsKey(val$slot.getSlotId())) {
                                        list = AdPreloader.fullScreenCache.get(val$slot.getSlotId());
                                        list.add(ad);
                                        Collections.sort(AdPreloader.fullScreenCache.get(val$slot.getSlotId()), new FullComparatorSort());
                                    } else {
                                        list = new ArrayList<>();
                                        list.add(ad);
                                        AdPreloader.fullScreenCache.put(val$slot.getSlotId(), list);
                                    }
                                    BLogger.d("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(val$slotId) + "次重试 瀑布流全屏视频缓存广告位 " + val$slot.getSlotId() + " 缓存大小 " +
                                            AdPreloader.fullScreenCache.get(val$slot.getSlotId()).size());
                                    AdPreloader.notifyCacheResult(val$preloader, val$slot.getSlotId(), ad.getWfSort());
                                    // wfSoList is the list read at the start of run, not a fresh
                                    // lookup.
                                    BLogger.d("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(val$slotId) + "次重试 wfSoList.size= " + wfSoList.size());
                                } catch (Exception e) {
                                    BLogger.e("UAD_WF_RETRY_LOG", "第" + AdPreloader.retryCount.get(val$slotId) + "次重试 全屏视频缓存异常: " + e.getMessage());
                                }

                            }
                        }
                );
            } else {
                BLogger.d("UAD_WF_RETRY_LOG", val$slotId + "重试请求次数超过" + val$maxRetry + ", return");
            }
        } else {
            BLogger.d("UAD_WF_RETRY_LOG", "重试请求正在执行，return");
        }
    }
}
