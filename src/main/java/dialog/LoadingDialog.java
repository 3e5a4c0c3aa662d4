/*
 * One dialog window that switches between three panels: the spinner and the mobile-data confirm
 * panel from dialog_loading, and a message panel built in code on first use. show,
 * showNetworkConfirm and showMessage(int, ...) each set which panel is visible and whether back
 * can cancel, then show. The String-based message, confirm and action forms open a separate
 * AlertDialog on this dialog's context instead of switching panels. show(listener) opens yet
 * another dialog, held in the dialog field. The remaining public names delegate to these for
 * different screens.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.transmore.R;

/**
 * The app's loading dialog: a spinner with a text. It can also ask, before a transfer over mobile
 * data, whether to go on (showNetworkConfirm); "Continue" switches it back to the spinner.
 */
public class LoadingDialog extends Dialog {
    /**
     * Found once in the constructor from dialog_loading; the show methods switch panels by
     * toggling the visibility of these views.
     */
    private final View loadingView;
    private final View confirmView;
    private final TextView loadingText;
    private final CheckBox noAskBox;
    private final TextView continueButton;
    private final TextView cancelButton;

    public LoadingDialog(Context context) {
        this(context, R.style.dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        // Touching outside never closes the dialog; whether back cancels it is set again by each
        // show method.
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingView = findViewById(R.id.ll_loading);
        confirmView = findViewById(R.id.ll_network_confirm);
        loadingText = findViewById(R.id.tv_loading);
        noAskBox = findViewById(R.id.cb_no_ask);
        continueButton = findViewById(R.id.tv_continue);
        cancelButton = findViewById(R.id.tv_cancel);
    }

    /** Shows the spinner. */
    @Override
    public void show() {
        // Hides any message panel left from an earlier showMessage, so only the spinner is
        // visible.
        hideMessagePanel();
        loadingView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.GONE);
        // The spinner cannot be closed with back; only stopLoading or dismiss closes it.
        setCancelable(false);
        super.show();
    }

    public void setMessage(String message) {
        loadingText.setText(message);
    }

