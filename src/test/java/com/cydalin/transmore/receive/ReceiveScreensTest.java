package com.cydalin.transmore.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.receive.ScanQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older receive page (ReceiveFragment) checks the key, and the QR scanner screen opens and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveScreensTest {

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
