/*
 * Runs a two-step email-then-password sign-in screen, plus Google and Facebook sign-in buttons,
 * and sends the user on once the account is confirmed. A password login goes through
 * AccountManager.login; on status 200 it posts message 1 to ActivityHandler, which refreshes the
 * user info and then calls openHome. Google sign-in builds a client, launches the sign-in intent,
 * and gets the account back in onActivityResult through handleSignInTask and the stored
 * googleCallback. That account becomes a UserRegisterBean for registerThirdParty, which registers,
 * refreshes the user info and also ends in openHome. Views are looked up through findCachedView,
 * so onCreate must call setContentView before any lookup.
 */
package com.cydalin.drfoneapp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.TextInputLayout
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.account.AccountManager
import app.format.Logger
import app.util.AppUtils
import app.util.NetworkUtils
import app.util.ToastUtils
import app.util.Tracker
import callback.DataCallback

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.gyf.barlibrary.ImmersionBar
import com.cydalin.transmore.logic.bean.LoginBean
import com.cydalin.transmore.logic.bean.UserInfoBean
import com.cydalin.transmore.logic.bean.UserRegisterBean
import com.cydalin.drfoneapp.DFBaseActivity
import com.cydalin.drfoneapp.DrfoneApplication
import com.cydalin.drfoneapp.PDFMainActivity
import com.cydalin.transmore.MyApplication
import com.cydalin.transmore.R
import com.cydalin.transmore.ui.CommonWebViewActivity
import com.cydalin.transmore.ui.TransferHomeActivity

import java.lang.ref.WeakReference

/**
 * Listens for clicks on all of its own buttons; onClick switches on the view id to decide what
 * each click does.
 */
class DFLoginActivity : DFBaseActivity(), View.OnClickListener {

    /**
     * Created in setupFacebookLogin, which onCreate calls. onActivityResult dereferences it with
     * !!, so it must exist before any result arrives.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Assigned first thing in onCreate after super, so it exists before any login callback can
     * call getHandler.
     */
    private lateinit var handler: ActivityHandler
    /**
     * Holds the callback from startGoogleSignIn until the sign-in result comes back in
     * onActivityResult; it stays null until the Google button has started a sign-in.
     */
    private var googleCallback: GoogleSignInCallback? = null

    /**
     * Maps view ids to views for findCachedView; it is created on the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null

    //是否隐藏密码
    private var isPasswordHide = true

    companion object {

        /**
         * The request code that startGoogleSignIn passes to startActivityForResult;
         * onActivityResult compares against it to pick out the Google result.
         */
        private const val RC_SIGN_IN = 1006

        /**
         * Holds the activity only through a WeakReference, so a queued message does not keep a
         * finished activity in memory.
         */
        internal class ActivityHandler(activity: DFLoginActivity) : Handler() {
            private val activityRef: WeakReference<DFLoginActivity> = WeakReference(activity)

