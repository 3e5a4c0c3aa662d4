package com.cydalin.transmore.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Fills the eleven view fields of a MyLinkListAdapter.ItemViewHolder by looking up each view by id
 * in the row view. The field name goes along as the description of each lookup.
 */
public class MyLinkListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private MyLinkListAdapter.ItemViewHolder target;

    public MyLinkListAdapter$ItemViewHolder_ViewBinding(MyLinkListAdapter.ItemViewHolder target, View view) {
        super();
        this.target = target;
        target.mRlLinkItem = Utils.findRequiredViewAsType(view, 2131296589, "field \'mRlLinkItem\'", RelativeLayout.class);
        target.mIvLinkIcon = Utils.findRequiredViewAsType(view, 2131296465, "field \'mIvLinkIcon\'", ImageView.class);
        target.mTvLinkTitle = Utils.findRequiredViewAsType(view, 2131296773, "field \'mTvLinkTitle\'", TextView.class);
        target.mTvLinkContent = Utils.findRequiredViewAsType(view, 2131296769, "field \'mTvLinkContent\'", TextView.class);
        target.mTvLinkSize = Utils.findRequiredViewAsType(view, 2131296772, "field \'mTvLinkSize\'", TextView.class);
        target.mTvLinkForm = Utils.findRequiredViewAsType(view, 2131296771, "field \'mTvLinkForm\'", TextView.class);
        target.mLlMore = Utils.findRequiredViewAsType(view, 2131296508, "field \'mLlMore\'", LinearLayout.class);
        target.mIvMore = Utils.findRequiredViewAsType(view, 2131296468, "field \'mIvMore\'", ImageView.class);
        target.mIvClipBoard = Utils.findRequiredViewAsType(view, 2131296449, "field \'mIvClipBoard\'", ImageView.class);
        target.mTvBuyVip = Utils.findRequiredViewAsType(view, 2131296735, "field \'mTvBuyVip\'", TextView.class);
        target.mTvLinkDate = Utils.findRequiredViewAsType(view, 2131296770, "field \'mTvLinkDate\'", TextView.class);
    }

    /**
     * Only clears the holder reference; the eleven view fields keep pointing at their views.
     */
    @Override
    public void unbind() {
        this.target = null;
    }
}
