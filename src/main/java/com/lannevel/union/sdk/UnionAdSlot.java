/*
 * Carries one ad request's settings from the caller and the waterfall code to the loaders.
 * SdkLoader reads the app id, unit id and count when it sends a request. SdkLoader.buildAdInfo
 * copies cpm, wf_sort, unit id and valid_time into an AdInfo when a load starts, so later changes
 * to the slot do not reach ads already requested. wf_switch is the exception:
 * SdkLoader.loadInteraction reads it again when an interaction answer arrives.
 */
package com.lannevel.union.sdk;

/**
 * One ad request: the slot the caller asks for, and what the fallbacks and the preloader set on
 * it (app id, unit id, count, waterfall position, cpm, valid time) for the loaders to read back.
 */
public class UnionAdSlot implements Cloneable {
    private long slotId;
    private int scene;
    /**
     * Number of ads asked of the network per request; one unless set.
     */
    private int adCount = 1;
    private String appId;
    private String unitId;
    private String wf_sort;
    /**
     * Read by SdkLoader.loadInteraction when an answer arrives: "2" makes the answered ads take
     * the network's price as cpm instead of the cpm below.
     */
    private String wf_switch;
    /**
     * Becomes AdInfo.validMillis. A value of 0 or less makes LoadedAd.isValid fall back to its
     * twenty-minute default.
     */
    private long valid_time;
    private String cpm;
    private int rty_cn;
    private boolean rewardVideo;

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getWf_sort() {
        return wf_sort;
    }

    public void setWf_sort(String wf_sort) {
        this.wf_sort = wf_sort;
    }

    public String getWf_switch() {
        return wf_switch;
    }

    public void setWf_switch(String wf_switch) {
        this.wf_switch = wf_switch;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public String getCpm() {
        return cpm;
    }

    public void setCpm(String cpm) {
        this.cpm = cpm;
    }

    public int getRty_cn() {
        return rty_cn;
    }

    public void setRty_cn(int rty_cn) {
        this.rty_cn = rty_cn;
    }

    /**
     * A reward-video slot is preloaded with reward ads, any other slot with full-screen ads.
     */
    public boolean isRewardVideo() {
        return rewardVideo;
    }

    public void setRewardVideo(boolean rewardVideo) {
        this.rewardVideo = rewardVideo;
    }

    @Override
    public UnionAdSlot clone() throws CloneNotSupportedException {
        return (UnionAdSlot) super.clone();
    }
}
