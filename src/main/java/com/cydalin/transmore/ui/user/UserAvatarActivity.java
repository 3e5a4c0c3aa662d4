/*
 * Lets the user change their nickname and avatar. The profile comes from the account cache or a
 * refresh, and the header prefers a local image path stored under the "user_avatar" preference. A
 * picked image is compressed and uploaded to OSS on a new thread by UploadAvatarTask. The chain
 * UploadProgressListener, UpdateAvatarCallback and UserInfoCallback then reaches back into this
 * activity to end the loading dialog and refresh the header. Focus on the nickname field toggles
 * the edit, clear and done icons, and done sends the new nickname, then closes the screen once the
 * refreshed profile arrives.
 */
package com.cydalin.transmore.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.luck.picture.lib.entity.LocalMedia;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.transmore.ui.base.BaseActivity;
import com.cydalin.transmore.widget.CircleImageView;

import app.account.AccountManager;
import callback.PermissionCallback;
import callback.ResultCallback;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import app.format.Logger;
import com.luck.picture.lib.config.PictureMimeType;
import app.format.OssHelper;
import com.luck.picture.lib.PictureSelector;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.FileIconLoader;
import app.util.NetworkUtils;
import app.format.PathUtils;
import app.util.PreferenceHelper;
import app.util.SchedulerUtils;

import java.util.List;

