/*
 * Exercises the home screen's Link tab, the link detail screen and the link download screen
 * against a StandInServer. Before each test the server is started, storage permissions are
 * granted, Wi-Fi is reported and a user is signed in. makeLink creates links through the same API
 * call and object uploads that the share-as-link flow uses. The tests then drive the UI with
 * clicks, drags and dialogs, and check both the screens and the server's transfers and object
 * store. The helpers wait through Screens.until, idle the main looper before reading the latest
 * dialog, and switch the reported network between Wi-Fi, mobile and none.
 */
package com.cydalin.transmore.ui.mylink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.data.SendFileTaskInfo;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.Screens;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import app.account.AccountManager;
import app.format.FileUtils;
import app.format.OssHelper;
import app.login.net.AccountApi;
import app.util.AppUtils;
import standin.StandInServer;
import standin.StandInTransfers;
import util.TransferManager;

/**
 * The Link tab against the stand-in server: a link made as the share-as-link flow makes it
 * (transfer/create type 2, then its files uploaded under object_prefix) is listed, copied, shared,
 * renamed, deleted, shown in detail and downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTabTest {
    /**
     * server gives access to the server's transfer tasks, object store and clock, which the
     * assertions compare against the UI.
     */
    private StandInServer server;
    private Application app;
    /**
     * The home activity whose strings, toasts and started intents the assertions read. openLinkTab
     * sets it, or a test builds it directly.
     */
    private Activity home;

    @Before
    public void signIn() throws Exception {
        // Released before any screen is built, so the fragments it later hands out belong to this
        // test's home screen.
        TransferManager.release();
        server = new StandInServer(0).useAsAppServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Wi-Fi is the default network; tests change it with network().
        network(ConnectivityManager.TYPE_WIFI);
        Screens.signIn(server, "ann@example.com");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void linkListShowsTheUsersLinksWithRefreshAndNoMore() throws Exception {
        View tab = openLinkTab();
        View empty = tab.findViewById(R.id.rl_empty_view);
        // With no links yet, the empty view must show once the first load has answered.
        until(() -> empty.getVisibility() == View.VISIBLE);

        // The lifetime applies to the links made after it is set. The first link lives 72 h plus
        // 1830 s and the second 2 h plus 1830 s. The extra 30 min 30 s keeps the minutes shown
        // between 20 and 39 even after a few seconds pass, which is what the [23]\d patterns
        // allow.
        server.transfers().setLinkLifetime(3 * 86400 + 1830);
        makeLink("a.txt", "first file", "b.txt", "second");
        server.transfers().setLinkLifetime(2 * 3600 + 1830);
        makeLink("c.txt", "third");
        // Dragging down from y 100 to 400 pulls to refresh, so the list reloads with both new
        // links.
        drag(tab, 100, 400);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        until(() -> rows(list).size() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Row 0 is the later-made 2-hour link with one file: "third" is 5 bytes. Row 1 is the
        // 72-hour link with two files: "first file" is 10 bytes and "second" is 6, so 16 bytes.
        View soon = rows(list).get(0);
        View later = rows(list).get(1);
        assertEquals("Ann's Pixel", text(soon, R.id.tv_link_title));
        assertEquals("my link", text(soon, R.id.tv_link_content));
        assertEquals(FileUtils.formatFileSize(5) + " (1 files)", text(soon, R.id.tv_link_size));
        assertEquals(today, text(soon, R.id.tv_link_date));
        assertTrue(text(soon, R.id.tv_link_form).matches("Valid in 2H [23]\\dM"));
        assertEquals(FileUtils.formatFileSize(16) + " (2 files)", text(later, R.id.tv_link_size));
        assertTrue(text(later, R.id.tv_link_form).matches("Valid in 72H [23]\\dM"));
        // Only the 2-hour link shows its validity in cl_exp_red; the 72-hour link's validity is in
        // another colour.
        int red = ContextCompat.getColor(app, R.color.cl_exp_red);
        assertEquals(red, ((TextView) soon.findViewById(R.id.tv_link_form)).getCurrentTextColor());
        assertFalse(red == ((TextView) later.findViewById(R.id.tv_link_form)).getCurrentTextColor());

        // Dragging up from y 400 to 50 asks for the next page. With both links already listed, the
        // tab must show the no-more-records text and still hold 2 rows.
        drag(tab, 400, 50);
        String noMore = home.getString(R.string.no_more_record);
        until(() -> Screens.texts(home).contains(noMore));
        assertEquals(2, rows(list).size());
    }

    @Test
    public void rowActionsCopyShareRenameAndDelete() throws Exception {
        // link[0] is the transfer id and link[1] the object prefix. They are used to look the task
        // up on the server and to check its stored objects.
        String[] link = makeLink("a.txt", "first file");
        RecyclerView list = openLinkTab().findViewById(R.id.recyclerView);
        until(() -> rows(list).size() == 1);
        StandInTransfers.Task task = server.transfers().byId(link[0]);

        // Copying must put the task's transferLink on the clipboard and show the link_copied
        // toast.
        rows(list).get(0).findViewById(R.id.iv_clipboard).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(task.transferLink, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(home.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());

        // Every row action opens the ll_more dialog again. Share starts a chooser whose wrapped
        // intent carries the link in EXTRA_TEXT.
        rows(list).get(0).findViewById(R.id.ll_more).performClick();
        latestDialog().findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(task.transferLink, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        rows(list).get(0).findViewById(R.id.ll_more).performClick();
        latestDialog().findViewById(R.id.tv_rename_link).performClick();
        Dialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.et_link_name)).setText("  Holiday  ");
        rename.findViewById(R.id.tv_rename).performClick();
        until(() -> rows(list).size() == 1 && "Holiday".equals(text(rows(list).get(0), R.id.tv_link_content)));
        assertEquals("Holiday", task.linkName);

        rows(list).get(0).findViewById(R.id.ll_more).performClick();
        // Deleting asks for a second confirmation. Afterwards the server's task must be marked
        // deleted, no objects may remain under the prefix, and the list must show the empty view.
        latestDialog().findViewById(R.id.tv_delete_link).performClick();
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        until(() -> ((View) list.getParent()).findViewById(R.id.rl_empty_view).getVisibility() == View.VISIBLE);
        assertTrue(task.deleted);
        assertTrue(server.objects().list(link[1]).isEmpty());
    }

    @Test
    public void detailShowsTheLinkAndDownloadAllChecksIt() throws Exception {
        // A 72-hour lifetime, so the detail screen shows Exp. 72H and 20 to 39 minutes.
        server.transfers().setLinkLifetime(3 * 86400 + 1830);
        String[] link = makeLink("a.txt", "first file", "b.txt", "second");
        RecyclerView list = openLinkTab().findViewById(R.id.recyclerView);
        until(() -> rows(list).size() == 1);
        rows(list).get(0).findViewById(R.id.rl_link_item).performClick();
        // Screens.next gives the activity the home screen started after the row click, with 2000
        // as its limit.
        Activity detail = Screens.next(home, 2000);
        assertTrue(detail instanceof MyLinkDetailActivity);
        assertFalse(detail.isFinishing());
        assertEquals("Ann's Pixel", text(detail.getWindow().getDecorView(), R.id.tv_file_name));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_file_desc).matches("Exp. 72H [23]\\dM"));
        // Two files whose sizes total 10 + 6 = 16 bytes. The file rows may come in either order,
        // so their names are compared as a set.
        assertEquals("2" + detail.getString(R.string.Global_count), text(detail.getWindow().getDecorView(), R.id.tv_count));
        assertEquals(FileUtils.formatFileSize(16), text(detail.getWindow().getDecorView(), R.id.tv_size));
        List<View> files = rows(detail.findViewById(R.id.rcv_list_show));
        assertEquals(2, files.size());
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")),
                new HashSet<>(Arrays.asList(text(files.get(0), R.id.tv_detail_name), text(files.get(1), R.id.tv_detail_name))));
        View downloadAll = detail.findViewById(R.id.tv_download_all);

        // Download-all is tried in four states. With no network it shows the network-disabled
        // toast. On mobile data it asks first, and Cancel stops it. On Wi-Fi with the link expired
        // it shows the expired-link toast and starts nothing.
        network(-1);
        downloadAll.performClick();
        assertEquals(detail.getString(R.string.text_network_disabled), ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_MOBILE);
        downloadAll.performClick();
        latestDialog().findViewById(R.id.btn_cancel).performClick();
        network(ConnectivityManager.TYPE_WIFI);
        server.transfers().expire(server.transfers().byId(link[0]));
        downloadAll.performClick();
        until(() -> detail.getString(R.string.expired_link).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());

        // expiresAt is in seconds on the server's clock, so now plus 3600 makes the link valid for
        // one more hour. The click must then finish the detail screen and start
        // DownLoadLinkActivity with this link's MyLinkInfo.
        server.transfers().byId(link[0]).expiresAt = server.clock().nowSeconds() + 3600;
        downloadAll.performClick();
        until(() -> detail.isFinishing());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(DownLoadLinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link[0], ((MyLinkInfo) next.getSerializableExtra("link_detail_info")).getId());
    }

    @Test
    public void downloadingALinkWritesItsFilesAndTheRecord() throws Exception {
        // The second file holds non-ASCII characters, so the byte-for-byte comparison below shows
        // that its bytes are written unchanged.
        makeLink("a.txt", "first file", "photo.jpg", "\u00ff\u00d8 binary");
        home = Robolectric.buildActivity(TransferHomeActivity.class).setup().get();
        // The home screen is built first because the finished download is expected to switch it to
        // the Record tab. The record table is emptied after it starts, so every record counted
        // later comes from the download.
        MyApplication.getTaskDao().deleteAll();
        final List<MyLinkInfo> links = new ArrayList<>();
        // Fetches page 1, with up to 20 links, through the app's account API, so the MyLinkInfo
        // matches what the app itself loads.
        AccountManager.getInstance(app).loadLinkList(1, 20, (data, code) -> links.addAll(data));
        until(() -> links.size() == 1);
        MyLinkInfo info = links.get(0);
        HashMap<String, File> outputs = new HashMap<>();
        // The expected output path of each file, keyed by its bare file name, built with the
        // file's name and type.
        for (MyLinkInfo.UploadFilesBean f : info.getUpload_files()) {
            outputs.put(new File(f.getName()).getName(), new File(AppUtils.buildOutputPath(f.getName(), f.getType())));
        }
        Intent intent = new Intent(app, DownLoadLinkActivity.class).putExtra("link_detail_info", info);

        // With no network, closing the screen and confirming must finish it and write no record.
        network(-1);
        Activity idle = Robolectric.buildActivity(DownLoadLinkActivity.class, intent).setup().get();
        idle.findViewById(R.id.iv_close).performClick();
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(idle.isFinishing());
        assertEquals(0, MyApplication.getTaskDao().loadAll().size());

        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the screen downloads by itself and finishes when done. Both files must match
        // the uploaded bytes.
        Activity download = Robolectric.buildActivity(DownLoadLinkActivity.class, intent).setup().get();
        assertEquals(download.getString(R.string.download_my_link), text(download.getWindow().getDecorView(), R.id.tvTitle));
        until(() -> download.isFinishing());
        assertArrayEquals("first file".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(outputs.get("a.txt").toPath()));
        assertArrayEquals("\u00ff\u00d8 binary".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(outputs.get("photo.jpg").toPath()));
        // Exactly one record is expected, with type 1005 and status 6. Its info JSON carries the
        // link id, and its upload_files names are rewritten to the local output paths.
        List<TaskDBInfo> records = MyApplication.getTaskDao().loadAll();
        assertEquals(1, records.size());
        assertEquals(1005, (int) records.get(0).type);
        assertEquals(6, records.get(0).status);
        assertEquals(info.getId(), new JSONObject(records.get(0).info).getString("id"));
        JSONArray stored = new JSONObject(records.get(0).info).getJSONArray("upload_files");
        for (int i = 0; i < stored.length(); i++) {
            String path = stored.getJSONObject(i).getString("name");
            assertEquals(outputs.get(new File(path).getName()).getPath(), path);
        }
        assertTrue(((CompoundButton) home.findViewById(R.id.rbtn_tab_record)).isChecked());
    }

    /** Makes a link as the share-as-link flow does; gives its id and object_prefix. */
    private String[] makeLink(String... namesAndContents) throws Exception {
        SendFileTaskInfo selection = new SendFileTaskInfo();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < namesAndContents.length; i += 2) {
            // Each file goes into its own folder named by nanoTime, so equal names across calls do
            // not collide and the bare name stays as given.
            File file = new File(app.getExternalFilesDir(null), System.nanoTime() + "/" + namesAndContents[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            selection.addFile(file.getPath(), file.length(), "5");
            paths.add(file.getPath());
        }
        HashMap<String, String> params = new HashMap<>();
        // file_list is the selection's file JSON in hex. transfer_type 2 makes a link, and
        // upload_client_name is the title the rows show.
        params.put("file_list", AppUtils.toHex(selection.getFilesJson()));
        params.put("transfer_type", "2");
        params.put("upload_client_name", "Ann's Pixel");
        params.put("files_mark", selection.getTaskType());
        // Posted to transfer/create at ServerConfig's API URL. The data object gives the id and
        // object_prefix that the uploads and the return value use.
        JSONObject data = new JSONObject(new AccountApi().postWithWsidRetry(params, "transfer/create", ServerConfig.getApiUrl()))
                .getJSONObject("data");
        String prefix = data.getString("object_prefix");
        // Each file is stored under the prefix, keyed by the md5 of its local path.
        for (String path : paths) {
            // The STS set is kept per process and may be an earlier test server's: a 403 renews it.
            assertTrue(OssHelper.uploadFile(app, prefix + "/" + AppUtils.md5(path), path, null)
                    || OssHelper.uploadFile(app, prefix + "/" + AppUtils.md5(path), path, null));
        }
        return new String[] {data.getString("id"), prefix};
    }

    /**
     * A negative type reports no active network, meaning a null NetworkInfo. Any other value
     * reports a connected network of that ConnectivityManager type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A finger dragged over the link list from y1 to y2 (down: pull to refresh; up: load more). */
    private static void drag(View tab, float y1, float y2) throws Exception {
        SmartRefreshLayout layout = tab.findViewById(R.id.baseSmartRefreshLayout);
        until(() -> layout.getState() == RefreshState.None);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y1 + (y2 - y1) * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    /** The home screen with its Link tab chosen; gives the tab's page. */
    private View openLinkTab() throws Exception {
        home = Robolectric.buildActivity(TransferHomeActivity.class).setup().get();
        ((CompoundButton) home.findViewById(R.id.rbtn_tab_link)).setChecked(true);
        MyLinkFragment tab = TransferManager.getInstance(home).getLinkFragment();
        until(() -> tab.getView() != null);
        return tab.getView();
    }

    /**
     * Only the child views the list has laid out, not the adapter's item count. Rows that are not
     * laid out are missing.
     */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper first, so a dialog posted by the click before it is showing. Fails if
     * no dialog has been shown.
     */
    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Every wait in this class shares one failure message.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        Screens.until("the Link tab's answer", condition);
    }
}
