/*
 * Runs an account sign-up screen: onCreate styles the system bars, builds an agreement sentence
 * with two tappable links and wires the buttons and field focus listeners. Building that sentence
 * also starts a chained client login and country lookup, whose result lands in the country field
 * and is read only when registration is sent. Tapping sign up checks the network, the agreement
 * checkbox and the fields in a fixed order, and only then calls register. Every view lookup goes
 * through a small id-to-view cache, so setContentView must run before any of the setup methods.
 */
package com.cydalin.drfoneapp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AccountManager;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ToastUtils;
import app.util.Tracker;

import com.gyf.barlibrary.ImmersionBar;
import com.cydalin.transmore.logic.bean.CountryBean;
import com.cydalin.drfoneapp.DFBaseActivity;
import com.cydalin.drfoneapp.DrfoneApplication;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.CommonWebViewActivity;

import java.util.HashMap;

import web.AgreementType;

/**
 * UI to enroll user account.
 */

public final class DFSignUpActivity extends DFBaseActivity implements View.OnClickListener {

    /**
     * Null until the loadCountry callback arrives; register falls back to "us" while it is still
     * null.
     */
    private CountryBean country;

    /**
     * Static, so one listener is shared by every instance; it takes resources from the view's own
     * context. It acts only on focus loss and puts the message into the hint, which an EditText
     * shows only while its text is empty.
     */
    static View.OnFocusChangeListener emailFocusListener = ((view, hasFocus) -> {
        if (!hasFocus) {
            String email = ((EditText) view).getText().toString();
            if (!AppUtils.isValidEmail(email)) {
                Context context = view.getContext();
                String hint = context.getResources().getString(R.string.lbEmailError);
                ((EditText) view).setHint(hint);
            }
        }
    });

    /**
     * Uses the same 6 to 32 inclusive bounds as the sign-up check, but on untrimmed text: five
     * characters swap the hint, six leave it unchanged.
     */
    static View.OnFocusChangeListener passwordFocusListener = ((view, hasFocus) -> {
        if (!hasFocus) {
            String password = ((EditText) view).getText().toString();
            if (password.length() < 6 || password.length() > 32) {
                Context context = view.getContext();
                String hint = context.getResources().getString(R.string.lbWrongPassword);
                ((EditText) view).setHint(hint);
            }
        }
    });

    /**
     * Only flags an empty field; whether it matches the password is checked later, in onClick.
     */
    static View.OnFocusChangeListener confirmFocusListener = ((view, hasFocus) -> {
        if (!hasFocus) {
            String confirm = ((EditText) view).getText().toString();
            if (TextUtils.isEmpty(confirm)) {
                Context context = view.getContext();
                String hint = context.getResources().getString(R.string.lbWrongPassword);
                ((EditText) view).setHint(hint);
            }
        }
    });

    /**
     * Keys are boxed view ids; entries live as long as this activity.
     */
    private HashMap _$_findViewCache;

    /**
     * A missing id stores null, and since get then returns null, findViewById runs again on the
     * next call for that id.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        _$_findViewCache.put(i, findViewById);
        return findViewById;
    }

    /**
     * Country loading waits for the client login callback; the login result and code are ignored,
     * and loadCountry's result is stored whatever code1 is.
     */
    private void loadCountryInfo() {
        AccountManager.getInstance(DrfoneApplication.getAppContext()).clientLogin("", "", ((result, code) -> {
            AccountManager.getInstance(DrfoneApplication.getAppContext()).loadCountry(((result1, code1) -> {
                setCountry(result1);
            }));
        }));

    }

    public final void setCountry(CountryBean countryBean) {
        this.country = countryBean;
    }

