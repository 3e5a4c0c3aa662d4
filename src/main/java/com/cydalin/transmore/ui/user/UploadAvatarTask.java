package com.cydalin.transmore.ui.user;

import com.cydalin.transmore.R;

import app.format.OssHelper;

/**
 * Runnable that uploads the compressed avatar file to an OSS object path off the UI thread. It
 * hands an UploadProgressListener to OssHelper, so upload progress drives the rest of the update,
 * and the later callbacks read the activity and both paths through their task reference.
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
        boolean uploaded = OssHelper.uploadFile(activity.getApplicationContext(), avatarOssPath, compressPath,
                new UploadProgressListener(this));
        // A false result means no upload was made; the notice is posted to the UI thread because
        // run executes on the worker thread the activity starts.
        if (!uploaded) {
            // No upload took place, so no progress callback will end the loading dialog.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoadingDialog();
                    activity.showMessage(activity.getResources().getString(R.string.update_failed));
                }
            });
        }
    }
}
