/*
 * Adapter that shows each upload file of a link as a row with an icon, its display name and its
 * display hint. onCreateViewHolder inflates item_link_detail and wires the item click, and
 * onBindViewHolder fills the row from the items list kept by the base adapter.
 */
package com.cydalin.transmore.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.MyLinkInfo;

import recycler.BaseRecyclerAdapter;

import app.util.FileIconLoader;
import util.FileTypeUtils;

public class LinkDetailListAdapter extends BaseRecyclerAdapter<MyLinkInfo.UploadFilesBean> {
    private String searchKey;

    public LinkDetailListAdapter() {
        super();
        searchKey = "";
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type only, so every holder made here is an ItemViewHolder and the
        // instanceof check in onBindViewHolder holds for all of them.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.item_link_detail);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        bindItemClick(viewHolder);
        return viewHolder;
    }

    private void bindItemClick(final RecyclerView.ViewHolder holder) {
        // The listener is read when the holder is created, so an item click listener set after
        // rows exist reaches only rows created later.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // the holder after recycling rather than the position it was created at.
                    itemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            MyLinkInfo.UploadFilesBean fileBean = items.get(position);

            FileIconLoader.INSTANCE.load(((ItemViewHolder) holder).mIvFileCover, fileBean.getDisplayName(), FileTypeUtils.fileIconResId(fileBean.getDisplayName()));

            ((ItemViewHolder) holder).mTvDetailName.setText(fileBean.getDisplayName());
            ((ItemViewHolder) holder).mTvDetailSize.setText(fileBean.getDisplayHint());
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_file_cover)
        ImageView mIvFileCover;
        @BindView(R.id.tv_detail_name)
        TextView mTvDetailName;
        @BindView(R.id.tv_detail_size)
        TextView mTvDetailSize;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
