/*
 * Fills the eleven view fields of a MyLinkListAdapter row holder, from the outer RelativeLayout to
 * the date text, by finding each ID in the row view and casting it to the field's type. A missing
 * view makes Utils.findRequiredViewAsType throw, with the field name in the message. The
 * constructor runs when the holder's own constructor calls ButterKnife.bind.
 */
package com.cydalin.transmore.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cydalin.transmore.R;

public class MyLinkListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private MyLinkListAdapter.ItemViewHolder target;

    public MyLinkListAdapter$ItemViewHolder_ViewBinding(MyLinkListAdapter.ItemViewHolder target, View view) {
        super();
        this.target = target;
        // The first lookup is the row's RelativeLayout container, which onBindViewHolder uses to
        // open the detail screen.
        target.mRlLinkItem = Utils.findRequiredViewAsType(view, R.id.rl_link_item, "field \'mRlLinkItem\'", RelativeLayout.class);
        target.mIvLinkIcon = Utils.findRequiredViewAsType(view, R.id.iv_link_icon, "field \'mIvLinkIcon\'", ImageView.class);
        target.mTvLinkTitle = Utils.findRequiredViewAsType(view, R.id.tv_link_title, "field \'mTvLinkTitle\'", TextView.class);
        target.mTvLinkContent = Utils.findRequiredViewAsType(view, R.id.tv_link_content, "field \'mTvLinkContent\'", TextView.class);
        target.mTvLinkSize = Utils.findRequiredViewAsType(view, R.id.tv_link_size, "field \'mTvLinkSize\'", TextView.class);
        target.mTvLinkForm = Utils.findRequiredViewAsType(view, R.id.tv_link_form, "field \'mTvLinkForm\'", TextView.class);
        target.mLlMore = Utils.findRequiredViewAsType(view, R.id.ll_more, "field \'mLlMore\'", LinearLayout.class);
        target.mIvMore = Utils.findRequiredViewAsType(view, R.id.iv_more, "field \'mIvMore\'", ImageView.class);
        target.mIvClipBoard = Utils.findRequiredViewAsType(view, R.id.iv_clipboard, "field \'mIvClipBoard\'", ImageView.class);
        target.mTvBuyVip = Utils.findRequiredViewAsType(view, R.id.tv_buyVip, "field \'mTvBuyVip\'", TextView.class);
        target.mTvLinkDate = Utils.findRequiredViewAsType(view, R.id.tv_link_date, "field \'mTvLinkDate\'", TextView.class);
    }

    /**
     * Only clears the stored holder reference; the view fields already set on the holder keep
     * their values.
     */
    @Override
    public void unbind() {
        this.target = null;
    }
}
