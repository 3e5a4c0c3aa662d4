/*
 * Runs sign-in in two steps on one screen: the email panel checks the address, then the password
 * panel sends the email and password through AccountManager.login. After a 200 reply,
 * refreshUserInfo fetches the subscriber flag, which picks the next screen. Google sign-in builds
 * a GoogleSignInClient, keeps a GoogleLoginCallback in googleCallback and launches the sign-in
 * intent with request code 1006. onActivityResult and handleSignInResult read the result and pass
 * it to that callback, which registers the account through thirdPartyRegister and then refreshes
 * the user info. The loading dialog is shown before each server call and dismissed in each server
 * callback.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.LoginBean;
import com.cydalin.transmore.logic.bean.UserRegisterBean;
import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.base.BaseActivity;

import app.format.Logger;

import app.account.AccountManager;

import app.util.AppUtils;
import app.util.NetworkUtils;

import callback.DataCallback;

public class DrFoneLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Points at the most recently created login screen; it is assigned in initViews.
     */
    public static DrFoneLoginActivity instance;
    Activity activity;
    private FirebaseAuth firebaseAuth;
    /**
     * Holds the callback from startGoogleSignIn until handleSignInResult runs; while it is null, a
     * sign-in result is dropped with no message.
     */
    private GoogleLoginCallback googleCallback;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.btn_email_next)
    Button mBtnNext;
    @BindView(R.id.user_login_edt_password)
    EditText mEtLoginPassword;
    @BindView(R.id.iv_login_back)
    ImageView mIvBack;
    @BindView(R.id.btn_pwd_switch)
    ImageView mIvPwdSwitch;
    @BindView(R.id.ll_title)
    LinearLayout mLLTitle;
    @BindView(R.id.rl_email)
    RelativeLayout mRlEmail;
    @BindView(R.id.rl_psd)
    RelativeLayout mRlPsd;
    @BindView(R.id.email_dour)
    TextView mTvDour;
    @BindView(R.id.tv_forgot_pwd)
    TextView mTvForgotPwd;
    @BindView(R.id.tv_login_google)
    TextView mTvLoginGoogle;
    @BindView(R.id.tv_register)
    TextView mTvRegister;
    @BindView(R.id.user_login_edt_account)
    EditText mUserLoginEdtAccount;
    /**
     * Starts as true to match the PasswordTransformationMethod set in initData; the eye button
     * flips this flag and the transformation together.
     */
    private boolean passwordHidden = true;

    /**
     * Receives the account, if there is one, together with the client that requestGoogleClient
     * built.
     */
    public interface GoogleClientCallback {
        void onAccountResult(GoogleSignInAccount googleSignInAccount, GoogleSignInClient googleSignInClient);
    }

    /**
     * onSuccess receives the signed-in account; onError receives the status code and message
     * joined by a comma.
     */
    public interface GoogleLoginCallback {
        void onError(String str);

        void onSuccess(GoogleSignInAccount googleSignInAccount);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    protected void initData() {
        this.mEtLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return super.getLayoutInflater();
    }

    @Override
    public void initViews() {
        instance = this;
    }

    @Override
    public void initListeners() {
        // All seven views send their clicks to onClick, which switches on the view id.
        this.mIvPwdSwitch.setOnClickListener(this);
        this.mTvForgotPwd.setOnClickListener(this);
        this.mBtnLogin.setOnClickListener(this);
        this.mTvLoginGoogle.setOnClickListener(this);
        this.mTvRegister.setOnClickListener(this);
        this.mBtnNext.setOnClickListener(this);
        this.mIvBack.setOnClickListener(this);
        this.mUserLoginEdtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
            }
        });
        this.mEtLoginPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Each path that returns early calls trackViewOnClick itself, so every click is reported
        // exactly once, whether its case breaks or returns.
        switch (view.getId()) {
            case R.id.btn_login:
                hideKeyboard();
                // Connectivity is checked first, so an offline tap shows the network message
                // without making a server call.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showMessage(getResources().getString(R.string.internet_error));
                    break;
                } else {
                    String password = this.mEtLoginPassword.getText().toString().trim();
                    // An empty password shows lbWrongPassword and stops; the account field is not
                    // checked again here.
                    if (!TextUtils.isEmpty(password)) {
                        showLoadingDialog();
                        // The loading dialog shown above is dismissed on a failed login and in
                        // the refreshUserInfo callbacks.
                        AccountManager.getInstance(this.activity).login(this.mUserLoginEdtAccount.getText().toString().trim(), password, new AccountManager.ResultCallback<LoginBean>() {
                            @Override
                            public void onResponse(LoginBean loginBean, int code) {
                                // Code 230015 shows the user-not-exist message. Any other failure
                                // is shown as wrong credentials when the network is up and as a
                                // network error when it is not.
                                if (code != 200) {
                                    DrFoneLoginActivity.this.dismissLoadingDialog();
                                    if (code == 230015) {
                                        showMessage(getResources().getString(R.string.user_not_exist));
                                    } else if (NetworkUtils.isNetworkAvailable()) {
                                        showMessage(getResources().getString(R.string.lbWrongNameOrPassword));
                                    } else {
                                        showMessage(getResources().getString(R.string.internet_error));
                                    }
                                } else if (code == 200) {
                                    // Login alone does not choose the next screen; the subscriber
                                    // flag from the refreshed user info does.
                                    AccountManager.getInstance(DrFoneLoginActivity.this.activity).refreshUserInfo(new DataCallback<UserInfoBean>() {
                                        @Override
                                        public void onSuccess(UserInfoBean userInfoBean) {
                                            DrFoneLoginActivity.this.dismissLoadingDialog();
                                            // Subscriber 0 goes to VipActivity with type_back_home
                                            // set, and 1 goes to TransferHomeActivity with a
                                            // success message. Any other value only dismisses the
                                            // dialog and leaves this screen open.
                                            if (userInfoBean.getSubscriber() == 0) {
                                                Intent intent = new Intent(DrFoneLoginActivity.this, VipActivity.class);
                                                intent.putExtra("type_back_home", true);
                                                DrFoneLoginActivity.this.startActivity(intent);
                                                DrFoneLoginActivity.this.finish();
                                            } else if (userInfoBean.getSubscriber() == 1) {
                                                AppUtils.trackEventProperties("LoginSuccess", null);
                                                DrFoneLoginActivity.this.startActivityWithExtras(TransferHomeActivity.class);
                                                DrFoneLoginActivity.this.showMessageById(R.string.login_success);
                                                DrFoneLoginActivity.this.finish();
                                            }
                                        }

                                        @Override
                                        public void onError(String str) {
                                            DrFoneLoginActivity.this.dismissLoadingDialog();
                                            DrFoneLoginActivity.this.showMessage(DrFoneLoginActivity.this.getResources().getString(R.string.internet_error));
                                        }
                                    });
                                }
                            }
                        });
                        break;
                    } else {
                        showMessage(getResources().getString(R.string.lbWrongPassword));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                }
            case R.id.btn_email_next:
                String account = this.mUserLoginEdtAccount.getText().toString().trim();
                hideKeyboard();
                // A blank or invalid address keeps the email panel up and shows lbEmailError. A
                // valid address switches to the password panel, whose label reads "<email string>:
                // <address>".
                if (!TextUtils.isEmpty(account) && AppUtils.isValidEmail(account)) {
                    switchLoginMode(false, null, this.mUserLoginEdtAccount);
                    this.mTvDour.setText(String.format("%s: %s", getString(R.string.email), account));
                    break;
                } else {
                    switchLoginMode(true, null, this.mUserLoginEdtAccount);
                    showMessage(getResources().getString(R.string.lbEmailError));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
            case R.id.iv_login_back:
                // Going back clears the typed password and restores the email panel, as
                // switchLoginMode(true) does, but without moving focus.
                this.mEtLoginPassword.setText("");
                this.mLLTitle.setVisibility(View.INVISIBLE);
                this.mRlPsd.setVisibility(View.GONE);
                this.mRlEmail.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_pwd_switch:
                if (this.passwordHidden) {
                    this.mIvPwdSwitch.setImageResource(R.drawable.password_visible);
                    this.mEtLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    this.passwordHidden = false;
                } else {
                    this.mIvPwdSwitch.setImageResource(R.drawable.password_gone);
                    this.mEtLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    this.passwordHidden = true;
                }
                // Moves the cursor to the end of the text after the display mode changes; for a
                // 6-character password the selection is set to 6.
                this.mEtLoginPassword.setSelection(this.mEtLoginPassword.getText().toString().length());
                break;
            case R.id.tv_forgot_pwd:
                startWebView(ServerConfig.getBaseUrl() + "/web/reset?app_reset=1", getResources().getString(R.string.forgot_pwd));
                break;
            case R.id.tv_login_google:
                try {
                    // requestGoogleClient passes a null account together with the client, so
                    // onAccountResult launches the sign-in intent. With a non-null account it
                    // would register straight away.
                    if (NetworkUtils.isNetworkAvailable()) {
                        requestGoogleClient(this, new GoogleClientCallback() {
                            @Override
                            public void onAccountResult(GoogleSignInAccount googleSignInAccount, GoogleSignInClient googleSignInClient) {
                                if (googleSignInAccount == null) {
                                    DrFoneLoginActivity drFoneLoginActivity = DrFoneLoginActivity.this;
                                    drFoneLoginActivity.startGoogleSignIn(drFoneLoginActivity, googleSignInClient, new GoogleLoginCallback() {
                                        @Override
                                        public void onError(String str) {
                                            showMessage(getResources().getString(R.string.google_authorize_failed));
                                        }

                                        @Override
                                        public void onSuccess(GoogleSignInAccount googleSignInAccount2) {
                                            Logger.log(BaseActivity.currentActivityName, "loginSuccess: G" + googleSignInAccount2.getId());
                                            DrFoneLoginActivity drFoneLoginActivity2 = DrFoneLoginActivity.this;
                                            // The account key is "G:" plus the Google id, and the
                                            // password is AppUtils.md5 applied twice to that key,
                                            // so the same Google account yields the same
                                            // credentials on every sign-in; 5 is passed as the
                                            // platform id.
                                            drFoneLoginActivity2.thirdPartyRegister("G:" + googleSignInAccount2.getId(), AppUtils.md5(AppUtils.md5("G:" + googleSignInAccount2.getId())), googleSignInAccount2.getEmail(), googleSignInAccount2.getDisplayName(), googleSignInAccount2.getId() + "", 5);
                                        }
                                    });
                                    return;
                                }
                                DrFoneLoginActivity drFoneLoginActivity2 = DrFoneLoginActivity.this;
                                drFoneLoginActivity2.thirdPartyRegister("G:" + googleSignInAccount.getId(), AppUtils.md5(AppUtils.md5("G:" + googleSignInAccount.getId())), googleSignInAccount.getEmail(), googleSignInAccount.getDisplayName(), googleSignInAccount.getId() + "", 5);
                                Logger.log(BaseActivity.currentActivityName, "initFinish: G" + googleSignInAccount.getId());
                            }
                        });
                    } else {
                        showMessage(getResources().getString(R.string.internet_error));
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    new StringBuilder().append("onClick: Exception--").append(e.getLocalizedMessage());
                    showMessage(getResources().getString(R.string.google_authorize_failed));
                    break;
                }
            case R.id.tv_register:
                startActivityWithExtras(SignUpActivity.class);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Registers a third-party account with fixed values for country, language, region and the type
     * fields, and puts the account key in firstname and the display name in lastname. A non-200
     * reply shows the authorization-failed message. A 200 reply refreshes the user info and opens
     * TransferHomeActivity without the subscriber check that email login makes. If refreshUserInfo
     * fails, the dialog is dismissed and the screen stays open with no message.
     */
    private void thirdPartyRegister(String accountKey, String password, String email, String displayName, String oauthId, int platformId) {
        try {
            showLoadingDialog();
            Logger.log(BaseActivity.currentActivityName, "thirdRegis: " + displayName);
            // The Google account is registered (or found) on the server, then signed in like an
            // email login.
            UserRegisterBean register = new UserRegisterBean();
            register.email = email;
            register.password = password;
            register.firstname = accountKey;
            register.lastname = displayName;
            register.country = "unknown";
            register.lang = "en-us";
            register.region_type = 1;
            register.register_type = 2;
            register.account_type = 2;
            register.platform_id = platformId;
            register.oauth_id = oauthId;
            AccountManager.getInstance(this.activity).register(register, new AccountManager.ResultCallback<LoginBean>() {
                @Override
                public void onResponse(LoginBean loginBean, int code) {
                    if (code != 200) {
                        DrFoneLoginActivity.this.dismissLoadingDialog();
                        DrFoneLoginActivity.this.showMessage(DrFoneLoginActivity.this.getResources().getString(R.string.google_authorize_failed));
                        return;
                    }
                    AccountManager.getInstance(DrFoneLoginActivity.this.activity).refreshUserInfo(new DataCallback<UserInfoBean>() {
                        @Override
                        public void onSuccess(UserInfoBean userInfoBean) {
                            DrFoneLoginActivity.this.dismissLoadingDialog();
                            DrFoneLoginActivity.this.startActivityWithExtras(TransferHomeActivity.class);
                            DrFoneLoginActivity.this.finish();
                        }

                        @Override
                        public void onError(String msg) {
                            DrFoneLoginActivity.this.dismissLoadingDialog();
                        }
                    });
                }
            });
        } catch (Exception e) {
            new StringBuilder().append("thirdRegis: ").append(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a client for the default sign-in that asks for the email and for an ID token for the
     * default_web_client_id resource, then hands it to the callback with a null account.
     */
    public void requestGoogleClient(Activity activity, GoogleClientCallback googleClientCallback) {
        googleClientCallback.onAccountResult(null, GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()));
    }

    public void startGoogleSignIn(Activity activity, GoogleSignInClient googleSignInClient, GoogleLoginCallback googleLoginCallback) {
        Logger.log(BaseActivity.currentActivityName, "gooleAuthLogin: ");
        // The callback is stored before launching so that handleSignInResult can reach it when the
        // result comes back; 1006 is the request code that onActivityResult checks.
        this.googleCallback = googleLoginCallback;
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), 1006);
    }

    /**
     * showEmail true shows the email panel and focuses the account field; false shows the password
     * panel and focuses the password field. The title is hidden as INVISIBLE, so it keeps its space.
     */
    private void switchLoginMode(boolean showEmail, TextInputLayout textInputLayout, EditText editText) {
        if (showEmail && textInputLayout != null) {
            applyHintStyle(1004, textInputLayout, editText);
        }
        this.mLLTitle.setVisibility(showEmail ? View.INVISIBLE : View.VISIBLE);
        this.mRlPsd.setVisibility(showEmail ? View.GONE : View.VISIBLE);
        this.mRlEmail.setVisibility(!showEmail ? View.GONE : View.VISIBLE);
        if (showEmail) {
            this.mUserLoginEdtAccount.setFocusable(true);
            this.mUserLoginEdtAccount.setFocusableInTouchMode(true);
            this.mUserLoginEdtAccount.requestFocus();
            return;
        }
        this.mEtLoginPassword.setFocusable(true);
        this.mEtLoginPassword.setFocusableInTouchMode(true);
        this.mEtLoginPassword.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The network check runs before the request code check, so while offline any result, from
        // Google or not, is dropped after the message is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            showMessage(getResources().getString(R.string.internet_error));
            return;
        }
        Logger.log(BaseActivity.currentActivityName, "onActivityResult: ");
        if (requestCode == 1006) {
            // getSignedInAccountFromIntent wraps the returned intent in a Task; any failure
            // surfaces when handleSignInResult calls getResult.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            if (!NetworkUtils.isNetworkAvailable()) {
                showMessage(getResources().getString(R.string.internet_error));
                return;
            }
            Logger.log(BaseActivity.currentActivityName, "handleSignInResult: ");
            // getResult throws ApiException when sign-in failed, which moves control to the catch
            // block and to the callback's onError.
            GoogleSignInAccount result = task.getResult(ApiException.class);
            GoogleLoginCallback googleLoginCallback = this.googleCallback;
            if (googleLoginCallback != null) {
                googleLoginCallback.onSuccess(result);
            }
        } catch (ApiException e) {
            Logger.log(BaseActivity.currentActivityName, "signInResult:failed code=" + e.getStatusCode());
            Logger.log(BaseActivity.currentActivityName, e.getMessage());
            e.printStackTrace();
            GoogleLoginCallback googleLoginCallback2 = this.googleCallback;
            if (googleLoginCallback2 != null) {
                googleLoginCallback2.onError(e.getStatusCode() + "," + e.getMessage());
            }
        }
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
    }
}
