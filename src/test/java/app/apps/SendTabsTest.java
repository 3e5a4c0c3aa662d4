package app.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.transmore.R;
import com.cydalin.transmore.data.SendFileTaskInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The Send page (SendFileFragment) with its tabs, hosted in a bare activity: selection, float bar,
 * the JSON the send and history code read, and paging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SendTabsTest {
    static final int FRAME = 0x0fff0001;

    /** A bare activity the page is added to. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle b) {
            setTheme(R.style.AppTheme);
            super.onCreate(b);
            FrameLayout root = new FrameLayout(this);
            root.setId(FRAME);
            setContentView(root);
        }
    }

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Files tab lists storage, a file joins the selection, the bar counts it, Clear empties it. */
    @Test
    public void filesTabSelectsAFileAndTheBarCountsIt() throws Exception {
        SendFileFragment.taskInfo = new SendFileTaskInfo();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        new File(root, "Docs").mkdirs();
        try (FileOutputStream os = new FileOutputStream(new File(root, "notes.txt"))) { os.write(new byte[1234]); }

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SendFileFragment page = new SendFileFragment();
        host.getSupportFragmentManager().beginTransaction().add(FRAME, page).commitNow();
        settle(300);

        TabLayout tabs = host.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Files", ((TextView) tabs.getTabAt(5).getCustomView().findViewById(R.id.title)).getText().toString());
        tabs.getTabAt(5).select();
        settle(800);

        FileBrowserFragment files = (FileBrowserFragment) page.fragments.get(5);
        RecyclerView list = files.getView().findViewById(R.id.video_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getItemCount()); // Docs, notes.txt, footer
        View fileRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("notes.txt", ((TextView) fileRow.findViewById(R.id.title)).getText().toString());
        fileRow.findViewById(R.id.select_path_choose_layout).performClick();
        settle(100);

        assertEquals(1, SendFileFragment.taskInfo.getFileNumbers());
        assertEquals(1234, SendFileFragment.taskInfo.totalsize);
        assertEquals(View.VISIBLE, host.findViewById(R.id.float_select).getVisibility());
        assertEquals("1 selected", ((TextView) host.findViewById(R.id.tv_count)).getText().toString());

        JSONObject json = new JSONObject(SendFileFragment.taskInfo.getFilesJson());
        assertEquals("6", json.getJSONArray("files").getJSONObject(0).getString("type"));
        assertEquals(1234, json.getLong("total_size"));
        assertEquals(1234, new JSONObject(SendFileFragment.taskInfo.toString()).getJSONObject("file_list").getLong("total_size"));

        // back in the Files tab: into Docs, then up again
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(500);
        assertTrue(page.canChildScrollUp());
        settle(500);
        assertFalse(page.canChildScrollUp());

        // a replaced selection (as after an upload) is the one the tabs fill next
        SendFileTaskInfo sent = SendFileFragment.taskInfo;
        SendFileFragment.taskInfo = new SendFileTaskInfo();
        page.updateFloatView();
        page.refreshFragments();
        assertEquals(View.GONE, host.findViewById(R.id.float_select).getVisibility());
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_path_choose_layout).performClick();
        assertEquals(1, SendFileFragment.taskInfo.getFileNumbers());
        assertEquals(1, sent.getFileNumbers());

        // contacts are indexed by the pinyin of a Chinese first character
        assertEquals('Z', new ContactsFragment().letterOf("张三"));
        assertEquals('#', new ContactsFragment().letterOf("42"));
    }

    /** Photos page in by day, a day's header selects the day, and the Videos tab loads when picked. */
    @Test
    public void photoTabGroupsByDayPagesAndSelectsADay() throws Exception {
        SendFileFragment.taskInfo = new SendFileTaskInfo();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SendFileFragment page = new SendFileFragment();
        host.getSupportFragmentManager().beginTransaction().add(FRAME, page).commitNow();
        settle(1500);

        PhotoListFragment photos = (PhotoListFragment) page.fragments.get(0);
        int items = 0;
        for (PhotoListFragment.DateGroup g : photos.groups.values()) items += g.items.size();
        assertEquals(40, items);
        photos.loadNextPage();
        settle(1500);
        items = 0;
        for (PhotoListFragment.DateGroup g : photos.groups.values()) items += g.items.size();
        assertEquals(45, items);

        RecyclerView list = photos.getView().findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Today (20)", ((TextView) header.findViewById(R.id.header)).getText().toString());
        header.findViewById(R.id.checkbox).performClick();
        settle(100);
        assertEquals(20, SendFileFragment.taskInfo.getFileNumbers());
        assertEquals("20 selected", ((TextView) host.findViewById(R.id.tv_count)).getText().toString());

        // Video tab: loads when picked
        TabLayout tabs = host.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        settle(1500);
        VideoListFragment2 video = (VideoListFragment2) page.fragments.get(1);
        assertEquals(1, video.headers.size());
        assertEquals(20, SendFileFragment.taskInfo.getFileNumbers());
    }
}
