package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.List;

/**
 * Runs the bidding request for the val$index entry of val$list. Entries are cast to
 * AdSetting.Data.As.Wf.Bso.
 */
final class AdPreloader$21 implements Runnable {
    final  AdPreloader preloader;
    final  UnionAdSlot val$slot;
    final  List val$list;
    final  int val$index;

    AdPreloader$21(AdPreloader adPreloader, UnionAdSlot unionAdSlot, List list, int i) {
        preloader = adPreloader;
        val$slot = unionAdSlot;
        val$list = list;
        val$index = i;
    }
    @Override
    public void run() {
        try {
            // A clone takes the per-bid unitId, valid time and wf_switch, so the shared val$slot
            // stays unchanged.
            UnionAdSlot cloner = val$slot.clone();
            BLogger.d("UAD_LOG", "发起第三方bidding插屏竞价请求:unitId=" + ((AdSetting.Data.As.Wf.Bso) val$list.get(val$index)).getSi());

            AdPreloader$21$1 listenerBidding = new AdPreloader$21$1(this, cloner);
            cloner.setWf_switch("2");
            String object = ((AdSetting.Data.As.Wf.Bso) val$list.get(val$index)).getId();
            String unitId = ((AdSetting.Data.As.Wf.Bso) val$list.get(val$index)).getSi();
            cloner.setValid_time(((AdSetting.Data.As.Wf.Bso) val$list.get(val$index)).getVt());
            cloner.setUnitId(unitId);//第三方
            // The bidding cache is cleared only when interactionCache already holds ads for this
            // slot.
            if (AdPreloader.interactionCache.get(cloner.getSlotId()) != null && AdPreloader.interactionCache.get(cloner.getSlotId()).size() > 0) {
                AdEventReporter.clearBiddingCache(cloner,object);
            }
            AdPreloader.loadBiddingInteraction(cloner, object, listenerBidding, null);
        } catch (CloneNotSupportedException e) {

            e.printStackTrace();

        } catch (Exception e2) {

        }
    }
}
