/*
 * Looks up every view of the draw-video item once, in the constructor, so binding code reaches
 * them through fields. An id absent from itemView leaves its field null. A view of another type at
 * an id makes its cast throw ClassCastException while the holder is being built.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/**
 * Views of listitem_ad_draw_video, the full TT draw-video layout: the detail panel that slides
 * out and the detail card that slides in after it.
 */
public class DrawVideoAdViewHolder {
    public FrameLayout layout_container_ad;
    public FrameLayout video_layout;
    public ImageView img_thumb;
    /**
     * Kept as a plain View, so any view type at this id is accepted without a cast.
     */
    public View ll_ad_detail;
    public ImageView iv_head_icon;
    public TextView user_nick_name;
    public TextView tv_desc;
    public TextView btn_video_ad_action;
    public View rl_ad_detail_card;
    public ImageView iv_app_icon;
    public View iv_close;
    public TextView tv_app_name;
    public TextView tv_app_desc;
    public TextView tv_video_ad_action;
    /**
     * Only this layout has a progress bar; the gdt holder has none.
     */
    public ProgressBar pb_ad;

    /**
     * itemView must be the inflated item root, since every lookup searches its subtree.
     */
    public DrawVideoAdViewHolder(View itemView) {
        layout_container_ad = (FrameLayout) itemView.findViewById(R.id.layout_container_ad);
        video_layout = (FrameLayout) itemView.findViewById(R.id.video_layout);
        img_thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
        ll_ad_detail = itemView.findViewById(R.id.ll_ad_detail);
        iv_head_icon = (ImageView) itemView.findViewById(R.id.iv_head_icon);
        user_nick_name = (TextView) itemView.findViewById(R.id.user_nick_name);
        tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
        btn_video_ad_action = (TextView) itemView.findViewById(R.id.btn_video_ad_action);
        rl_ad_detail_card = itemView.findViewById(R.id.rl_ad_detail_card);
        iv_app_icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
        // A plain View like the detail panels, so the close control may be any view type.
        iv_close = itemView.findViewById(R.id.iv_close);
        tv_app_name = (TextView) itemView.findViewById(R.id.tv_app_name);
        tv_app_desc = (TextView) itemView.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = (TextView) itemView.findViewById(R.id.tv_video_ad_action);
        pb_ad = (ProgressBar) itemView.findViewById(R.id.pb_ad);
    }
}
