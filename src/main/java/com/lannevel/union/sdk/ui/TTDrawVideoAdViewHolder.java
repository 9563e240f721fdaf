/*
 * Looks up the views of an inflated draw-video item once by id and keeps them in public fields, so
 * binding code reads them directly instead of searching the view tree each time.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/**
 * Views of listitem_tt_ad_draw_video, the compact TT draw-video layout of scenes 1 to 3.
 */
public class TTDrawVideoAdViewHolder {
    public FrameLayout layout_container_ad;
    public FrameLayout video_layout;
    public ImageView img_thumb;
    public RelativeLayout adInfoContainer;
    public View layoutTitle;
    public TextView ad_title;
    public TextView tv_ad_desc;
    public View layoutAction;
    public TextView ad_action;
    public TextView ad_video_time;

    /**
     * itemView must come from a layout that declares these ids: findViewById returns null for an
     * id it lacks, and a view of another type throws ClassCastException at its cast. layoutTitle
     * and layoutAction are kept as plain View, so any view type fits them.
     */
    public TTDrawVideoAdViewHolder(View itemView) {
        layout_container_ad = (FrameLayout) itemView.findViewById(R.id.layout_container_ad);
        video_layout = (FrameLayout) itemView.findViewById(R.id.video_layout);
        img_thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
        adInfoContainer = (RelativeLayout) itemView.findViewById(R.id.adInfoContainer);
        layoutTitle = itemView.findViewById(R.id.layoutTitle);
        ad_title = (TextView) itemView.findViewById(R.id.ad_title);
        tv_ad_desc = (TextView) itemView.findViewById(R.id.tv_ad_desc);
        layoutAction = itemView.findViewById(R.id.layoutAction);
        ad_action = (TextView) itemView.findViewById(R.id.ad_action);
        ad_video_time = (TextView) itemView.findViewById(R.id.ad_video_time);
    }
}
