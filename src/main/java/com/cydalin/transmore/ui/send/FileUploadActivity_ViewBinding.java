/*
 * Binds the upload activity's view fields by resource id when constructed and clears them on
 * unbind so the views can be released. findRequiredViewAsType fails with the quoted field name if
 * a view is missing or has another type.
 */
package com.cydalin.transmore.ui.send;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cydalin.transmore.R;

import butterknife.internal.Utils;

public class FileUploadActivity_ViewBinding implements Unbinder {
    private FileUploadActivity target;

    /**
     * Every view listed must exist in the inflated layout; tvReceiverName is not bound here and is
     * looked up in initViews instead.
     */
    public FileUploadActivity_ViewBinding(FileUploadActivity target, View view) {
        this.target = target;
        target.tv_process = Utils.findRequiredViewAsType(view, R.id.tv_process, "field 'tv_process'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progressBar'", ProgressBar.class);
        target.btn_close = Utils.findRequiredViewAsType(view, R.id.btn_close, "field 'btn_close'", ImageView.class);
        target.tv_status = Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'tv_status'", TextView.class);
        target.ivUpdloading = Utils.findRequiredViewAsType(view, R.id.iv_updloading, "field 'ivUpdloading'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.btnCancel = Utils.findRequiredViewAsType(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    }

    /**
     * The null check makes a second unbind do nothing; target is cleared first so the binding no
     * longer holds the activity.
     */
    @Override
    public void unbind() {
        FileUploadActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;
        target.tv_process = null;
        target.progressBar = null;
        target.btn_close = null;
        target.tv_status = null;
        target.ivUpdloading = null;
        target.tvTitle = null;
        target.btnCancel = null;
    }
}
