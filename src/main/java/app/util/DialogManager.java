/*
 * Builds and shows the app's modal dialogs and reports the user's choices back through
 * ResultCallback. getInstance gives each thread its own DialogManager, and each instance tracks
 * one BaseDialog in customDialog. Every show method inflates a layout and passes it to
 * showDialogView, which first dismisses any dialog that instance already holds; the button
 * listeners then call dismissCustomDialog. The static dialog field is separate and shared by all
 * instances: showCenteredDialog sets it and cancelDialog cancels it. Button handlers delete stored
 * tasks, save a preference, or send a rename request whose success is broadcast over EventBus.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;

import app.account.AccountManager;
import app.format.Logger;
import dialog.BaseDialog;
import callback.ResultCallback;
import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;

public class DialogManager {

    /**
     * Static, so it is shared across threads, unlike customDialog. Only showCenteredDialog assigns
     * it and only cancelDialog acts on it; dismissCustomDialog never touches it.
     */
    private static Dialog dialog;
    /**
     * 线程中的单例
     * Tips： 每个线程都有自己对应的实例对象。
     */
    private static final ThreadLocal<DialogManager> instanceHolder = new ThreadLocal<>();
    /**
     * The dialog currently shown by this instance, or null once it has been dismissed. Showing a
     * new dialog always replaces it, so at most one custom dialog per instance is open at a time.
     */
    private BaseDialog customDialog;

    /**
     * 每个线程获取的 DialogManager 实例都是独立的，同时又能保证同线程中获取的实例为同一个
     */
    @SuppressWarnings("WeakerAccess")
    public static DialogManager getInstance() {
        // ThreadLocal.get only sees the calling thread's value, so the lock simply guards creating
        // that thread's instance. Later calls on the same thread return the same object.
        if (null == instanceHolder.get()) {
            synchronized (DialogManager.class) {
                if (null == instanceHolder.get()) {
                    instanceHolder.set(new DialogManager());
                }
            }
        }
        return instanceHolder.get();
    }

    /**
     * 展示自定义弹框，cancelable 为是否可取消
     */
    private void showDialogView(View body, Activity activity, boolean cancelable) {
        // This dismissal leaves customDialog null, so the check below always creates a fresh
        // BaseDialog bound to the given activity rather than reusing one from an earlier activity.
        dismissCustomDialog();
        if (customDialog == null) {
            customDialog = new BaseDialog(activity);
        }
        customDialog.setCancelable(cancelable);
        customDialog.setContentView(body);
        customDialog.show();
    }

    /**
     * Acts only on the dialog from showCenteredDialog. It does nothing if that dialog was never
     * shown or is already closed.
     */
    public void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * 关闭弹出框
     */
    public void dismissCustomDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
            // Clearing the reference makes a second call a no-op and lets showDialogView build a
            // new dialog.
            customDialog = null;
        }
    }

    /**
     * Unlike AppUtils.startActivityWithExtras, no FLAG_ACTIVITY_NEW_TASK is added, so the context
     * should be an Activity. Extras follow the same key/value pair rule.
     */
    public void startActivityWithExtras(Context context, Class<? extends Activity> clss,
                                        Object... extrasObj) {
        Intent intent = new Intent(context, clss);
        if (null != extrasObj && extrasObj.length > 0) {
            // Reads the extras two at a time as key and value. With an odd count, the last key has
            // no value and indexing past the end throws. A key that is not a String, or a value
            // that is not Serializable, fails its cast.
            for (int i = 0; i < extrasObj.length; i += 2) {
                intent.putExtra((String) extrasObj[i], (Serializable) extrasObj[i + 1]);
            }
        }
        context.startActivity(intent);
    }

    public View showCenteredDialog(Activity activity,int layoutId) {
        // Stored in the static field so that cancelDialog can close it later. Each call replaces
        // the reference to any earlier one.
        dialog = new Dialog(activity, R.style.no_frame_dialog);
        View view = LayoutInflater.from(activity).inflate(layoutId,null );
        dialog.setContentView(view);
        // Read after setContentView, which gives the inflated view its layout params. The width is
        // then forced to the full screen width in pixels.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        // Despite the method name, the window sits at the bottom of the screen, closes on an
        // outside touch and uses a custom enter/exit animation.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.dialog_window_animation);
        dialog.show();
        return view;
    }

    public void showDeleteDialog(Activity activity, String title) {

        View body = View.inflate(activity, R.layout.clean_dialog, null);
        showDialogView(body, activity, true);
        TextView ensure = body.findViewById(R.id.tv_ensure);
        TextView cancel = body.findViewById(R.id.tv_cancel);
        TextView tvTitle = body.findViewById(R.id.tv_title);
        tvTitle.setText(AppHelper.getString(R.string.clean_message));
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Deletes every stored TaskDBInfo row. A failure is only printed, and the
                    // toast check and dismissal below still run.
                    MyApplication.getDb().deleteAll(TaskDBInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (DateHelper.isToday(DateHelper.getDate(0L))) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.clean_toast));
                }
                dismissCustomDialog();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });

    }

    public void showConfirmDialog(Activity activity, String title, String message, String cancelStr,
                                  String confirmStr, ResultCallback<Boolean> resultCallback) {
        View body = View.inflate(activity, R.layout.new_transport_dialog, null);
        showDialogView(body, activity, true);
        TextView tvTitle = body.findViewById(R.id.dialog_title);
        TextView tvMessage = body.findViewById(R.id.dialog_message);
        TextView tvCancel = body.findViewById(R.id.tv_cancel);
        TextView tvConfirm = body.findViewById(R.id.tv_confirm);
        tvTitle.setText(title);
        tvMessage.setText(message);
        tvCancel.setText(cancelStr);
        tvConfirm.setText(confirmStr);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button reports a result, and always true. Cancel, back or an
                // outside touch closes the dialog without calling resultCallback.
                resultCallback.onResult(true);
                dismissCustomDialog();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCustomDialog();
            }
        });
    }

    public void showMobileDialog(Activity activity, ResultCallback<Boolean> resultCallback) {
        // The preference defaults to true, so the dialog appears until the user continues with the
        // checkbox ticked.
        boolean isShow = PreferenceHelper.getInstance(activity).getBoolean("show_mobile_dialog", true);
        if (isShow) {
            View body = View.inflate(activity, R.layout.mobile_dialog, null);
            showDialogView(body, activity, true);
            CheckBox checkBox = body.findViewById(R.id.cb_check);
            TextView tvCancel = body.findViewById(R.id.btn_cancel);
            TextView tvConfirm = body.findViewById(R.id.tv_continue);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is saved only on continue. Ticking it and then cancelling keeps
                    // the dialog enabled for next time.
                    if (checkBox.isChecked()) {
                        PreferenceHelper.getInstance(activity).putBoolean("show_mobile_dialog", false);
                    }
                    resultCallback.onResult(true);
                    dismissCustomDialog();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultCallback.onResult(false);
                    dismissCustomDialog();
                }
            });
        } else {
            // With the dialog disabled, callers get an immediate true, as if the user had tapped
            // continue.
            resultCallback.onResult(true);
        }
    }

    public void showRenameDialog(final String linkId, final Activity activity) {
        View body = View.inflate(activity, R.layout.new_rename_dialog, null);
        showDialogView(body, activity, true);
        EditText etLinkName = body.findViewById(R.id.et_link_name);
        TextView tvCancel = body.findViewById(R.id.tv_cancel);
        TextView tvConfirm = body.findViewById(R.id.tv_rename);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                // The name is trimmed before both the empty check and the request. Blank input
                // sends nothing and just closes the dialog below.
                if (!TextUtils.isEmpty(etLinkName.getText().toString().trim())){
                    AccountManager.getInstance(v.getContext())
                    .updateLinkName(etLinkName.getText().toString().trim(), linkId, new AccountManager.ResponseCallback() {
                        @Override
                        public void onResponse(Object response, int code) {
                            Logger.debug("POSTDEBUG", "showRenameDialog--onResponse: " + code + "--linkId:" + linkId);
                            // Only a 200 code counts as success. It posts the plain string event
                            // "refresh_link_list" for subscribers to reload the list; any other
                            // code shows a generic error toast.
                            if (code == 200) {
                                AppUtils.toggleKeyboard(activity);
                                EventBus.getDefault().post("refresh_link_list");
                            } else {
                                AppHelper.toastOnMainThread(AppHelper.getString(R.string.toast_error));
                            }
                        }
                    });
                }
                // Runs right after the request is started, without waiting for onResponse, so the
                // dialog is already gone when the result arrives.
                dismissCustomDialog();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing so it does not stay open over the
                // activity once the dialog is gone.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                dismissCustomDialog();
            }
        });
    }

}
