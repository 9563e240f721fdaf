package com.lannevel.union.sdk.waterfall;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;

/**
 * Counts finished waterfall tasks for one slot.
 */
final class AdPreloader$6 implements Runnable {
    final  AdPreloader val$preloader;
    final  UnionAdSlot val$slot;
    final  int val$total;
    int completedCount;

    AdPreloader$6(AdPreloader adPreloader, UnionAdSlot unionAdSlot, int i) {
        val$preloader = adPreloader;
        val$slot = unionAdSlot;
        val$total = i;
    }
    @Override
    public void run() {
        completedCount++;

        BLogger.e("UAD_WF_LOG", Thread.currentThread().getName() + " " + val$slot.getSlotId() + " 完成" + completedCount + "次任务 总任务：" + val$total);
        // With val$total 5, only the fifth run logs completion.
        if (completedCount == val$total) {
            BLogger.d("UAD_WF_LOG", "整套瀑布流执行完毕");
        }
    }
}
