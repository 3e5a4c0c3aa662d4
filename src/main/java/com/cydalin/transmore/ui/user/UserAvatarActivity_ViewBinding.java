/*
 * Connects a UserAvatarActivity to its six layout views through ButterKnife by writing each view
 * into the activity's package-visible fields. unbind clears those fields and drops the activity
 * reference, and a repeated unbind throws.
 */
package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.cydalin.transmore.R;
import com.cydalin.transmore.widget.CircleImageView;

import butterknife.internal.Utils;

public class UserAvatarActivity_ViewBinding implements Unbinder {
  private UserAvatarActivity target;

  public UserAvatarActivity_ViewBinding(UserAvatarActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent under source or the view has another type;
    // iv_header must be a CircleImageView.
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mIvDone = Utils.findRequiredViewAsType(source, R.id.iv_done, "field 'mIvDone'", ImageView.class);
    target.mIvHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'mIvHeader'", CircleImageView.class);
    target.mEtNick = Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'mEtNick'", EditText.class);
    target.mIvEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'mIvEdit'", ImageView.class);
    target.mIvClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserAvatarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a second unbind hits the check above.
    this.target = null;

    target.mIvClose = null;
    target.mIvDone = null;
    target.mIvHeader = null;
    target.mEtNick = null;
    target.mIvEdit = null;
    target.mIvClear = null;
  }
}
