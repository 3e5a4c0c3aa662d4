/*
 * Handles the server's reply to the avatar update sent after an OSS upload finishes. A 200 code
 * starts a profile refresh handled by UserInfoCallback, which ends the loading dialog. Any other
 * code ends the dialog here and shows the failure message.
 */
package com.cydalin.transmore.ui.user;

import com.cydalin.transmore.R;

import app.account.AccountManager;
import app.format.Logger;

class UpdateAvatarCallback implements AccountManager.ResponseCallback {
    final UploadProgressListener listener;

    public UpdateAvatarCallback(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(final Object data, int code) {
        Logger.e(UserAvatarActivity.getLogTag(), "onResponse: " + code);
        //保存图片到服务器
        if (code==200) {
            Logger.e("post_img", "run: onActivityResult--" + listener.task.avatarOssPath);
            //刷新用户信息
            AccountManager.getInstance(
                    listener.task.activity.activity).refreshUserInfo(new UserInfoCallback(this));
        }else{
            listener.task.activity.dismissLoadingDialog();
            listener.task.activity.showMessage(listener.task.activity.getResources().
                    getString(R.string.update_failed));
        }
    }
}
