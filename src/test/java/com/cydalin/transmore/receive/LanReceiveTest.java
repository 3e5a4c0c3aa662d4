package com.cydalin.transmore.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.server.WebServer;
import com.cydalin.transmore.ui.receive.DownloadFileActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.AppUtils;
import fi.iki.elonen.NanoHTTPD;

/**
 * Receiving over the local network: the download screen fetches the files of a key transfer from
 * the sender's web server (here a small peer speaking the same routes), reports its statuses to
 * it, and stores the transfer as received (status 6) in the record database.
 */
@RunWith(RobolectricTestRunner.class)
public class LanReceiveTest {

    private static final byte[] CONTENT = "hello from the sender".getBytes(StandardCharsets.UTF_8);

    private final List<String> statusCalls = new CopyOnWriteArrayList<>();
    private NanoHTTPD peer;

    @After
    public void stopPeer() {
        if (peer != null) {
            peer.stop();
        }
    }

    @Test
    public void filesComeFromTheSendersServerAndTheTransferIsRecorded() throws Exception {
        peer = new NanoHTTPD(0) {
            @Override
            public Response serve(IHTTPSession session) {
                Map<String, String> p = session.getParms();
                switch (session.getUri()) {
                    case "/check":
                        return newFixedLengthResponse("{\"code\":200}");
                    case "/update-status":
                        statusCalls.add(session.getQueryParameterString());
                        return newFixedLengthResponse("{\"code\":200}");
                    case "/get-file":
                        if ("k1".equals(p.get("filekey")) && "123456".equals(p.get("keycode"))
                                && "/sdcard/DCIM/note.txt".equals(AppUtils.hexToString(p.get("filepath")))) {
                            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                                    new ByteArrayInputStream(CONTENT), CONTENT.length);
                        }
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such file");
                    default:
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
                }
            }
        };
        peer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        MyApplication.getTaskDao().deleteAll();
        // This phone's own web server (bound by the download screen, as Android binds a service).
        WebServer own = Robolectric.buildService(WebServer.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebServer.class), own.onBind(new Intent()));

        String info = "{\"code\":200,\"type\":\"1\",\"transfer_key\":\"123456\",\"data\":{\"id\":\"77\","
                + "\"host_url\":\"http://localhost:" + peer.getListeningPort() + "/\",\"total_size\":" + CONTENT.length + ","
                + "\"upload_client_name\":\"Ann's Pixel\",\"files\":[{\"name\":\"/sdcard/DCIM/note.txt\","
                + "\"type\":\"5\",\"key\":\"k1\",\"size\":\"" + CONTENT.length + "\"}]}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileActivity.class)
                .putExtra("TASKINFO", info).putExtra("TASKTYPE", "1").putExtra("key_source", "Digital");
        ActivityController<DownloadFileActivity> controller = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup();
        DownloadFileActivity activity = controller.get();
        assertEquals("Ann's Pixel", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        TaskDBInfo record = null;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        record = MyApplication.getTaskDao().load(77L);
        assertNotNull("the transfer is recorded", record);
        assertEquals(6, record.status);
        assertEquals(Integer.valueOf(1), record.type);
        assertTrue("the screen closes when done", activity.isFinishing());

        TaskInfoResponse stored = new Gson().fromJson(record.info, TaskInfoResponse.class);
        File received = new File(stored.data.files[0].name);
        assertTrue(received.getPath(), received.isFile());
        assertEquals("note.txt", received.getName());
        assertEquals(new String(CONTENT, StandardCharsets.UTF_8), new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        assertEquals(3, stored.data.files[0].status);

        assertTrue(statusCalls.toString(), statusCalls.get(0).contains("status=1"));
        assertTrue(statusCalls.toString(), statusCalls.get(statusCalls.size() - 1).contains("status=6"));
    }
}
