/*
 * Shared base for the app's activities. onCreate restores the SD-card info saved in static
 * MyApplication fields, builds the Dagger component, inflates the subclass layout, sets up the
 * immersive status bar and binds views with ButterKnife. It then calls the subclass hooks
 * initViews, initData and initListeners in that order. Around that, the class handles runtime
 * permission requests through one stored callback and a lazily created loading dialog. It also
 * holds toasts back until the activity is resumed, sets up a toolbar with a back arrow and starts
 * activities from key/value extras.
 */
package com.cydalin.transmore.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.CommonWebViewActivity;

import app.format.Logger;

import app.account.AccountManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ToastUtils;

import com.gyf.barlibrary.ImmersionBar;

import callback.PermissionCallback;

import app.inject.ActivityInjector;
import app.inject.DaggerActivityComponent;
import app.module.AppModule;
import dialog.LoadingDialog;

/**
 * Activity 基类
 *
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance; it holds the simple class name of the activity
     * whose onCreate last got past the brought-to-front check.
     */
    protected static String currentActivityName;
    public Context context;
    public ImmersionBar immersionBar;
    /**
     * Activity 是否在前台显示
     */
    protected boolean resumed = false;
    protected Toolbar toolbar;
    protected ActivityInjector appComponent;
    /**
     * Holds only the callback of the most recent requestAppPermissions call;
     * onRequestPermissionsResult reports to whatever is stored here.
     */
    private PermissionCallback permissionCallback;
    /**
     * The last message passed to showMessage while paused; a later one overwrites an earlier one,
     * and onResume shows it once and clears it.
     */
    private String pendingMessage;
    /**
     * Created on first showLoadingDialog and reset to null by dismissLoadingDialog, so the next
     * show builds a fresh dialog.
     */
    private LoadingDialog loadingDialog = null;

    public abstract void initInjector();

    public abstract int getLayoutId();

    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始化Data
     */
    protected abstract void initData();

    /**
     * 初始化监听器
     */
    public abstract void initListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the keys written in onSaveInstanceState back into the static application
            // fields; this runs before the brought-to-front check, so it happens even when the
            // activity then finishes.
            MyApplication.sdInfoList = savedInstanceState.getParcelableArrayList("key_sdcard_info");
            MyApplication.selectedSdInfo = savedInstanceState.getParcelable("key_sdcard_select");
        }
        // 从后台被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // The return skips all further setup, so no subclass hook runs and fields such as
            // context and appComponent stay null.
            finish();
            return;
        }
        context = this;
        currentActivityName = getClass().getSimpleName();
        // Must come before initInjector, because subclasses inject through appComponent there.
        initAppComponent();
        setContentView(getLayoutId());
        initInjector();
        // White status bar with light font, black navigation bar, and content fitted below the
        // system bars; nothing takes effect until init() below.
        immersionBar = ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .navigationBarColor(R.color.colorBlack)
                .statusBarDarkFont(false, 0.2f)
                .statusBarColorTransform(R.color.colorWhite)
                .fitsSystemWindows(true)
                .flymeOSStatusBarFontColor(R.color.colorTextBlack1);
        immersionBar.init();
        // Binding must follow setContentView so the views exist, and precede initAll so the
        // subclass hooks can use their @BindView fields.
        ButterKnife.bind(this);
        initAll();
        // Enter animation 0 means none; slide_down_out is the exit animation for the activity
        // being covered.
        overridePendingTransition(0, R.anim.slide_down_out);
    }

    /**
     * 初始化
     */
    private void initAppComponent() {
        appComponent = DaggerActivityComponent.builder()
                // 需要 Application 的 AppComponent 对象
                .setContextComponent(MyApplication.getInstance().getAppComponent())
                // 需要一个提供当前 Activity 的 Module 类实例
                .setModule(new AppModule(this))
                .build();
    }


    /**
     * 初始化所有
     */
    private void initAll() {
        initViews();
        initData();
        initListeners();
    }

    /**
     * 显示进度框
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.dialog);
        }
        // The isShowing check makes repeated calls harmless: a dialog that is already visible is
        // not shown again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Shows the message that showMessage deferred while the activity was not in the
        // foreground, then clears it so it appears only once.
        if (!TextUtils.isEmpty(pendingMessage)) {
            runOnUiThread(new Runnable()  {
                @Override
                public void run() {
                    ToastUtils.showToast(BaseActivity.this, pendingMessage);
                    pendingMessage = null;
                }
            });
        }
        // Runs on every resume, so returning to any activity gives the account manager a chance to
        // refresh its token.
        AccountManager.getInstance(this).refreshTokenIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys that onCreate reads back from savedInstanceState.
        outState.putParcelableArrayList("key_sdcard_info", MyApplication.sdInfoList);
        outState.putParcelable("key_sdcard_select", MyApplication.selectedSdInfo);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the same slide-down exit as onCreate, so closing an activity animates the same way.
        overridePendingTransition(0, R.anim.slide_down_out);
    }

    /**
     * 请求APP应用权限
     *
     * @param callback    请求结果回调
     * @param permissions 权限列表
     */
    public void requestAppPermissions(PermissionCallback callback, String... permissions) {
        permissionCallback = callback;
        // Below API 23 permissions are granted at install time, so the callback fires at once with
        // no request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionCallback.onGranted();
            return;
        }
        List<String> deniedPermissions = filterDeniedPermissions(permissions);
        if (deniedPermissions.size() > 0) {
            // Only the still-denied permissions are requested, under code 1001. For example,
            // asking for camera and storage when camera is already granted requests storage alone.
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 1001);
        } else {
            permissionCallback.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result arriving with no stored callback, fall through to the
        // default handling.
        if (1001 == requestCode && permissionCallback != null) {
            if (allGranted(grantResults)) {
                permissionCallback.onGranted();
            } else {
                permissionCallback.onDenied();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 应用权限检测
     *
     * @param permissions 要检测的权限列表
     * @return 未同意或拒绝的权限列表
     */
    public List<String> filterDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * 判断权限同意授权数
     *
     * @param grantResults 授权或拒绝列表
     * @return true 所有权限都已同意授权
     */
    public boolean allGranted(int[] grantResults) {
        // An empty result array, as when the request is cancelled, counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示权限设置对话框
     */
    protected void showPermissionDialog() {
        // The dialog cannot be cancelled and has only a Settings button, which opens this
        // package's details page in system settings so the user can grant permissions there.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.style_dialog);
        builder.setTitle("Permissions Settings");
        builder.setMessage("Click SETTINGS to Manually allow all permissions!")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        builder.create().show();
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever view in the window
        // has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 初始化Toolbar
     */
    protected void initToolbar(Activity activity, int resId) {
        // Looks the toolbar up in the given activity; if its layout has no toolbar view, the
        // method returns and no action bar is set.
        toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle("");
        // A resId of 0 means no title.
        if (resId == 0) {
            toolbar.setTitle("");
        } else {
            toolbar.setTitle(resId);
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_return);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
     * minimum size; the drawable is placed below the text.
     */
    private void setBottomDrawable(int drawableId, EditText editText) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        editText.setCompoundDrawables(null, null, null, drawable);
    }

    /**
     * 为TextInputLayout设置样式
     *
     */
    protected void applyHintStyle(int hintStyle, TextInputLayout textInputLayout, EditText editText) {
        // 1002 applies the focus underline and hint style, 1003 the unfocused pair and 1004 the
        // error pair; any other value changes nothing.
        switch (hintStyle) {
            case 1002:
                setBottomDrawable(R.drawable.sp_userinfonew_bottom_100, editText);
                textInputLayout.setHintTextAppearance(R.style.TextlayoutFocus);
                break;
            case 1003:
                setBottomDrawable(R.drawable.sp_userinfonew_bottom_101, editText);
                textInputLayout.setHintTextAppearance(R.style.TextlayoutUnFocus);
                break;
            case 1004:
                setBottomDrawable(R.drawable.sp_userinfonew_bottom_102, editText);
                textInputLayout.setHintTextAppearance(R.style.TextlayoutError);
            default:
                break;
        }
    }

    /**
     * 根据资源Id获取Message
     */
    protected void showMessageById(int messageId) {
        // The string lookup and showMessage both run inside a runnable posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(getResources().getString(messageId));
            }
        });
    }

    /**
     * 显示消息
     */
    public void showMessage(final String message) {
        // Null or empty messages are dropped and not logged.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // While paused, the message is only stored for onResume and is not passed to Logger.
        if (!resumed) {
            pendingMessage = message;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(BaseActivity.this, message);
            }
        });
        // Logging happens on the calling thread, so it can run before the posted toast appears.
        Logger.log(message);
    }

    /**
     * 关闭进度框
     */
    public void dismissLoadingDialog() {
        // Nulling the field means the next showLoadingDialog creates a new dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back on key-up calls finish() unless a view (the web view going back a page) took its
        // key-down; the event still goes to super afterwards.
        KeyEvent.DispatcherState keyState = getWindow().getDecorView().getKeyDispatcherState();
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_UP && (keyState == null || keyState.isTracking(event))) {
            finish();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 加载WebView
     */
    protected void startWebView(String url, String title) {
        // The URL and title travel as Serializable extras under these two keys.
        startActivityWithExtras(CommonWebViewActivity.class, "xwalkview_url", url,
                "xwalkview_title", title);
    }

    /**
     * Extras are alternating key/value pairs. For example, ("a", url, "b", title) puts two extras.
     * Each key must be a String and each value Serializable, or the casts throw; an odd count
     * throws when the last value is read past the array end.
     */
    public void startActivityWithExtras(Class<? extends Activity> destination, Object... extras) {
        Intent intent = new Intent(this, destination);
        int index = 0;
        if (extras != null) {
            while (index < extras.length) {
                String key = (String) extras[index++];
                Serializable value = (Serializable) extras[index++];
                intent.putExtra(key, value);
            }
        }
        startActivity(intent);
    }
}