public class UserAvatarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in by UserAvatarActivity_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.iv_done)
    ImageView mIvDone;
    @BindView(R.id.iv_header)
    CircleImageView mIvHeader;
    @BindView(R.id.et_nick)
    EditText mEtNick;
    @BindView(R.id.iv_edit)
    ImageView mIvEdit;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;

    /**
     * Context passed to AccountManager.getInstance and PictureSelector.create here and, through
     * task.activity.activity, by the upload callbacks.
     */
    Activity activity;

    /**
     * Storage and camera permissions requested together when the header is tapped; the picker
     * opens only on the granted callback.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_avatar;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    /**
     * Shows the nickname and picks one avatar source in order: a stored local path under
     * "user_avatar", then an avatar URL loaded directly, then any other avatar value treated as an
     * OSS object key that is downloaded first.
     */
    private void showUserInfo(final UserInfoBean userInfo) {
        //设置nick
        mEtNick.setText(TextUtils.isEmpty(userInfo.getNickname())?"":userInfo.getNickname());
        //设置图片
        String avatarPath = PreferenceHelper.getInstance(AppHelper.getContext())
                .getString("user_avatar","");
        // A stored path wins even if the profile's avatar has since changed, which is why
        // UserInfoCallback rewrites this key after each upload.
        if (!TextUtils.isEmpty(avatarPath)){
            FileIconLoader.INSTANCE.load(mIvHeader,avatarPath,R.color.avatar_placeholder);
        }else if (!TextUtils.isEmpty(userInfo.getAvatar())){
            // Only the "http" prefix is checked, so https URLs also take this branch.
            if (userInfo.getAvatar().startsWith("http")){
                FileIconLoader.INSTANCE.load(mIvHeader,userInfo.getAvatar(),R.color.avatar_placeholder);
            }else {
                Observable.create(new ObservableOnSubscribe<String>(){
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // The file name is the username plus ".png", appended to whatever
                        // PathUtils.getCachePath(0L) returns; for username u1 the path ends in
                        // "u1.png".
                        String savePath = PathUtils.getCachePath(0L) + userInfo.getUsername() + ".png";
                        // When the download reports failure nothing is emitted, so the header
                        // keeps its current image and no path is stored.
                        if (OssHelper.downloadObject(MyApplication.getInstance(),userInfo.getAvatar(),savePath,null)){
                            emitter.onNext(savePath);
                        }
                    }
                }).compose(SchedulerUtils.ioToMainTransformer())
                        .subscribe(new Observer<String>(){
                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(String s) {
                                // This branch is reached only when avatarPath was empty, so both
                                // conditionals pick s; storing s lets the next showUserInfo load
                                // the file without downloading it again. The view update relies on
                                // the SchedulerUtils transformer delivering onNext on the main
                                // thread.
                                if (s != null){
                                    Logger.e("picTest", "onBindViewHolder: "+s);
                                    FileIconLoader.INSTANCE.load(mIvHeader,
                                            TextUtils.isEmpty(avatarPath)?s:avatarPath,
                                            R.color.avatar_placeholder);
                                    PreferenceHelper.getInstance(AppHelper.getContext())
                                            .putString("user_avatar", TextUtils.isEmpty(avatarPath)?s:avatarPath);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }

    }

    @Override
    public void initListeners() {
        // All five icons go to onClick, which switches on the view id.
        mIvClose.setOnClickListener(this);
        mIvDone.setOnClickListener(this);
        mIvHeader.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        // Focus decides edit mode: gaining it hides the edit icon and shows clear and done; losing
        // it reverses that and hides the keyboard.
        mEtNick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setEditState(View.GONE,View.VISIBLE);
                } else {
                    setEditState(View.VISIBLE,View.GONE);
                    AppUtils.hideKeyboard(mEtNick);
                }
            }
        });
    }

    /**
     * The first argument sets the edit icon and the second sets both clear and done, so done is
     * visible only while clear is; setEditState(View.GONE, View.VISIBLE) is edit mode.
     */
    private void setEditState(int iv_edit, int iv_clear) {
        mIvEdit.setVisibility(iv_edit);
        mIvClear.setVisibility(iv_clear);
        mIvDone.setVisibility(iv_clear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 188 matches forResult(188) in openImagePicker, so only picker results start
        // an upload.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // Each early return below dismisses this dialog; on the upload path the upload task or
            // the callbacks it starts dismiss it.
            showLoadingDialog();
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            //没有图片
            if (PreferenceHelper.isListEmpty(selectList)) {
                dismissLoadingDialog();
                return;
            }
            Logger.e(currentActivityName, "onActivityResult: "+selectList.size());
            //图片下载地址
            final String avatarOssPath = AccountManager.getInstance(activity).getAvatarPath();
            //图片本地地址
            final String compressPath = selectList.get(0).getCompressPath();
            // The OSS path names the upload target and the compressed path the local source;
            // without either the upload cannot run.
            if (TextUtils.isEmpty(avatarOssPath) || TextUtils.isEmpty(compressPath)) {
                showMessage(getResources().getString(R.string.avatar_file_missing));
                dismissLoadingDialog();
                return;
            }
            Logger.e(currentActivityName, "onActivityResult: avatarOssPath---"+avatarOssPath+"--compressPath--"+compressPath);
            // When offline the dialog is closed before the upload thread starts, and the thread
            // still runs.
            if (NetworkUtils.isOffline()) {
                dismissLoadingDialog();
            }
            //图片上传服务器
            new Thread(new UploadAvatarTask(this,avatarOssPath,compressPath)).start();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every branch except the empty-nickname return reaches the tracking call after the
        // switch.
        switch (v.getId()) {
            case R.id.iv_clear:
                mEtNick.setText("");
                break;
            case R.id.iv_done:
                // Whitespace is trimmed, so a nickname of only spaces counts as empty.
                String nick = mEtNick.getText().toString().trim();
                if (TextUtils.isEmpty(nick)) {
                    showMessage(getResources().getString(R.string.nickname_empty));
                    // Tracked here because the return skips the trackViewOnClick call after the
                    // switch.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Sends the new nickname with an empty avatar argument. On 200 the profile is
                // refreshed, and only a non-null profile shows success, posts refresh_userinfo and
                // closes the screen.
                AccountManager.getInstance(activity).updateUserInfo(nick, "",
                        new AccountManager.ResponseCallback() {
                            @Override
                            public void onResponse(final Object data, int code) {
                                Logger.e(currentActivityName, "onResponse: "+code);
                                if (code==200){
                                    AccountManager.getInstance(activity).refreshUserInfo(new ResultCallback<UserInfoBean>() {
                                        @Override
                                        public void onResult(UserInfoBean o) {
                                            if (o!=null){
                                                showMessage(getResources().getString(R.string.update_success));
                                                EventBus.getDefault().post("refresh_userinfo");
                                                mEtNick.clearFocus();
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onError(String msg) {

                                        }
                                    });
                                }else {
                                    showMessage(getResources().getString(R.string.update_failed));
                                }
                            }
                        });
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_edit:
                mEtNick.requestFocus();
                // Puts the cursor after the last character so typing appends.
                mEtNick.setSelection(mEtNick.getText().toString().length());
                break;
            case R.id.iv_header:
                // The picker opens only when the callback reports the permissions granted;
                // otherwise the permission dialog is shown.
                requestAppPermissions(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openImagePicker();
                    }

                    @Override
                    public void onDenied() {
                        showPermissionDialog();
                    }
                }, PERMISSIONS);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Opens the gallery for one image, with a camera entry, compression on and cropping off; the
     * result comes back to onActivityResult under request code 188.
     */
    private void openImagePicker() {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewVideo(false)
                .isCamera(true)
                .isZoomAnim(false)
                .imageFormat(".png")
                .enableCrop(false)
                .compress(true)
                .synOrAsy(false)
                .glideOverride(100, 100)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .previewImage(true)
                .minimumCompressSize(100)
                .forResult(188);
    }

    @Override
    protected void initData() {
        // A cached profile is shown at once; otherwise a refresh is requested and a non-null
        // result shown, while an error leaves the screen as it is.
        UserInfoBean userInfo = AccountManager.getInstance(activity).getCachedUserInfo();
        if (userInfo!=null){
            showUserInfo(userInfo);
        }else {
            AccountManager.getInstance(activity).refreshUserInfo(new ResultCallback<UserInfoBean>() {
                @Override
                public void onResult(UserInfoBean userInfoBean) {
                    if (userInfoBean != null) {
                        showUserInfo(userInfoBean);
                    }
                }

                @Override
                public void onError(String msg) {

                }
            });
        }
    }

    // Gives the upload helpers in this package the log tag of this screen.
    static String getLogTag() {
        return currentActivityName;
    }
}
