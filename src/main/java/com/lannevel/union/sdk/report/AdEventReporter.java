/*
 * Builds one string map per event, with "event" naming it and the ad's non-null fields alongside,
 * and hands it to ReportServer.receive. Per-ad events all pass through report, which drops events
 * whose AdInfo is null. Error events come straight from SdkLoader with a prebuilt reportInfo. The
 * two clear methods remove ads from the preloader's shared caches and report each ad removed.
 */
package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.report.ReportServer;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.waterfall.AdPreloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends ad events to the report server: one map per event, with "event" and the ad's fields.
 * Events of a null AdInfo are not sent. Also drops expired and replaced ads from the preloader's
 * caches, reporting each ad dropped.
 */
public final class AdEventReporter {

    public static void reportClick(AdInfo adInfo) {
        report("click", adInfo, null);
    }

    public static void reportShow(AdInfo adInfo) {
        report("show", adInfo, null);
    }

    public static void reportExposure(AdInfo adInfo) {
        report("exposure", adInfo, null);
    }

    public static void reportVideoComplete(AdInfo adInfo) {
        report("video_complete", adInfo, null);
    }

    public static void reportDownloadStart(AdInfo adInfo) {
        report("download_start", adInfo, null);
    }

    public static void reportDownloadFinish(AdInfo adInfo) {
        report("download_finish", adInfo, null);
    }

    /**
     * playMillis is how long the video played before the pause.
     */
    public static void reportVideoPause(AdInfo adInfo, long playMillis) {
        // Sent as a decimal string, e.g. 1500 becomes "1500".
        report("video_pause", adInfo, String.valueOf(playMillis));
    }

    /**
     * Takes the reportInfo string rather than an AdInfo because a failed load has no LoadedAd.
     * code is always sent; null fields are left out.
     */
    public static void reportError(String reportInfo, String sdk, int code, String msg) {
        Map<String, String> event = new HashMap<>();
        event.put("event", "error");
        put(event, "reportInfo", reportInfo);
        put(event, "sdk", sdk);
        event.put("code", String.valueOf(code));
        put(event, "msg", msg);
        ReportServer.receive(event);
    }

    /**
     * Drops the slot's expired ads (isValid() false) from the reward, full-screen and interaction
     * caches, reporting each as "cache_expired".
     */
    public static void clearCache(UnionAdSlot slot) {
        long slotId = slot.getSlotId();
        List<UnionRewardVideoAd> rewardAds = AdPreloader.wfRewardVideoCache.get(slotId);
        // Walks from the end so that removing index i does not shift the items still to visit. A
        // missing list starts at -1 and skips the loop. E.g. for [valid, expired, expired], i goes
        // 2, 1, 0, removing 2 and then 1.
        for (int i = rewardAds == null ? -1 : rewardAds.size() - 1; i >= 0; i--) {
            if (!rewardAds.get(i).isValid()) {
                // remove returns the dropped ad, so it is reported after it has left the cache.
                report("cache_expired", rewardAds.remove(i).getAdInfo(), null);
            }
        }
        List<UnionFullScreenVideoAd> fullScreenAds = AdPreloader.fullScreenCache.get(slotId);
        for (int i = fullScreenAds == null ? -1 : fullScreenAds.size() - 1; i >= 0; i--) {
            if (!fullScreenAds.get(i).isValid()) {
                report("cache_expired", fullScreenAds.remove(i).getAdInfo(), null);
            }
        }
        List<UnionInteractionAd> interactionAds = AdPreloader.interactionCache.get(slotId);
        for (int i = interactionAds == null ? -1 : interactionAds.size() - 1; i >= 0; i--) {
            if (!interactionAds.get(i).isValid()) {
                report("cache_expired", interactionAds.remove(i).getAdInfo(), null);
            }
        }
    }

    /**
     * Drops the ads of sdk from the slot's bidding cache before a new bid for that sdk,
     * reporting each as "bidding_cache_clear".
     */
    public static void clearBiddingCache(UnionAdSlot slot, String sdk) {
        List<UnionInteractionAd> biddingAds = AdPreloader.biddingInteractionCache.get(slot.getSlotId());
        for (int i = biddingAds == null ? -1 : biddingAds.size() - 1; i >= 0; i--) {
            AdInfo adInfo = biddingAds.get(i).getAdInfo();
            // Ads with no AdInfo or from another source stay; a null sdk removes nothing.
            if (adInfo != null && sdk != null && sdk.equals(adInfo.source)) {
                biddingAds.remove(i);
                report("bidding_cache_clear", adInfo, null);
            }
        }
    }

    private static void report(String name, AdInfo adInfo, String playMillis) {
        // Events of an ad without info are dropped silently; nothing reaches the server.
        if (adInfo == null) {
            return;
        }
        Map<String, String> event = new HashMap<>();
        event.put("event", name);
        put(event, "id", adInfo.id);
        put(event, "title", adInfo.title);
        put(event, "source", adInfo.source);
        put(event, "cpm", adInfo.cpm);
        put(event, "wfSort", adInfo.wfSort);
        put(event, "appName", adInfo.appName);
        put(event, "unitId", adInfo.unitId);
        put(event, "reportInfo", adInfo.reportInfo);
        // Always sent, as "0" when unset.
        event.put("proType", String.valueOf(adInfo.proType));
        // Only reportVideoPause passes playMillis; other events leave the key out.
        put(event, "playMillis", playMillis);
        ReportServer.receive(event);
    }

    /**
     * Leaves out the fields that have no value.
     */
    private static void put(Map<String, String> event, String key, String value) {
        // Absent fields are left out of the map rather than sent with null values.
        if (value != null) {
            event.put(key, value);
        }
    }
}
