/*
 * Plain mutable record that SdkLoader.buildAdInfo fills and LoadedAd and AdEventReporter read.
 * buildAdInfo leaves id, title, appName and the URLs null and videoDuration 0.
 */
package com.lannevel.union.sdk.banner;

/**
 * What the library knows of one loaded ad: where it came from, its price and place in the
 * waterfall, what to show and how long it stays valid.
 */
public class AdInfo {
    public String id;
    public String title;
    /**
     * The network the ad came from, such as "gdt".
     */
    public String source;
    /**
     * Copied from the slot as a string; for a bid, SdkLoader.loadInteraction overwrites it with
     * the network's price.
     */
    public String cpm;
    public String wfSort;
    public String appName;
    public String iconUrl;
    public String downloadUrl;
    public String unitId;
    public int proType;
    /**
     * Video length in milliseconds.
     */
    public long videoDuration;
    /**
     * How long the ad stays valid after loading, in milliseconds; 0 keeps the default.
     */
    public long validMillis;
    /**
     * What an error report sends about this ad.
     */
    public String reportInfo;
}
