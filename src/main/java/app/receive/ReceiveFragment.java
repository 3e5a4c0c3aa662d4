/*
 * Lets a user receive a transfer by typing or scanning a key or link. A click checks the input and
 * the network, then fetches the task's info from the transfer API on a background thread, and
 * either opens the download screen or shows an error. A second path runs through the handler: it
 * starts and binds the local web server, reports the key and server address to the API, and waits
 * 15 seconds for a TransferFileStatus event before polling the key's status every second. The
 * flags isReadyToReceive, isTransferHandled and isTimedOut are shared by the event handler and the
 * countdown, so an event is ignored once polling has taken over or once one event has been
 * handled. Storage permission is checked whenever the fragment becomes visible and is requested at
 * most once per instance.
 */
package app.receive;

import app.format.DialogUtil;
import app.format.HttpUtils;
import app.format.Logger;
import app.format.OssHelper;
import app.util.AppUtils;
import app.util.ToastUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.data.TransferFileStatus;
import com.cydalin.transmore.server.WebServer;
import com.cydalin.transmore.ui.history.TransferHistoryActivity;
import com.cydalin.transmore.ui.receive.DownloadFileActivity;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import dialog.LoadingDialog;
import fragment.BaseFragment;
import app.util.PreferenceHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class ReceiveFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ReceiveFragment.class.getSimpleName();

    private EditText keyInput;
    private Button startReceiveButton;
    private TaskInfoResponse taskInfo;
    private String mServerIp;
    /**
     * Created in initViews with a 15 s span and 1 s ticks; reportKeyReady and the event handler
     * depend on it existing, so views must be initialised before either runs.
     */
    ExpireCountdownTimer countDownTimer;
    PollStatusTask pollTask;
    private View permissionTipView;
    private View permissionSettingsButton;
    View permissionView;
    private LoadingDialog loadingDialog;
    private InputMethodManager inputMethodManager;
    final String storagePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Matched in onRequestPermissionsResult to tell this fragment's storage request from other
     * permission results.
     */
    final int storageRequestCode = 0x66;
    private final int qrRequestCode = 0x123;
    private final int msgStartServer = 0x1000;
    private final int msgClearInput = 0x1001;
    private final int socketTimeout = 5000;
    /**
     * How long reportKeyReady waits for a transfer event before the countdown hands over to status
     * polling.
     */
    private final int countdownMillis = 15 * 1000;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_receive;
    }

    @Override
    public void initInjector() {
        fragmentComponent.inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void initViews(View view) {
        keyInput = (EditText) view.findViewById(R.id.key_input);
        startReceiveButton = (Button) view.findViewById(R.id.start_receive_button);
        permissionView = view.findViewById(R.id.permission_msg_layout);
        startReceiveButton.setOnClickListener(this);

        view.findViewById(R.id.scan_qr_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator.forSupportFragment(ReceiveFragment.this)
                        .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                        .setBarcodeImageEnabled(true).initiateScan();
            }
        });
        // Replaced each time views are built, so a timer started before a view rebuild is no
        // longer reachable through this field.
        countDownTimer = new ExpireCountdownTimer(countdownMillis, 1000);
        permissionTipView = view.findViewById(R.id.permission_msg_layout);
        permissionSettingsButton = view.findViewById(R.id.button_settings);
        permissionSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingDialog = new LoadingDialog(getActivity());
    }

    @TargetApi(19)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request that returns RESULT_OK is treated as a scan. The "SCAN_RESULT" text goes
        // into the key field and the start button's click path runs as if it had been tapped.
        if (resultCode == Activity.RESULT_OK) {
            String scanResult = data.getStringExtra("SCAN_RESULT");
            keyInput.setText(scanResult);
            onClick(startReceiveButton);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (v.getId() == R.id.start_receive_button) {//开始接受
            // Stops any status polling left from an earlier key before a new receive begins.
            if (pollTask != null) {
                pollTask.cancel(true);
            }
            final String input = String.valueOf(keyInput.getText());
            // A blank entry or one shorter than six characters is rejected before any network
            // check; "12345" fails and "123456" passes.
            if (TextUtils.isEmpty(input) || input.length() < 6) {//内部参数判断
                ToastUtils.showToastResource(activity, R.string.key_required);
                return;
            }
            int type = AppUtils.getNetworkType(getActivity());

            // Network type 0 only shows a dismissable notice and starts nothing. Type 1 asks for
            // confirmation unless the user opted out within the last five minutes. Any other type
            // starts at once.
            if (type == 0) {
                LoadingDialog reminderDialog = new LoadingDialog(getActivity());
                reminderDialog.showWithButton("", getString(R.string.no_network), 0,
                        getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reminderDialog.dismiss();
                            }
                        });
            } else if (type == 1) {
                String recordTime = PreferenceHelper.getInstance(getContext()).getString("networktime", "");
                boolean needCheck = true;
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar now = Calendar.getInstance();
                // The cutoff is five minutes before now. If the opt-out was stored at 10:00:00, a
                // click at 10:03 has a cutoff of 09:58, so the stored time is later and the prompt
                // is skipped. At 10:06 the cutoff is 10:01, so the prompt shows again.
                now.add(Calendar.MINUTE, -5);
                if (!TextUtils.isEmpty(recordTime)) {
                    try {
                        Date storedTime = formatter.parse(recordTime);
                        if (storedTime.getTime() > now.getTime().getTime()) {
                            needCheck = false;
                        }
                    } catch (Exception e) {
                        // an unreadable stored time keeps the confirmation on
                    }
                }
                if (needCheck) {
                    loadingDialog.showConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.dismiss();
                            startReceive(input, false);
                            // Cleared after the fetch is started so that the next
                            // TransferFileStatus event can be acted on for this key.
                            isTransferHandled = false;


                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.dismiss();

                        }
                    }, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Ticking the box stamps the current time to start the five-minute
                            // opt-out. Unticking stores an empty string, which makes the next
                            // click prompt again.
                            if (isChecked) {
                                PreferenceHelper.getInstance(getContext()).putString("networktime", formatter.format(new Date()));
                            } else {
                                PreferenceHelper.getInstance(getContext()).putString("networktime", "");
                            }
                        }
                    });
                } else {
                    startReceive(input, false);
                    isTransferHandled = false;

                }
            } else {
                startReceive(input, false);
                isTransferHandled = false;

            }
        }
    }

    public void startReceive(String input, boolean isFromlink) {
        // The dialog is rebuilt with the application context if it is missing, and it is attached
        // to that context before every request so the fetch task's dismiss has a dialog to act on.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(MyApplication.getAppContext());
        }
        loadingDialog.attachContext(MyApplication.getAppContext());
        try {
            // indexOf > 0 needs the marker to appear after the first character. For
            // "x/link/abc123" only "abc123" is sent, with transfer_type "2". A "/transfer/" input
            // sends its last path segment with type "1". Any other input is sent whole as a key
            // with type "1".
            if (input.indexOf("/link/") > 0) {
                if (!isFromlink) {
                    AppUtils.trackEvent("ReceiveModule", "Receive_LinkFrom", "InputLink");
                }
                FetchTaskInfoTask task = new FetchTaskInfoTask(true);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{input.substring(input.lastIndexOf("/") + 1, input.length()), "2"});
            } else if (input.indexOf("/transfer/") > 0) {
                AppUtils.trackEvent("ReceiveModule", "Receive_KeyFrom", "ScanQRcode");
                FetchTaskInfoTask task = new FetchTaskInfoTask(false);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{input.substring(input.lastIndexOf("/") + 1, input.length()), "1"});
            } else {
                AppUtils.trackEvent("ReceiveModule", "Receive_KeyFrom", "InputKey");
                FetchTaskInfoTask getTransferInfoTask = new FetchTaskInfoTask(false);
                getTransferInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{input, "1"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    /**
     * Keeps updatePermissionView from asking the system more than once per fragment instance;
     * later visits only show the tip view.
     */
    boolean permissionRequested=false;


    /**
     * Runs on the thread that created the fragment. msgStartServer prepares the local server and
     * reports readiness, and msgClearInput empties the key field from code paths that run after a
     * task finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgStartServer:
                    Intent intent = new Intent(activity, WebServer.class);
                    activity.startService(intent);
                    // The service is started first so that it outlives the binding. It binds when
                    // there is no bound server yet or the bound one is not running, and
                    // onServiceConnected then does the report. Otherwise the running server's
                    // address is reused at once.
                    if (serviceConnection == null || webServer == null || !webServer.isServerRunning()) {
                        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    } else {
                        mServerIp = webServer.getAddress();

                        // Without an address there is nothing to report, so the countdown and
                        // key/ready call are skipped and the error is only logged.
                        if (mServerIp == null || TextUtils.isEmpty(mServerIp)) {
                            Logger.error("mServerIp null" + mServerIp);
                        } else {
                            reportKeyReady();
                        }

                    }
                    break;
                case msgClearInput:
                    keyInput.setText("");
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage request is handled here. The check re-reads the current permission
        // state rather than trusting grantResults, and shows or hides the tip layout to match.
        if (requestCode == storageRequestCode) {
            int permissionCheck = getContext().checkSelfPermission(storagePermission);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                permissionView.setVisibility(View.VISIBLE);
            } else {
                permissionView.setVisibility(View.GONE);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the tip only when this page is the one being shown, so a hidden pager page
        // does not trigger the permission request.
        if (getUserVisibleHint() && isVisible()) {
            updatePermissionView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the pager case where the page becomes visible without onResume; an attached
        // activity is needed for the permission check.
        if (isVisibleToUser && getActivity() != null) {
            updatePermissionView();
        }
    }

    void updatePermissionView() {
        if (getActivity() == null) {
            return;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), storagePermission);
        // While permission is denied the tip stays visible on every call, but the system request
        // is made only the first time.
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            if (permissionTipView != null) {
                permissionTipView.setVisibility(View.VISIBLE);
            }
            if(!permissionRequested){
                permissionRequested=true;
                requestPermissions(new String[]{storagePermission}, storageRequestCode);
            }

        } else {
            if (permissionTipView != null) {
                permissionTipView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TransferFileStatus event) {
        Logger.debug("key -------onEventMainThread : " + isTransferHandled);
        // Acts only on the first event after reportKeyReady set the ready flag, and only before
        // the countdown finishes. After timeout the polling task decides the outcome instead.
        if (!isTransferHandled && isReadyToReceive && !isTimedOut) {
            finishReceive(false);
            isTransferHandled = true;
            // Showing the loading dialog here follows startTransferHistory, which dismissed it
            // before opening the history screen.
            loadingDialog.show();
            countDownTimer.cancel();
        }

    }

    private void startTransferHistory(boolean isFromCloud, String extra) {
        loadingDialog.dismiss();

        try {
            // With no task info fetched there is nothing to show, so it returns after only closing
            // the dialog. Otherwise the key field is cleared through the handler and the history
            // screen opens with key_transfer_type 1.
            if (taskInfo == null) {
                return;
            } else {
                handler.sendEmptyMessage(msgClearInput);
            }
            Intent intent = new Intent(getActivity(), TransferHistoryActivity.class);
            intent.putExtra("key_transfer_type", 1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes params[0] as a link code or key and params[1] as transfer_type. The isLinkMode flag
     * set in the constructor picks which request field carries params[0] and which TASKTYPE the
     * download screen receives.
     */
    public class FetchTaskInfoTask extends AsyncTask<String, Void, String> {
        String transferKey = "";
        boolean isLinkMode = false;

        public FetchTaskInfoTask(boolean islink) {
            isLinkMode = islink;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String text = null;
                if (isLinkMode) {
                    text = HttpUtils.callTransferApi("transfer/get-info", new HashMap<String, String>() {
                        {
                            put("link_code", params[0]);
                            put("transfer_type", params[1]);
                        }
                    });
                } else {
                    AppUtils.trackEvent("ReceiveModule", "RecieveProcess", "StartRecieve");
                    // Recorded only in key mode, so for a link the transfer_key written into
                    // taskInfo below stays "".
                    transferKey = params[0];
                    text = HttpUtils.callTransferApi("transfer/get-info", new HashMap<String, String>() {
                        {
                            put("transfer_type", params[1]);
                            put("transfer_key", params[0]);
                        }
                    });
                }

                return text;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.debug("onPostExecute:" + result);
            loadingDialog.dismiss();
            try {
                org.json.JSONObject object = new org.json.JSONObject(result);
                // The response envelope's code is compared as an int with 200. Any other code
                // shows the server's msg text and stops.
                if (object.getInt("code") == HttpURLConnection.HTTP_OK) {//接口请求成功
                    taskInfo = new Gson().fromJson(result, TaskInfoResponse.class);
                    taskInfo.transfer_key = transferKey;
                    // Resets both flags for the new task, so an event or timeout left from a
                    // previous key cannot affect this one.
                    isReadyToReceive = false;
                    isTimedOut = false;
                    if (taskInfo != null) {//获取的task信息不为空
                        // A task code of 204100 is answered with the key-expired message and
                        // nothing is downloaded.
                        if (taskInfo.code == 204100) {//key过期
                            loadingDialog.show();
                            DialogUtil.showMessage(activity, "", getString(R.string.key_is_expired));
                            loadingDialog.show();
                            loadingDialog.dismiss();
                            return;
                        } else if (DialogUtil.getAvailableStorage() < taskInfo.data.total_size) {//存储空间不足
                            loadingDialog.dismiss();
                            DialogUtil.showMessage(activity, "", getString(R.string.no_space));
                            return;
                        }
                        keyInput.setText("");

                        // The full task info travels to the download screen as JSON. TASKTYPE
                        // starts as "1" and is overwritten with "2" in link mode, matching the
                        // transfer_type sent in the request.
                        Intent intent = new Intent(getContext(), DownloadFileActivity.class);
                        intent.putExtra("TASKINFO", new Gson().toJson(taskInfo));
                        intent.putExtra("TASKTYPE", "1");
                        if (isLinkMode) {
                            intent.putExtra("TASKTYPE", "2");
                        }

                        startActivity(intent);
                        return;
                    }
                } else {
                    DialogUtil.showMessage(activity, "", object.getString("msg"));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The activity field may not be set yet when this runs, so the current host
                // activity is used for the error dialog. If neither is available, no dialog is
                // shown.
                if (activity == null) {
                    activity = getActivity();
                }
                if (activity != null) {
                    DialogUtil.showMessage(activity, "", getString(R.string.connect_exception));
                }
            }
        }
    }


    private void reportKeyReady() {
        // The countdown starts before the report is sent. Its onFinish starts polling 15 seconds
        // later whether or not the report succeeded; until then a transfer event ends the wait.
        countDownTimer.start();
        isReadyToReceive = true;
        // Records the local server address in the task so the address reported to the API is also
        // kept with the task info.
        taskInfo.data.host_url = mServerIp;
        final Map<String, String> params = new HashMap<>();
        params.put("key", taskInfo.data.id);
        params.put("ip", mServerIp);
        Logger.debug("param:" + new com.google.gson.Gson().toJson(params));
        // This local Handler hides the field of the same name. It posts to the calling thread's
        // looper, so the key/ready request is queued about one second after the countdown starts.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The whole parameter map goes as a single form field, "param", whose value is the
                // JSON of the key id and ip.
                new SubmitKeyTask().execute(new String[]
                        {ServerConfig.getApiUrl() + "key/ready", String.format("param=%s", new com.google.gson.Gson().toJson(params))});
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Posts the key/ready request. Only an empty or null reply is handled, by stopping the
     * countdown and showing the connection error. A non-empty reply is not inspected.
     */
    private class SubmitKeyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            Logger.debug("doInBackground(Params... params) called");
            return HttpUtils.httpPost(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.debug("onPostExecute:" + result);
            if (result == null || TextUtils.isEmpty(result)) {
                loadingDialog.show();
                countDownTimer.cancel();
                DialogUtil.showMessage(activity, "", getString(R.string.connect_exception));
            }
        }
    }

    /**
     * Binding delivers the WebServer instance used by the handler's next msgStartServer check.
     * Once connected, a running server's address triggers reportKeyReady, just as in the handler's
     * already-running branch.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug("onServiceConnected");
            WebServer.LocalBinder binder = (WebServer.LocalBinder) service;
            webServer = binder.getService();
            if (webServer.isServerRunning()) {
                mServerIp = webServer.getAddress();
                if (mServerIp == null || TextUtils.isEmpty(mServerIp)) {
                    Logger.error("mServerIp null" + mServerIp);
                } else {
                    reportKeyReady();
                }
            } else {
                Logger.debug("onServiceConnected: Start web server Error");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug("onServiceDisconnected  A");
        }
    };


    /**
     * Set once a TransferFileStatus event has opened the history screen, and cleared each time a
     * new receive starts from a click.
     */
    boolean isTransferHandled = false;
    /**
     * Set by the countdown's onFinish. From then on, events are ignored and the polling task owns
     * the result.
     */
    boolean isTimedOut = false;
    /**
     * Set by reportKeyReady and cleared when new task info arrives, so events received before the
     * key is reported are ignored.
     */
    boolean isReadyToReceive = false;
    private WebServer webServer = null;

    class ExpireCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ExpireCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With a 15 s span and 1 s interval this logs about fifteen ticks per countdown.
            Logger.debug("onTick :" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Marks the wait as over before polling starts, so a late event cannot open the
            // history screen as well.
            isTimedOut = true;
            if (pollTask != null) {
                pollTask.cancel(true);
            }
            // Any earlier poll is cancelled so only one task polls at a time. The poll is keyed by
            // taskInfo.data.id, the same id sent to key/ready.
            pollTask = new PollStatusTask(taskInfo);
            pollTask.execute(taskInfo.data.id);
        }

    }

    /**
     * Polls key/get-status once a second until it sees a final state. It returns a presigned URL
     * when the transfer is ready, and null for expiry, any other status, an error or cancellation.
     */
    private class PollStatusTask extends AsyncTask<String, Integer, String> {
        private final TaskInfoResponse taskInfo;

        public PollStatusTask(TaskInfoResponse taskInfo) {
            this.taskInfo = taskInfo;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                while (!isCancelled()) {
                    // The sleep comes before each request, so the first status query goes out
                    // about one second after polling starts. cancel(true) interrupts the sleep and
                    // lands in the catch.
                    Thread.sleep(1000);
                    String paramStr = "key=" + params[0];

                    String requestUrl = ServerConfig.getApiUrl() + "key/get-status";
                    String result = HttpUtils.httpPost(requestUrl, paramStr);
                    if (TextUtils.isEmpty(result)) {
                        continue;
                    }
                    org.json.JSONObject object = new org.json.JSONObject(result);
                    // Empty replies and replies without code "200" are retried on the next loop.
                    // getString reads a numeric 200 as "200" too.
                    if (!object.has("code") || !object.getString("code").equals("200")) {
                        continue;
                    }
                    // Epoch seconds (the same in every zone), taken at each poll.
                    long now = System.currentTimeMillis() / 1000;

                    // expire is compared in epoch seconds; with expire 1000 and now 1001 the poll
                    // ends with null, which is shown as a connection error.
                    if (object.has("expire") && object.getLong("expire") < now) {
                        return null;
                    }

                    if (object.has("status")) {
                        // Status "1" keeps polling and status "2" asks OssHelper for a presigned
                        // URL for this key. A missing or other status ends the loop with null.
                        if (object.getString("status").equals("1")) {
                            continue;
                        }
                        if (object.getString("status").equals("2")) {
                            return OssHelper.getPresignedUrl(getContext(), params[0]);
                        }
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.show();
            loadingDialog.dismiss();
            // Null or empty means expiry, failure or a final state without a URL, and all of these
            // show the connection error. A URL opens the transfer history.
            if (TextUtils.isEmpty(result)) {
                DialogUtil.showMessage(activity, "", getString(R.string.connect_exception));
            } else {
                startTransferHistory(true, result);
            }
        }
    }


    private void finishReceive(boolean isFromCloud) {
        // An event-driven finish passes no URL, and startTransferHistory opens the same history
        // screen either way.
        startTransferHistory(isFromCloud, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling interrupts the polling thread so requests stop once the fragment is gone.
        if (pollTask != null) {
            pollTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only if registered, because unregistering an unregistered subscriber is not
        // needed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
