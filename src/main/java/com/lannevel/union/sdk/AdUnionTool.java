/*
 * Holds library-wide setup in one eagerly created instance reached through getAdTool(). init
 * stores the application context and a copy of the sdk-to-app-id map, and registers
 * UnionActivityUtils for activity lifecycle callbacks. Until init runs, getContext returns null,
 * so callers that need a context must come after it.
 */
package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's start: keeps the application context and the app id of each ad network, and has
 * UnionActivityUtils follow the application's activities.
 */
public class AdUnionTool {
    private static final AdUnionTool adTool = new AdUnionTool();

    private Context context;
    private Map<String, String> appIds = new HashMap<>();

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    /**
     * appIds maps an sdk name such as "gdt" to the app id that network gave the app.
     */
    public void init(Context context, Map<String, String> appIds) {
        this.context = context.getApplicationContext();
        // Copied so later changes to the caller's map do not reach the stored ids.
        this.appIds = new HashMap<>(appIds);
        ((Application) this.context).registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
    }

    public Context getContext() {
        return context;
    }

    public String getAppId(String sdk) {
        return appIds.get(sdk);
    }
}
