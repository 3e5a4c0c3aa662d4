package com.cydalin.transmore.ui.user;

import app.format.OssHelper;

/**
 * Runs the upload on its own thread and keeps the screen and both paths for the callbacks that
 * follow.
 */
class UploadAvatarTask implements Runnable {
    final UserAvatarActivity activity;
    final String avatarOssPath;
    final String compressPath;

    public UploadAvatarTask(UserAvatarActivity activity, String avatarOssPath,
                            String compressPath) {
        this.activity = activity;
        this.avatarOssPath = avatarOssPath;
        this.compressPath = compressPath;
    }

    @Override
    public void run() {
        OssHelper.uploadFile(activity.getApplicationContext(), avatarOssPath, compressPath,
                new UploadProgressListener(this));
    }
}
