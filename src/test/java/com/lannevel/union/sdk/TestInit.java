/*
 * Initialises both ad tools on the Robolectric application with the given setting. It then empties
 * the static request log, the reported events, the retry state and every ad cache, so a test sees
 * only the requests, events and cached ads it caused itself.
 */
package com.lannevel.union.sdk;

import android.app.Application;

import com.adnetwork.AdNetworkServer;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.ReportServer;
import com.lannevel.union.sdk.waterfall.AdPreloader;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The README's start for a test: inits AdUnionTool (app id "SDK-app" for each SDK) and AdTool with
 * the given setting, and empties the stand-ins and the preloader's caches.
 */
public final class TestInit {

    public static void init(String settingJson) {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> appIds = new HashMap<>();
        // Each listed SDK gets the app id "<sdk>-app", which is the appId the request logs show;
        // "adx" is not listed, so adx requests log a null app id.
        for (String sdk : new String[]{"gdt", "tt", "ks", "vv", "noah", "ssp"}) {
            appIds.put(sdk, sdk + "-app");
        }
        AdUnionTool.getAdTool().init(app, appIds);
        AdTool.getAdTool().init(app, settingJson);
        // These are static collections that outlive a single test, so without clearing them one
        // test's requests, events or cached ads would appear in the next test's assertions.
        AdNetworkServer.reset();
        ReportServer.events.clear();
        AdPreloader.retryRunning.clear();
        AdPreloader.retryCount.clear();
        AdPreloader.wfRewardVideoCache.clear();
        AdPreloader.fullScreenCache.clear();
        AdPreloader.interactionCache.clear();
        AdPreloader.biddingInteractionCache.clear();
        AdPreloader.drawAdCache.clear();
    }
}