            /**
             * Message 1 is sent only by the password-login success path in onClick; every other
             * message id is ignored.
             */
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    // activityRef.get() can be null once the activity has been collected, so
                    // UserInfoCallback takes a nullable activity and checks it on every path.
                    AccountManager.getInstance(MyApplication.getContext()).refreshUserInfo(UserInfoCallback(activityRef.get()))
                }
            }

            /**
             * Ends the loading state either way; on success it passes the user on to
             * handleUserInfo.
             */
            private class UserInfoCallback(private val activity: DFLoginActivity?) : DataCallback<UserInfoBean> {
                override fun onError(errorMsg: String) {
                    activity?.dismissLoading()
                }

                override fun onSuccess(user: UserInfoBean?) {
                    // Returns early if the activity is gone. The user!! below throws if the
                    // refresh succeeds with a null user.
                    activity ?: return
                    activity.dismissLoading()
                    handleUserInfo(activity, user!!)
                }
            }
        }

        /**
         * Gives the anonymous login callback in onClick access to the handler from the companion
         * scope.
         */
        internal fun getHandler(activity: DFLoginActivity): ActivityHandler {
            return activity.handler
        }

        /**
         * Routes a refreshed user to openHome; both the password path and the third-party path end
         * here.
         */
        private fun handleUserInfo(activity: DFLoginActivity, user: UserInfoBean) {
            activity.openHome(user)
        }

        /**
         * Lets the Google callbacks in onClick hand a filled bean to the private
         * registerThirdParty.
         */
        private fun handleRegisterBean(activity: DFLoginActivity, register: UserRegisterBean) {
            activity.registerThirdParty(register)
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
    }

    /**
     * Puts the password mask on at start so the field matches isPasswordHide = true. Then it
     * creates the CallbackManager and registers FacebookLoginCallback with the shared
     * LoginManager.
     */
    protected fun setupFacebookLogin() {
        (findCachedView(R.id.user_login_edt_password) as EditText).transformationMethod = PasswordTransformationMethod.getInstance()
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback())

    }

    /**
     * Order matters here: the handler comes first, then the status bar setup, then setContentView,
     * and only then the view lookups. A lookup before setContentView finds nothing, and the cast
     * of that null to a view type would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = ActivityHandler(this)
        val statusBar = ImmersionBar.with(this)
        // Styles the status and navigation bars through ImmersionBar before the layout is
        // inflated.
        statusBar.fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).navigationBarColor(R.color.white).statusBarDarkFont(false, 0.2f)
                .statusBarColorTransform(R.color.colorPrimary).keyboardEnable(false).flymeOSStatusBarFontColor(R.color.transparent).init()
        setContentView(R.layout.activity_login)

        (findCachedView(R.id.btn_pwd_switch) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.tv_forgot_pwd) as TextView).setOnClickListener(this)
        (findCachedView(R.id.btn_login) as Button).setOnClickListener(this)
        (findCachedView(R.id.tv_login_facebook) as LoginButton).setOnClickListener(this)
        (findCachedView(R.id.tv_login_google) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_register) as TextView).setOnClickListener(this)
        // Uses !! where the other lines use a cast, so a missing view throws a
        // NullPointerException here instead of a cast exception.
        findCachedView(R.id.btn_email_next)!!.setOnClickListener(this)
        (findCachedView(R.id.iv_login_back) as ImageView).setOnClickListener(this)

        (findCachedView(R.id.ll_title) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.ll_thrid_login) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.ll_thrid_login) as LinearLayout).visibility = View.GONE
        (findCachedView(R.id.user_login_edt_account) as EditText).onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
        (findCachedView(R.id.user_login_edt_password) as EditText).onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
        // Must run before any activity result arrives, because onActivityResult uses
        // callbackManager with !!.
        setupFacebookLogin()

        (findCachedView(R.id.iv_logo) as ImageView).setImageResource(R.drawable.lockup_df)
    }

    /**
     * Drops any queued message 1, so a login that finishes after destroy does not start a
     * user-info refresh for this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * If the app's package matches the first branch, this screen just finishes and uncovers
     * whatever is below it; any other package opens TransferHomeActivity.
     */
    private fun openHome(user: UserInfoBean?) {
        when (packageName) {
            "com.cydalin.drfoneapp" -> finish()
            else -> startActivity(Intent(MyApplication.appContext, TransferHomeActivity::class.java))
        }
    }

    /**
     * Registers the third-party account and then refreshes the user info, so openHome is reached
     * only after both calls succeed. Loading stays on across both calls and is dismissed on every
     * path the callbacks take.
     */
    private fun registerThirdParty(bean: UserRegisterBean) {
        try {
            showLoading()
            AccountManager.getInstance(DrfoneApplication.getAppContext()).register(bean, object : AccountManager.ResultCallback<LoginBean> {
                override fun onResponse(bean: LoginBean?, code: Int) {
                    Logger.log("register--onResponse: $code")
                    // Only code 200 counts as a successful registration; any other code shows the
                    // network error toast.
                    if (code == 200) {
                        AccountManager.getInstance(DrfoneApplication.getAppContext()).refreshUserInfo(object : DataCallback<UserInfoBean> {
                            override fun onError(errorMsg: String) {
                                this@DFLoginActivity.dismissLoading()
                            }

                            override fun onSuccess(data: UserInfoBean) {
                                this@DFLoginActivity.dismissLoading()
                                handleUserInfo(this@DFLoginActivity, data)
                            }
                        })
                    } else {
                        this@DFLoginActivity.dismissLoading()
                        ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.network_error))
                    }
                }
            })
        } catch (e: Exception) {
            Logger.log("thirdRegis: " + e.localizedMessage)
            e.printStackTrace()
        }

    }

    /**
     * The Facebook CallbackManager sees every result first. The network check comes after it, so
     * with no connection a Google result is dropped and googleCallback is never called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.internet_error))
            return
        }
        // Only the Google sign-in result is handled here; all other request codes are left to
        // Facebook and the superclass.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInTask(task)
        }
    }

    /**
     * Records a "LoginDisplay" screen view every time the screen comes to the foreground.
     */
    override fun onResume() {
        super.onResume()
        Tracker.getInstance().trackScreen("LoginDisplay")
    }

    /**
     * Hides the soft keyboard whenever the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    /**
     * Each branch handles one button. Validation failures return early with a toast, and login
     * clicks are tracked with an is_success property.
     */
    override fun onClick(view: View) {

        when (view.id) {
            // The back button depends on the step. In the email step (rl_psd is GONE) it opens
            // PDFMainActivity and finishes this screen. In the password step it clears the
            // password and goes back to the email step.
            R.id.iv_login_back
            -> if ((findCachedView(R.id.rl_psd) as RelativeLayout).visibility == View.GONE) {//邮箱输入状态
                hideKeyboard()
                startActivityWithExtras(PDFMainActivity::class.java)
                finish()
            } else {//密码输入状态，退到邮箱输入状态
                (findCachedView(R.id.user_login_edt_password) as EditText).setText("")
                (findCachedView(R.id.rl_psd) as RelativeLayout).visibility = View.GONE
                (findCachedView(R.id.rl_email) as RelativeLayout).visibility = View.VISIBLE
                (findCachedView(R.id.ll_thrid_login) as LinearLayout).visibility = View.VISIBLE
                (findCachedView(R.id.ll_thrid_login) as LinearLayout).visibility = View.GONE
            }
            // With a current, unexpired access token the login asks only for public_profile.
            // Otherwise it asks for email and also registers a callback on the LoginButton that
            // only shows loading on success.
            R.id.tv_login_facebook// 跳转 FB
            -> {
                val accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken != null && !accessToken.isExpired) {
                    //成功登录过
                    LoginManager.getInstance().logInWithReadPermissions(this@DFLoginActivity, listOf("public_profile"))
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(this@DFLoginActivity, listOf("email"))
                    val loginBtn = findViewById<View>(R.id.tv_login_facebook) as LoginButton
                    loginBtn.setReadPermissions(listOf("email"))
                    // This callback goes to the same callbackManager that onActivityResult feeds,
                    // so its onSuccess runs when the Facebook result comes back.
                    loginBtn.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                        override fun onSuccess(loginResult: LoginResult?) {
                            try {
                                showLoading()
                            } catch (e: Exception) {
                                Logger.debug("thirdRegis: " + e.localizedMessage)
                                e.printStackTrace()
                            }

                        }

                        override fun onCancel() {

                        }

                        override fun onError(exception: FacebookException) {

                        }
                    })
                }
            }
            // Checks the network first. Then it builds the Google client and either signs in or,
            // when an account is already given, registers at once.
            R.id.tv_login_google// 跳转 GOOGLE
            -> try {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.internet_error))
                    return
                }
                initGoogleSignIn(this, object : GoogleInitListener {
                    override fun onInitFinished(signInAccount: GoogleSignInAccount?, mGoogleSignInClient: GoogleSignInClient) {
                        // A null account means no sign-in yet, so the sign-in intent is launched
                        // and its result comes back through onActivityResult to onSignedIn.
                        if (signInAccount == null) {
                            //未登录，进行登录操作
                            startGoogleSignIn(this@DFLoginActivity, mGoogleSignInClient, object : GoogleSignInCallback {
                                override fun onSignedIn(signInAccount: GoogleSignInAccount?) {
                                    // signInAccount!! throws if the sign-in reported success with
                                    // no account.
                                    Logger.debug("loginSuccess: G" + signInAccount!!.id)
                                    val register = UserRegisterBean()
                                    //设置邮箱
                                    register.email = signInAccount.email
                                    //设置密码
                                    register.password = AppUtils.md5(AppUtils.md5("G:" + signInAccount.id))
                                    // The first name carries the same "G:"-prefixed id, so every
                                    // Google registration stores a name derived from the id.
                                    register.firstname = "G:" + signInAccount.id
                                    //姓
                                    register.lastname = signInAccount.displayName
                                    // Country, language and region are fixed values for every
                                    // Google registration.
                                    register.country = "unknown"
                                    register.lang = "en-us"
                                    register.region_type = 1
                                    //注册方式，google注册为2
                                    register.register_type = 2
                                    // The account type and platform_id are sent as fixed numbers.
                                    // oauth_id is the id turned into a string, and id_token is
                                    // whatever token the account holds.
                                    register.account_type = 2
                                    register.platform_id = 6
                                    register.oauth_id = "" + signInAccount.id
                                    register.id_token = signInAccount.idToken
                                    // Goes through the companion because registerThirdParty is
                                    // private to the activity.
                                    DFLoginActivity.handleRegisterBean(this@DFLoginActivity, register)
                                }

                                override fun onSignInFailed(errorInfo: String?) {
                                    ToastUtils.show(DrfoneApplication.getAppContext(), this@DFLoginActivity.resources.getString(R.string.google_authorize_failed))
                                }
                            })
                        } else {
                            // When an account is already given, it builds the same bean with the
                            // same fields and registers without launching the sign-in intent.
                            Logger.debug("initFinish: G" + signInAccount.id)
                            val register = UserRegisterBean()
                            //设置邮箱
                            register.email = signInAccount.email
                            //设置密码
                            register.password = AppUtils.md5(AppUtils.md5("G:" + signInAccount.id))
                            register.firstname = "G:" + signInAccount.id
                            //姓
                            register.lastname = signInAccount.displayName
                            register.country = "unknown"
                            register.lang = "en-us"
                            register.region_type = 1
                            //注册方式，google注册为2
                            register.register_type = 2
                            register.account_type = 2
                            register.platform_id = 6
                            register.oauth_id = "" + signInAccount.id
                            register.id_token = signInAccount.idToken
                            DFLoginActivity.handleRegisterBean(this@DFLoginActivity, register)
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.google_authorize_failed))
            }

            // Opens CommonWebViewActivity with the reset page built from the server base URL. The
            // URL and the title are passed under the "xwalkview_url" and "xwalkview_title" extras.
            R.id.tv_forgot_pwd // 跳转 忘记密码
            -> startActivityWithExtras(CommonWebViewActivity::class.java, "xwalkview_url", com.cydalin.transmore.config.ServerConfig.getBaseUrl() + "/web/reset?app_reset=1", "xwalkview_title", resources.getString(R.string.forgot_pwd))
            // Checks run in order: network, then empty password, then length 6 to 32. The first
            // failure tracks is_success False and returns. The length is checked before trimming,
            // so "  abcd  " (8 characters) passes and only "abcd" is sent.
            R.id.btn_login // 跳转 登录
            -> {
                hideKeyboard()
                if (!NetworkUtils.isNetworkAvailable()) {
                    Tracker.getInstance().trackWithProperty("LoginClick", "is_success", "False")
                    ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.internet_error))
                    return
                }
                val sPassword = (findCachedView(R.id.user_login_edt_password) as EditText).text
                if (TextUtils.isEmpty(sPassword)) {
                    Tracker.getInstance().trackWithProperty("LoginClick", "is_success", "False")
                    ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.lbWrongPassword))
                    return
                } else if (sPassword.length < 6 || sPassword.length > 32) {
                    Tracker.getInstance().trackWithProperty("LoginClick", "is_success", "False")
                    ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.psd_length_error))
                    return
                }
                val password = sPassword.toString().trim()
                showLoading()
                // The account text is trimmed before it is sent. Loading stays on until the
                // user-info refresh that follows status 200 finishes, or until a failure status
                // dismisses it here.
                AccountManager.getInstance(DrfoneApplication.getAppContext()).login((findCachedView(R.id.user_login_edt_account) as EditText).text.toString().trim(), password, object : AccountManager.ResultCallback<LoginBean> {
                    override fun onResponse(bean: LoginBean?, status: Int) {
                        // Success does not open the home screen at once. It posts message 1, so
                        // ActivityHandler refreshes the user info first.
                        if (status == 200) {
                            getHandler(this@DFLoginActivity).sendEmptyMessage(1)
                            Tracker.getInstance().trackWithProperty("LoginClick", "is_success", "True")
                        } else {
                            Tracker.getInstance().trackWithProperty("LoginClick", "is_success", "False")
                            this@DFLoginActivity.dismissLoading()
                            // Status 230015 shows the user-not-exist message and status 231000
                            // shows the wrong-password message. Any other failure status shows a
                            // wrong name or password message while the network is up, and an
                            // internet error otherwise.
                            if (status == 230015) {
                                ToastUtils.show(DrfoneApplication.getAppContext(), this@DFLoginActivity.resources.getString(R.string.user_not_exist))
                            } else {
                                if (status == 231000) {
                                    ToastUtils.show(DrfoneApplication.getAppContext(), this@DFLoginActivity.resources.getString(R.string.lbWrongPassword))
                                } else {
                                    if (NetworkUtils.isNetworkAvailable()) {
                                        ToastUtils.show(DrfoneApplication.getAppContext(), this@DFLoginActivity.resources.getString(R.string.lbWrongNameOrPassword))
                                    } else {
                                        ToastUtils.show(DrfoneApplication.getAppContext(), this@DFLoginActivity.resources.getString(R.string.internet_error))
                                    }
                                }
                            }
                        }
                    }
                })
            }
            // Swaps both the eye icon and the transformation method, based on the state the flag
            // had before this click.
            R.id.btn_pwd_switch// 密码可见性设置
            -> {
                if (isPasswordHide) {
                    (findCachedView(R.id.btn_pwd_switch) as ImageView).setImageResource(R.drawable.password_visible)
                    (findCachedView(R.id.user_login_edt_password) as EditText).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    (findCachedView(R.id.btn_pwd_switch) as ImageView).setImageResource(R.drawable.password_gone)
                    (findCachedView(R.id.user_login_edt_password) as EditText).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // The flag is flipped only after the field has been updated. The next line moves
                // the cursor to the end of the password text.
                isPasswordHide = !isPasswordHide
                (findCachedView(R.id.user_login_edt_password) as EditText).setSelection((findCachedView(R.id.user_login_edt_password) as EditText).text.toString().length)
            }
            R.id.tv_register -> {
                // 跳转 注册
                startActivityWithExtras(DFSignUpActivity::class.java)
            }

            // Moves to the password step only when the trimmed account text is a valid email. It
            // then shows that address as "Email: <address>" above the password field.
            R.id.btn_email_next -> {
                //跳转 email 密码
                val userName = (findCachedView(R.id.user_login_edt_account) as EditText).text.toString().trim()
                hideKeyboard()
                // Empty or invalid input keeps the email step visible, shows the email error toast
                // and tracks is_success False.
                if (TextUtils.isEmpty(userName) || !AppUtils.isValidEmail(userName)) {
                    setEmailStepVisible(true, null, findCachedView(R.id.user_login_edt_account) as EditText)
                    ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.lbEmailError))

                    Tracker.getInstance().trackWithProperty("LoginNextClick", "is_success", "False")
                } else {
                    setEmailStepVisible(false, null, findCachedView(R.id.user_login_edt_account) as EditText)

                    Tracker.getInstance().trackWithProperty("LoginNextClick", "is_success", "True")
                    (findCachedView(R.id.email_dour) as TextView).text = String.format("%s: %s", getString(R.string.email), userName)
                }
            }
        }
    }

    /**
     * show = true shows the email step and false shows the password step. Both calls in this file
     * pass a null inputLayout, so applyInputStyle is skipped. The step being shown makes its own
     * field focusable and requests focus there.
     */
    private fun setEmailStepVisible(show: Boolean, inputLayout: TextInputLayout?, editText: EditText) {
        if (show && inputLayout != null) {
            applyInputStyle(1004, inputLayout, editText)
        }
        // The title row is only ever made visible here, when moving to the password step; the
        // email step leaves it as it is.
        if (!show) {
            (findCachedView(R.id.ll_title) as LinearLayout).visibility = View.VISIBLE
        }
        (findCachedView(R.id.rl_psd) as RelativeLayout).visibility = if (show) View.GONE else View.VISIBLE
        (findCachedView(R.id.rl_email) as RelativeLayout).visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            (findCachedView(R.id.user_login_edt_account) as EditText).isFocusable = true
            (findCachedView(R.id.user_login_edt_account) as EditText).isFocusableInTouchMode = true
            (findCachedView(R.id.user_login_edt_account) as EditText).requestFocus()

            (findCachedView(R.id.ll_thrid_login) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.ll_thrid_login) as LinearLayout).visibility = View.GONE
        } else {
            (findCachedView(R.id.user_login_edt_password) as EditText).isFocusable = true
            (findCachedView(R.id.user_login_edt_password) as EditText).isFocusableInTouchMode = true
            (findCachedView(R.id.user_login_edt_password) as EditText).requestFocus()

            (findCachedView(R.id.ll_thrid_login) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.ll_thrid_login) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * initGoogleSignIn uses this to hand back the built client and any account that is already
     * signed in.
     */
    interface GoogleInitListener {
        fun onInitFinished(signInAccount: GoogleSignInAccount?, mGoogleSignInClient: GoogleSignInClient)
    }

    /**
     * Receives the result of startGoogleSignIn once handleSignInTask has read the returned intent.
     */
    interface GoogleSignInCallback {
        fun onSignedIn(account: GoogleSignInAccount?)
        fun onSignInFailed(errorInfo: String?)
    }

    /**
     * Builds sign-in options that ask for an ID token and the email, on top of the default
     * profile, and creates a client for the given activity. The activity!! throws if it is null.
     */
    fun initGoogleSignIn(activity: Activity?, googleInitListener: GoogleInitListener) {
        val mGoogleSignInClient: GoogleSignInClient
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso)
        // The account passed on is always null, so the listener is told to start a new sign-in.
        googleInitListener.onInitFinished(null, mGoogleSignInClient)
    }

    /**
     * Saves the callback in googleCallback because the result comes back later, in
     * onActivityResult, and not from this call.
     */
    fun startGoogleSignIn(activity: Activity, mGoogleSignInClient: GoogleSignInClient, initListener: GoogleSignInCallback?) {
        googleCallback = initListener
        val signInIntent = mGoogleSignInClient.signInIntent
        activity.startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Skips the callback entirely when there is no network. getResult throws ApiException when
     * sign-in failed, and the failure is reported as "statusCode,message".
     */
    private fun handleSignInTask(completedTask: Task<GoogleSignInAccount>) {
        try {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(DrfoneApplication.getAppContext(), resources.getString(R.string.internet_error))
                return
            }
            val account = completedTask.getResult(ApiException::class.java)
            // The ?. skips the call when no sign-in was started from this activity instance, for
            // example after the activity was recreated.
            googleCallback?.onSignedIn(account)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            e.printStackTrace()
            googleCallback?.onSignInFailed(e.statusCode.toString() + "," + e.message)
        }
    }

    /**
     * 根据布局中的一个ID寻找一个view.
     * 使用缓存机制, 所以只在第一次调用的时候会delege upto[Activity.findViewById],
     * @param id R.id.xxxxx
     * @return 一个view对象, 未查找到时返回null.
     */
    fun findCachedView(id: Int): View? {
        // Creates the map on the first lookup.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        // A null result is stored but still fails this check, so a missing id is looked up again
        // with findViewById on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Registered with LoginManager in setupFacebookLogin. It only logs success, cancel and error;
     * on success it also reads the token's application id and user id.
     */
    class FacebookLoginCallback : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            val accessToken = loginResult.accessToken
            Logger.debug("登录成功")

            val applicationId = loginResult.accessToken.applicationId

            val userId = loginResult.accessToken.userId
        }

        override fun onCancel() {
            Logger.debug("登录取消")

        }

        override fun onError(error: FacebookException) {
            Logger.debug("登录错误:" + error)

        }

    }
}
