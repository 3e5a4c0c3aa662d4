/*
 * Runs whole cloud transfers end to end in one Robolectric process, with the sending and receiving
 * screens both opened from one TransferHomeActivity. Each test picks files on the Send tab, drives
 * the key, link or QR path through the real activities, and then checks three things: the transfer
 * state the StandInServer holds, the task records in the shared DAO, and the bytes written to the
 * download folder. The helpers `until` and `next` move the main looper forward and follow started
 * screens. A TabSwitches subscriber on the default EventBus records every tab switch together with
 * the task record as it stood at that moment.
 */
package com.cydalin.transmore.ui.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.Screens;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.server.WebServer;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.receive.DownloadFileActivity;
import com.cydalin.transmore.ui.receive.ScanQRActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.google.gson.Gson;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.account.AccountManager;
import app.apps.SendFileFragment;
import app.util.AppUtils;
import standin.StandInServer;
import standin.StandInTransfers;

/**
 * Sending and receiving through the cloud with two sides in one process: the sender's screens
 * upload to the stand-in object store, the receiver's download screen writes the files to its
 * output folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferTest {
    private StandInServer server;
    private Application app;
    private WebServer web;

    @Before
    public void start() throws Exception {
        // The override delays only GET requests whose path holds "/tasks/N/" until the local DAO
        // has a record with id N, giving up after ten seconds. For example, GET "/tasks/42/files"
        // sleeps in 50 ms steps until load(42) is non-null. Other methods and paths pass straight
        // through.
        server = new StandInServer(0) {
            /**
             * Both phones' records share one database here: a receiver's download of a key
             * transfer's files waits for the sender's record, so the receiver writes last, as on
             * its own phone.
             */
            @Override
            public Response serve(IHTTPSession session) {
                Matcher task = Pattern.compile("/tasks/(\\d+)/").matcher(session.getUri());
                try {
                    // find() moves the matcher past its match, so the update step calls reset() to
                    // make the next pass match from the start again. Without it, the second check
                    // would fail and the wait would end after one sleep.
                    for (long end = System.currentTimeMillis() + 10000; session.getMethod() == Method.GET && task.find()
                            && MyApplication.getTaskDao().load(Long.parseLong(task.group(1))) == null
                            && System.currentTimeMillis() < end; task.reset()) {
                        Thread.sleep(50);
                    }
                } catch (InterruptedException ignored) {
                }
                // An interrupt or a timeout still serves the request; the wait only orders the
                // writes and never refuses.
                return super.serve(session);
            }
        }.useAsAppServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front, so no screen stops to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active so that the screens' connectivity checks pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The phone's own web server, bound as Android binds it; its Wi-Fi address here is 0.0.0.0,
        // so a receiver does not try the local network.
        web = Robolectric.buildService(WebServer.class).create().startCommand(0, 0).get();
        // Binding to WebServer now hands back the binder of the service created above, so the
        // app's bindService reaches that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebServer.class), web.onBind(new Intent()));
        // Records left by earlier tests are cleared. The record counts, tab records and DAO
        // lookups below assume the DAO starts empty.
        MyApplication.getTaskDao().deleteAll();
        // This registration is undone in stop, so each test's TabSwitches sees only its own
        // events.
        EventBus.getDefault().register(tabs);
    }

    /**
     * The record of a task as each screen that wrote it tells home to show a tab (right after its
     * write: both sides share this process's database and the task's id).
     */
    public static class TabSwitches {
        /**
         * The list is copy-on-write, so appends are safe if an event is posted from a background
         * thread while the test reads it.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();
        /**
         * The id defaults to 0 until a test sets it. Before that, lookups find no record and
         * entries read "tab:-".
         */
        long id;

        @Subscribe
        public void onTab(Integer tab) {
            TaskDBInfo r = MyApplication.getTaskDao().load(id);
            // For example, tab 2 with a record of type 1 and status 3 gives "2:1:3".
            seen.add(tab + ":" + (r == null ? "-" : r.type + ":" + r.status));
        }
    }

    private final TabSwitches tabs = new TabSwitches();

    private ActivityController<TransferHomeActivity> home;

    /**
     * Every test must call this, because stop tears down the stored controller without a null
     * check.
     */
    private Activity home() {
        home = Robolectric.buildActivity(TransferHomeActivity.class).setup();
        return home.get();
    }

    private final List<Activity> opened = new ArrayList<>();

    /** The screen from starts next (Screens.next), closed again after the test. */
    private Activity next(Activity from) throws Exception {
        // Each screen is kept so that stop can destroy it, even when the test leaves it open.
        Activity next = Screens.next(from, 15000);
        opened.add(next);
        return next;
    }

    @After
    public void stop() {
        // Screens that already finished and were destroyed are skipped, so none is destroyed
        // twice.
        for (Activity a : opened) {
            if (a != null && !a.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            }
        }
        home.pause().stop().destroy();
        EventBus.getDefault().unregister(tabs);
        web.onDestroy();
        server.stop();
    }

    @Test
    public void keyTransferSendsTheChosenFilesByteForByte() throws Exception {
        Activity home = home();
        // Each name is followed by its size in bytes.
        List<File> sent = choose("notes.txt", 3000, "photo.bin", 70000);
        Activity sender = keyShown(home);
        TextView key = sender.findViewById(R.id.key);
        StandInTransfers.Task task = last();
        assertEquals(1, server.transfers().all().size());
        // The screen shows the code split after three characters with a space, for example
        // "123456" as "123 456".
        assertEquals(task.code.substring(0, 3) + " " + task.code.substring(3), key.getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) sender.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        assertEquals(200, qr.getWidth());
        assertTrue(task.transferLink.endsWith("/transfer/" + task.code));
        // One second of main-looper time passes so the time label has updated before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) sender.findViewById(R.id.time)).getText().toString().startsWith("09:5"));
        // The clipboard gets the bare code without the display space.
        sender.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(task.code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        sender.findViewById(R.id.reload).performClick();
        // Reload makes a new transfer. The wait ends only once a different last task exists and
        // its code is shown on screen.
        until(() -> last() != task && key.getText().toString().equals(last().code.substring(0, 3) + " " + last().code.substring(3)));
        StandInTransfers.Task current = last();
        // From here on, tab entries read the record of the live transfer rather than the one
        // replaced by reload.
        tabs.id = current.id;

        // The receiver: the key box of its Send tab.
        type(home, current.code);
        Activity receiver = next(home);
        assertEquals(DownloadFileActivity.class, receiver.getClass());
        assertEquals(current.uploadClientName, ((TextView) receiver.findViewById(R.id.name)).getText().toString());
        // Connecting the receiver makes the sender move on to the upload screen and finish the key
        // screen.
        Activity upload = next(sender);
        assertEquals(FileUploadActivity.class, upload.getClass());
        assertTrue(sender.isFinishing());
        until(upload::isFinishing);
        // The first tab switch happens after the sender's write and before the receiver's write,
        // which the server's delayed GET enforces.
        assertEquals("2:1:3", tabs.seen.get(0));
        assertEquals(100, ((ProgressBar) upload.findViewById(R.id.progress)).getProgress());
        assertTrue(((CompoundButton) home.findViewById(R.id.rbtn_tab_record)).isChecked());

        until(receiver::isFinishing);
        assertEquals(100, ((ProgressBar) receiver.findViewById(R.id.download_progress)).getProgress());
        assertEquals(6, current.status);
        // Exactly two switches happen: one from the sender's write and one from the receiver's.
        assertEquals("[2:1:3, 2:1:6]", tabs.seen.toString());
        received(MyApplication.getTaskDao().load((long) current.id), 6, sent);
    }

    /** A sender whose files reach the store over several of the receiver's polls: every file counts. */
    @Test
    public void filesUploadedOverSeveralPollsAllCountAsReceived() throws Exception {
        Activity home = home();
        // The transfer is created directly on the server, with no sender screen. Its two listed
        // files declare sizes 3 and 2, matching the objects stored below.
        StandInTransfers.Task task = server.transfers().create(StandInTransfers.TYPE_KEY, null, new com.google.gson.JsonParser().parse(
                "{\"files\":[{\"name\":\"/s/poll1.bin\",\"type\":\"6\",\"key\":\"k1\",\"size\":\"3\"},"
                        + "{\"name\":\"/s/poll2.bin\",\"type\":\"6\",\"key\":\"k2\",\"size\":\"2\"}]}").getAsJsonObject(),
                "Ann", "6", "110", server.getBaseUrl());
        server.objects().put(task.objectPrefix + "/k1", new byte[]{1, 2, 3});
        server.objects().put(task.objectPrefix + "/k2", new byte[]{4, 5});
        // The sender's record is present up front, so the server's GET wait never holds this
        // receiver.
        MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo((long) task.id, 1, 3, "{}")); // the sender's
        type(home, task.code);
        Activity receiver = next(home);
        // The test then plays the sender by hand: it marks k1 as stored and raises the task status
        // while k2 is still pending.
        until(() -> task.status == 1);          // the receiver is connected; the first file is up
        task.file("k1").status = 1;
        task.status = 2;
        // This is the receive folder: the parent of the output path built for type "6".
        File dir = new File(AppUtils.buildOutputPath("x", "6")).getParentFile();
        // Only after poll1.bin is fully written does k2 appear, so the two files arrive on
        // different polls.
        until(() -> new File(dir, "poll1.bin").length() == 3);
        task.file("k2").status = 1;
        until(receiver::isFinishing);
        assertEquals(6, MyApplication.getTaskDao().load((long) task.id).status);
    }

    @Test
    public void shareAsLinkUploadsItAndTheLinkDownloads() throws Exception {
        server.accounts().createUser("ann@example.com", "Secret123");
        final int[] signedIn = {0};
        // The callback's second argument carries the login result code, and the wait goes on until
        // it is 200.
        AccountManager.getInstance(app).login("ann@example.com", "Secret123", (data, code) -> signedIn[0] = code);
        until(() -> signedIn[0] == 200);
        Activity home = home();
        List<File> sent = choose("a.txt", 5000, "b.bin", 20000);
        // The dispatch button opens a dialog whose share-and-save button starts the link upload.
        home.findViewById(R.id.despatch_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_save).performClick();
        Activity upload = next(home);
        assertEquals(FileUploadActivity.class, upload.getClass());
        until(upload::isFinishing);
        StandInTransfers.Task link = last();
        assertEquals(StandInTransfers.TYPE_LINK, link.type);
        assertEquals(3, link.status);
        assertEquals(2, server.transfers().storedFiles(link).size());
        assertTrue(((CompoundButton) home.findViewById(R.id.rbtn_tab_link)).isChecked());
        RecyclerView links = home.findViewById(R.id.recyclerView);
        until(() -> links.getChildCount() == 1);

        // The full transfer link goes into the same box as a key.
        type(home, link.transferLink);
        Activity receiver = next(home);
        assertEquals("2", receiver.getIntent().getStringExtra("TASKTYPE"));
        until(receiver::isFinishing);
        List<TaskDBInfo> records = MyApplication.getTaskDao().loadAll();
        // Only one record exists after the download.
        assertEquals(1, records.size());
        assertEquals(Integer.valueOf(1005), records.get(0).type);
        received(records.get(0), 6, sent);

        // The server's link storage limit is lowered to 100. A second share of the same two files
        // now gets a dialog with the storage limit message instead of an upload.
        server.accounts().setConfig("LINK_STORAGE_SIZE", "100");
        home.findViewById(R.id.despatch_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_save).performClick();
        until(() -> Screens.texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.storage_limit_message)));
        // Still one transfer: the refused share created nothing on the server.
        assertEquals(1, server.transfers().all().size());
    }

    @Test
    public void scanningTheQrCodeReceivesLikeTheKey() throws Exception {
        Activity home = home();
        List<File> sent = choose("song.mp3", 40000);
        Activity sender = keyShown(home);
        StandInTransfers.Task task = last();
        home.findViewById(R.id.scan).performClick();
        // The scanner is started for a result.
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        // Its launch is also taken off the plain started-activity queue, so the next(home) below
        // does not return the scanner.
        shadowOf(home).getNextStartedActivity();
        assertEquals(ScanQRActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The camera read the sender's QR code (its transfer link): the scanner's answer.
        Result read = new Result(task.transferLink, null, null, BarcodeFormat.QR_CODE);
        // A QR result holding the sender's transfer link is fed back as the scanner's OK answer,
        // built the way CaptureManager builds it.
        shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(read, null), null));
        Activity receiver = next(home);
        assertEquals(DownloadFileActivity.class, receiver.getClass());
        assertEquals("Scan", receiver.getIntent().getStringExtra("key_source"));
        Activity upload = next(sender);
        until(() -> upload.isFinishing() && receiver.isFinishing());
        assertEquals(6, task.status);
        received(MyApplication.getTaskDao().load((long) task.id), 6, sent);
    }

    @Test
    public void badExpiredAndCancelledKeysAreRefused() throws Exception {
        Activity home = home();
        // Five characters are refused with a toast before any dialog or request.
        type(home, "12345");
        assertEquals(app.getString(R.string.transfer_key_invalid), ShadowToast.getTextOfLatestToast());
        String expired = app.getString(R.string.group_msg_expired);
        // An unknown six-character code gets the expired message.
        answers(home, "999999", expired);

        choose("a.txt", 100);
        Activity sender = keyShown(home);
        StandInTransfers.Task cancelled = last();
        // This button finishes the key screen and moves the server task to status 5. Its code then
        // gets the expired message too.
        sender.findViewById(R.id.try_pct).performClick();
        assertTrue(sender.isFinishing());
        until(() -> cancelled.status == 5);
        answers(home, cancelled.code, expired);

        keyShown(home);
        // The server clock moves eleven minutes past the new key's creation, which makes that key
        // answer as expired.
        server.clock().advance(11 * 60 * 1000L);
        answers(home, last().code, expired);
        // None of the refused codes opened a receive screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cancellingEitherSideStopsTheTransfer() throws Exception {
        Activity home = home();
        choose("a.txt", 1000);
        Activity sender = keyShown(home);
        StandInTransfers.Task first = last();
        // The code is typed with the display space, and the box accepts it.
        type(home, first.code.substring(0, 3) + " " + first.code.substring(3)); // as the sender's screen shows it
        Activity receiver = next(home);
        until(() -> first.status == 1);
        // Cancel asks for confirmation first, and the positive button confirms.
        receiver.findViewById(R.id.btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(receiver::isFinishing);
        until(() -> first.status == 8 && MyApplication.getTaskDao().load((long) first.id) != null);
        assertEquals(8, MyApplication.getTaskDao().load((long) first.id).status);
        until(sender::isFinishing); // its poll ends on any status above 0
        // The upload screen still opens and then ends on its own.
        Activity refused = next(sender); // the server refuses its upload of a cancelled task
        until(refused::isFinishing);
        // The sender's write lands last and overrides the receiver's status 8.
        assertEquals(4, MyApplication.getTaskDao().load((long) first.id).status); // the sender's
        // The started-activity queue is drained, so the next keyShown's next(home) returns the new
        // sender screen.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first sender's screens: not followed here
        }

        sender = keyShown(home);
        StandInTransfers.Task second = last();
        type(home, second.code);
        Activity receiver2 = next(home);
        assertEquals(DownloadFileActivity.class, receiver2.getClass());
        // The phone is busy: the upload waits its turn in AsyncTask's serial queue while the
        // sender cancels.
        CountDownLatch busy = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time, so this blocked task holds every AsyncTask
        // started after it, including the upload's, until busy.countDown().
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
                return null;
            }
        }.execute();
        // The close button asks for confirmation, and the positive button confirms.
        Activity upload = next(sender);
        upload.findViewById(R.id.btn_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(upload::isFinishing);
        // The queued work is released only after the upload screen has finished.
        busy.countDown();
        assertEquals(5, second.status);
        assertEquals(5, MyApplication.getTaskDao().load((long) second.id).status); // the sender's
        // The receiver ends on the key timeout dialog and leaves the status at 5.
        until(() -> Screens.texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.key_timeout)));
        assertEquals(5, MyApplication.getTaskDao().load((long) second.id).status); // the receiver's
        // No object remains under the second transfer's prefix.
        assertTrue(server.objects().list(second.objectPrefix).isEmpty());
    }

    /** The files of a received task's record have the bytes of the files sent. */
    private static void received(TaskDBInfo record, int status, List<File> sent) throws Exception {
        assertNotNull(record);
        assertEquals(status, record.status);
        // The record's info JSON lists the saved paths of the files.
        TaskInfoResponse info = new Gson().fromJson(record.info, TaskInfoResponse.class);
        assertEquals(sent.size(), info.data.files.length);
        // Files are matched by base name alone, so if two entries share a name, the last one wins.
        for (File file : sent) {
            File got = null;
            for (com.cydalin.transmore.data.TaskInfoResponseFileInfo f : info.data.files) {
                if (new File(f.name).getName().equals(file.getName())) {
                    got = new File(f.name);
                }
            }
            assertNotNull(file.getName(), got);
            // Each received file must lie under the app's Download/TransMore folder.
            assertTrue(got.getPath(), got.getPath().contains("/Download/TransMore/"));
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.toPath()));
        }
    }

    /** Files made here, chosen on the Send tab (its shared selection). */
    private List<File> choose(Object... namesAndSizes) throws Exception {
        List<File> files = new ArrayList<>();
        // The seed is the argument count, so the bytes repeat from run to run. For example,
        // choose("a.txt", 100) seeds with 2.
        Random random = new Random(namesAndSizes.length);
        for (int i = 0; i < namesAndSizes.length; i += 2) {
            // A fresh nanoTime folder keeps equal names from different calls apart.
            File file = new File(app.getExternalFilesDir(null), System.nanoTime() + "/" + namesAndSizes[i]);
            file.getParentFile().mkdirs();
            // A name without a following size, or a size that is not an Integer, throws here.
            byte[] bytes = new byte[(Integer) namesAndSizes[i + 1]];
            random.nextBytes(bytes);
            Files.write(file.toPath(), bytes);
            // Files join SendFileFragment's static selection with type "6".
            SendFileFragment.taskInfo.addFile(file.getPath(), file.length(), "6");
            files.add(file);
        }
        // The Send tab's floating view is refreshed once, after all files are added.
        SendFileFragment.instance.updateFloatView();
        return files;
    }

    /** Send on the Send tab: the key screen, once it shows the key. */
    private Activity keyShown(Activity home) throws Exception {
        home.findViewById(R.id.btn_send).performClick();
        Activity sender = next(home);
        assertEquals(TransferSendFileActivity.class, sender.getClass());
        TextView key = sender.findViewById(R.id.key);
        // The wait ends at seven characters, the six-character code plus its display space.
        until(() -> key.getText().length() == 7);
        return sender;
    }

    /** Types a code into the receive box of the Send tab and taps Receive. */
    private static void type(Activity home, String code) {
        ((EditText) home.findViewById(R.id.code_input)).setText(code);
        home.findViewById(R.id.receive).performClick();
    }

    /** The receive box answers a code with a message (a new dialog). */
    private static void answers(Activity home, String code, String message) throws Exception {
        // The dialog count is taken before typing. Without it, a dialog already showing the same
        // message would end the wait at once.
        int shown = ShadowDialog.getShownDialogs().size();
        type(home, code);
        until(() -> ShadowDialog.getShownDialogs().size() > shown && Screens.texts(ShadowDialog.getLatestDialog()).contains(message));
    }

    private StandInTransfers.Task last() {
        List<StandInTransfers.Task> all = server.transfers().all();
        // This is the most recently created transfer, or null if there is none.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Waits up to 30 seconds of wall time, after which an assertion fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the main looper's pending work, so posted UI callbacks happen.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads and the server time to move.
            Thread.sleep(50);
        }
        // A final idle runs whatever was posted as the condition became true, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
