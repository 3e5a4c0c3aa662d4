package com.cydalin.transmore.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.ui.history.TransferHistoryActivity;
import com.cydalin.transmore.ui.receive.ScanQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The transfer history (sent / received tabs, delete) and the QR scanner screen open and work.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

    private static final String INFO = "{\"code\":200,\"type\":\"1\",\"data\":{\"id\":\"5\",\"total_size\":10,"
            + "\"upload_client_name\":\"Ann\",\"files\":[]}}";

    @Test
    public void historyListsReceivedTransfersAndDeletesThem() {
        MyApplication.getTaskDao().deleteAll();
        MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo(5L, 1, 6, INFO));
        MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo(6L, 1, 3, INFO));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferHistoryActivity.class)
                .putExtra("key_transfer_type", 1);
        TransferHistoryActivity history = Robolectric.buildActivity(TransferHistoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = history.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((TabLayout) history.findViewById(R.id.tabs)).getTabCount());

        MenuItem delete = new RoboMenuItem(R.id.action_delete);
        history.onOptionsItemSelected(delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_checkbox).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull("the received record is gone", MyApplication.getTaskDao().load(5L));
        assertEquals("the sent record stays", 3, MyApplication.getTaskDao().load(6L).status);
    }

    @Test
    public void theOlderReceivePageChecksTheKey() {
        android.support.v4.app.FragmentActivity host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        app.receive.ReceiveFragment page = new app.receive.ReceiveFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ((android.widget.EditText) host.findViewById(R.id.key_input)).setText("12");
        host.findViewById(R.id.start_receive_button).performClick();
        assertEquals(host.getString(R.string.key_required), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScannerOpensAndCloses() {
        ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        assertTrue(scan.findViewById(R.id.zxing_barcode_scanner) != null);
        scan.findViewById(R.id.iv_close).performClick();
        assertTrue(scan.isFinishing());
    }
}
