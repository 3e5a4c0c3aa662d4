/*
 * Robolectric tests for the com.cydalin.drfoneapp screens. Each test builds an activity by class,
 * clicks its views, and asserts on the intents it starts, the dialogs and toasts it shows, and the
 * account and preference state it leaves. A new StandInServer is built and started before every
 * test with useAsAppServer, and stopped after it. The login, sign-up and Google checks then read
 * the accounts that the screens' calls created on that server. Helpers poll with Screens.until for
 * asynchronous results and idle the main looper where the screens post delayed work. The Wi-Fi
 * transfer tests speak real HTTP to the screen's own server.
 */
package com.cydalin.drfoneapp;

import static com.cydalin.transmore.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydalin.drfoneapp.ui.activity.DFLoginActivity;
import com.cydalin.drfoneapp.ui.activity.DFSignUpActivity;
import com.cydalin.drfoneapp.ui.activity.DeepRecoveryScanInfoActivity;
import com.cydalin.drfoneapp.ui.activity.KeepService;
import com.cydalin.drfoneapp.ui.activity.NanoMainActivity;
import com.cydalin.drfoneapp.ui.activity.RootedRecoveryActivity;
import com.cydalin.drfoneapp.ui.activity.VLMainActivity;
import com.cydalin.mobilego.welcome;
import com.cydalin.transmore.R;
import com.cydalin.transmore.Screens;
import com.cydalin.transmore.ui.CommonWebViewActivity;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.user.AboutActivity;
import com.cydalin.transmore.ui.user.VipActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import app.account.AccountManager;
import app.util.PreferenceHelper;
import standin.StandInAccounts;
import standin.StandInServer;
import web.AgreementType;

/** The other-version screens (com.cydalin.drfoneapp), each started by class as nothing routes to them. */
@RunWith(RobolectricTestRunner.class)
public class DfScreensTest {
    /**
     * Credentials for the account the tests create on the server and type into the login and
     * sign-up forms.
     */
    private static final String MAIL = "dora@example.com";
    private static final String PASSWORD = "secret123";

