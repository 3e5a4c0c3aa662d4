/*
 * Tests the Profile tab fragment and the screens it opens, with a user signed in on a fresh
 * StandInServer through Screens.signIn. Storage and camera permissions are granted in setup, so
 * picking and saving pictures does not stop at a permission request. The opened helper takes the
 * next started intent, checks which screen it targets and returns its xwalkview_url extra, which
 * is null for native screens and an AgreementType value for web pages. picture builds one small
 * PNG that serves both as a stored avatar and as an uploaded file, so bytes can be compared end to
 * end.
 */
package com.cydalin.transmore.ui.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.Screens;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.ui.CommonWebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.account.AccountManager;
import app.ui.settings.SettingsFragment;
import app.util.PreferenceHelper;
import standin.StandInAccounts;
import standin.StandInServer;
import util.TransferManager;
import web.AgreementType;

/** The Profile tab and the screens it opens (personal data, avatar, feedback, about), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private static final String MAIL = "ann@example.com";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0).useAsAppServer();
        server.start();
        // Granted up front, so screens that pick, save or photograph pictures go on without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String opened(Activity from, Class<?> screen) {
        // Each call takes one started intent off the queue, so successive clicks are checked in
        // order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next.getStringExtra("xwalkview_url");
    }

    private static byte[] picture() {
        // An 8 by 8 bitmap in one colour, compressed losslessly to PNG, so the upload test can
        // compare the bytes sent with the bytes the server stores.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void shows(ImageView view) throws Exception {
        // Passes once the view holds a BitmapDrawable, which means the picture has been loaded
        // into it.
        Screens.until("the avatar picture", () -> view.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void profileTabShowsTheAccountAndItsRowsWork() throws Exception {
        Screens.signIn(server, MAIL);
        // The avatar is a key into the server's object store; setting it on the user makes the
        // profile fetch that picture.
        server.objects().put("avatar/ann.png", picture());
        server.accounts().findUser(MAIL).avatar = "avatar/ann.png";
        // One task record, so that clearing data has something to delete.
        MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo(7L, 1, 6, "{}"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TransferManager.release(); // as a home screen that went does
        // After the release, getInstance gives a manager tied to this host, so the profile
        // fragment can be added without a home screen.
        SettingsFragment profile = TransferManager.getInstance(host).getProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        Screens.until("the user", () -> MAIL.equals(text(host, R.id.tvUserName)));
        assertEquals(host.getString(R.string.vip_notice_free), text(host, R.id.tvNoticeText));
        assertEquals(View.VISIBLE, host.findViewById(R.id.tvIconVIP).getVisibility());
        shows(host.findViewById(R.id.ivAvatar));

        // The three arrays line up: row i must open screens[i], and its URL extra must equal
        // pages[i], which is null for the native screens.
        int[] rows = {R.id.rlUserProfile, R.id.layVip, R.id.rlAbout, R.id.rlFeedback, R.id.rlPrivacy, R.id.rlHelp,
                R.id.rlTerms};
        Class<?>[] screens = {PersonalActivity.class, VipActivity.class, AboutActivity.class, FeedBackActivity.class,
                CommonWebViewActivity.class, CommonWebViewActivity.class, CommonWebViewActivity.class};
        String[] pages = {null, null, null, null, AgreementType.PROTOCOL, AgreementType.HELP, AgreementType.SERVICE};
        for (int i = 0; i < rows.length; i++) {
            host.findViewById(rows[i]).performClick();
            assertEquals(pages[i], opened(host, screens[i]));
        }

        host.findViewById(R.id.rlClearData).performClick(); // asks, then deletes the records
        assertTrue(Screens.dialogText().contains(host.getString(R.string.clean_message)));
        // The record survives while the dialog is only open; only the tv_ensure button deletes it.
        assertEquals(1, MyApplication.getDb().queryBuilder(TaskDBInfo.class).list().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        assertEquals(0, MyApplication.getDb().queryBuilder(TaskDBInfo.class).list().size());

        host.findViewById(R.id.rlLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Logout from the tab opens the login screen and drops the cached user.
        opened(host, DrFoneLoginActivity.class);
        assertNull(AccountManager.getInstance(host).getCachedUserInfo());
        host.getSupportFragmentManager().beginTransaction().remove(profile).commitNow();
        // Removing the fragment must also unregister it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(profile));
    }

    @Test
    public void personalScreenShowsTheMembershipAndLogsOut() throws Exception {
        Screens.signIn(server, MAIL);
        PersonalActivity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Screens.until("the user", () -> MAIL.equals(text(me, R.id.tv_nickname)));
        // A user who is not a subscriber sees the free-membership text and no VIP icon.
        assertEquals(me.getString(R.string.free_membership), text(me, R.id.tv_vip_limit_time));
        assertEquals(View.GONE, me.findViewById(R.id.iv_icon_vip).getVisibility());

        // The subscription is read when the screen loads, so a second PersonalActivity is built
        // after the change.
        server.accounts().setSubscriber(server.accounts().findUser(MAIL), 30);
        PersonalActivity vip = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Screens.until("the VIP icon", () -> vip.findViewById(R.id.iv_icon_vip).getVisibility() == View.VISIBLE);
        assertTrue(text(vip, R.id.tv_vip_limit_time).startsWith("Valid by "));

        // Logout on this screen goes through rl_settings and then the dialog's btn_next, and it
        // leaves no access token.
        vip.findViewById(R.id.rl_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        opened(vip, DrFoneLoginActivity.class);
        assertNull(AccountManager.getInstance(vip).getAccessToken());
    }

    @Test
    public void aPickedPictureIsUploadedAndBecomesTheAccountsAvatar() throws Exception {
        Screens.signIn(server, MAIL);
        UserAvatarActivity edit = Robolectric.buildActivity(UserAvatarActivity.class).setup().get();
        // Tapping the header starts a pick for a result; the result below is returned through the
        // same intent.
        edit.findViewById(R.id.iv_header).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(188, pick.requestCode);
        byte[] bytes = picture();
        // The picked picture is a real file in the cache directory, handed back as a file Uri in
        // the result data.
        File file = new File(edit.getCacheDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        StandInAccounts.User ann = server.accounts().findUser(MAIL);
        // The app saves the key once all bytes are sent, which may be before the store has them.
        Screens.until("the avatar on the account", () -> !ann.avatar.isEmpty() && server.objects().bytes(ann.avatar) != null);
        assertArrayEquals(bytes, server.objects().bytes(ann.avatar));
        // Once the refreshed user info has written user_avatar, the cached avatar must equal the
        // key the server stored.
        Screens.until("the refreshed user", () -> !PreferenceHelper.getInstance(edit).getString("user_avatar", "").isEmpty());
        assertEquals(ann.avatar, AccountManager.getInstance(edit).getCachedUserInfo().getAvatar());

        // A fresh personal screen then loads and shows the uploaded picture.
        PersonalActivity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        shows(me.findViewById(R.id.iv_header));
    }

    @Test
    public void feedbackIsSentUnlessEmpty() throws Exception {
        Screens.signIn(server, MAIL);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edt_problem_desc)).setText("   ");
        feedback.findViewById(R.id.tv_feed_back).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edt_problem_desc)).setText("The banner hides the plans");
        feedback.findViewById(R.id.tv_feed_back).performClick();
        // Sending happens asynchronously, so the test waits for the server to hold the text and
        // for the screen to close before it checks the toast.
        Screens.until("the feedback on the server", () -> server.accounts().feedbackTexts().contains("The banner hides the plans"));
        Screens.until("the screen closes", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreements() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Sets the version the screen reads; with versionName "2.0.0" the label must read "2.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("2.0", text(about, R.id.tv_version_code)); // only the last part goes
        about.findViewById(R.id.tv_privacy_policy).performClick();
        // Each agreement link opens CommonWebViewActivity with its AgreementType value as the URL
        // extra.
        assertEquals(AgreementType.PRIVACY_POLICY, opened(about, CommonWebViewActivity.class));
        about.findViewById(R.id.tv_user_agreement).performClick();
        assertEquals(AgreementType.USER_AGREEMENT, opened(about, CommonWebViewActivity.class));
    }
}
