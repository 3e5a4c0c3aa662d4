/*
 * Runs both ends of a local-network transfer in one JVM, with a StandInServer as the app's server
 * and one WebServer service. setUp resets WebServer's static tables, the task store, the sender's
 * chosen files and Glide, then builds the service, binds it for the activities and registers the
 * test on the EventBus. onStatus records every TransferFileStatus and, through hold and gate, can
 * park the posting thread at a chosen event so a test can act mid-transfer. tearDown drains the
 * looper and unregisters every screen. The helpers build receiver and upload screens from JSON
 * intents, create random files, and call the service's HTTP routes directly.
 */
package com.cydalin.transmore.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.CreateTaskRespons;
import com.cydalin.transmore.data.FileTypes;
import com.cydalin.transmore.data.SendFileTaskInfo;
import com.cydalin.transmore.data.TransferFileStatus;
import com.cydalin.transmore.ui.receive.DownloadFileActivity;
import com.cydalin.transmore.ui.send.FileUploadActivity;
import com.cydalin.transmore.ui.send.TransferSendFileActivity;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.apps.SendFileFragment;
import app.util.AppUtils;
import standin.StandInServer;
import standin.StandInTransfers;

/**
 * Sending on the local network: the sender's own WebServer (as TransferSendFileActivity starts it)
 * serves the chosen files to the receiver's DownloadFileActivity, both sides following the
 * transfer through the server's bus events. Both phones run in this one JVM; the receiver reaches
 * the sender as "localhost" (DownloadFileActivity skips 0.0.0.0/127.0.0.1 hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class LanTransferTest {
    private StandInServer server;
    private WebServer web;
    /**
     * Parsed from web.getAddress(); the HTTP helpers below pair it with localhost.
     */
    private int port;
    /** Snapshots (JSON) of the TransferFileStatus events the server posts. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Integer events seen on the bus, recorded by onTab; the tests only look for the value 2.
     */
    private final List<Integer> tabs = new CopyOnWriteArrayList<>();
    /** The screens of this test: they leave the (process-wide) bus when it ends. */
    private final List<Activity> screens = new ArrayList<>();
    /** The server's thread waits on gate at the first event it posts that contains hold. */
    private CountDownLatch gate;
    /**
     * Volatile because the test thread writes these while onStatus reads and clears them on the
     * server's posting thread; held tells the test that the poster is parked.
     */
    private volatile String hold;
    private volatile boolean held;

    @Before
    public void setUp() throws Exception {
        // A fresh server on a free port for every test.
        server = new StandInServer(0).useAsAppServer();
        server.start();
        // These tables are static and outlive the service object, so one test's tasks, progress
        // and resume offsets would otherwise carry into the next.
        WebServer.taskStatuses.clear();
        WebServer.downloadProgress.clear();
        WebServer.resumeOffsets.clear();
        // Empties the task store; the tests later load tasks 77 and 52 by id to read their final
        // status.
        MyApplication.getTaskDao().deleteAll();
        // Android runs onStartCommand on startService; Robolectric needs it driven.
        web = Robolectric.buildService(WebServer.class).create().startCommand(0, 0).get();
        // Any bindService to WebServer now receives this instance's binder, so activities that
        // bind reach the same server the test calls over HTTP.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebServer.class), web.onBind(null));
        // Everything up to the last colon is removed, so "host:41234" gives 41234.
        port = Integer.parseInt(web.getAddress().replaceAll(".*:", ""));
        // The sender's file list is static, and a new object drops files chosen by earlier tests.
        SendFileFragment.taskInfo = new SendFileTaskInfo();
        Glide.tearDown();                       // its caches are in an earlier test's folders
        // The bus is process-wide, which is why tearDown must unregister this test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The service and the server stop before the looper is drained, so their last posts are
        // already queued.
        web.onDestroy();
        server.stop();
        // deliver what the bus still holds for the main thread: a main looper reset with bus events
        // pending would stop the bus's main-thread delivery for the tests after this one
        shadowOf(Looper.getMainLooper()).idle();
        // A short real-time pause lets background threads post their final events, which the
        // second idle then delivers.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Activities register themselves on the shared bus; those still registered are removed so
        // the next test's events do not reach them.
        for (Object o : screens) {
            if (EventBus.getDefault().isRegistered(o)) {
                EventBus.getDefault().unregister(o);
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * In the default thread mode this runs on the thread that posts, so waiting on gate blocks
     * that thread. Priority -1 places it after priority-0 subscribers of the same event. Only the
     * first JSON that contains hold is parked, for at most 20 s.
     */
    @Subscribe(priority = -1)
    public void onStatus(TransferFileStatus s) throws InterruptedException {
        // The text is taken when the event is posted, so later changes to the same status object
        // do not alter the record.
        String json = s.toString();
        events.add(json);
        if (hold != null && json.contains(hold)) {
            // hold is cleared before the wait, so one call to hold() parks only one event.
            hold = null;
            held = true;
            gate.await(20, TimeUnit.SECONDS);
        }
    }

    @Subscribe
    public void onTab(Integer tab) {
        tabs.add(tab);
    }

    /** Job 1: the sender screen starts its server, publishes http://address:port/ and the routes answer. */
    @Test
    public void senderPublishesItsServerAndItsRoutesAnswer() throws Exception {
        File a = file("one.bin", 70000);
        SendFileFragment.taskInfo.addFile(a.getPath(), a.length(), FileTypes.FILE);
        // The screen creates the task on the server from the chosen files; waitForKey reads the
        // key from the screen and byKey finds the task.
        Activity send = start(TransferSendFileActivity.class, new Intent());
        StandInTransfers.Task task = server.transfers().byKey(waitForKey(send));
        // The published hostUrl is the LAN address from getLocalIp plus the port the service
        // bound.
        assertEquals("http://" + WebServer.getLocalIp() + ":" + port + "/", task.hostUrl);
        assertTrue(web.isServerRunning());

        String q = "keycode=" + task.code + "&id=" + task.id;
        // filepath carries the path's bytes in hex, and the answer is the file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(a.toPath()), bytes("/get-file?filekey=k&" + q + "&filepath=" + hex(a.getPath())));
        // A listed path with no file behind it gets a JSON body with code 400, not an HTTP error.
        SendFileFragment.taskInfo.addFile(a.getPath() + ".gone", 1, FileTypes.FILE);
        assertEquals(400, json("/get-file?" + q + "&filepath=" + hex(a.getPath() + ".gone")).getInt("code"));
        // a file that was not chosen is not served, and only the app's own site may read the answers
        assertEquals(403, open("/get-file?" + q + "&filepath=" + hex(file("other.bin", 10).getPath())).getResponseCode());
        assertEquals(com.cydalin.transmore.config.ServerConfig.getBaseUrl(), open("/").getHeaderField("Access-Control-Allow-Origin"));
        HttpURLConnection thumb = open("/thum?" + q);
        assertEquals(202, thumb.getResponseCode());
        // A PNG starts with one byte followed by "PNG", so bytes 1 to 3 of the thumbnail must read
        // that.
        assertEquals("PNG", new String(thumb.getInputStream().readNBytes(4), "ISO-8859-1").substring(1));
        // Status 1 with a hex-encoded client name stores that name on the sender's taskInfo.
        bytes("/update-status?" + q + "&status=1&receive_client_name=" + hex("Bob's phone"));
        assertEquals("Bob's phone", SendFileFragment.taskInfo.name);
        assertEquals("sever is runing", json("/").getString("msg"));
    }

    /** Job 2: the receiver downloads every file from the sender's server, reports, shows the thumbnail, records it. */
    @Test
    public void receiverDownloadsEveryFileFromTheSendersServer() throws Exception {
        File a = file("two.bin", 90000), b = file("two.txt", 300);
        // Parks the server at its first event that contains "Processing", while the first file is
        // being fetched.
        hold("Processing");
        // receiver() also lists both files on the sender side, since this test's WebServer is the
        // only sender.
        DownloadFileActivity receive = receiver("123456", "77", a, b);
        assertEquals("Ann's Pixel", ((TextView) receive.findViewById(R.id.name)).getText().toString());
        ImageView thumb = receive.findViewById(R.id.iv_thumb);
        until(() -> thumb.getDrawable() != null, 10000);   // shown while the first file is held
        gate.countDown();
        // The receive screen finishes itself once both files are in, which the next checks then
        // confirm.
        until(receive::isFinishing, 15000);

        assertReceived(a, b);
        assertEquals(6, MyApplication.getTaskDao().load(77L).status);
        assertTrue(tabs.contains(2));
        String all = String.join("\n", events);
        // The receiver reports status 1 under AppUtils.getDeviceName(), and k2 is the key
        // receiver() gave the second file.
        assertTrue(all, all.contains("\"taskstatus\":\"1\",\"receive_client_name\":\"" + AppUtils.getDeviceName()));
        assertTrue(all, all.contains("\"taskstatus\":\"3\",\"filekey\":\"k2\""));
        assertTrue(events.toString(), events.get(events.size() - 1).contains("\"taskstatus\":\"6\""));

        // with no sender address the receiver hosts: it publishes its own http://address:port/
        String files = "[{\"name\":\"x\",\"type\":\"6\",\"key\":\"k1\",\"size\":\"1\"}]";
        StandInTransfers.Task t = server.transfers().create(StandInTransfers.TYPE_KEY, null,
                new JsonParser().parse("{\"files\":" + files + "}").getAsJsonObject(), "Ann", "6", "110", server.getBaseUrl());
        // The data object has no host_url, so the receive screen takes the hosting path and
        // publishes web's own address on the task.
        receive = start(DownloadFileActivity.class, new Intent().putExtra("TASKTYPE", "1").putExtra("TASKINFO",
                "{\"code\":200,\"type\":\"1\",\"transfer_key\":\"" + t.code + "\",\"data\":{\"id\":\"" + t.id + "\",\"files\":" + files + "}}"));
        // receiverHost is set on the server's task, so it is polled until non-empty.
        until(() -> !t.receiverHost.isEmpty(), 10000);
        assertEquals("http://" + web.getAddress() + "/", t.receiverHost);
        // Cancel opens a dialog, and confirm presses its positive button.
        receive.findViewById(R.id.btn_cancel).performClick();
        confirm();
    }

    /** Job 3: the sender sees the receiver connect (upload screen, type 3) and follows it to the end. */
    @Test
    public void senderFollowsTheReceiverToTheEnd() throws Exception {
        File a = file("three.bin", 400000), b = file("three.txt", 5000);
        SendFileTaskInfo sent = SendFileFragment.taskInfo;
        sent.addFile(a.getPath(), a.length(), FileTypes.FILE);
        sent.addFile(b.getPath(), b.length(), FileTypes.FILE);
        Activity send = start(TransferSendFileActivity.class, new Intent());
        StandInTransfers.Task task = server.transfers().byKey(waitForKey(send));
        // The receiver's TASKINFO is built from the server's own info answer, with the sender's
        // LAN address replaced by localhost so that this JVM connects to itself.
        String info = "{\"code\":200,\"type\":\"1\",\"transfer_key\":\"" + task.code + "\",\"data\":"
                + server.transfers().infoAnswer(task).toString().replace(WebServer.getLocalIp(), "localhost") + "}";

        hold("\"pos\":0");                      // the receiver's /check, held till the upload screen is up
        start(DownloadFileActivity.class, new Intent().putExtra("TASKINFO", info)
                .putExtra("TASKTYPE", "1").putExtra("key_source", "Digital"));
        // When the receiver connects, the sender screen starts the upload screen; it is added to
        // screens so tearDown unregisters it.
        Activity upload = com.cydalin.transmore.Screens.next(send, 10000);
        screens.add(upload);
        assertTrue(send.isFinishing());
        assertEquals("3", upload.getIntent().getStringExtra("TRANSFER_TYPE"));
        // Released only once the upload screen exists, so that screen follows the transfer from
        // its start.
        gate.countDown();
        until(upload::isFinishing, 15000);

        assertReceived(a, b);
        // The sender ends showing 100% and marks each chosen file with status "3".
        assertEquals("100%", ((TextView) upload.findViewById(R.id.tv_process)).getText().toString());
        assertEquals("3", sent.files.get(a.getPath()).get("status"));
        assertEquals("3", sent.files.get(b.getPath()).get("status"));
        assertTrue(tabs.contains(2));
    }

    /** Job 4: a browser uploads to /upload into the output folder; /getdownloadprocess and /getstatus report. */
    @Test
    public void browserUploadsAFileAndTheServerReports() throws Exception {
        // Seed 4 gives the same 5000 bytes on every run.
        byte[] data = new byte[5000];
        new Random(4).nextBytes(data);
        File target = new File(AppUtils.buildOutputPath("up.bin", FileTypes.FILE));
        String q = "keycode=K4&id=4";
        // No task was created for keycode K4 and id 4, yet the upload answers code 200.
        assertEquals(200, upload("/upload?" + q + "&filetype=6&filekey=f1", "up.bin", data).getInt("code"));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertTrue(events.get(events.size() - 1), events.get(events.size() - 1).contains("\"taskstatus\":\"3\",\"filekey\":\"f1\""));

        // Before any download of this task, the progress route answers 400.
        assertEquals(400, json("/getdownloadprocess?" + q).getInt("code"));
        SendFileFragment.taskInfo.addFile(target.getPath(), data.length, FileTypes.FILE);
        // A download of the uploaded file, once it is listed, makes the progress route answer 401
        // afterwards.
        bytes("/get-file?" + q + "&filepath=" + hex(target.getPath()));
        JSONObject progress = json("/getdownloadprocess?" + q);
        assertEquals(401, progress.getInt("code"));            // -1: the last download ended
        assertEquals("task not exists!", json("/getstatus?" + q).getString("message"));
        // A request with only a keycode and an empty body is refused with 400; upload explains how
        // the empty body is framed.
        assertEquals(400, upload("/upload?keycode=K5", "x", new byte[0]).getInt("code"));
    }

    /** Job 5: a cancel on either side stops the transfer; the cancelled key answers 400. */
    @Test
    public void aCancelOnEitherSideStopsTheTransfer() throws Exception {
        // the receiver cancels while connecting: the sender is told (8) and no file is fetched
        File a = file("five.bin", 3000000), b = file("five.txt", 100);
        // The sender side is an upload screen opened directly with key 111111 and id 51, as if a
        // receiver had connected.
        Activity upload = uploadScreen("111111", "51");
        // Parks the server at the receiver's first check, so the cancel arrives while the receiver
        // is still connecting.
        hold("\"pos\":0");
        DownloadFileActivity receive = receiver("111111", "51", a, b);
        receive.findViewById(R.id.btn_cancel).performClick();
        confirm();
        // Waits until the cancel appears under its key in WebServer.taskStatuses, which both
        // phones share in this JVM.
        until(() -> WebServer.taskStatuses.containsKey("111111"), 5000);
        WebServer.taskStatuses.clear();          // that was the receiving phone's own table
        gate.countDown();
        // After the release, the upload screen must finish within 10 s, and the last event must
        // carry status 8.
        until(upload::isFinishing, 10000);
        assertTrue(receive.isFinishing());
        assertTrue(events.toString(), events.get(events.size() - 1).contains("\"taskstatus\":\"8\""));
        assertFalse(new File(AppUtils.buildOutputPath(a.getName(), FileTypes.FILE)).getName().contains("("));

        // the sender cancels during the first file: its server answers 400, the receiver records and shows a failure
        upload = uploadScreen("222222", "52");
        hold("Processing");
        receive = receiver("222222", "52", a, b);
        // held turns true once the server thread is parked at the first file.
        until(() -> held, 10000);
        // The sender cancels through btnCancel and its confirmation dialog while the server thread
        // is parked.
        upload.findViewById(R.id.btnCancel).performClick();
        confirm();
        until(upload::isFinishing, 10000);
        // The gate opens only after the upload screen has finished, so the resumed transfer runs
        // into the cancelled task.
        gate.countDown();
        // An effectively final copy for the lambda, since receive was reassigned.
        DownloadFileActivity r2 = receive;
        until(() -> com.cydalin.transmore.Screens.texts(ShadowAlertDialog.getLatestDialog()).contains(r2.getString(R.string.onlineTransferFailed)), 15000);
        assertEquals(7, MyApplication.getTaskDao().load(52L).status);
        assertFalse(new File(AppUtils.buildOutputPath(b.getName(), FileTypes.FILE)).getName().contains("("));
        // A direct /check on the cancelled key now answers HTTP 400.
        assertEquals(400, open("/check?keycode=222222").getResponseCode());
    }

    // ---------------------------------------------------------------- helpers

    private DownloadFileActivity receiver(String key, String id, File... files) throws Exception {
        // Builds the files list: names are full paths, types "6", keys k1, k2 and so on by
        // position, and sizes are strings. total sums the lengths, so 90000 and 300 give 90300.
        StringBuilder list = new StringBuilder();
        long total = 0;
        for (int i = 0; i < files.length; i++) {
            list.append(i > 0 ? "," : "").append("{\"name\":\"").append(files[i].getPath()).append("\",\"type\":\"6\",\"key\":\"k")
                    .append(i + 1).append("\",\"size\":\"").append(files[i].length()).append("\"}");
            total += files[i].length();
            // Each file is listed on the sender side as well, so the local WebServer will serve
            // it.
            SendFileFragment.taskInfo.addFile(files[i].getPath(), files[i].length(), FileTypes.FILE);
        }
        // host_url points at this JVM's WebServer on localhost; upload_client_name is the name the
        // receive screen shows.
        String info = "{\"code\":200,\"type\":\"1\",\"transfer_key\":\"" + key + "\",\"data\":{\"id\":\"" + id
                + "\",\"host_url\":\"http://localhost:" + port + "/\",\"total_size\":" + total
                + ",\"upload_client_name\":\"Ann's Pixel\",\"files\":[" + list + "]}}";
        return start(DownloadFileActivity.class, new Intent().putExtra("TASKINFO", info)
                .putExtra("TASKTYPE", "1").putExtra("key_source", "Digital"));
    }

    /** The sender's upload screen as TransferSendFileActivity opens it when a receiver connects. */
    private Activity uploadScreen(String key, String id) {
        // Fills only the key and id of the created-task object that the upload screen reads from
        // TRANSFER_INFO.
        CreateTaskRespons created = new CreateTaskRespons();
        created.transfer_key = key;
        created.id = id;
        return start(FileUploadActivity.class, new Intent().putExtra("TRANSFER_TYPE", "3")
                .putExtra("TRANSFER_INFO", created));
    }

    /**
     * Every activity built here is kept in screens for tearDown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(activity);
        return activity;
    }

    /**
     * The latch and held are reset before hold is set, because onStatus on another thread may act
     * as soon as hold is non-null.
     */
    private void hold(String marker) {
        gate = new CountDownLatch(1);
        held = false;
        hold = marker;
    }

    /**
     * Idles so the confirmation dialog is shown, presses its positive button, then idles again so
     * the click's work runs.
     */
    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String waitForKey(Activity send) throws Exception {
        TextView key = send.findViewById(R.id.key);
        // The key is shown with spaces; six or more characters means it has arrived, and the
        // spaces are then removed.
        until(() -> key.getText().length() >= 6, 10000);
        return key.getText().toString().replace(" ", "");
    }

    private static void assertReceived(File... sent) throws Exception {
        for (File f : sent) {
            // Received files are looked up by name in the parent folder of the path
            // buildOutputPath gives for "x".
            File got = new File(new File(AppUtils.buildOutputPath("x", FileTypes.FILE)).getParentFile(), f.getName());
            assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), Files.readAllBytes(got.toPath()));
        }
    }

    private static File file(String name, int size) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "send");
        dir.mkdirs();
        byte[] data = new byte[size];
        // Seeded by size, so a given size always yields the same bytes on every run.
        new Random(size).nextBytes(data);
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Unlike Screens.until, this runs only tasks already due without moving the looper clock,
     * fails by assertion, and idles once more after success so follow-up posts run.
     */
    private static void until(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hex(String s) {
        // The routes take paths and names as the hex of their bytes.
        return AppUtils.bytesToHex(s.getBytes());
    }

    private HttpURLConnection open(String path) throws Exception {
        // Nothing is sent yet; the request goes out on first use, such as getResponseCode or
        // getInputStream.
        return (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
    }

    private byte[] bytes(String path) throws Exception {
        // getInputStream throws on HTTP error statuses, so bytes and json only read routes that
        // answer 2xx and put error codes in the JSON body.
        try (InputStream in = open(path).getInputStream()) {
            return in.readAllBytes();
        }
    }

    private JSONObject json(String path) throws Exception {
        return new JSONObject(new String(bytes(path), "UTF-8"));
    }

    /** A multipart/form-data POST as a browser sends it. */
    private JSONObject upload(String path, String name, byte[] data) throws Exception {
        // Sends a single part named file with the given filename, framed by the boundary XyZ.
        HttpURLConnection c = open(path);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        byte[] head = ("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
        byte[] tail = "\r\n--XyZ--\r\n".getBytes("UTF-8");
        // The fixed length must equal the three writes below exactly.
        c.setFixedLengthStreamingMode(head.length + data.length + tail.length);
        try (OutputStream out = c.getOutputStream()) {
            // With empty data the header is replaced by the same number of zero bytes, so the
            // length still matches while the body carries no valid part; this is how the refused
            // upload is sent.
            out.write(data.length == 0 ? new byte[head.length] : head);
            out.write(data);
            out.write(tail);
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
