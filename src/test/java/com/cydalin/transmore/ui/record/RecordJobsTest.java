/*
 * Seeds the task table through MyApplication's DAO with TaskDBInfo rows in the JSON shapes that
 * the send, receive and link-download screens write. The tests then check how the home screen's
 * Record tab, the task detail screen, the two clean-history confirms and the two history screens
 * list, open and delete those rows. setUp starts a StandInServer, empties the table, fixes now as
 * the base for all timestamps, and grants every permission the app requests on mounted storage.
 * tearDown destroys the home screen when a test built one. Lists fill in the background, so
 * waitForRows polls in real time while idling the main looper.
 */
package com.cydalin.transmore.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.Screens;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.history.TransferDetailActivity;
import com.cydalin.transmore.ui.history.TransferHistoryActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppUtils;
import standin.StandInServer;

/**
 * The Record tab and the transfer records: records as the transfers write them (TaskDBInfo through
 * the DAO) are listed on the home screen's Record tab, open in the detail screen, are cleared by the
 * profile's clean-history confirm, and are listed and deleted by the two history screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /**
     * One day in milliseconds. Records are stamped whole days apart so each row's date and
     * position are predictable.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private StandInServer server;
    /**
     * Read once per test, and every timestamp is an offset from it. For example, now - 2 * DAY
     * shows the date two days back.
     */
    private long now;
    /**
     * Kept so that tearDown can pause, stop and destroy the screen; it stays null when a test
     * never opens the home screen.
     */
    private ActivityController<TransferHomeActivity> homeScreen;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).useAsAppServer();
        server.start();
        MyApplication.getTaskDao().deleteAll();
        now = System.currentTimeMillis();
        // A phone with its storage mounted and the app's permissions granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Grants every permission listed in the app's manifest, read from its PackageInfo, instead
        // of naming each one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        if (homeScreen != null) {
            homeScreen.pause().stop().destroy();
        }
        server.stop();
    }

    /** A LAN send as FileUploadActivity records it (SendFileTaskInfo.toString()). */
    private static String sent(String device, String path) {
        return "{\"file_list\":{\"name\":\"" + device + "\",\"total_size\":3072,\"files\":["
                + "{\"key\":\"k1\",\"name\":\"" + path + "\",\"size\":\"1024\",\"type\":\"1\",\"status\":3},"
                + "{\"key\":\"k2\",\"name\":\"/sdcard/b.txt\",\"size\":\"2048\",\"type\":\"5\",\"status\":4}]}}";
    }

    /** A key receive as DownloadFileActivity records it (the TaskInfoResponse as JSON). */
    private static String received(String device, String path) {
        return "{\"code\":200,\"type\":\"1\",\"transfer_key\":\"123456\",\"data\":{\"id\":\"42\",\"total_size\":2048,"
                + "\"upload_client_name\":\"" + device + "\",\"files\":[{\"name\":\"" + path + "\",\"type\":\"1\","
                + "\"key\":\"k1\",\"size\":\"2048\",\"status\":3}]}}";
    }

    /** A link download as DownLoadLinkActivity records it (the MyLinkInfo as JSON). */
    private static final String LINK = "{\"id\":\"9\",\"upload_client_name\":\"Carl's PC\",\"files_size\":\"1572864\","
            + "\"upload_files\":[{\"name\":\"c.mp4\",\"size\":\"1572864\",\"type\":\"2\",\"status\":3}]}";

    /**
     * insertOrReplace, so a repeated id overwrites the earlier record instead of adding another.
     */
    private static void store(long id, int type, int status, String info, long timestamp) {
        MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo(id, type, status, info, timestamp));
    }

    /** Waits (real time: the list loads in the background) until the list holds that many rows. */
    private static RecyclerView waitForRows(Activity screen, int id, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() != rows
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The resource id Robolectric's shadow recorded when the drawable was made, so icons can be
     * compared by id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The home screen (a signed-in user's), turned to the Record tab. */
    private Activity home() throws Exception {
        Screens.signIn(server, "ann@example.com");
        homeScreen = Robolectric.buildActivity(TransferHomeActivity.class).setup();
        Activity home = homeScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rbtn_tab_record).performClick();
        return home;
    }

    @Test
    public void recordTabListsEveryRecordNewestFirstAndReloads() throws Exception {
        // Three records a day apart, one per JSON shape: a send stored with type 3, a receive with
        // type 1 and a link download with type 1005.
        store(1L, 3, 3, sent("Ann's Pixel", "/sdcard/a.jpg"), now - 2 * DAY);
        store(2L, 1, 7, received("Bob's Mac", "/sdcard/x.jpg"), now - DAY);
        store(3L, 1005, 8, LINK, now);

        Activity home = home();
        RecyclerView list = waitForRows(home, R.id.transfer_record_tasks, 3);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // Expected values in list order, newest first: the link stamped now, then yesterday's
        // receive, then the send from two days back. The sizes come from 1572864, 2048 and 3072
        // bytes. Status 8 on the link and 7 on the receive are expected to show Cancelled and
        // Receive failed with the filed icon. The send's status 3 shows no label and the doing
        // icon.
        String[] names = {"Carl's PC", "Bob's Mac", "Ann's Pixel"};
        String[] sizes = {"1.5 MB", "2 kB", "3 kB"};
        int[] icons = {R.mipmap.icon_weixin, R.mipmap.nearby, R.mipmap.icon_pc};
        String[] labels = {"Cancelled", "Receive failed", null};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], text(row, R.id.pcname));
            assertEquals(sizes[i], text(row, R.id.item_file_size));
            assertEquals(day.format(new Date(now - i * DAY)), text(row, R.id.item_time));
            // Index 2 of getCompoundDrawables is the drawable at the end of the device name. Each
            // of the three records expects a different icon there.
            assertEquals(icons[i], resId(((TextView) row.findViewById(R.id.pcname)).getCompoundDrawables()[2]));
            TextView label = row.findViewById(R.id.item_file_status);
            assertEquals(labels[i] == null ? View.GONE : View.VISIBLE, label.getVisibility());
            if (labels[i] != null) {
                assertEquals(labels[i], label.getText().toString());
            }
            assertEquals(labels[i] == null ? R.mipmap.doing : R.mipmap.filed, resId(((ImageView) row.findViewById(R.id.icon)).getDrawable()));
        }

        // Pull to refresh: a record made meanwhile appears on top.
        store(4L, 1, 6, received("Dana's Tab", "/sdcard/y.jpg"), now + 1000);
        // A 1000-pixel drag from y 300 to 1300 in 20-pixel moves. The layout must be refreshing
        // once the finger lifts.
        View swipe = home.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int y = 320; y <= 1300; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, 500, 1300, 0));
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // Robolectric runs view animations without calling View.onAnimationEnd, which ends the pull.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        list = waitForRows(home, R.id.transfer_record_tasks, 4);
        assertEquals("Dana's Tab", text(list.getChildAt(0), R.id.pcname));

        // Shown again (another tab, then Record): reloaded.
        store(5L, 3, 4, sent("Eve's Phone", "/sdcard/e.jpg"), now + 2000);
        home.findViewById(R.id.rbtn_tab_send).performClick();
        home.findViewById(R.id.rbtn_tab_record).performClick();
        list = waitForRows(home, R.id.transfer_record_tasks, 5);
        assertEquals("Eve's Phone", text(list.getChildAt(0), R.id.pcname));
        assertEquals("Send failed", text(list.getChildAt(0), R.id.item_file_status));
    }

    @Test
    public void aRecordOpensItsDetailAndAFileOpensThroughTheProvider() throws Exception {
        // A real 2048-byte file at the path the app builds for a received file, so the finished
        // row has something to open.
        File photo = new File(AppUtils.buildOutputPath("a.jpg", "1"));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        // replace adds a second file entry before the photo, 1500 bytes with status 4, so the
        // detail screen lists two files.
        store(7L, 1, 7, received("Bob's Mac", photo.getPath()).replace("\"files\":[", "\"files\":["
                + "{\"name\":\"/sdcard/notes.doc\",\"type\":\"5\",\"key\":\"k2\",\"size\":\"1500\",\"status\":4},"), now);
        // Record 8 is stamped a day earlier, so it is row 1. Clicking it must start a screen whose
        // DETAILINFO extra holds the record with id 8.
        store(8L, 2, 7, "{}", now - DAY); // a record without its data object still opens its own
        Activity home = home();
        RecyclerView rows = waitForRows(home, R.id.transfer_record_tasks, 2);
        rows.getChildAt(1).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("DETAILINFO").contains("\"id\":8"));
        rows.getChildAt(0).performClick();
        // Row 0, the record stamped now, opens TaskDetailActivity.
        Activity detail = Screens.next(home, 2000);
        assertEquals(TaskDetailActivity.class, detail.getClass());

        assertEquals("Bob's Mac", text(detail.getWindow().getDecorView(), R.id.tv_task_title));
        // total_size in the JSON is 2048, and the one received file is 2048 bytes, so both sizes
        // read 2 kB.
        assertEquals("2 kB", text(detail.getWindow().getDecorView(), R.id.tv_total_size));
        assertEquals("2 kB", text(detail.getWindow().getDecorView(), R.id.tv_succeed_size));
        // One of two: only the photo, with status 3, counts as received. The doc with status 4 is
        // listed first as Cancelled, with the doc icon and 1500 bytes shown as 1.5 kB.
        assertEquals("1 of 2 file(s) received", text(detail.getWindow().getDecorView(), R.id.tv_total_num));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date(now)), text(detail.getWindow().getDecorView(), R.id.tv_time));
        RecyclerView files = waitForRows(detail, R.id.rv_files, 2);
        View failed = files.getChildAt(0);
        assertEquals("notes.doc", text(failed, R.id.tv_title));
        assertEquals("1.5 kB", text(failed, R.id.tv_hint));
        assertEquals("Cancelled", text(failed, R.id.tv_status));
        assertEquals(R.drawable.file_type_doc, resId(((ImageView) failed.findViewById(R.id.iv_cover)).getDrawable()));
        View got = files.getChildAt(1);
        assertEquals("a.jpg", text(got, R.id.tv_title));
        assertEquals("Finished", text(got, R.id.tv_status));

        // Clicking the finished file must start a view intent with a content URI under the app's
        // provider authority, and with a read grant so the app that opens it can read it.
        got.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.cydalin.transmore.provider", view.getData().getAuthority());
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/a.jpg"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cleanHistoryFromEitherProfileScreenDeletesEveryRecord() throws Exception {
        // One send from yesterday and one link download from today fill the Record tab before
        // anything is cleared.
        store(1L, 3, 3, sent("Ann's Pixel", "/sdcard/a.jpg"), now - DAY);
        store(2L, 1005, 6, LINK, now);
        Activity home = home();
        waitForRows(home, R.id.transfer_record_tasks, 2);

        home.findViewById(R.id.rbtn_tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile page's clear row asks for confirmation. Confirming must close the dialog,
        // show the toast and empty the table. After that the Record tab lists no rows and shows
        // its empty view.
        home.findViewById(R.id.rlClearData).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.clean_message), text(confirm.getWindow().getDecorView(), R.id.tv_title));
        confirm.findViewById(R.id.tv_ensure).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("Transfer records cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MyApplication.getTaskDao().count());
        home.findViewById(R.id.rbtn_tab_record).performClick();
        waitForRows(home, R.id.transfer_record_tasks, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_usercenter).getVisibility());

        // A fresh record checks the same clear-up from the personal screen the avatar opens. Its
        // transfer-history row and ensure button must also leave the table empty.
        store(3L, 1, 6, received("Bob's Mac", "/sdcard/x.jpg"), now);
        home.findViewById(R.id.iv_avatar).performClick();
        Activity personal = Screens.next(home, 2000);
        personal.findViewById(R.id.rl_transfer_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        assertEquals(0, MyApplication.getTaskDao().count());
    }

    @Test
    public void historyScreensListSentAndReceivedAndDelete() throws Exception {
        // Real files exist at the output paths of the receive and the link record, because
        // deleting received records with the checkbox set must remove those files too.
        File photo = new File(AppUtils.buildOutputPath("p.jpg", "1"));
        assertTrue(photo.createNewFile());
        store(1L, 3, 3, sent("Ann's Pixel", "/sdcard/a.jpg"), now - DAY);
        store(2L, 1, 6, received("Bob's Mac", photo.getPath()), now);
        File video = new File(AppUtils.buildOutputPath("c.mp4", "2"));
        assertTrue(video.createNewFile());
        // The link record's file name is replaced by the video's full path, so the delete can find
        // the file.
        store(3L, 1005, 7, LINK.replace("c.mp4", video.getPath()), now - DAY);
        // key_transfer_type 1 must open the history on page 1, the received list. Page 0 holds the
        // sent list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferHistoryActivity.class).putExtra("key_transfer_type", 1);
        TransferHistoryActivity history = Robolectric.buildActivity(TransferHistoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = history.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView sentList = pageList(pager, 0, 1);
        assertEquals("To Ann's Pixel", text(sentList.getChildAt(0), R.id.tv_device_name));
        // 2 files and 3 kB come from the send's two files of 1024 and 2048 bytes.
        assertEquals("2 files, 3 kB/3 kB", text(sentList.getChildAt(0), R.id.tv_file_info));
        RecyclerView receivedList = pageList(pager, 1, 2);
        assertEquals("To Bob's Mac", text(receivedList.getChildAt(0), R.id.tv_device_name));
        // The received page holds both the receive (status 6, expected as Done) and the link
        // download (status 7, expected as Error), newest first.
        assertEquals("Done", text(receivedList.getChildAt(0), R.id.tv_status));
        assertEquals("Error", text(receivedList.getChildAt(1), R.id.tv_status));
        assertEquals("To Carl's PC", text(receivedList.getChildAt(1), R.id.tv_device_name));
        assertEquals("1 files, 1.5 MB/1.5 MB", text(receivedList.getChildAt(1), R.id.tv_file_info));

        // Received tab: delete them, with the files they brought.
        shadowOf(history).clickMenuItem(R.id.action_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_checkbox).getVisibility());
        ((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(true);
        confirm.findViewById(R.id.ok).performClick();
        assertNull(MyApplication.getTaskDao().load(2L));
        assertNull(MyApplication.getTaskDao().load(3L));
        assertFalse("the received files are deleted", photo.exists() || video.exists());
        assertEquals(0, pageList(pager, 1, 0).getAdapter().getItemCount());
        assertEquals(1, pageList(pager, 0, 1).getAdapter().getItemCount());

        // The detail screen deletes the one record it is given.
        Intent one = new Intent(RuntimeEnvironment.getApplication(), TransferDetailActivity.class)
                .putExtra("DETAILINFO", new Gson().toJson(MyApplication.getTaskDao().load(1L)));
        TransferDetailActivity detail = Robolectric.buildActivity(TransferDetailActivity.class, one).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(0, MyApplication.getTaskDao().count());
    }

    /**
     * Checks the page's adapter count, and that the empty view is visible exactly when the count
     * is 0. Then it idles so the rows are bound before they are read.
     */
    private static RecyclerView pageList(ViewPager pager, int page, int rows) {
        View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        RecyclerView list = root.findViewById(R.id.transfer_list);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(rows == 0 ? View.VISIBLE : View.GONE, root.findViewById(R.id.transfer_list_empty).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
