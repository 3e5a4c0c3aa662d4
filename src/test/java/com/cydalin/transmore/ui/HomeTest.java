/*
 * Drives the signed-in home screen and the web page screen under Robolectric, against a
 * StandInServer that is made and started before each test and stopped after it. The home test
 * checks that the pager's four pages are the same fragment instances TransferManager holds. It
 * also checks that tab clicks, pager moves and an EventBus post keep the checked tab, the page and
 * the title in step, and that a pending or forwarded link reaches the receive page. The other two
 * tests send down-up back-key pairs: the first pair must step back inside the page (a folder or
 * web history) and only the next pair finishes the activity.
 */
package com.cydalin.transmore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.Screens;
import com.cydalin.transmore.ui.user.PersonalActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.StandInServer;
import util.TransferManager;

/** The home screen (its tabs, pager, events, avatar and links) and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A new instance for every test, so no server state carries from one test to the next.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0).useAsAppServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs every task already queued on the main looper, so work posted by a click or a page
     * change is done before the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsFourTabsThatMoveWithThePager() throws Exception {
        // Sign-in and MyApplication.pendingUrl must both be set before setup, because the screen
        // is expected to take up the pending link as it starts; the path /link/nosuch names no
        // link the server made.
        Screens.signIn(server, "ann@example.com");
        MyApplication.pendingUrl = server.getBaseUrl() + "/link/nosuch";
        ActivityController<TransferHomeActivity> controller = Robolectric.buildActivity(TransferHomeActivity.class).setup();
        TransferHomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.vp_content);
        TransferManager m = TransferManager.getInstance(home);
        // In tab order: send, link, record, profile. assertSame checks that the adapter hands out
        // these very instances.
        Object[] parts = {m.getSendFragment(), m.getLinkFragment(), m.getRecordFragment(), m.getProfileFragment()};
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertSame(parts[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i));
        }

        // the pending link went to the receive part, which asked the server about it
        String expired = home.getString(R.string.group_msg_expired);
        // Screens.until polls until a dialog shows the expired-link message from the server's
        // answer. Afterwards the pending URL must have been set back to the empty string, and the
        // pager must still be on page 0.
        Screens.until("the server's answer on the link", () -> Screens.dialogText().contains(expired));
        assertEquals("", MyApplication.pendingUrl);
        assertEquals(0, pager.getCurrentItem());

        int[] tabs = {R.id.rbtn_tab_send, R.id.rbtn_tab_link, R.id.rbtn_tab_record, R.id.rbtn_tab_profile};
        TextView title = home.findViewById(R.id.tv_title);
        // Clicking from the last tab down to the first means every click changes the page. After
        // each click exactly one tab is checked, the one at the pager's index. The loop ends on
        // tab 0, whose title is Send.
        for (int i = 3; i >= 0; i--) {
            home.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            for (int t = 0; t < 4; t++) {
                assertEquals(t == i, ((CompoundButton) home.findViewById(tabs[t])).isChecked());
            }
        }
        assertEquals("Send", title.getText().toString());
        // The other direction: moving the pager to page 2 must check the third tab and retitle the
        // screen Records.
        pager.setCurrentItem(2);
        idle();
        assertTrue(((CompoundButton) home.findViewById(tabs[2])).isChecked());
        assertEquals("Records", title.getText().toString());
        // An Integer 1 posted on the default EventBus must switch the home screen to page 1,
        // titled My Links.
        EventBus.getDefault().post(1);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("My Links", title.getText().toString());

        // a link opened while the app runs: the splash forwards it to the home screen's receive part
        ShadowDialog.getLatestDialog().dismiss();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(server.getBaseUrl() + "/link/gone"))
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The splash activity is only created, not fully set up. The intent it starts next is
        // taken from its shadow and handed to the running home screen through newIntent, the way a
        // link opened while the app runs arrives.
        Intent forwarded = shadowOf(Robolectric.buildActivity(SplashActivity.class, view).create().get()).getNextStartedActivity();
        controller.newIntent(forwarded);
        Screens.until("the server's answer on the forwarded link", () -> Screens.dialogText().contains(expired));
        // The forwarded link brings the pager back from page 1 to page 0.
        assertEquals(0, pager.getCurrentItem());

        home.findViewById(R.id.iv_avatar).performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Tearing the screen down must unregister it from the default EventBus and leave no
        // main-looper task scheduled more than 1000 seconds ahead.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(home));
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().getSeconds() > 1000);
    }

    @Test
    public void backOnTheSendPageGoesUpAFolderBeforeItLeaves() throws Exception {
        Screens.signIn(server, "ann@example.com");
        // Storage permissions are granted before setup, and a Holiday folder holding one file
        // gives the Files page a folder row to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Holiday");
        assertTrue(folder.mkdirs() && new File(folder, "notes.txt").createNewFile());
        TransferHomeActivity home = Robolectric.buildActivity(TransferHomeActivity.class).setup().get();
        ViewPager kinds = home.findViewById(R.id.view_pager);
        kinds.setCurrentItem(5); // Files
        View files = ((FragmentPagerAdapter) kinds.getAdapter()).getItem(5).getView();
        RecyclerView list = files.findViewById(R.id.video_list);
        TextView where = files.findViewById(R.id.item_name);
        // Each poll measures and lays out the list at 320 by 480 so its adapter's rows become
        // child views. It clicks the row titled Holiday as soon as one is there.
        Screens.until("the folder row", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 480);
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("Holiday".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) {
                    list.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        // item_name is visible while inside a folder and gone at the top level, so its visibility
        // shows where the page is.
        Screens.until("inside the folder", () -> where.getVisibility() == View.VISIBLE);
        // A full back press is a down event followed by an up event. This first press only leaves
        // the folder, so the activity must not be finishing.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        Screens.until("back at the top", () -> where.getVisibility() == View.GONE);
        // The second press, made at the top level, finishes the activity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void webPageShowsItsTitleAndBackGoesBackAPage() throws Exception {
        String first = server.getBaseUrl() + "/help";
        // The screen reads its URL and title from the xwalkview_url and xwalkview_title extras.
        // The title is shown as given and the URL is loaded into the widget.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("xwalkview_url", first).putExtra("xwalkview_title", "Help Center");
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals("Help Center", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView page = web.findViewById(R.id.widget);
        assertEquals(first, shadowOf(page).getLastLoadedUrl());

        // Two history entries give the page something to go back to. The first back press should
        // call goBack once and keep the screen open.
        shadowOf(page).pushEntryToHistory(first);
        shadowOf(page).pushEntryToHistory(server.getBaseUrl() + "/help/faq"); // the user followed a link
        // Robolectric's web view has no bounds and no key handling, so the view tree cannot route the
        // key-down to the focused page: it goes to the page's key listener as the tree would; the
        // key-up goes through the screen.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // This second press goes only through the screen, and it must finish the activity.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }
}
