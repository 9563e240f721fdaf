// Stand-in for the maker's ADX SDK entry point, not the maker's code.
package com.lannevel.adx.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.lannevel.adx.sdk.entity.AdSetting;

/**
 * Holds the application context and the ad setting given to init() as JSON.
 */
public class AdTool {
    private static final AdTool INSTANCE = new AdTool();

    private Context context;
    private AdxManager adxManager;

    public static AdTool getAdTool() {
        return INSTANCE;
    }

    public void init(Context context, String settingJson) {
        this.context = context.getApplicationContext();
        this.adxManager = new AdxManager(new Gson().fromJson(settingJson, AdSetting.class));
    }

    public Context getContext() {
        return context;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }
}
