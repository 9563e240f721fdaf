package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

/**
 * Listener for an interaction-ad retry. Both callbacks clear retryRunning and the reporter cache
 * before notifying.
 */
final class AdPreloader$20 implements UnionInteractionAd.UnionInteractionAdListener {
    final  AdPreloader val$preloader;
    final  UnionAdSlot val$slot;
    final  long val$slotId;

    AdPreloader$20(AdPreloader adPreloader, UnionAdSlot unionAdSlot, long j) {
        val$preloader = adPreloader;
        val$slot = unionAdSlot;
        val$slotId = j;
    }
    @Override
    public void onError(int code, String message) {
        AdPreloader.retryRunning.put(val$slot.getSlotId(), false);
        BLogger.e("UAD_CP_LOG", "第" + AdPreloader.retryCount.get(val$slot.getSlotId()) + "次重试缓存插屏广告失败 " + code + " : " + message);
        AdEventReporter.clearCache(val$slot);

        BLogger.d("UAD_CP_LOG", "插屏重试 重试onError...");
        AdPreloader.notifyInteractionResult(val$preloader, val$slot.getSlotId(), "-1");
    }
    @Override
    public void onLoad(List<UnionInteractionAd> list) {
        AdPreloader.retryRunning.put(val$slotId, false);
        AdEventReporter.clearCache(val$slot);
        BLogger.d("UAD_CP_LOG", "插屏重试缓存插屏广告成功unitId:" + val$slot.getUnitId() + " cpm:" + val$slot.getCpm() + " wfSort:" + val$slot.getWf_sort());
        // With a null list, the flag and reporter cache are already cleared, but
        // notifyInteractionResult is not called.
        if (list == null) {
            return;
        }
        // With an existing cache, each ad is appended and the whole list is re-sorted with
        // ComparatorSort. Otherwise the received list itself becomes the cache entry, unsorted.
        if (AdPreloader.interactionCache.get(val$slot.getSlotId()) != null) {
            for (int i = 0; i < list.size(); i++) {
                AdPreloader.interactionCache.get(val$slot.getSlotId()).add(list.get(i));
            }
            Collections.sort(AdPreloader.interactionCache.get(val$slot.getSlotId()), new ComparatorSort());
            BLogger.d("UAD_CP_LOG", "插屏重试重试缓存瀑布流插屏广告成功 size = " + AdPreloader.interactionCache.get(val$slot.getSlotId()).size());
        } else {
            AdPreloader.interactionCache.put(val$slot.getSlotId(), list);
        }
        BLogger.d("UAD_CP_LOG", "插屏重试 重试onLoad...");
        // The wfSort comes from the first element of the received list, not from the sorted cache.
        AdPreloader.notifyInteractionResult(val$preloader, val$slot.getSlotId(), list.get(0).getWfSort());
    }
}
