/*
 * Covers the older receive page and the QR scanner screen. The receive page is hosted alone in a
 * bare FragmentActivity. One test types a too-short key and expects the key_required toast.
 * Another enters the key of a real StandInServer task whose total size is too large, then waits
 * for the no_space dialog and checks that no loading dialog is left showing. The scanner test
 * checks only that the scanner view exists and that close finishes the screen.
 */
package com.cydalin.transmore.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.receive.ScanQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The older receive page (ReceiveFragment) checks the key, and the QR scanner screen opens and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveScreensTest {

    /** The older receive page, on a screen of its own. */
    private static android.support.v4.app.FragmentActivity page() {
        // setup() takes the host to resumed before the fragment is added.
        android.support.v4.app.FragmentActivity host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found as soon as page
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new app.receive.ReceiveFragment()).commitNow();
        return host;
    }

    @Test
    public void theOlderReceivePageChecksTheKey() {
        android.support.v4.app.FragmentActivity host = page();
        ((android.widget.EditText) host.findViewById(R.id.key_input)).setText("12");
        // The two-character key ends in the key_required toast, which is read back through
        // ShadowToast.
        host.findViewById(R.id.start_receive_button).performClick();
        assertEquals(host.getString(R.string.key_required), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTransferLargerThanTheFreeSpaceIsRefusedAndTheSpinnerGoes() throws Exception {
        standin.StandInServer server = new standin.StandInServer(0).useAsAppServer();
        server.start();
        try {
            // The single file lists size 1, while total_size is 1000000000000000 bytes, so only
            // the total carries the large figure.
            standin.StandInTransfers.Task task = server.transfers().create(standin.StandInTransfers.TYPE_KEY, null,
                    new com.google.gson.JsonParser().parse("{\"files\":[{\"name\":\"big.bin\",\"key\":\"k1\",\"size\":\"1\"}],"
                            + "\"total_size\":1000000000000000}").getAsJsonObject(), "Ann", "6", "110", server.getBaseUrl());
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network is set on the app's ConnectivityManager before the page is
            // built, so the page sees a network when Start is pressed.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                    android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
            android.support.v4.app.FragmentActivity host = page();
            ((android.widget.EditText) host.findViewById(R.id.key_input)).setText(task.code);
            host.findViewById(R.id.start_receive_button).performClick();
            String noSpace = host.getString(R.string.no_space);
            // Screens.until advances the looper clock while polling; String.valueOf turns a null
            // message into "null" instead of throwing.
            com.cydalin.transmore.Screens.until("the refusal", () -> noSpace.equals(
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // Every dialog shown so far is checked, so any loading dialog opened for the request
            // must have been closed by the refusal.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d instanceof dialog.LoadingDialog && d.isShowing());
            }
        } finally {
            // The server stops even when the wait times out.
            server.stop();
        }
    }

    @Test
    public void theScannerOpensAndCloses() {
        // setup() drives the scanner through resume before its views are looked up.
        ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        assertTrue(scan.findViewById(R.id.zxing_barcode_scanner) != null);
        scan.findViewById(R.id.iv_close).performClick();
        assertTrue(scan.isFinishing());
    }
}