    /**
     * Asks whether to transfer over mobile data. onContinue runs after the dialog has switched to
     * the spinner; onCancel runs as is (callers dismiss); the check box reports "don't ask again".
     */
    public void showNetworkConfirm(final View.OnClickListener onContinue, final View.OnClickListener onCancel,
                                   CompoundButton.OnCheckedChangeListener onNoAskChanged) {
        // The old listener is detached before the box is reset, so unchecking a box left checked
        // does not report a change to stale code.
        noAskBox.setOnCheckedChangeListener(null);
        noAskBox.setChecked(false);
        noAskBox.setOnCheckedChangeListener(onNoAskChanged);
        // Both button listeners are replaced on every call, so only the latest callbacks run.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to the spinner before calling onContinue, so the work that
                // callback starts shows as loading in the same dialog.
                loadingView.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.GONE);
                if (onContinue != null) {
                    onContinue.onClick(v);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancel != null) {
                    onCancel.onClick(v);
                } else {
                    // With no onCancel, the dialog closes itself.
                    dismiss();
                }
            }
        });
        hideMessagePanel();
        loadingView.setVisibility(View.GONE);
        confirmView.setVisibility(View.VISIBLE);
        // Unlike the spinner, the confirm panel can be closed with back.
        setCancelable(true);
        super.show();
    }

    /** The message panel of showMessage, made on first use. */
    private LinearLayout messagePanel;
    /**
     * Set together with messagePanel, so both are null until the first showMessage call.
     */
    private TextView messageText;
    private TextView messageButton;

    /**
     * Shows a message (a string resource) with an OK button instead of the spinner; onOk runs when
     * OK is tapped (callers dismiss).
     */
    public void showMessage(int messageRes, final View.OnClickListener onOk) {
        // Built once and added to the parent of the spinner panel, so later calls change only its
        // text and click handler.
        if (messagePanel == null) {
            Context context = getContext();
            float density = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels: at density 2, the 20dp padding is 40 px and the 280dp panel
            // width is 560 px.
            int pad = (int) (20 * density);
            messagePanel = new LinearLayout(context);
            messagePanel.setOrientation(LinearLayout.VERTICAL);
            messagePanel.setBackgroundColor(Color.WHITE);
            messagePanel.setPadding(pad, pad, pad, pad / 2);
            messageText = new TextView(context);
            messageText.setTextColor(Color.parseColor("#212121"));
            messageText.setTextSize(16);
            messagePanel.addView(messageText);
            messageButton = new TextView(context);
            messageButton.setText(android.R.string.ok);
            messageButton.setTextColor(Color.parseColor("#1E88E5"));
            messageButton.setTextSize(16);
            messageButton.setGravity(Gravity.END);
            messageButton.setPadding(pad, pad, 0, pad / 2);
            messagePanel.addView(messageButton);
            ((ViewGroup) loadingView.getParent()).addView(messagePanel,
                    new ViewGroup.LayoutParams((int) (280 * density),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // messageRes must be a string resource id; the text is replaced on every call.
        messageText.setText(messageRes);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOk != null) {
                    onOk.onClick(v);
                } else {
                    // With a null onOk, tapping OK closes the dialog.
                    dismiss();
                }
            }
        });
        loadingView.setVisibility(View.GONE);
        confirmView.setVisibility(View.GONE);
        messagePanel.setVisibility(View.VISIBLE);
        // The message can be closed with back as well as with OK.
        setCancelable(true);
        super.show();
    }

    private void hideMessagePanel() {
        if (messagePanel != null) {
            messagePanel.setVisibility(View.GONE);
        }
    }

    // ---- the message/confirm forms of the receive screens ----

    /** Ends the spinner: the dialog closes if it is showing. */
    public void stopLoading() {
        // Does nothing when the dialog is not showing.
        if (isShowing()) {
            dismiss();
        }
    }

    /** showMessage(messageRes, onOk); the title resource is not shown (callers pass -1 for none). */
    public void showMessage(int messageRes, int titleRes, View.OnClickListener onOk) {
        showMessage(messageRes, onOk);
    }

    /**
     * A message with one button (text buttonText); an empty title shows none; iconRes 0 shows no
     * icon. onOk runs when the button is tapped (callers dismiss).
     */
    public void showMessage(String title, String message, int iconRes, String buttonText,
                            final View.OnClickListener onOk) {
        // A separate AlertDialog on this dialog's context; this dialog's panels and showing state
        // are not touched.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onOk != null) {
                            // The callback receives null instead of a View, so onOk must not use
                            // its argument.
                            onOk.onClick(null);
                        }
                    }
                });
        // A null or empty title leaves the alert without a title.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        builder.show();
    }

    /** Asks message with confirm / cancel; onConfirm runs on confirm, cancel just closes. */
    public void showConfirm(String message, final View.OnClickListener onConfirm) {
        // Cancel has a null listener, so it only closes the alert; the alert can also be closed
        // with back.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onConfirm != null) {
                            onConfirm.onClick(null);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The delete dialog of the history screen (title, "also delete local files" check box, OK,
     * Cancel); both buttons report to listener. Held in {@link #dialog} so the caller can read the
     * check box and close it.
     */
    public Dialog dialog;

    public void show(View.OnClickListener listener) {
        // Makes a new Dialog on each call and overwrites the dialog field; an earlier one is not
        // closed here.
        dialog = new Dialog(getContext(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_delete_history);
        // Both buttons share one listener, which must tell them apart by the clicked view's id.
        dialog.findViewById(R.id.ok).setOnClickListener(listener);
        dialog.findViewById(R.id.cancel).setOnClickListener(listener);
        dialog.show();
    }

    // ---- the confirm/tip forms of the upload screen ----

    /** Same as showConfirm: asks message with confirm / cancel; onConfirm runs on confirm. */
    public void showConfirmDialog(String message, View.OnClickListener onConfirm) {
        showConfirm(message, onConfirm);
    }

    /** Same as showMessage(messageRes, titleRes, onOk): a tip with an OK button; title -1 = none. */
    public void showTipDialog(int messageRes, int titleRes, View.OnClickListener onOk) {
        showMessage(messageRes, titleRes, onOk);
    }

    // ---- the notice forms of the Send page ----

    /** A message with an OK button; onOk runs when OK is tapped. */
    public void showNotice(String message, View.OnClickListener onOk) {
        // An empty title and icon 0 leave the alert with only the message and an OK button.
        showMessage("", message, 0, getContext().getString(android.R.string.ok), onOk);
    }

    /** Same as showMessage(title, message, iconRes, buttonText, onOk). */
    public void showAlert(String title, String message, int iconRes, String buttonText, View.OnClickListener onOk) {
        showMessage(title, message, iconRes, buttonText, onOk);
    }

    /** A message with Cancel and an action button (text actionRes); onAction runs on the action. */
    public void showActionNotice(String message, int actionRes, final View.OnClickListener onAction) {
        // Unlike the String-based showMessage, this alert can be closed with back, and Cancel only
        // closes it.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(actionRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onAction != null) {
                            onAction.onClick(null);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Same as showNetworkConfirm: asks before a transfer over mobile data. */
    public void showMobileDataDialog(View.OnClickListener onContinue, View.OnClickListener onCancel,
                                     CompoundButton.OnCheckedChangeListener onNoAskChanged) {
        showNetworkConfirm(onContinue, onCancel, onNoAskChanged);
    }

    /** Same as showMessage(title, message, iconRes, buttonText, onOk) (the older receive page's name). */
    public void showWithButton(String title, String message, int iconRes, String buttonText,
                               View.OnClickListener onOk) {
        showMessage(title, message, iconRes, buttonText, onOk);
    }

    /** Same as showNetworkConfirm (the older receive page's name). */
    public void showConfirm(View.OnClickListener onContinue, View.OnClickListener onCancel,
                            CompoundButton.OnCheckedChangeListener onNoAskChanged) {
        showNetworkConfirm(onContinue, onCancel, onNoAskChanged);
    }

    /**
     * The older receive page re-attaches its dialog to a context before each receive; a Dialog
     * keeps the window context it was made with, so there is nothing to change.
     */
    public void attachContext(Context context) {
    }
}
