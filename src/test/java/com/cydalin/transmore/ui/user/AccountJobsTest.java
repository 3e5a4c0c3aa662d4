/*
 * Drives the account screens under Robolectric against a StandInServer that is created and started
 * before each test and stopped after it, then checks both what the screens show (toasts, visible
 * panes, started intents) and what the server recorded. The screens answer asynchronously, so the
 * started and toast helpers poll through Screens.until instead of asserting at once. Sign-in state
 * lives in the AccountManager singleton and in PreferenceHelper, so a later screen in the same
 * test sees what an earlier one stored. The tests cover sign-up validation, stepwise login with
 * routing by subscription, password reset, Google sign-in, renewal and refusal of a stored
 * session, and logout.
 */
package com.cydalin.transmore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cydalin.transmore.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.transmore.R;
import com.cydalin.transmore.Screens;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.CommonWebViewActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import app.account.AccountManager;
import app.util.PreferenceHelper;
import standin.StandInAccounts;
import standin.StandInServer;
import util.TransferManager;

/** The account jobs, run from their screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The address most tests use; the server knows it only after a test creates that user.
     */
    private static final String MAIL = "ann@example.com";
    private static final String PASSWORD = "secret123";

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so users, sessions and reset requests from one test are
        // never seen by the next.
        server = new StandInServer(0).useAsAppServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        TransferManager.release(); // the home screen's pages, as its onDestroy drops them
    }

    /** Waits until the screen starts another one (not a permission request); gives its intent. */
    private static Intent started(Activity from) throws Exception {
        // The one-slot array lets the lambda keep the intent it polled. Each poll removes one
        // started intent, so a permission request is dropped for good and the loop moves on to the
        // next intent.
        Intent[] next = new Intent[1];
        until("a started screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    private static void toast(int stringId) throws Exception {
        // The expected text comes from the app's resources, so the check follows the string the
        // screen actually uses.
        String want = RuntimeEnvironment.getApplication().getString(stringId);
        until("toast " + want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts means the next call with the same text waits for a new toast instead
        // of matching this one again.
        ShadowToast.reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The per-application instance, so it reflects whatever the screens stored during the test.
     */
    private static AccountManager accounts() {
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The login screen, email then password, as the user goes through it. */
    private static void logIn(Activity login, String mail, String password) {
        // The password is typed only after btn_email_next has moved the form to its password pane,
        // as the login test checks through the visibility of rl_psd.
        type(login, R.id.user_login_edt_account, mail);
        login.findViewById(R.id.btn_email_next).performClick();
        type(login, R.id.user_login_edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signUpRegistersWithTheServersCountryThenOpensLogin() throws Exception {
        // The address already exists before the form opens, so the last refused submit reaches the
        // server's duplicate check.
        server.accounts().createUser("taken@example.com", PASSWORD);
        Activity login = Robolectric.buildActivity(DrFoneLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // Screens.next gives the activity that the register link started.
        Activity signUp = Screens.next(login, 2000);
        assertEquals(SignUpActivity.class, signUp.getClass());
        type(signUp, R.id.et_email, MAIL);
        type(signUp, R.id.et_password, PASSWORD);
        signUp.findViewById(R.id.tv_sign_up).performClick();
        // With the terms box unticked, the submit stops at the terms tip even though email and
        // password are filled.
        toast(R.string.terms_of_use_tip);

        ((CheckBox) signUp.findViewById(R.id.checkbox)).setChecked(true);
        // From here each submit breaks one rule while the earlier ones hold: a malformed email, an
        // empty password, a letters-only password ("abcdefgh"), a mismatched confirmation, then an
        // address that is already taken.
        type(signUp, R.id.et_email, "ann@");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        toast(R.string.account_error_tip);
        type(signUp, R.id.et_email, MAIL);
        type(signUp, R.id.et_password, "");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        toast(R.string.password_error_tip);
        type(signUp, R.id.et_password, "abcdefgh");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        toast(R.string.password_not_strong_enough);
        type(signUp, R.id.et_password, PASSWORD);
        type(signUp, R.id.et_cfm_pwd, PASSWORD + "x");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        toast(R.string.psd_confirm_error);
        type(signUp, R.id.et_cfm_pwd, PASSWORD);
        type(signUp, R.id.et_email, "taken@example.com");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        toast(R.string.account_exist_tip);
        // Still only the pre-made user, so none of the refused submits created an account.
        assertEquals(1, server.accounts().users().size());

        // mCountry is filled after the screen opens, and the final submit waits for it because the
        // registered user's country is compared with it below.
        until("the country", () -> ((SignUpActivity) signUp).mCountry != null);
        type(signUp, R.id.et_email, MAIL);
        signUp.findViewById(R.id.tv_sign_up).performClick();
        // A good sign-up starts the login screen and finishes itself, as the last assertion
        // checks.
        assertEquals(DrFoneLoginActivity.class.getName(), started(signUp).getComponent().getClassName());
        StandInAccounts.User user = server.accounts().findUser(MAIL);
        assertNotNull(user);
        // The server stores the country's name from mCountry, as given by getCountry_name.
        assertEquals(((SignUpActivity) signUp).mCountry.getCountry_name(), user.country);
        assertTrue(server.accounts().checkPassword(user, PASSWORD));
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void loginChecksEachStepAndRoutesByTheSubscription() throws Exception {
        StandInAccounts.User user = server.accounts().createUser(MAIL, PASSWORD);
        Activity login = Robolectric.buildActivity(DrFoneLoginActivity.class).setup().get();
        // An empty email field is refused at the first step, and the email pane stays visible.
        login.findViewById(R.id.btn_email_next).performClick();
        toast(R.string.lbEmailError);
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_email).getVisibility());

        type(login, R.id.user_login_edt_account, MAIL);
        login.findViewById(R.id.btn_email_next).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_psd).getVisibility());
        // The password pane echoes the entered address; the list of screen texts is the failure
        // message.
        assertTrue(Screens.texts(login).toString(), Screens.texts(login).contains("Email: " + MAIL));
        EditText password = login.findViewById(R.id.user_login_edt_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // btn_pwd_switch toggles masking, so a second click masks the field again.
        login.findViewById(R.id.btn_pwd_switch).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.btn_pwd_switch).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // An empty password gets lbWrongPassword, which differs from the lbWrongNameOrPassword
        // toast for a password the server refuses.
        login.findViewById(R.id.btn_login).performClick();
        toast(R.string.lbWrongPassword);
        logIn(login, MAIL, "wrong-pass1");
        toast(R.string.lbWrongNameOrPassword);
        // After a refused login the progress dialog must be dismissed, not left over the form.
        assertFalse("the spinner is gone", ShadowDialog.getLatestDialog().isShowing());
        logIn(login, "nobody@example.com", PASSWORD);
        toast(R.string.user_not_exist);
        // None of the failed attempts left a token behind.
        assertNull(accounts().getAccessToken());

        logIn(login, MAIL, PASSWORD);
        // A free user is routed to VipActivity with type_back_home set, so closing the paywall
        // goes home (see VipTest).
        Intent vip = started(login);
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(vip.getBooleanExtra("type_back_home", false));
        assertEquals(MAIL, accounts().getCachedUserInfo().getUsername());
        // The stored token must map to this user on the server, which ties the cached name to a
        // real session.
        assertEquals(user, server.accounts().userOf(accounts().getAccessToken()));

        // Once the user is a subscriber, the same login on a fresh screen goes straight to
        // TransferHomeActivity and caches subscriber 1.
        server.accounts().setSubscriber(user, 30);
        Activity again = Robolectric.buildActivity(DrFoneLoginActivity.class).setup().get();
        logIn(again, MAIL, PASSWORD);
        assertEquals(TransferHomeActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(1, accounts().getCachedUserInfo().getSubscriber());
    }

    @Test
    public void forgottenPasswordOpensTheResetPageAndSendsTheResetRequest() throws Exception {
        Activity login = Robolectric.buildActivity(DrFoneLoginActivity.class).setup().get();
        // The reset page opens in CommonWebViewActivity at a URL under the configured server;
        // fetching it checks that the page is actually served there.
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        Intent web = started(login);
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("xwalkview_url");
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();

        // The user is created only now, so the web-page part above runs with no accounts.
        server.accounts().createUser(MAIL, PASSWORD);
        Activity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        // An empty field gets the email error. An unknown address reaches the server, fails and
        // keeps the screen open. A known address is recorded as exactly one reset request and
        // closes the screen.
        forgot.findViewById(R.id.tv_send_code).performClick();
        toast(R.string.account_error_tip);
        type(forgot, R.id.forgot_account, "nobody@example.com");
        forgot.findViewById(R.id.tv_send_code).performClick();
        toast(R.string.send_code_fail);
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.forgot_account, MAIL);
        forgot.findViewById(R.id.tv_send_code).performClick();
        toast(R.string.forgot_pwd_tips);
        assertTrue(forgot.isFinishing());
        assertEquals(1, server.accounts().resetRequests().size());
    }

    @Test
    public void googleSignInRegistersTheAccountAndGoesHome() throws Exception {
        Activity login = Robolectric.buildActivity(DrFoneLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_google).performClick();
        Intent signIn = started(login);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // A cancelled sign-in must show the failure toast and create no account.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        toast(R.string.google_authorize_failed);
        assertTrue(server.accounts().users().isEmpty());

        login.findViewById(R.id.tv_login_google).performClick();
        // A successful result makes the app register the Google account with the server and start
        // the home screen, with a token the server maps to that new user.
        shadowOf(login).receiveResult(started(login), Activity.RESULT_OK,
                GoogleSignIn.resultIntent("4711", "gina@example.com", "Gina", "id-token"));
        assertEquals(TransferHomeActivity.class.getName(), started(login).getComponent().getClassName());
        StandInAccounts.User user = server.accounts().findUser("gina@example.com");
        assertNotNull(user);
        assertEquals(user, server.accounts().userOf(accounts().getAccessToken()));
        assertEquals("gina@example.com", accounts().getCachedUserInfo().getUsername());
    }

    @Test
    public void aStoredSessionSkipsLoginUntilTheServerRefusesIt() throws Exception {
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // The guide is turned off so that the first launch lands on the login screen, which the
        // next assertion expects.
        prefs.putBoolean("show_guide", false);
        StandInAccounts.User user = server.accounts().createUser(MAIL, PASSWORD);
        server.accounts().setSubscriber(user, 30);
        server.accounts().setAccessTokenLifetime(60);
        Activity login = Screens.next(Screens.launch(), 10000);
        assertEquals(DrFoneLoginActivity.class, login.getClass());
        logIn(login, MAIL, PASSWORD);
        // The home screen is built from the intent that login started, and its profile writes
        // purchase_sub; the wait makes sure that write happened before the relaunch.
        Robolectric.buildActivity(TransferHomeActivity.class, started(login)).setup();
        until("the profile to note the subscription", () -> !prefs.getString("purchase_sub", "").isEmpty());

        String token = accounts().getAccessToken();
        // With a stored session, launch skips login and goes home, and the old token is replaced
        // by one the server still maps to the same user.
        assertEquals(TransferHomeActivity.class.getName(), started(Screens.launch()).getComponent().getClassName());
        until("the short session to be renewed", () -> !token.equals(accounts().getAccessToken()));
        assertEquals(user, server.accounts().userOf(accounts().getAccessToken()));

        // After the server ends the user's sessions, a launch must clear the token, the cached
        // user and purchase_sub. The "x" default passes only if purchase_sub was written as an
        // empty string, not just left unset. A further launch then routes to login.
        server.accounts().endSessions(user);
        Screens.launch();
        until("the refused session to log out", () -> prefs.getString("purchase_sub", "x").isEmpty());
        assertNull(accounts().getAccessToken());
        assertNull(accounts().getCachedUserInfo());
        assertEquals(DrFoneLoginActivity.class.getName(), started(Screens.launch()).getComponent().getClassName());
    }

    @Test
    public void logOutFromTheProfileTabClearsTheUser() throws Exception {
        // The user is a subscriber so that login starts TransferHomeActivity, whose intent builds
        // the home screen below.
        server.accounts().setSubscriber(server.accounts().createUser(MAIL, PASSWORD), 30);
        Activity login = Robolectric.buildActivity(DrFoneLoginActivity.class).setup().get();
        logIn(login, MAIL, PASSWORD);
        Activity home = Robolectric.buildActivity(TransferHomeActivity.class, started(login)).setup().get();
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // The test waits for both the subscription note and the name, so that logout runs against
        // a fully loaded profile.
        until("the profile to show the user", () -> !prefs.getString("purchase_sub", "").isEmpty()
                && MAIL.equals(((TextView) home.findViewById(R.id.tvUserName)).getText().toString()));

        home.findViewById(R.id.rlLogout).performClick();
        // Confirms the logout dialog. The "x" default below tells an empty purchase_sub that was
        // written apart from a key that is missing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(DrFoneLoginActivity.class.getName(), started(home).getComponent().getClassName());
        assertNull(accounts().getAccessToken());
        assertNull(accounts().getCachedUserInfo());
        assertEquals("", prefs.getString("purchase_sub", "x"));
    }
}
