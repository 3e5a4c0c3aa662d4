/*
 * Robolectric tests that open the home screen, select tabs of the send page, and check what each
 * tab lists, selects and starts. up() starts the local server, registers FakeMedia for both
 * authorities and sets Wi-Fi. open() grants permissions, builds the activity and keeps
 * SendFileFragment.instance as page. Helpers measure lists by hand, run the main looper in real
 * time and read the selection from the static SendFileFragment.taskInfo; files made with file()
 * appear under root, where the tabs list them.
 */
package app.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.send.FileUploadActivity;
import com.cydalin.transmore.ui.send.PhotoPreviewActivity;
import com.cydalin.transmore.ui.send.TransferSendFileActivity;
import com.cydalin.transmore.ui.user.VipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import app.account.AccountManager;
import standin.StandInServer;

/** The Send tab of the home screen: its six tabs on media, apps, contacts and files put on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SendTabsTest {
    static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    final Application app = RuntimeEnvironment.getApplication();
    final File root = Environment.getExternalStorageDirectory();
    StandInServer server;
    org.robolectric.android.controller.ActivityController<TransferHomeActivity> homeScreen;
    Activity home;
    SendFileFragment page;

    @Before
    public void up() throws Exception {
        // The server is started before any activity is built, since open() only runs inside the
        // tests.
        server = new StandInServer(0).useAsAppServer();
        server.start();
        // Both authorities map to the same provider class, and rows() tells them apart by
        // authority.
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        Robolectric.setupContentProvider(FakeMedia.class, "com.android.contacts");
        root.mkdirs();
        // Reflection reaches FileProvider's static cache, which would otherwise outlive a single
        // test in the same process.
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear(); // roots of an earlier test's storage
        // Every test starts on Wi-Fi; send() changes the network to reach the network prompts.
        net(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void down() {
        // Only tests that called open() have an activity to tear down.
        if (homeScreen != null) homeScreen.pause().stop().destroy();
        server.stop();
    }

    void open(String... granted) throws Exception {
        shadowOf(app).grantPermissions(granted);
        // Permissions are granted before setup, so the page already has them when it first loads.
        homeScreen = Robolectric.buildActivity(TransferHomeActivity.class).setup();
        home = homeScreen.get();
        // The page comes from SendFileFragment's static instance field.
        page = SendFileFragment.instance;
        settle(300);
    }

    /**
     * Selects tab i, runs the looper for 1200 ms of real time, then reads that tab's fragment from
     * page.fragments.
     */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T tab(int i) throws Exception {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(i).select();
        settle(1200);
        return (T) page.fragments.get(i);
    }

    static RecyclerView list(Fragment f, int id, int height) {
        // Measures and lays the list out at 1080 px wide; the height decides how many rows are
        // bound as views.
        return list((RecyclerView) f.getView().findViewById(id), height);
    }

    static RecyclerView list(RecyclerView l, int height) {
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, height);
        return l;
    }

    /** Flings the list to its end, as a user does to see the next page. */
    static void end(RecyclerView l) throws Exception {
        // The distance exceeds any list in these tests, so the scroll stops at the last row;
        // settle then runs the animation and whatever loading it starts.
        l.smoothScrollBy(0, 100000);
        settle(1500);
    }

    static View row(RecyclerView l, int position) {
        list(l, l.getHeight()); // after a change, as the next frame does
        // Throws a NullPointerException if the position is not bound at the current height.
        return l.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void settle(long ms) throws Exception {
        // Each step sleeps 20 ms of real time and advances the main looper by 20 ms, so work
        // finishing on other threads gets its posted results run.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    Intent started() {
        // Each call removes the next started intent from the queue and returns null when none is
        // left.
        return shadowOf(home).getNextStartedActivity();
    }

    void net(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    File file(String name, long size) throws Exception {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        // setLength gives the file its exact size without writing any content.
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) { raf.setLength(size); }
        return f;
    }

    static int photos(PhotoListFragment f) {
        int n = 0;
        // Counts photos over all date groups, which is how many images the tab has loaded so far.
        for (PhotoListFragment.DateGroup g : f.groups.values()) n += g.items.size();
        return n;
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x,y pairs, one pair per pointer: touch(action, 100, 200, 300, 200)
        // makes two pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Pointer ids equal their index, so later events' pointers match the ones that went down.
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] matrix(ImageView v) {
        float[] m = new float[9];
        // Values are in Matrix order: MSCALE_X holds the zoom and MTRANS_X the horizontal shift.
        v.getImageMatrix().getValues(m);
        return m;
    }

    /** Job 1: photos by day, 40 a page; a day and single photos selected; a tap previews, pans and zooms. */
    @Test
    public void photos() throws Exception {
        open(STORAGE);
        PhotoListFragment photos = tab(0);
        RecyclerView l = list(photos, R.id.recyclerview, 1920);
        // The store holds 45 images, so the first page of 40 leaves 5 for the next load.
        assertEquals(40, photos(photos));
        // Row 0 is the first group's header; store rows 0 to 19 share the current day.
        assertEquals("Today (20)", text(row(l, 0), R.id.header));
        end(l);
        assertEquals(45, photos(photos));

        l.scrollToPosition(0);
        l = list(photos, R.id.recyclerview, 1920);
        // The header checkbox selects the whole first day, img0 to img19.
        row(l, 0).findViewById(R.id.checkbox).performClick();
        row(l, 1).findViewById(R.id.check_area).performClick(); // img0 off again
        assertEquals(19, SendFileFragment.taskInfo.getFileNumbers());
        // 19 files of 1001 to 1019 bytes: 19 * 1000 plus 1 + ... + 19, which is 19190 bytes.
        assertEquals(19 * 1000 + (1 + 19) * 19 / 2, SendFileFragment.taskInfo.totalsize);

        // Writes a real 640x940 PNG over img0 so the preview has an image to decode.
        javax.imageio.ImageIO.write(new BufferedImage(640, 940, BufferedImage.TYPE_INT_RGB), "png", new File(root, "img0.dat"));
        row(l, 1).findViewById(R.id.icon).performClick();
        Intent preview = started();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(root + "/img0.dat", preview.getStringExtra("path"));
        ImageView image = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get().findViewById(R.id.image_view);
        assertNotNull(image.getDrawable());
        float scale = matrix(image)[Matrix.MSCALE_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // The second finger goes down 200 px from the first; the move spreads the fingers to 400
        // px, so the pinch doubles the scale.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 200, 400, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 200));
        assertEquals(2 * scale, matrix(image)[Matrix.MSCALE_X], 0.01);
        float x = matrix(image)[Matrix.MTRANS_X];
        // A one-finger drag of 50 px to the left must shift the image by exactly that amount.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 200));
        assertEquals(x - 50, matrix(image)[Matrix.MTRANS_X], 0.01);
    }

    /** Job 2: videos by day, 20 a page; select one; a tap opens it through the FileProvider. */
    @Test
    public void videos() throws Exception {
        open(STORAGE);
        VideoListFragment videos = tab(1);
        RecyclerView l = list(videos, R.id.docu_list, 1920);
        // The first page holds 20 videos, all under the first day's header.
        assertEquals(20, videos.headers.values().iterator().next().subVideos.size());
        end(l);
        assertEquals(2, videos.headers.size()); // 20 today, 5 yesterday

        l.scrollToPosition(0);
        l = list(videos, R.id.docu_list, 1920);
        // Row 1 is vid0, the first video under the first header.
        row(l, 1).findViewById(R.id.docu_list_item_select_area).performClick();
        // Selected files are keyed by absolute path, and videos get type "2".
        assertEquals("2", SendFileFragment.taskInfo.files.get(root + "/vid0.dat").get("type"));
        row(l, 1).performClick();
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The authority is the app's FileProvider, so the viewer receives a content URI.
        assertEquals("com.cydalin.transmore.provider", view.getData().getAuthority());
    }

    /** Job 3: music from the audio store, by the day it was added, paged; picks are type "3". */
    @Test
    public void music() throws Exception {
        open(STORAGE);
        SongListFragment music = tab(3);
        RecyclerView l = list(music, R.id.recyclerview, 1920);
        assertEquals("aud0.dat", text(row(l, 1), R.id.title));
        // The header reads "Today" although datetaken is 0 for audio, because grouping uses
        // date_added.
        assertEquals("Today (20)", text(row(l, 0), R.id.header));
        end(l);
        // After the second page, aud20 to aud24 lie one day back, so the second group holds 5
        // songs.
        assertEquals(5, music.videoHeaders.values().toArray(new com.cydalin.transmore.data.VideoHeader[0])[1].subVideos.size());

        l.scrollToPosition(0);
        l = list(music, R.id.recyclerview, 1920);
        row(l, 1).findViewById(R.id.check_area).performClick();
        assertEquals("3", SendFileFragment.taskInfo.files.get(root + "/aud0.dat").get("type"));
    }

    /** Job 4: installed non-system apps by label; all of them selected at once; a tap launches one. */
    @Test
    public void apps() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Each row gives package, label and system flag; the system app must be left out of the
        // list.
        String[][] apps = {{"org.z", "Zeta", "0"}, {"org.a", "Alpha", "0"}, {"org.s", "System", "1"}};
        for (String[] a : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = a[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = a[0];
            info.applicationInfo.nonLocalizedLabel = a[1];
            info.applicationInfo.flags = a[2].equals("1") ? ApplicationInfo.FLAG_SYSTEM : 0;
            // Each app's source is a 3000-byte file under apks/, and that path is what the
            // selection records.
            info.applicationInfo.publicSourceDir = file("apks/" + a[0] + ".apk", 3000).getPath();
            shadowOf(pm).installPackage(info);
        }
        ComponentName main = new ComponentName("org.a", "org.a.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only org.a gets a launcher activity, so the tap on Alpha can resolve an activity to
        // start.
        shadowOf(pm).addIntentFilterForActivity(main, launcher);

        open(STORAGE);
        InstalledAppsFragment list = tab(2);
        RecyclerView l = list(list, R.id.recyclerview, 1920);
        // Row 0 is the select-all entry, and the apps follow sorted by label.
        assertEquals("All apps", text(row(l, 0), R.id.title));
        assertEquals("Alpha", text(row(l, 1), R.id.title));
        // Zeta is the last app at getItemCount() - 2, so one further row follows the apps.
        assertEquals("Zeta", text(row(l, l.getAdapter().getItemCount() - 2), R.id.title));
        row(l, 0).findViewById(R.id.container).performClick();
        // Selecting all takes each non-system app by its APK path, while System stays out.
        assertTrue(SendFileFragment.taskInfo.files.containsKey(root + "/apks/org.z.apk"));
        assertFalse(SendFileFragment.taskInfo.files.containsKey(root + "/apks/org.s.apk"));
        assertEquals("4", SendFileFragment.taskInfo.files.get(root + "/apks/org.a.apk").get("type"));
        row(l, 1).performClick();
        assertEquals(main, started().getComponent());
    }

    /** Job 5: the tab asks for READ_CONTACTS, then lists contacts by letter (pinyin), jumps by letter, selects. */
    @Test
    public void contacts() throws Exception {
        open(STORAGE);
        ContactsFragment contacts = tab(4);
        // The tab requests contacts permission on its own; the test answers through the activity's
        // result callback.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle(1000);

        RecyclerView l = list(contacts, R.id.list_view, 1920);
        String[] names = {"42", "Adam", "Zoe", "张三"};
        for (int i = 0; i < 4; i++) assertEquals(names[i], text(row(l, i), R.id.label_text_view));
        View bar = contacts.getView().findViewById(R.id.side_bar_View);
        // The side bar is given 2700 px so that the touch at 2650 falls on its last letters.
        bar.layout(0, 0, 40, 2700);
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 2650)); // "Z"
        // A 150 px list binds only the top rows, so the first visible position shows the jump
        // landed on Zoe at position 2.
        l = list(contacts, R.id.list_view, 150);
        assertEquals(2, ((LinearLayoutManager) l.getLayoutManager()).findFirstVisibleItemPosition());

        row(l, 3).findViewById(R.id.item_toggle_view).performClick();
        // Row 3 is 张三, whose id in CONTACTS is 2; contacts are kept by id.
        assertEquals("[2]", SendFileFragment.taskInfo.contacts.toString());
        assertEquals("1 selected", text(home.findViewById(R.id.float_select), R.id.tv_count));
        row(l, 3).performClick();
        // The opened URI carries the same contact id.
        assertEquals("content://com.android.contacts/contacts/2", started().getDataString());
        assertTrue(row(list(l, 1920), 0).getTop() < 960); // a list shorter than the screen is not stacked at its bottom
    }

    /** Job 6: storage from its root, folders first, no dot files; into a folder, up, to the root; select; open. */
    @Test
    public void files() throws Exception {
        file("Docs/Sub/inner.txt", 10);
        // The dot file must not appear in the listing.
        file(".hidden", 10);
        file("notes.txt", 1234);
        open(STORAGE);
        FileBrowserFragment files = tab(5);
        RecyclerView l = list(files, R.id.video_list, 1920);
        assertEquals("Docs", text(row(l, 0), R.id.title));
        assertEquals("notes.txt", text(row(l, 1), R.id.title));
        assertEquals(3, l.getAdapter().getItemCount()); // and the footer, no .hidden

        // Pairs of a tap and the expected first row: into Docs shows Sub, into Sub shows
        // inner.txt, to_top goes up one level to Sub again, and back_btn returns to the root,
        // where Docs is first.
        String[] shown = {"Sub", "inner.txt", "Sub", "Docs"};
        int[] taps = {0, 0, R.id.to_top, R.id.back_btn};
        for (int i = 0; i < 4; i++) {
            if (taps[i] == 0) row(l, 0).performClick(); else files.getView().findViewById(taps[i]).performClick();
            settle(500);
            assertEquals(shown[i], text(row(l, 0), R.id.title));
        }
        // Keeps the current list object; files is replaced once a folder has been read.
        java.util.List<File> listed = files.files;
        row(l, 0).performClick(); // into Docs, and back once it is read but not yet shown
        // Waits without running the main looper, so files changes while the screen still shows the
        // root; back is then pressed in that window.
        for (long end = System.currentTimeMillis() + 5000; files.files == listed && System.currentTimeMillis() < end; ) Thread.sleep(10);
        files.getView().findViewById(R.id.back_btn).performClick();
        settle(500);
        // Row 0 is still Docs, so the screen ends at the root despite the late result.
        assertEquals("Docs", text(row(l, 0), R.id.title));
        View notes = row(l, 1);
        notes.findViewById(R.id.select_path_choose_layout).performClick();
        // Plain files get type "6".
        assertEquals("6", SendFileFragment.taskInfo.files.get(root + "/notes.txt").get("type"));
        notes.performClick();
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/notes.txt"));
    }

    /** Job 7: without the permission the tab asks for it; once given, each tab loads as it is shown. */
    @Test
    public void everyTabLoadsWhenShown() throws Exception {
        file("notes.txt", 1);
        // With no permission granted, the page shows its placeholder and asks for storage.
        open();
        View placeholder = home.findViewById(R.id.placeholder_view);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle(1200);
        // Once the grant arrives, the first tab loads its first page of 40 photos.
        assertEquals(40, photos((PhotoListFragment) page.fragments.get(0)));
        assertEquals(View.GONE, placeholder.getVisibility());

        // One header each for videos and music, since each first page of 20 shares a single day.
        assertEquals(1, ((VideoListFragment) tab(1)).headers.size());
        assertFalse(((InstalledAppsFragment) tab(2)).items.isEmpty());
        assertEquals(1, ((SongListFragment) tab(3)).videoHeaders.size());
        // notes.txt and at least one other row are listed.
        assertTrue(list(tab(5), R.id.video_list, 1920).getAdapter().getItemCount() > 1);

        homeScreen.recreate(); // the pager restores its tabs: the page's map holds those
        page = SendFileFragment.instance;
        settle(500);
        // All six tabs were visited, so six restored fragments are mapped and attached.
        assertEquals(6, page.fragments.size());
        for (Fragment f : page.fragments.values()) assertTrue(f.isAdded());
    }

    /** Job 8: the float bar counts and sizes the selection across tabs; the info dialog clears it. */
    @Test
    public void floatBar() throws Exception {
        file("notes.txt", 1234);
        open(STORAGE);
        View bar = home.findViewById(R.id.float_select);
        assertEquals(View.GONE, bar.getVisibility());
        // The photo header checkbox selects 20 photos; the file row adds notes.txt for 21 files.
        row(list(tab(0), R.id.recyclerview, 1920), 0).findViewById(R.id.checkbox).performClick();
        RecyclerView files = list(tab(5), R.id.video_list, 1920);
        row(files, 0).findViewById(R.id.select_path_choose_layout).performClick();
        assertEquals("21 selected", text(bar, R.id.tv_count));
        // 20190 bytes of photos plus 1234 give 21424 bytes, and 21424 / 1024 is about 20.9.
        assertEquals(" 20.9 kB", text(bar, R.id.tv_sizes)); // 20 photos of 1000..1019 bytes + 1234

        bar.findViewById(R.id.despatch_info).performClick();
        // cancel_img only dismisses the dialog and leaves the selection untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_img).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started()); // closing the dialog sends nothing
        bar.findViewById(R.id.despatch_info).performClick();
        // getRootView gives the dialog's whole view for the count lookup.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.clear_save).getRootView();
        assertEquals("21 selected", text(dialog, R.id.tv_file_count));
        dialog.findViewById(R.id.clear_save).performClick();
        // clear_save empties the selection and hides the bar.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, SendFileFragment.taskInfo.getFileNumbers());
        // Selecting works again after clearing, and the count restarts at 1.
        row(files, 0).findViewById(R.id.select_path_choose_layout).performClick();
        assertEquals("1 selected", text(bar, R.id.tv_count));
    }

    /** Job 9: size and count limits from the config, network checks, then key transfer, VIP screen or link. */
    @Test
    public void send() throws Exception {
        // Config limits read by the send checks: a size of 20000 and a count of 5.
        server.accounts().setConfig("SINGLE_TRANSFER_SIZE", "20000");
        server.accounts().setConfig("SINGLE_TRANSFER_NUMBER", "5");
        String me = server.accounts().createUser("me@example.com", "secret12").username;
        AccountManager.getInstance(app).login("me@example.com", "secret12", null);
        String[] names = {"a", "b", "c", "d", "e", "f"};
        // Files a to f have 1000 bytes each, and z has 30000, above the configured size.
        for (String n : names) file("s/" + n, 1000);
        file("s/z", 30000);
        open(STORAGE);
        RecyclerView l = list(tab(5), R.id.video_list, 1920);
        // Opens folder s, whose rows 0 to 6 are then used for selection.
        row(l, 0).performClick();
        settle(500);
        l = list(page.fragments.get(5), R.id.video_list, 1920);
        View send = home.findViewById(R.id.btn_send);

        // One file on Wi-Fi goes straight to the send screen.
        row(l, 0).findViewById(R.id.select_path_choose_layout).performClick();
        send.performClick();
        assertEquals(TransferSendFileActivity.class.getName(), started().getComponent().getClassName());
        for (int i = 1; i < 4; i++) row(l, i).findViewById(R.id.select_path_choose_layout).performClick();
        send.performClick(); // a free user with more than 3 files
        assertEquals(VipActivity.class.getName(), started().getComponent().getClassName());
        // On mobile data a dialog comes first, and nothing starts until continue is tapped.
        net(ConnectivityManager.TYPE_MOBILE);
        send.performClick();
        assertNull(started());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue).performClick();
        assertEquals(VipActivity.class.getName(), started().getComponent().getClassName());
        // With no network, only an alert appears.
        net(-1);
        send.performClick();
        assertEquals(app.getString(R.string.send_no_network_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        net(ConnectivityManager.TYPE_MOBILE);
        home.findViewById(R.id.despatch_info).performClick();
        // share_save takes the link route, and on mobile data the continue prompt appears again
        // before the upload starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue).performClick();
        settle(2000);
        Intent link = started();
        assertEquals(FileUploadActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("2", link.getStringExtra("TRANSFER_TYPE"));
        // The server holds one link for the user with the 4 selected files.
        assertEquals(4, server.transfers().linksOf(me).get(0).files.size());

        net(ConnectivityManager.TYPE_WIFI);
        // Files 4 and 5 bring the selection to 6, above the count of 5.
        for (int i = 4; i < 6; i++) row(l, i).findViewById(R.id.select_path_choose_layout).performClick();
        send.performClick();
        assertEquals(String.format(app.getString(R.string.file_max_count_tip), 5),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Adding z (30000 bytes) gives an alert whose positive button opens the VIP screen tagged
        // FloatView.
        row(l, 6).findViewById(R.id.select_path_choose_layout).performClick();
        send.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        Intent vip = started();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("FloatView", vip.getStringExtra("purchase_source"));
    }
}
