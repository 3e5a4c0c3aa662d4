/*
 * Shared lifecycle for the app's support-library fragments. Attach builds a dependency component
 * once per instance, and view creation inflates and binds the layout and runs the subclass hooks.
 * The flags viewCreated and lazyLoaded gate a one-time lazyLoad, which is re-armed when the view
 * is destroyed. The class also sends runtime permission requests through one stored callback and
 * owns one loading dialog whose show and dismiss drive onLoadStart and onLoadEnd. It starts
 * activities with key/value extras and falls back to the application context when detached.
 */
package fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.CommonWebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.inject.DaggerFragmentComponent;
import app.inject.FragmentInjector;
import app.module.FragmentModule;
import app.util.ToastUtils;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import callback.PermissionCallback;
import dialog.LoadingDialog;

/**
 * Base of all fragments. On attach it builds the fragment component and calls initInjector()
 * (subclasses write fragmentComponent.inject(this) there). Its onCreateView inflates getLayoutId(),
 * binds the Butterknife fields and calls initViews(view), then initData(); initListeners() follows
 * in onViewCreated. lazyLoad() runs once, the first time the page is both created and visible.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Request code that marks results of requestAppPermissions in onRequestPermissionsResult;
     * results with any other code go to the superclass.
     */
    private static final int REQUEST_PERMISSIONS = 1001;

    public Activity activity;
    public FragmentInjector fragmentComponent;
    /** Log tag of the page (its class name). */
    protected String tag = getClass().getSimpleName();
    private Unbinder unbinder;
    /**
     * Only one request is tracked: a second requestAppPermissions call replaces this callback
     * before the first answer arrives.
     */
    private PermissionCallback permissionCallback;
    /**
     * Created lazily on show and dropped on dismiss, so each showing after a dismiss gets a fresh
     * dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * True only between onViewCreated and onDestroyView; lazyLoaded keeps lazyLoad to once per
     * view.
     */
    private boolean viewCreated;
    private boolean lazyLoaded;

    protected abstract int getLayoutId();

    /** Injection: fragmentComponent.inject(this). */
    public void initInjector() {
    }

    public void initViews(View view) {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    /** First time the page is created and visible to the user. */
    public void lazyLoad() {
    }

    /** Reloads the page's data (pull-to-refresh and the like). */
    protected void refreshData() {
    }

    /** The page became the visible one of its pager. */
    public void onPageShown() {
    }

    /** The page stopped being the visible one of its pager. */
    public void onPageHidden() {
    }

    /** A loading dialog is about to show. */
    public void onLoadStart() {
    }

    /** The loading dialog was closed. */
    public void onLoadEnd() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // The component survives detach and re-attach of the same instance, so injection runs only
        // on the first attach.
        if (fragmentComponent == null) {
            fragmentComponent = DaggerFragmentComponent.builder()
                    .setContextComponent(MyApplication.getInstance().getAppComponent())
                    .setModule(new FragmentModule(getActivity()))
                    .build();
            initInjector();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // The unbinder is kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view);
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
        // Set only after initListeners, so lazyLoad never runs before the listeners exist.
        viewCreated = true;
        resumeLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it, so only a real change (false to true or back) fires
        // onPageShown or onPageHidden, and only once the view exists.
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated && isVisibleToUser != wasVisible) {
            if (isVisibleToUser) {
                onPageShown();
            } else {
                onPageHidden();
            }
        }
        // The hint can arrive before the view exists; then resumeLoad does nothing and
        // onViewCreated tries again.
        resumeLoad();
    }

    /** Runs lazyLoad() once the page is created and visible (called on view creation, hint, resume). */
    protected void resumeLoad() {
        // All four conditions are needed: a pager page built off screen has viewCreated true but a
        // false hint, so it waits until it is swiped to.
        if (viewCreated && !lazyLoaded && getUserVisibleHint() && getActivity() != null) {
            lazyLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Reset so a recreated view, such as a pager page destroyed and rebuilt, loads again.
        lazyLoaded = false;
        dismissLoadingDialog();
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException ignore) {
                // already unbound
            }
            unbinder = null;
        }
    }

    /** Runtime permissions: callback.onGranted() when all are granted, else onDenied(). */
    public void requestAppPermissions(PermissionCallback callback, String... permissions) {
        permissionCallback = callback;
        // Before API 23 permissions are granted at install, so the callback succeeds at once; the
        // same happens when the fragment has no context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getContext() == null) {
            callback.onGranted();
            return;
        }
        // Only the still-denied permissions are asked for: asking for camera and storage with
        // storage already granted requests camera alone.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_DENIED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS && permissionCallback != null) {
            // An empty result array, as when the request was interrupted, counts as denied;
            // otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                permissionCallback.onGranted();
            } else {
                permissionCallback.onDenied();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Offers the app's settings page, where the user can allow the denied permissions. */
    protected void showPermissionDialog() {
        if (getActivity() == null) {
            return;
        }
        // The dialog is not cancelable and has no negative button, so only the settings button
        // closes it.
        new AlertDialog.Builder(getActivity(), R.style.style_dialog)
                .setTitle(R.string.permission_settings_title)
                .setMessage(R.string.permission_settings_message)
                .setCancelable(false)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: data URI selects this app's details page in system
                        // settings.
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                    }
                })
                .create().show();
    }

    public void showLoadingDialog() {
        if (getActivity() == null) {
            return;
        }
        // onLoadStart fires on every call, even when the dialog is already showing.
        onLoadStart();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.dialog);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // onLoadEnd fires only when a showing dialog was closed, so calls made with no dialog
            // on screen do nothing.
            loadingDialog = null;
            onLoadEnd();
        }
    }

    public void showMessage(String message) {
        // Empty or null messages show nothing, and so does a detached fragment.
        if (!TextUtils.isEmpty(message) && getActivity() != null) {
            ToastUtils.showToast(getActivity(), message);
        }
    }

    /** Opens the page in CommonWebViewActivity. */
    protected void startWebView(String url, String title) {
        openActivity(CommonWebViewActivity.class, "xwalkview_url", url, "xwalkview_title", title);
    }

    /** Starts an activity; extras are key/value pairs (String key, Serializable value). */
    public void openActivity(Class<? extends Activity> destination, Object... extras) {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, which is
        // added below.
        Context context = getActivity() != null ? getActivity() : MyApplication.appContext;
        Intent intent = new Intent(context, destination);
        if (extras != null) {
            // The loop stops before an unpaired last element: with three extras only the pair at 0
            // and 1 is used. A key that is not a String, or a value that is not Serializable,
            // throws ClassCastException.
            for (int i = 0; i + 1 < extras.length; i += 2) {
                intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
