package com.cydalin.drfoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.drfoneapp.ui.activity.DFLoginActivity;
import com.cydalin.drfoneapp.ui.activity.DFSignUpActivity;
import com.cydalin.drfoneapp.ui.activity.RootedRecoveryActivity;
import com.cydalin.drfoneapp.ui.activity.WebViewActivity;
import com.cydalin.transmore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import lib.shared.transfer.server.RequestDispatcher;
import lib.shared.transfer.server.TransferServer;

/** The other-version screens (com.cydalin.drfoneapp), started by class as nothing routes to them. */
@RunWith(RobolectricTestRunner.class)
public class DfScreensTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void splashAsksConsentThenOpensTheHub() {
        Activity splash = Robolectric.buildActivity(DrFoneMainActivity.class).setup().get();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        ((AlertDialog) consent).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // AGREE
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PDFMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void dismissingTheConsentClosesTheSplash() {
        Activity splash = Robolectric.buildActivity(DrFoneMainActivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void hubOpensFeaturesAndBackStillWorks() {
        Activity hub = Robolectric.buildActivity(PDFMainActivity.class).setup().get();
        idle();
        assertEquals("logged out", View.INVISIBLE, hub.findViewById(R.id.tv_logout).getVisibility());
        hub.findViewById(R.id.btnBackup).performClick();
        Intent web = shadowOf(hub).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("backup", web.getStringExtra("type"));
        hub.findViewById(R.id.btnTransfer).performClick();
        assertEquals(DFLoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        back(hub);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void recoveryOpensTheRecoveryPage() {
        Activity menu = Robolectric.buildActivity(RootedRecoveryActivity.class).setup().get();
        menu.findViewById(R.id.btnDeepRecovery).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(page.getString(R.string.Recovery), shadowOf(webView).getLastLoadedUrl());
        assertEquals(page.getString(R.string.deep_recovery_title), page.getTitle().toString());
    }

    @Test
    public void loginChecksEmailThenTrimmedPassword() {
        Activity login = Robolectric.buildActivity(DFLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_login_edt_account)).setText("not-an-email");
        login.findViewById(R.id.btn_email_next).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.rl_psd).getVisibility());
        ((EditText) login.findViewById(R.id.user_login_edt_account)).setText("user@mail.com");
        login.findViewById(R.id.btn_email_next).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_psd).getVisibility());
        ((EditText) login.findViewById(R.id.user_login_edt_password)).setText("  12345  ");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.psd_length_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpNeedsTheTermsAccepted() {
        Activity signUp = Robolectric.buildActivity(DFSignUpActivity.class).setup().get();
        idle();
        assertTrue(((TextView) signUp.findViewById(R.id.tv_privacy)).getText().toString()
                .contains(signUp.getString(R.string.service)));
        signUp.findViewById(R.id.tv_sign_up).performClick();
        assertEquals(signUp.getString(R.string.check_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void wifiTransferServerTakesAFileAndGivesItBack() throws Exception {
        TransferServer.appContext = RuntimeEnvironment.getApplication();
        TransferServer server = new TransferServer(17641);
        server.setDispatcher(new RequestDispatcher());
        server.start();
        try {
            String boundary = "dfBoundary";
            HttpURLConnection upload = (HttpURLConnection) new URL("http://localhost:17641/upload").openConnection();
            upload.setDoOutput(true);
            upload.setInstanceFollowRedirects(false);
            upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = upload.getOutputStream()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"hello.txt\"\r\n"
                        + "Content-Type: text/plain\r\n\r\nhello world\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            assertEquals(303, upload.getResponseCode());
            assertTrue(read(new URL("http://localhost:17641/").openStream()).contains("hello.txt"));
            assertEquals("hello world", read(new URL("http://localhost:17641/download?name=hello.txt").openStream()));
            HttpURLConnection outside = (HttpURLConnection) new URL("http://localhost:17641/download?name=../../x").openConnection();
            assertEquals(404, outside.getResponseCode());
        } finally {
            server.stop();
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), "UTF-8");
        }
    }
}
