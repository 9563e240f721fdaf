package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

/**
 * Listener for one bidding interaction request. Errors are only logged and leave the cache
 * untouched.
 */
final class AdPreloader$21$1 implements UnionInteractionAd.UnionInteractionAdListener {
    final  UnionAdSlot val$slot;
    final  AdPreloader$21 outer;

    AdPreloader$21$1(AdPreloader$21 adPreloader$21, UnionAdSlot unionAdSlot) {
        outer = adPreloader$21;
        val$slot = unionAdSlot;
    }

    @Override
    public void onError(int code, String message) {
        BLogger.e("UAD_LOG", "缓存bidding插屏广告失败 " + code + " : " + message);
    }

    @Override
    public void onLoad(List<UnionInteractionAd> ads) {
        List<UnionInteractionAd> list;
        // The first result list is stored as the cache entry itself, and later results are
        // appended to it.
        if (AdPreloader.biddingInteractionCache.get(val$slot.getSlotId()) != null) {
            list = AdPreloader.biddingInteractionCache.get(val$slot.getSlotId());
            list.addAll(ads);
        } else {
            AdPreloader.biddingInteractionCache.put(val$slot.getSlotId(), ads);
        }

        // Re-sorting after every load keeps the cache ordered by ComparatorSort.
        Collections.sort(AdPreloader.biddingInteractionCache.get(val$slot.getSlotId()), new ComparatorSort());
        BLogger.d("UAD_LOG", "缓存bidding插屏广告成功 size = " + AdPreloader.biddingInteractionCache.get(val$slot.getSlotId()).size());
    }
}
