/*
 * Finishes an avatar change once the refreshed profile arrives. It confirms success, stores the
 * uploaded local file path under "user_avatar" so showUserInfo prefers it next time, shows that
 * file in the header and posts refresh_userinfo. It reaches the activity and the path through
 * updateCallback.listener.task, and every outcome dismisses the loading dialog.
 */
package com.cydalin.transmore.ui.user;

import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.UserInfoBean;

import callback.ResultCallback;
import org.greenrobot.eventbus.EventBus;
import app.util.AppHelper;
import app.util.FileIconLoader;
import app.util.PreferenceHelper;

class UserInfoCallback implements ResultCallback<UserInfoBean> {
    final UpdateAvatarCallback updateCallback;

    public UserInfoCallback(UpdateAvatarCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public void onResult(UserInfoBean o) {
        // A null profile stops here, before any message, cache or header change; the spinner goes.
        if (o == null){
            updateCallback.listener.task.activity.dismissLoadingDialog();
            return;
        }
        updateCallback.listener.task.activity.showMessage(updateCallback.listener.task.activity.getResources().
                getString(R.string.update_success));
        updateCallback.listener.task.activity.dismissLoadingDialog();
        //改变头像
        PreferenceHelper.getInstance(AppHelper.getContext()).putString("user_avatar",
                updateCallback.listener.task.compressPath);

        // The header shows the local compressed file rather than the uploaded copy, so nothing has
        // to be downloaded.
        FileIconLoader.INSTANCE.load(updateCallback.listener.task.activity.mIvHeader,
                updateCallback.listener.task.compressPath, R.color.avatar_placeholder);
        EventBus.getDefault().post("refresh_userinfo");
    }

    @Override
    public void onError(String msg) {
        updateCallback.listener.task.activity.dismissLoadingDialog();
    }
}
