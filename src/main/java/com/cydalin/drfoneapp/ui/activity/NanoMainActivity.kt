/*
 * Runs a local file-transfer server on this device's network address and shows the address to
 * connect to. onCreate wires the toolbar exit confirmation, the permission request, the settings
 * button and a network receiver, then calls checkNetwork. checkNetwork probes the internet on a
 * worker thread, stores the result in wifiStatus and posts msgUpdateStatus to the main-thread
 * handler. The handler updates the UI and, when the device is not fully online, schedules retries
 * of startServer. A Wi-Fi CONNECTED broadcast posts msgRefresh, which re-checks the network,
 * restarts the server and rewrites the host text. The activity also launches storage IntentSenders
 * for the server and passes each result to TransferStorage.resultListener.
 */
package com.cydalin.drfoneapp.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.graphics.drawable.AnimationDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.format.Logger
import app.util.NetworkUtils
import app.util.PreferenceHelper
import app.util.ToastUtils
import app.util.Tracker
import callback.PermissionCallback
import com.gyf.barlibrary.ImmersionBar
import lib.shared.transfer.server.RequestDispatcher
import lib.shared.transfer.server.TransferServer
import lib.shared.transfer.storage.TransferStorage
import lib.shared.transfer.util.NetUtils

import com.cydalin.drfoneapp.DFBaseActivity
import com.cydalin.drfoneapp.DrfoneApplication
import com.cydalin.transmore.MyApplication
import com.cydalin.transmore.R

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class NanoMainActivity : DFBaseActivity(), TransferStorage.Callbacks.IntentSenderLauncher {

    /**
     * Created during field initialisation on the main thread, so it uses the main looper. This is
     * how the worker thread in checkNetwork gets its result back to the views.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // A refresh re-probes the network, restarts the server on the current addresses
                // and rewrites the shown host.
                msgRefresh -> {
                    Logger.debug("whatChange")
                    checkAndStart()
                    updateHostText()
                }
                // Up to three retries are queued per failed probe. Once one of them succeeds,
                // serverStarted turns the rest into no-ops.
                msgRetryServer -> {
                    if (!serverStarted)
                        startServer()
                }
                msgUpdateStatus -> {
                    updateConnectionUi()
                }
            }
        }
    }

    /**
     * Replaced on each startServer and null after stopServer.
     */
    private var server: TransferServer? = null
    /**
     * True from a successful startServer until stopServer. It gates the host text, the retries and
     * the start of KeepService.
     */
    private var serverStarted = false
    /**
     * The port that actually bound, or 0 before the first success.
     */
    private var port = 0


    private var wifiReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nano_main)
        initToolBar(this,R.string.wifi_transfer)


        // Must be set before startServer creates any TransferServer.
        TransferServer.appContext = DrfoneApplication.getAppContext()

        mToolbar.setNavigationOnClickListener {
            // Once the user confirms with the box checked, "Remind_df" is saved, and later back
            // presses finish without the dialog.
            if (PreferenceHelper.getInstance().getBoolean("Remind_df", false)) {
                finish()
            } else {
                val exitDialog = Dialog(this, R.style.MyDialog)
                exitDialog.setContentView(R.layout.dialog_wifi_transfer_exist_df)
                val remindCheckBox = exitDialog.findViewById<View>(R.id.cb_remind) as CheckBox
                (exitDialog.findViewById<View>(R.id.yes) as Button).setOnClickListener {
                    if (remindCheckBox.isChecked) {
                        PreferenceHelper.getInstance().putBoolean("Remind_df", true)
                    }
                    exitDialog.dismiss()
                    finish()
                }
                (exitDialog.findViewById<View>(R.id.cancel) as Button).setOnClickListener(DismissOnClickListener(exitDialog))
                exitDialog.show()
            }
        }

        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init()

        // Denying storage access closes the screen.
        // Storage permissions exist only below Android 13: from 13 on they are never granted, and
        // the server's folder (TransferStorage) needs none, so none is asked there.
        val storagePermissions = if (Build.VERSION.SDK_INT >= 33) arrayOf() else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        requestAppPermissions(object : PermissionCallback {
            override fun onDenied() {
                ToastUtils.show(DrfoneApplication.getAppContext(), "获取储存权限失败")
                finish()
            }

            // Nothing waits on the grant; the server start is driven by the network messages
            // instead.
            override fun onGranted() {

            }

        }, *storagePermissions)
        findViewById<Button>(R.id.btn_wifi_setting).setOnClickListener {
            // With no network (-1), this opens the Wi-Fi settings; otherwise it opens the general
            // settings. Request code 1000 makes onActivityResult re-run checkNetwork.
            if (wifiStatus == -1) {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivityForResult(intent, 1000)
                Tracker.getInstance().trackEventWithParam("ClickGotosettings", "destination", "UnconnectedWiFi")
            } else {
                val intent = Intent(Settings.ACTION_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivityForResult(intent, 1000)
                Tracker.getInstance().trackEventWithParam("ClickGotosettings", "destination", "ConnectedWiFi")
            }

        }

        wifiReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Logger.debug("action:${intent.action}")
                Logger.debug("action:${intent.action}")
                if (intent.action.equals(WifiManager.RSSI_CHANGED_ACTION, false)) {//wifi信号强度变化
                    Logger.info("wifi信号强度变化")
                }
                if (intent.action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION, false)) {//网络状态变化
                    val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    if (null != networkInfo) {
                        // Only a CONNECTED state leads to action; every other case in this
                        // receiver is just logged.
                        if (networkInfo.state == NetworkInfo.State.DISCONNECTED) {
                            //wifi断开
                            Logger.info("wifi断开")
                        } else if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                            //连接到网络
                            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            val connectionInfo = wifiManager.connectionInfo
                            Logger.info("连接到网络 ${connectionInfo.ssid}")
                            // Dropping a pending refresh first collapses a burst of CONNECTED
                            // broadcasts into one refresh, one second after the last.
                            handler.removeMessages(msgRefresh)
                            handler.sendEmptyMessageDelayed(msgRefresh, 1000)
                        }
                    }
                }
                if (intent.action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION, false)) {//wifi打开与关闭
                    // A missing extra counts as disabled.
                    val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
                    if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                        Logger.info("系统关闭wifi")
                    } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        Logger.info("系统开启wifi")
                    }
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction("android.hardware.usb.action.USB_STATE")
        // Unregistered in onDestroy.
        registerReceiver(wifiReceiver, intentFilter)
        val tip1 = getString(R.string.nano_tip_ip1)
        val tip2 = getString(R.string.nano_tip_ip2)

        val ipStr = "$tip1 $tip2"

        val ipSpanStr = SpannableString(ipStr)


        // tip2 starts after tip1 and the separating space
        val tip2Start = tip1.length + 1
        // The span end is exclusive. For example, if tip1 has 10 chars and tip2 has 4, the colour
        // covers [11, 15), exactly tip2.
        ipSpanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(MyApplication.context,R.color.common_blue_md70)),tip2Start,tip2Start + tip2.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.tv_nano_tip).text = ipSpanStr

        // KeepService starts with the server (startServer), not on the value left from an earlier
        // screen.
        checkNetwork()

        // The view's background must be an AnimationDrawable, or the cast throws.
        // updateConnectionUi hides this view once a probe finishes.
        val anim = findViewById<ImageView>(R.id.iv_frame_wif).background as AnimationDrawable
        anim.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopServer also stops KeepService. Clearing the handler drops queued refreshes and
        // retries, so none can start a server after destroy.
        stopServer()
        handler.removeCallbacksAndMessages(null)
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver)
        }
    }

    /**
     * Shows the waiting animation, then probes off the main thread, because network I/O on the
     * main thread throws. Each call creates a new cached pool.
     */
    private fun checkNetwork() {
        val wifiView = findViewById<ImageView>(R.id.iv_frame_wif)
        wifiView.visibility = View.VISIBLE
        val threadPool = Executors.newCachedThreadPool()
        threadPool.execute {
            if (NetworkUtils.isNetworkConnected(this)) {
                try {
                    val url = URL("https://www.google.com")
                    val conn = url.openConnection() as HttpURLConnection
                    // Only the connect phase is bounded, to 2 s.
                    conn.connectTimeout = 2 * 1000
                    val state = conn.responseCode
                    //0表示连接正常 1表示可以连接网络但是不能外网
                    wifiStatus = if (state == 200) {
                        0
                    } else {
                        1
                    }
                } catch (e: Exception) {
                    wifiStatus = 1
                }
            } else {
                //-1表示无法连接网络
                wifiStatus = -1
            }
            // Posted in every branch, so the UI always leaves the waiting state.
            handler.sendEmptyMessage(msgUpdateStatus)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1000 comes from the settings button; requestCodeIntentSender comes from
        // launchIntentSender.
        if (requestCode == 1000) {
            checkNetwork()
        } else if (requestCode == requestCodeIntentSender) {
            // RESULT_OK is reported as "1". Any other result, including a cancel, is reported as
            // "-2".
            if (resultCode == Activity.RESULT_OK) {
                TransferStorage.resultListener.onIntentSenderResult("1")
            } else {
                TransferStorage.resultListener.onIntentSenderResult("-2")
            }
        }
    }

    private fun checkAndStart() {
        // checkNetwork only schedules its probe and returns, so the server start below does not
        // wait for it.
        checkNetwork()
        startServer()
    }

    private fun updateHostText() {
        // No server means no port to show.
        if (!serverStarted) {
            return
        }
        val hostList = NetUtils.getLocalIps()
        var hostStr = ""
        hostList.forEach {
            hostStr += "${it.toString(port)}\n"
        }
        if (hostList.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_host).text = "${hostList[0].ipv4}:$port"
            server?.setHost(findViewById<TextView>(R.id.tv_host).text.toString())
        }
    }

    private fun startServer() {
        Logger.info("start")
        val hostList = NetUtils.getLocalIps()
        // checkStep shows the toast and returns true when its condition holds, which ends the
        // start here.
        if (checkStep("请开启Wifi、热点、USB共享网络之一", hostList.isEmpty())) {
            return
        }
        if (checkStep("创建文件传输缓存目录失败", !TransferStorage(DrfoneApplication.getAppContext()).createCacheDir())) {
            return
        }
        // Dropping a queued refresh keeps it from restarting the server right after this start.
        handler.removeMessages(msgRefresh)
        // The old server is stopped before binding, so its port can be taken again.
        server?.stop()
        // This local shadows the field, which is only written after a successful bind.
        var port = 1764
        // Tries 1764, 1765 and 1766. If 1764 throws, port becomes 1765; if that binds, the loop
        // breaks with 1765. If all three throw, the loop ends with 1767, which the check below
        // catches.
        while (port < 1767) {
            try {
                server = TransferServer(port)
                server!!.setDispatcher(RequestDispatcher())
                server!!.start()
                server!!.setIntentSenderLauncher(this)
                Logger.info("server start")
                break
            } catch (e: Exception) {
                Logger.error("NanoMain", "port $port", e)
                port++
            }
        }
        if (checkStep("管理服务开启失败，端口被占用", port == 1767)) {
            return
        }
        // KeepService lives as long as a server runs (stopServer stops it).
        if (!serverStarted) {
            KeepService.startKeepService()
        }
        serverStarted = true
        this.port = port
        // serverStarted and port are set by now, so the host text can be shown.
        updateHostText()
    }

    private fun stopServer() {
        // With no server running, this only resets the flag and stops KeepService.
        server?.stop()
        server = null
        serverStarted = false
        KeepService.stopKeepService()
    }

    private fun updateConnectionUi() {
        // A finished probe replaces the animation with the host text.
        findViewById<ImageView>(R.id.iv_frame_wif).visibility = View.GONE
        findViewById<TextView>(R.id.tv_host).visibility = View.VISIBLE

        // Both -1 and 1 count as not connected. Retries at 2, 4 and 6 s each call startServer only
        // while no server runs. With status 0 no retry is queued, and the server is started by
        // msgRefresh.
        if (wifiStatus != 0) {
            findViewById<RelativeLayout>(R.id.rl_wifi_error).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_connect).setImageResource(R.drawable.ic_nano_title)
            handler.sendEmptyMessageDelayed(msgRetryServer, 2000)
            handler.sendEmptyMessageDelayed(msgRetryServer, 4000)
            handler.sendEmptyMessageDelayed(msgRetryServer, 6000)
            Tracker.getInstance().trackEvent("DisplayWiFiUnconnect")
        } else {
            findViewById<RelativeLayout>(R.id.rl_wifi_error).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_connect).setImageResource(R.drawable.ic_nano_connect)
            Tracker.getInstance().trackEvent("DisplayWiFiConnected")
        }
    }

    /**
     * Returns check unchanged; callers bail out when it is true, after the message is shown.
     */
    fun checkStep(message: String, check: Boolean): Boolean {
        if (check) {
            ToastUtils.show(DrfoneApplication.getAppContext(), message)
        }
        return check
    }

    companion object {
        /**
         * Shared by every instance of this screen. It is written by the checkNetwork worker and
         * read on the main thread, and stays 0 until the first probe ends.
         */
        var wifiStatus = 0 //-1:no net 0:can connect wan 1:can not connect wan
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An INTENT_CLOSE extra stops the server and KeepService but leaves the screen open.
        if (intent?.getBooleanExtra("INTENT_CLOSE", false) == true) {
            stopServer()
        }
    }

    private val requestCodeIntentSender = 1001

    private val msgRefresh = 100

    private val msgRetryServer = 101

    private val msgUpdateStatus = 102

    private var pendingUri: Uri? = null

    /**
     * Registered on each new server in startServer. The outcome comes back through
     * onActivityResult under requestCodeIntentSender. The sender is only started on Android 8.0
     * (API 26) and later.
     */
    override fun launchIntentSender(tag: String?, uri: Uri, intentSender: IntentSender) {
        try {
            // Stored before launching, on each call.
            pendingUri = uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startIntentSenderForResult(intentSender, requestCodeIntentSender, null, 0, 0, 0, null)
            }
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
            // nothing was launched: the caller hears it as not granted
            TransferStorage.resultListener.onIntentSenderResult("-2")
        }

    }
}
