/*
 * Looks up every view of the gdt draw-video item once, in the constructor, for binding code to use
 * through fields. The app-card fields use the same ids as DrawVideoAdViewHolder's, so code that
 * fills that card reads the same id names in both layouts. Missing ids leave null fields, and a
 * wrong view type fails its cast at construction.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/**
 * Views of listitem_gdt_ad_draw_video: the info block of scenes other than 0 and the app card of
 * scene 0.
 */
public class GDTDrawVideoAdViewHolder {
    public FrameLayout layout_container_ad;
    public FrameLayout video_layout;
    /**
     * Must be a RelativeLayout in the layout, or the cast in the constructor throws.
     */
    public RelativeLayout adInfoContainer;
    public View layoutTitle;
    public TextView ad_title;
    public TextView tv_ad_desc;
    public View layoutAction;
    public TextView ad_action;
    /**
     * A text view for the video time; this holder has no progress bar.
     */
    public TextView ad_video_time;
    public View rl_ad_detail_card;
    public ImageView iv_app_icon;
    public View iv_close;
    public TextView tv_app_name;
    public TextView tv_app_desc;
    public TextView tv_video_ad_action;

    /**
     * itemView must be the inflated item root, since all lookups search its subtree.
     */
    public GDTDrawVideoAdViewHolder(View itemView) {
        layout_container_ad = (FrameLayout) itemView.findViewById(R.id.layout_container_ad);
        video_layout = (FrameLayout) itemView.findViewById(R.id.video_layout);
        adInfoContainer = (RelativeLayout) itemView.findViewById(R.id.adInfoContainer);
        layoutTitle = itemView.findViewById(R.id.layoutTitle);
        ad_title = (TextView) itemView.findViewById(R.id.ad_title);
        tv_ad_desc = (TextView) itemView.findViewById(R.id.tv_ad_desc);
        layoutAction = itemView.findViewById(R.id.layoutAction);
        ad_action = (TextView) itemView.findViewById(R.id.ad_action);
        ad_video_time = (TextView) itemView.findViewById(R.id.ad_video_time);
        rl_ad_detail_card = itemView.findViewById(R.id.rl_ad_detail_card);
        iv_app_icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
        iv_close = itemView.findViewById(R.id.iv_close);
        tv_app_name = (TextView) itemView.findViewById(R.id.tv_app_name);
        tv_app_desc = (TextView) itemView.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = (TextView) itemView.findViewById(R.id.tv_video_ad_action);
    }
}