    /**
     * Replaced before every test, so each test starts with only the server accounts it creates
     * itself; the login test's final count of 2 users depends on that.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // useAsAppServer is chained before start, so the server is set up for the app before it
        // begins answering.
        server = new StandInServer(0).useAsAppServer();
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping after each test frees the server before the next test builds its own.
        server.stop();
    }

    /**
     * The Robolectric application context, used for resource strings, broadcasts, the package
     * manager and the preference and account singletons.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the screen starts another one; gives its intent (not opened). */
    private static Intent started(Activity from) throws Exception {
        // A one-element array lets the polling lambda hand back the intent, because a lambda can
        // only capture effectively final locals. Robolectric's getNextStartedActivity removes the
        // intent it returns, so each call sees the next started screen, and a test calls this once
        // per click.
        Intent[] next = new Intent[1];
        until("a started screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void opens(Activity from, int viewId, Class<?> screen) throws Exception {
        // Only the component class name is compared; extras, flags and request codes are not
        // checked here.
        from.findViewById(viewId).performClick();
        assertEquals(screen.getName(), started(from).getComponent().getClassName());
    }

    private static void toast(int stringId) throws Exception {
        // The expected text comes from the app's resources, so the comparison follows whatever
        // string the current locale supplies.
        String want = app().getString(stringId);
        until("toast " + want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the recorded toasts means a later call cannot match an older toast that happens
        // to carry the same message.
        ShadowToast.reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static AccountManager accounts() {
        // The singleton bound to the application; the tests read its cached user info and account
        // name to see what a screen's login or logout did.
        return AccountManager.getInstance(app());
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the HTTP stream even if reading fails; the whole body is read
        // to the end and decoded as UTF-8.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void splashAsksConsentUntilAgreedThenOpensTheHub() throws Exception {
        // setup() runs create, start and resume, so the consent dialog is already on screen when
        // the latest dialog is fetched.
        Activity splash = Robolectric.buildActivity(DrFoneMainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // CANCEL
        // Idling runs the work posted by the click. The positive button, marked CANCEL, finishes
        // the splash without recording consent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // Second launch: since consent was not stored, the dialog appears again. Cancelling it
        // also finishes the splash.
        splash = Robolectric.buildActivity(DrFoneMainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().cancel(); // back or a tap outside
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(DrFoneMainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // AGREE
        // Third launch, with the negative (AGREE) button, which starts a delayed hand-off to the
        // hub.
        shadowOf(Looper.getMainLooper()).idle();
        // Bounds the delay. Nothing has started after 1900 ms, and the hub has started after 1900
        // + 200 = 2100 ms, so the launch falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PDFMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A new launch must not create a new dialog. Comparing against the last one proves that
        // agreeing was stored and is not asked again.
        Dialog consent = ShadowDialog.getLatestDialog();
        splash = Robolectric.buildActivity(DrFoneMainActivity.class).setup().get();
        assertEquals("consent is stored", consent, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PDFMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Leaving the splash within the delay: after destroy, idling a full 3 s starts nothing, so
        // the pending launch is dropped with the screen.
        ActivityController<DrFoneMainActivity> left = Robolectric.buildActivity(DrFoneMainActivity.class).setup();
        left.pause().stop().destroy(); // back within the two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void hubOpensTheFeaturesAndShowsAndLogsOutTheUser() throws Exception {
        // A fresh app is logged out, so the logout text is hidden.
        Activity hub = Robolectric.buildActivity(PDFMainActivity.class).setup().get();
        assertEquals("logged out", View.INVISIBLE, hub.findViewById(R.id.tv_logout).getVisibility());
        opens(hub, R.id.btnBasicRecovery, RootedRecoveryActivity.class);
        hub.findViewById(R.id.btnSwitch).performClick();
        // The switch button reuses the scan info screen and tells it which page to show through
        // the "type" extra.
        Intent clone = started(hub);
        assertEquals(DeepRecoveryScanInfoActivity.class.getName(), clone.getComponent().getClassName());
        assertEquals("clone", clone.getStringExtra("type"));
        opens(hub, R.id.btn_wifitransfer, NanoMainActivity.class);
        opens(hub, R.id.main_drawer_about_us, AboutActivity.class);
        opens(hub, R.id.tv_storage_tips, VipActivity.class);
        hub.findViewById(R.id.main_drawer_rate_us).performClick();
        // Rating opens a market URI built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), started(hub).getData());
        hub.findViewById(R.id.main_drawer_share).performClick();
        assertEquals(Intent.ACTION_SEND, started(hub).getAction());
        hub.findViewById(R.id.btnTransfer).performClick();
        // While logged out, transfer does not open directly; it asks the login screen for a
        // result.
        assertEquals(DFLoginActivity.class.getName(), shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Logged in through the app's account classes: the header shows the user, transfer opens.
        server.accounts().createUser(MAIL, PASSWORD);
        // The login callback chains a refresh of the user info. The empty callbacks ignore the
        // outcome because the test polls the cache just below instead.
        accounts().login(MAIL, PASSWORD, (bean, code) -> accounts().refreshUserInfo(new callback.DataCallback<com.cydalin.transmore.logic.bean.UserInfoBean>() {
            public void onSuccess(com.cydalin.transmore.logic.bean.UserInfoBean data) { }
            public void onError(String msg) { }
        }));
        until("the user info", () -> accounts().getCachedUserInfo() != null);
        // Robolectric matches this result to the pending request by the login screen's component.
        // An OK result with a cached user then opens transfer home.
        shadowOf(hub).receiveResult(new Intent(app(), DFLoginActivity.class), Activity.RESULT_OK, null); // 10004
        assertEquals(TransferHomeActivity.class.getName(), started(hub).getComponent().getClassName());
        // The header now shows the account name, and the upgrade link appears for a logged-in
        // user.
        assertEquals(accounts().getAccount(), ((TextView) hub.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_upgrade).getVisibility());

        // The subscription screen's answer (10005) is read from its result.
        hub.findViewById(R.id.tv_upgrade).performClick();
        // The subscription request is answered with a UserInfoBean extra of 1, after which the hub
        // hides the upgrade link.
        Intent vip = shadowOf(hub).getNextStartedActivityForResult().intent;
        shadowOf(hub).receiveResult(vip, Activity.RESULT_OK, new Intent().putExtra("UserInfoBean", 1));
        assertEquals("VIP look", View.GONE, hub.findViewById(R.id.tv_upgrade).getVisibility());

        // Both keys are seeded so the logout can be seen to clear them. Afterwards they read ""
        // rather than the null default, so logout stores empty strings instead of removing the
        // keys.
        PreferenceHelper.getInstance(app()).putString("user_avatar", "a.png");
        PreferenceHelper.getInstance(app()).putString("purchase_sub", "monthly");
        hub.findViewById(R.id.tv_logout).performClick();
        // tv_exit is the confirming view in the logout dialog. Once it is clicked, the cached user
        // is null and the account name is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertNull(accounts().getCachedUserInfo());
        assertEquals("", accounts().getAccount());
        assertEquals("", PreferenceHelper.getInstance(app()).getString("user_avatar", null));
        assertEquals("", PreferenceHelper.getInstance(app()).getString("purchase_sub", null));
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.tv_logout).getVisibility());
        // When logged out, tapping the header asks for login with request code 10003.
        hub.findViewById(R.id.iv_header).performClick();
        assertEquals(10003, shadowOf(hub).getNextStartedActivityForResult().requestCode);

        // A full back press, key down then key up, is needed to reach the hub's back handling,
        // which finishes it.
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back closes the hub", hub.isFinishing());
    }

    @Test
    public void scanInfoShowsThePageKeepsItsLinksAndRetriesAfterAnError() throws Exception {
        // The "backup" type chooses both the URL loaded (R.string.backup) and the title
        // (main_backup).
        Intent intent = new Intent(app(), DeepRecoveryScanInfoActivity.class).putExtra("type", "backup");
        Activity page = Robolectric.buildActivity(DeepRecoveryScanInfoActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(page.getString(R.string.backup), shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.main_backup), page.getTitle().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the same host as the start page, only the path differs, is loaded inside the
        // WebView: the client returns true and starts no activity.
        String sameHost = Uri.parse(page.getString(R.string.backup)).buildUpon().path("/other.html").build().toString();
        assertTrue(client.shouldOverrideUrlLoading(web, sameHost));
        assertEquals(sameHost, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
        // A link to another host is handed to the system as an ACTION_VIEW intent carrying that
        // URL.
        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/x");
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/x", outside.getDataString());

        // The error code is ERROR_HOST_LOOKUP.
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        };
        // An error for a subresource (isForMainFrame false) is ignored. Only a main-frame error
        // replaces the page with the retry view.
        client.onReceivedError(web, request(false), offline);
        assertNull("a picture that fails leaves the page", page.findViewById(R.id.online_error_btn_retry));
        client.onReceivedError(web, request(true), offline);
        View retry = page.findViewById(R.id.online_error_btn_retry);
        assertTrue(retry.isShown());
        // The retry button reloads. When that reload reports no error, the retry view is removed
        // and the WebView is shown again.
        retry.performClick();
        assertNull("a good reload shows the page again", page.findViewById(R.id.online_error_btn_retry));
        assertTrue(web.isShown());
    }

    /**
     * Only the URL and the main-frame flag matter to the client here; the page flag decides
     * whether the error counts as the page's own.
     */
    private static WebResourceRequest request(boolean page) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://product.example/backup.html"); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    @Test
    public void recoveryRowsOpenTheRecoveryPages() throws Exception {
        Activity menu = Robolectric.buildActivity(RootedRecoveryActivity.class).setup().get();
        // Each of the three recovery rows opens the scan info screen without a "type" extra.
        for (int row : new int[] {R.id.btnPhotosVideos, R.id.btnMessages, R.id.btnContacts}) {
            menu.findViewById(row).performClick();
            Intent intent = started(menu);
            assertEquals(DeepRecoveryScanInfoActivity.class.getName(), intent.getComponent().getClassName());
            assertNull(intent.getStringExtra("type"));
        }
        // The cache scan row starts no screen.
        menu.findViewById(R.id.btnCacheScan).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        menu.findViewById(R.id.btnDeepRecovery).performClick();
        // Deep recovery opens a page showing the Recovery URL with the deep_recovery_title title.
        Activity page = Screens.next(menu, 2000);
        assertEquals(page.getString(R.string.Recovery), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.deep_recovery_title), page.getTitle().toString());
    }

    @Test
    public void loginChecksThenLogsInAgainstTheServerAndGoesHome() throws Exception {
        // The account exists from the start, so an unknown address and a wrong password can be
        // told apart later in the flow.
        server.accounts().createUser(MAIL, PASSWORD);
        Activity login = Robolectric.buildActivity(DFLoginActivity.class).setup().get();
        opens(login, R.id.tv_register, DFSignUpActivity.class);
        // Forgot-password opens the common web view. Only the presence of its URL extra is
        // checked.
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        Intent forgot = started(login);
        assertEquals(CommonWebViewActivity.class.getName(), forgot.getComponent().getClassName());
        assertNotNull(forgot.getStringExtra("xwalkview_url"));

        // Login takes two steps. The email is checked for format first, and a well-formed but
        // unknown address still reveals the password panel; whether the account exists is only
        // found out at login.
        type(login, R.id.user_login_edt_account, "not-an-email");
        login.findViewById(R.id.btn_email_next).performClick();
        toast(R.string.lbEmailError);
        type(login, R.id.user_login_edt_account, "nobody@example.com");
        login.findViewById(R.id.btn_email_next).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_psd).getVisibility());
        // A five-character password is rejected with psd_length_error before any server call.
        type(login, R.id.user_login_edt_password, "12345");
        login.findViewById(R.id.btn_login).performClick();
        toast(R.string.psd_length_error);
        type(login, R.id.user_login_edt_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        toast(R.string.user_not_exist); // 230015
        login.findViewById(R.id.iv_login_back).performClick(); // back to the email step
        type(login, R.id.user_login_edt_account, MAIL);
        login.findViewById(R.id.btn_email_next).performClick();
        type(login, R.id.user_login_edt_password, "wrong-pass");
        login.findViewById(R.id.btn_login).performClick();
        toast(R.string.lbWrongPassword); // 231000
        type(login, R.id.user_login_edt_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // A correct password opens transfer home and caches the user info with MAIL as the
        // username.
        assertEquals(TransferHomeActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(MAIL, accounts().getCachedUserInfo().getUsername());

        // Facebook: the stand-in signs nobody in and the code makes no account from it.
        login.findViewById(R.id.tv_login_facebook).performClick();
        // Idling lets any work posted by the Facebook click run before the Google step begins.
        shadowOf(Looper.getMainLooper()).idle();
        // Google: the plain stand-in hands back an account; the code registers it and goes home.
        login.findViewById(R.id.tv_login_google).performClick();
        // The started intent is the Google sign-in request. Answering it with an account built by
        // GoogleSignIn.resultIntent makes the screen register that address on the server.
        shadowOf(login).receiveResult(started(login), Activity.RESULT_OK,
                GoogleSignIn.resultIntent("4711", "gina@example.com", "Gina", "id-token"));
        assertEquals(TransferHomeActivity.class.getName(), started(login).getComponent().getClassName());
        assertNotNull(server.accounts().findUser("gina@example.com"));
        // Two users: MAIL from the start of this test and the Google address; none was added by
        // the Facebook attempt.
        assertEquals(2, server.accounts().users().size());
    }

    @Test
    public void signUpRegistersWithTheServersCountryThenOpensLogin() throws Exception {
        // An address already taken, used to trigger the user_exist error.
        server.accounts().createUser("taken@example.com", PASSWORD);
        Activity signUp = Robolectric.buildActivity(DFSignUpActivity.class).setup().get();
        // The screen fills its private country field asynchronously. The test waits for it through
        // reflection before submitting, because registration stores that country (checked near the
        // end).
        java.lang.reflect.Field country = DFSignUpActivity.class.getDeclaredField("country");
        country.setAccessible(true);
        until("the country", () -> country.get(signUp) != null);
        TextView terms = signUp.findViewById(R.id.tv_privacy);
        Spanned text = (Spanned) terms.getText();
        // The first clickable span in the privacy text opens the common web view on the service
        // agreement.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Intent page = started(signUp);
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AgreementType.SERVICE, page.getStringExtra("xwalkview_url"));

        type(signUp, R.id.edt_email, MAIL);
        type(signUp, R.id.edt_password, PASSWORD);
        type(signUp, R.id.edt_confirm_password, PASSWORD + "x");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        // Validation order as driven here: the unchecked agreement box is reported first, even
        // though the passwords differ; then the email format; then the password confirmation; and
        // only then the server's user_exist answer.
        toast(R.string.check_tips);
        ((CheckBox) signUp.findViewById(R.id.checkbox)).setChecked(true);
        type(signUp, R.id.edt_email, "dora@");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        toast(R.string.lbEmailError);
        type(signUp, R.id.edt_email, MAIL);
        signUp.findViewById(R.id.tv_sign_up).performClick();
        toast(R.string.psd_confirm_error);
        type(signUp, R.id.edt_confirm_password, PASSWORD);
        type(signUp, R.id.edt_email, "taken@example.com");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        toast(R.string.user_exist);
        type(signUp, R.id.edt_email, MAIL);
        signUp.findViewById(R.id.tv_sign_up).performClick();
        // A successful sign-up opens login and finishes itself.
        assertEquals(DFLoginActivity.class.getName(), started(signUp).getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        StandInAccounts.User user = server.accounts().findUser(MAIL);
        assertTrue(server.accounts().checkPassword(user, PASSWORD));
        // The stored country is the default locale's country name shown in English.
        assertEquals(java.util.Locale.getDefault().getDisplayCountry(java.util.Locale.ENGLISH), user.country);

        // The close icon on a new sign-up screen also opens login and finishes the screen.
        Activity again = Robolectric.buildActivity(DFSignUpActivity.class).setup().get();
        opens(again, R.id.iv_close, DFLoginActivity.class);
        assertTrue(again.isFinishing());
    }

    /** The screen's Wi-Fi receiver hears what Android sends when Wi-Fi is connected. */
    private static void wifiConnected() {
        // A connected Wi-Fi NetworkInfo, attached to the broadcast Android sends on a network
        // state change.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void wifiTransferServesTheFolderToABrowserWhileKeepServiceRuns() throws Exception {
        // The controller is kept so the notification's intent can later be delivered to this same
        // instance with newIntent.
        ActivityController<NanoMainActivity> screen = Robolectric.buildActivity(NanoMainActivity.class).setup();
        Activity nano = screen.get();
        wifiConnected();
        TextView host = nano.findViewById(R.id.tv_host);
        until("the address", () -> host.getText().toString().matches("[0-9.]+:176[456]"));
        String base = "http://" + host.getText();
        // The screen starts KeepService. The test builds the service itself from that intent, and
        // create() is enough to put it in the foreground with a notification.
        Intent keep = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepService.class.getName(), keep.getComponent().getClassName());
        KeepService service = Robolectric.buildService(KeepService.class, keep).create().get();
        Notification note = shadowOf(service).getLastForegroundNotification();
        assertNotNull("foreground", note);

        // A hand-built multipart body with one part named file, carrying hello.txt with the text
        // "hello world".
        String boundary = "dfBoundary";
        HttpURLConnection upload = (HttpURLConnection) new URL(base + "/upload").openConnection();
        upload.setDoOutput(true);
        // Redirects are not followed, so the server's own 303 answer to the upload is what gets
        // checked.
        upload.setInstanceFollowRedirects(false);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"hello.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\nhello world\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        assertEquals(303, upload.getResponseCode());
        // The folder listing names the uploaded file and shows the host text, and downloading by
        // name returns the uploaded bytes.
        String list = read(new URL(base + "/").openStream());
        assertTrue(list.contains("hello.txt") && list.contains(host.getText()));
        assertEquals("hello world", read(new URL(base + "/download?name=hello.txt").openStream()));

        nano.findViewById(R.id.btn_wifi_setting).performClick();
        // Either the general settings or the Wi-Fi settings action is accepted from the settings
        // button.
        String settings = started(nano).getAction();
        assertTrue(Settings.ACTION_SETTINGS.equals(settings) || Settings.ACTION_WIFI_SETTINGS.equals(settings));

        // The notification brings this screen back (single top, so no second server) and stops it.
        Intent back = shadowOf(note.contentIntent).getSavedIntent();
        // Single top mode means the notification's intent reaches the running screen, so no second
        // server is started.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        screen.newIntent(back);
        // Receiving that intent stops KeepService.
        assertEquals(KeepService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        try {
            // A refused connection means the screen's server has shut down; any answer fails the
            // test.
            new URL(base + "/").openStream().close();
            throw new AssertionError("the server still answers");
        } catch (java.io.IOException expected) {
            // stopped
        }

        // The exit dialog: Yes with "don't remind" closes the screen and is remembered.
        Toolbar bar = nano.findViewById(R.id.toolBar);
        // The navigation button is the Toolbar's ImageButton child; clicking it opens the exit
        // dialog.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        Dialog exit = ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.cb_remind)).setChecked(true);
        exit.findViewById(R.id.yes).performClick();
        assertTrue(nano.isFinishing());
        // Ticking the remind box before Yes stores Remind_df as true.
        assertTrue(PreferenceHelper.getInstance(app()).getBoolean("Remind_df", false));
    }

    @Test
    public void portsInUseAreReportedOnTheScreen() throws Exception {
        // All three candidate ports are held for the test and released by try-with-resources when
        // it ends.
        try (ServerSocket a = new ServerSocket(1764); ServerSocket b = new ServerSocket(1765); ServerSocket c = new ServerSocket(1766)) {
            Activity nano = Robolectric.buildActivity(NanoMainActivity.class).setup().get();
            wifiConnected();
            // The screen reports the failure with exactly this toast text, and the host text never
            // gains a ":176" port.
            until("the port message", () -> "管理服务开启失败，端口被占用".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(((TextView) nano.findViewById(R.id.tv_host)).getText().toString().contains(":176"));
        }
    }

    @Test
    public void otherProductsScreensOpenPlainFromTheHub() throws Exception {
        // The hub also opens screens from other packages, started as plain activities.
        Activity hub = Robolectric.buildActivity(PDFMainActivity.class).setup().get();
        hub.findViewById(R.id.btnMobilego).performClick();
        // Each opened screen is checked by its class and by a piece of its visible text.
        Activity mobilego = Screens.next(hub, 2000);
        assertEquals(welcome.class, mobilego.getClass());
        assertTrue(Screens.texts(mobilego).contains("MobileGo"));
        hub.findViewById(R.id.btnvlocation).performClick(); // hidden in this version
        // The click on the hidden button still opens VLMainActivity.
        Activity vl = Screens.next(hub, 2000);
        assertEquals(VLMainActivity.class, vl.getClass());
        assertTrue(Screens.texts(vl).contains("VL"));
    }
}