    /**
     * Logs the display event, starts country loading, then builds "<agree> <service> <and>
     * <privacy>." from string resources.
     */
    public final void setupPrivacyText() {

        Tracker.getInstance().logEvent("CreateAccountDisplay");
        loadCountryInfo();
        String service = getString(R.string.service);
        String privacy = getString(R.string.privacy_policy);
        String format = String.format("%s %s %s %s.", getString(R.string.aggree), service, getString(R.string.and), privacy);

        SpannableString spannableString = new SpannableString(format);

        // indexOf takes the first match, so if the agree text already contains the service or
        // privacy wording, the span lands on that earlier copy.
        int serviceStart = format.indexOf(service);
        int privacyStart = format.indexOf(privacy);

        // Opens the web view screen with the agreement type as the URL extra and the matching
        // title.
        spannableString.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                startActivityWithExtras(CommonWebViewActivity.class, "xwalkview_url", AgreementType.SERVICE, "xwalkview_title", getResources().getString(R.string.service));
            }
        }, serviceStart, serviceStart + service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                startActivityWithExtras(CommonWebViewActivity.class, "xwalkview_url", AgreementType.PRIVACY_POLICY, "xwalkview_title", getResources().getString(R.string.privacy_policy));

            }
        }, privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors exactly the same ranges as the clickable spans, so the links look distinct from
        // the rest of the sentence.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.context, R.color.blue_b2)), serviceStart, serviceStart + service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.context, R.color.blue_b2)), privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick;
        // without it the text renders but does nothing.
        TextView textView = (TextView) _$_findCachedViewById(R.id.tv_privacy);
        if (textView != null) {
            textView.setText(spannableString);
            ((TextView) _$_findCachedViewById(R.id.tv_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Close and sign up go to onClick, back just finishes; each cast fails if the layout lacks the
     * id.
     */
    public final void setupListeners() {
        ((ImageView) _$_findCachedViewById(R.id.iv_close)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tv_sign_up)).setOnClickListener(this);
        ((TextView) _$_findCachedViewById(R.id.tv_back_sigin)).setOnClickListener((view -> finish()));
        ((EditText) _$_findCachedViewById(R.id.edt_email)).setOnFocusChangeListener(emailFocusListener);
        ((EditText) _$_findCachedViewById(R.id.edt_password)).setOnFocusChangeListener(passwordFocusListener);
        ((EditText) _$_findCachedViewById(R.id.edt_confirm_password)).setOnFocusChangeListener(confirmFocusListener);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon and sign-up text use this activity as their listener; any other id
        // returns.
        switch (view.getId()) {
            case R.id.iv_close:
                // Moves to the login screen and closes this one, so back does not return to
                // sign-up.
                startActivityWithExtras(DFLoginActivity.class);
                finish();
                return;
            case R.id.tv_sign_up:
                // Each failed check logs CreateAccountClick with is_success False, shows one toast
                // and returns before any request is sent.
                hideKeyboard();
                if (!NetworkUtils.isNetworkAvailable()) {
                    Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                    String message = getResources().getString(R.string.internet_error);
                    ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                    return;
                }
                CheckBox checkBox = (CheckBox) _$_findCachedViewById(R.id.checkbox);
                if (checkBox == null) {
                    throw new NullPointerException();
                } else if (!checkBox.isChecked()) {
                    Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                    String message = getResources().getString(R.string.check_tips);
                    ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                    return;
                } else {
                    // Empty email skips both inner blocks and ends at the email error below; empty
                    // password ends at the password error. An empty confirm field is not tested
                    // here and is caught later by the equality check.
                    if (!TextUtils.isEmpty(((EditText) _$_findCachedViewById(R.id.edt_email)).getText())) {
                        if (!TextUtils.isEmpty(((EditText) _$_findCachedViewById(R.id.edt_password)).getText())) {
                            // Trim leading and trailing whitespace and control characters
                            String rawEmail = ((EditText) _$_findCachedViewById(R.id.edt_email)).getText().toString();
                            int emailEnd = rawEmail.length() - 1;
                            int emailStart = 0;
                            boolean emailStartFound = false;
                            while (emailStart <= emailEnd) {
                                boolean emailWhitespace = rawEmail.charAt(!emailStartFound ? emailStart : emailEnd) <= ' ';
                                if (!emailStartFound) {
                                    if (!emailWhitespace) {
                                        emailStartFound = true;
                                    } else {
                                        emailStart++;
                                    }
                                } else if (!emailWhitespace) {
                                    break;
                                } else {
                                    emailEnd--;
                                }
                            }
                            String email = rawEmail.subSequence(emailStart, emailEnd + 1).toString();
                            // The password is trimmed by the same rule, so edge spaces are never
                            // registered and the length check sees the trimmed value: " abcde "
                            // becomes 5 characters and fails.
                            String rawPassword = ((EditText) _$_findCachedViewById(R.id.edt_password)).getText().toString();
                            int passwordEnd = rawPassword.length() - 1;
                            boolean passwordStartFound = false;
                            int passwordStart = 0;
                            while (passwordStart <= passwordEnd) {
                                boolean passwordWhitespace = rawPassword.charAt(!passwordStartFound ? passwordStart : passwordEnd) <= ' ';
                                if (!passwordStartFound) {
                                    if (!passwordWhitespace) {
                                        passwordStartFound = true;
                                    } else {
                                        passwordStart++;
                                    }
                                } else if (!passwordWhitespace) {
                                    break;
                                } else {
                                    passwordEnd--;
                                }
                            }
                            String password = rawPassword.subSequence(passwordStart, passwordEnd + 1).toString();
                            // Trimmed like the password so that equal text with different edge
                            // spaces still matches.
                            String rawConfirm = ((EditText) _$_findCachedViewById(R.id.edt_confirm_password)).getText().toString();
                            int confirmEnd = rawConfirm.length() - 1;
                            boolean confirmStartFound = false;
                            int confirmStart = 0;
                            while (confirmStart <= confirmEnd) {
                                boolean confirmWhitespace = rawConfirm.charAt(!confirmStartFound ? confirmStart : confirmEnd) <= ' ';
                                if (!confirmStartFound) {
                                    if (!confirmWhitespace) {
                                        confirmStartFound = true;
                                    } else {
                                        confirmStart++;
                                    }
                                } else if (!confirmWhitespace) {
                                    break;
                                } else {
                                    confirmEnd--;
                                }
                            }
                            String confirm = rawConfirm.subSequence(confirmStart, confirmEnd + 1).toString();
                            // Order matters: email validity, then length, then match, so only the
                            // first failing rule is reported.
                            if (!AppUtils.isValidEmail(email)) {
                                Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                                String message = getResources().getString(R.string.lbEmailError);
                                ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                                return;
                            } else if (password.length() < 6 || password.length() > 32) {
                                Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                                String message = getResources().getString(R.string.psd_length_error);
                                ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                                return;
                            } else if (!password.equals(confirm)) {
                                Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                                String message = getResources().getString(R.string.psd_confirm_error);
                                ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                                return;
                            } else {
                                // The loading indicator covers the async request and is dismissed
                                // first thing in the callback, whatever the outcome.
                                showLoading();
                                // Both a missing country and an empty name fall back to "us", and
                                // the name is passed as register's country argument.
                                String countryName = country != null ? country.getCountry_name() : "us";
                                String countryCode = TextUtils.isEmpty(countryName) ? "us" : countryName;
                                AccountManager.getInstance(DrfoneApplication.getAppContext()).register(email, password, countryCode, "", "", (result, code) -> {
                                    dismissLoading();
                                    // 200 goes to the login screen; 203004 or 231100 show the
                                    // user-exists message; any other code re-checks the network to
                                    // choose between a credentials message and a connection
                                    // message.
                                    if (code == 200) {
                                        Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "True");
                                        AppUtils.trackEventProperties("RegisterSuccess", null);
                                        startActivityWithExtras(DFLoginActivity.class);
                                        finish();
                                    } else if (code == 203004 || code == 231100) {
                                        String message = getResources().getString(R.string.user_exist);
                                        ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                                        Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                                    } else {
                                        Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                                        if (NetworkUtils.isNetworkAvailable()) {
                                            String message = getResources().getString(R.string.lbWrongNameOrPassword);
                                            ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                                        } else {
                                            String message = getResources().getString(R.string.internet_error);
                                            ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                                        }
                                    }
                                });
                                // Returns at once; the outcome is handled entirely in the
                                // callback.
                                return;
                            }
                        }
                        // Reached only when the email is present but the password field is empty.
                        Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                        String message = getResources().getString(R.string.lbWrongPassword);
                        ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                        return;
                    }
                    // Reached only when the email field is empty.
                    Tracker.getInstance().logEvent("CreateAccountClick", "is_success", "False");
                    String message = getResources().getString(R.string.lbEmailError);
                    ToastUtils.showToast(DrfoneApplication.getAppContext(), message);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sign_up_df);
        // Bar settings are collected on the builder and take effect only when init runs.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.colorPrimary);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false, 0.2f);
        immersionBar.statusBarColorTransform(R.color.colorPrimary);
        immersionBar.keyboardEnable(false);
        immersionBar.flymeOSStatusBarFontColor(R.color.transparent);
        immersionBar.init();

        // Also kicks off the country lookup, so it runs early enough for the country to be ready
        // before the user can submit.
        setupPrivacyText();
        setupListeners();

        ((ImageView) _$_findCachedViewById(R.id.iv_logo)).setImageResource(R.drawable.lockup_df);
    }
}
