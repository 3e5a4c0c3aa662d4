/*
 * Fills the three view fields of a LinkDetailListAdapter row holder from the row view: the cover
 * image, the name text and the size text. Each lookup goes through Utils.findRequiredViewAsType,
 * which throws if the ID is absent and names the field in its message.
 */
package com.cydalin.transmore.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cydalin.transmore.R;

public class LinkDetailListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private LinkDetailListAdapter.ItemViewHolder target;

    public LinkDetailListAdapter$ItemViewHolder_ViewBinding(LinkDetailListAdapter.ItemViewHolder target, View view) {
        super();
        this.target = target;
        target.mIvFileCover = Utils.findRequiredViewAsType(view, R.id.iv_file_cover, "field \'mIvFileCover\'", ImageView.class);
        target.mTvDetailName = Utils.findRequiredViewAsType(view, R.id.tv_detail_name, "field \'mTvDetailName\'", TextView.class);
        target.mTvDetailSize = Utils.findRequiredViewAsType(view, R.id.tv_detail_size, "field \'mTvDetailSize\'", TextView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
