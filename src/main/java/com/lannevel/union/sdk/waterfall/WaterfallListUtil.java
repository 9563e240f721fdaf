/*
 * Copies a slot's waterfall entries and sorts the copy by ascending pos, so the caller's list is
 * never reordered. The sort is stable, so entries that share a pos keep their input order. The
 * result is logged with its size for the slot and returned as a CopyOnWriteArrayList.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the list of waterfall entries a slot loads, ordered by pos.
 */
public class WaterfallListUtil {

    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> getWfList(long slotId, List<AdSetting.Data.As.Wf.So> soList) {
        List<AdSetting.Data.As.Wf.So> list = new ArrayList<>(soList);
        Collections.sort(list, new Comparator<AdSetting.Data.As.Wf.So>() {
            @Override
            public int compare(AdSetting.Data.As.Wf.So a, AdSetting.Data.As.Wf.So b) {
                return Integer.compare(a.getPos(), b.getPos());
            }
        });
        BLogger.d("UAD_WF_LOG", "slotId=" + slotId + " 瀑布流数量 " + list.size());
        return new CopyOnWriteArrayList<>(list);
    }
}
