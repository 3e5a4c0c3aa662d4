package com.cydalin.transmore.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.ui.record.TaskDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.tasks.TaskListFragment;

/**
 * The record tab: transfers stored in the task database (greenDAO) are listed newest first with
 * their labels, and a row opens the detail screen of that transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {

    private static final String RECEIVED = "{\"code\":200,\"type\":\"1\",\"timestamp\":1700000000,"
            + "\"transfer_key\":\"123456\",\"data\":{\"id\":\"42\",\"total_size\":3072,"
            + "\"upload_client_name\":\"Ann's Pixel\",\"files\":["
            + "{\"name\":\"/sdcard/Download/a.jpg\",\"type\":\"1\",\"key\":\"k1\",\"size\":\"1024\",\"status\":3},"
            + "{\"name\":\"b.txt\",\"type\":\"5\",\"key\":\"k2\",\"size\":\"2048\",\"status\":2}]}}";

    @Test
    public void storedTransfersAreListedAndOpenTheirDetail() throws Exception {
        MyApplication.getTaskDao().deleteAll();
        TaskDBInfo older = new TaskDBInfo(41L, 1, 7, RECEIVED.replace("Ann's Pixel", "Bob's Mac"));
        older.timestamp = System.currentTimeMillis() - 60000;
        MyApplication.getTaskDao().insertOrReplace(older);
        MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(42L, 1, 6, RECEIVED));

        List<TaskDBInfo> stored = MyApplication.getDb().queryBuilder(TaskDBInfo.class).list();
        assertEquals(2, stored.size());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskListFragment fragment = new TaskListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = host.findViewById(R.id.transfer_record_tasks);
        long end = System.currentTimeMillis() + 8000;
        while (list.getChildCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            Thread.sleep(50);
        }
        assertEquals(2, list.getChildCount());

        View first = list.getChildAt(0);
        assertEquals("Ann's Pixel", ((TextView) first.findViewById(R.id.pcname)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.item_file_status).getVisibility());
        View second = list.getChildAt(1);
        assertEquals("Bob's Mac", ((TextView) second.findViewById(R.id.pcname)).getText().toString());
        TextView status = second.findViewById(R.id.item_file_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Receive failed", status.getText().toString());
        assertEquals(0x7f10014f, R.string.task_status_receive_failed);

        first.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(TaskDetailActivity.class, next).setup().get();
        assertEquals("Ann's Pixel", ((TextView) detail.findViewById(R.id.tv_task_title)).getText().toString());
        assertEquals("1 of 2 file(s) received", ((TextView) detail.findViewById(R.id.tv_total_num)).getText().toString());
        RecyclerView files = detail.findViewById(R.id.rv_files);
        files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 1080, 1920);
        assertEquals(2, files.getChildCount());
        TextView fileName = files.getChildAt(0).findViewById(R.id.tv_title);
        assertTrue(fileName.getText().toString(), fileName.getText().toString().endsWith("a.jpg"));
    }
}
