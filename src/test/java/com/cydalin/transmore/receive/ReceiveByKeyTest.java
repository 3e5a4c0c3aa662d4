package com.cydalin.transmore.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cydalin.transmore.R;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.ui.receive.DownloadFileActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.receive.ReceiveController;
import app.util.PreferenceHelper;
import fi.iki.elonen.NanoHTTPD;

/**
 * Receiving by key or link on the Send tab: the code is checked, the task is looked up on the
 * server (transfer/get-info) and the download screen opens with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveByKeyTest {

    private final List<Map<String, String>> lookups = new CopyOnWriteArrayList<>();
    private NanoHTTPD server;
    private final String previousServer = System.getProperty(ServerConfig.PROPERTY);

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        if (previousServer == null) {
            System.clearProperty(ServerConfig.PROPERTY);
        } else {
            System.setProperty(ServerConfig.PROPERTY, previousServer);
        }
    }

    @Test
    public void aKeyOrALinkOpensTheDownloadScreenWithItsTask() throws Exception {
        server = new NanoHTTPD(0) {
            @Override
            public Response serve(IHTTPSession session) {
                Map<String, String> body = new HashMap<>();
                try {
                    session.parseBody(new HashMap<String, String>());
                } catch (Exception e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "");
                }
                body.putAll(session.getParms());
                if (!"/v1/transfer/get-info".equals(session.getUri())) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
                }
                lookups.add(body);
                if ("123456".equals(body.get("transfer_key")) || "abcd12".equals(body.get("link_code"))) {
                    return newFixedLengthResponse("{\"code\":200,\"type\":\"" + body.get("transfer_type") + "\",\"data\":{"
                            + "\"id\":\"9\",\"total_size\":100,\"upload_client_name\":\"Ann\",\"files\":[]}}");
                }
                return newFixedLengthResponse("{\"code\":404,\"msg\":\"Key not found\"}");
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty(ServerConfig.PROPERTY, "http://localhost:" + server.getListeningPort());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // "Don't ask again" for mobile data was ticked just now.
        PreferenceHelper.getInstance(activity).putString("networktime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        View page = LayoutInflater.from(activity).inflate(R.layout.fragment_send_files, null);
        activity.setContentView(page);
        ReceiveController receiver = new ReceiveController(activity, null);
        receiver.bindViews(page);
        EditText code = page.findViewById(R.id.code_input);

        code.setText("12345");
        page.findViewById(R.id.receive).performClick();
        assertEquals(activity.getString(R.string.transfer_key_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lookups.size());

        code.setText("123456");
        page.findViewById(R.id.receive).performClick();
        Intent download = waitForStart(activity);
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("1", download.getStringExtra("TASKTYPE"));
        assertEquals("Digital", download.getStringExtra("key_source"));
        TaskInfoResponse task = new Gson().fromJson(download.getStringExtra("TASKINFO"), TaskInfoResponse.class);
        assertEquals("123456", task.transfer_key);
        assertEquals("Ann", task.data.upload_client_name);
        assertEquals("1", lookups.get(0).get("transfer_type"));

        receiver.handleLink("https://share.example/link/abcd12", true);
        download = waitForStart(activity);
        assertEquals("2", download.getStringExtra("TASKTYPE"));
        assertEquals("abcd12", lookups.get(1).get("link_code"));
        assertEquals("2", lookups.get(1).get("transfer_type"));
    }

    private static Intent waitForStart(FragmentActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        assertNotNull("no screen opened", null);
        return null;
    }
}
