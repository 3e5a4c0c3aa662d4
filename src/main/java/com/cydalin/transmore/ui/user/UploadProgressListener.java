/*
 * Watches OSS upload progress. Once the uploaded byte count reaches the total, it asks the account
 * backend to set the uploaded object's path as the avatar, passing on an UpdateAvatarCallback that
 * carries this listener. If no cached profile remains, it only removes the loading dialog.
 */
package com.cydalin.transmore.ui.user;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.cydalin.transmore.logic.bean.UserInfoBean;

import app.account.AccountManager;
import app.format.Logger;

class UploadProgressListener implements OSSProgressCallback {
    final UploadAvatarTask task;

    public UploadProgressListener(UploadAvatarTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(Object request, long currentSize, long totalSize) {
        Logger.e(UserAvatarActivity.getLogTag(), "onProgress: currentSize--"+currentSize+"--totalSize--"+totalSize);
        //上传oss完成
        if (currentSize == totalSize){
            UserInfoBean userInfoBean = AccountManager.getInstance(
                    task.activity.activity).getCachedUserInfo();
            if (userInfoBean != null) {
                AccountManager.getInstance (
                        task.activity.activity).updateUserInfo("", task.avatarOssPath,
                        new UpdateAvatarCallback(this));
            } else {
                // Signed out meanwhile: nothing will end the loading dialog otherwise.
                task.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        task.activity.dismissLoadingDialog();
                    }
                });
            }
        }

    }
}
