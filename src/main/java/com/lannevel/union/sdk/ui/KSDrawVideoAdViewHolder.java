/*
 * Plain holder with one public text view field, initially null, and no behavior.
 */
package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/**
 * The KS countdown label. Nothing creates this holder, so the KS countdown has no label to set.
 */
public class KSDrawVideoAdViewHolder {
    public TextView ad_video_time;
}
