/*
 * Base activity that the screens extend. onCreate colours the status and navigation bars, and it
 * also offers shared helpers: starting activities with paired extras, asking for permissions, a
 * loading dialog that is created when first needed, toolbar setup, hiding the keyboard and styling
 * input fields by code. requestAppPermissions stores one callback, and onRequestPermissionsResult
 * clears it before answering, so each request is answered at most once. The login refresh runs
 * only when a token is stored, and its result goes through onLoginResult. initToolBar must run
 * before mToolbar is read.
 */
package com.cydalin.drfoneapp

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import app.account.AccountManager
import callback.PermissionCallback

import com.gyf.barlibrary.ImmersionBar
import com.cydalin.transmore.logic.bean.LoginBean
import com.cydalin.transmore.R
import dialog.LoadingDialog

import java.io.Serializable

/**
 * view base。
 */
open class DFBaseActivity : AppCompatActivity()
{
    /**
     * Set only by initToolBar; reading it earlier throws because it is lateinit.
     */
    protected lateinit var mToolbar: Toolbar

    /**
     * Created by the first showLoading call; dismissLoading drops it after hiding it, so a later
     * showLoading builds a new dialog.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // The settings are collected on the builder and take effect only when init() runs at the
        // end.
        val barConfig = ImmersionBar.with(this)
        barConfig.fitsSystemWindows(true)
        barConfig.statusBarColor(R.color.white)
        barConfig.navigationBarColor(R.color.black)
        barConfig.statusBarDarkFont(true, 0.2f)
        barConfig.statusBarColorTransform(R.color.white)
        barConfig.keyboardEnable(false)
        barConfig.flymeOSStatusBarFontColor(R.color.transparent)
        barConfig.init()
    }

    protected open fun requestLoginInfo()
    {
        val accountManager = AccountManager.getInstance(DrfoneApplication.getAppContext())
        // With no stored token there is nothing to refresh, so onLoginResult is not called at all.
        if (TextUtils.isEmpty(accountManager.getAccessToken())) {
            return
        }
        // The result is passed to onLoginResult, which subclasses may override.
        AccountManager.getInstance(this).fetchLoginInfo { bean, code -> onLoginResult(bean, code) }
    }

    /**
     * Start activity with extras.
     * @param clazz class to start.
     * @param extras extras, given as key/value pairs.
     */
    fun startActivityWithExtras(clazz: Class<out Activity>, vararg extras: Any)
    {
        val intent = Intent(this, clazz)
        val length = extras.size

        // Extras are read in pairs, so ("id", 5, "name", "a") puts id=5 and name="a"; each key
        // must be a String and each value Serializable.
        for (index in 0 until length step 2) {
            intent.putExtra(extras[index] as String, extras[index + 1] as Serializable)
        }
        startActivity(intent)
    }

    /**
     * Views of the screen's own layout, typed without null as the drfone screens use them (a
     * missing id still gives null).
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    /**
     * Holds only the latest pending callback; a second request made before the answer replaces the
     * first one.
     */
    private var permissionCallback: PermissionCallback? = null

    /**
     * Asks for the permissions not granted yet (request 1001); the answer goes to callback, at once
     * when all are granted already.
     */
    fun requestAppPermissions(callback: PermissionCallback, vararg permissions: String)
    {
        // Only permissions not yet granted are asked for: with camera granted and storage not,
        // only storage is requested.
        val denied = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) {
            callback.onGranted()
            return
        }
        permissionCallback = callback
        ActivityCompat.requestPermissions(this, denied.toTypedArray(), 1001)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val callback = permissionCallback
        // Other request codes, or an answer with no stored callback, are ignored here.
        if (requestCode == 1001 && callback != null) {
            permissionCallback = null
            // An empty result, as when the request is cancelled, counts as denied.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                callback.onGranted()
            } else {
                callback.onDenied()
            }
        }
    }

    fun showLoading()
    {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, R.style.picture_alert_dialog)
        }

        // Showing only a hidden dialog keeps repeated calls from showing it twice.
        loadingDialog?.takeIf { !it.isShowing }?.show()
    }

    /**
     * Stores the login info on success; otherwise logs out and returns to the main screen.
     */
    open protected fun onLoginResult(loginInfo: LoginBean?, errCode: Int)
    {
        if (errCode == 200 && loginInfo != null) {
            AccountManager.getInstance(this).saveLoginInfo(loginInfo, AccountManager.getInstance(this).getLoginType())
        }
        else {
            AccountManager.getInstance(this).clearLoginInfo()
            // Called with no extras, so the loop adds nothing to the intent.
            startActivityWithExtras(PDFMainActivity::class.java)
        }
    }

    fun dismissLoading()
    {
        loadingDialog?.let {
            // A dialog that exists but is not showing is kept for reuse rather than reset.
            if (it.isShowing) {
                it.dismiss()
                loadingDialog = null
            }
        }
    }

    open protected fun initToolBar(act: Activity, titleId: Int)
    {
        // The toolbar is looked up in act's layout, so that layout must contain R.id.toolBar.
        mToolbar = act.findViewById<View>(R.id.toolBar) as Toolbar
        // A titleId of 0 means no title, so the title is left blank.
        if (titleId == 0) {
            mToolbar.title = ""
        }
        else {
            val titleColor = ContextCompat.getColor(act, R.color.white)
            mToolbar.setTitleTextColor(titleColor)
            mToolbar.setTitle(titleId)
        }
        setSupportActionBar(mToolbar)

        mToolbar.setNavigationIcon(R.drawable.ic_back_normal)
        mToolbar.setNavigationOnClickListener { this.finish() }
    }

    /**
     * Hide keyboard。
     */
    protected fun hideKeyboard()
    {
        val view = window.decorView
        val manager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    protected fun applyInputStyle(style: Int, layout: TextInputLayout,
                              editText: EditText)
    {
        // Codes other than 1002, 1003 and 1004 leave the field unchanged.
        when (style) {
            1002 -> {
                applyUnderlineDrawable(R.drawable.edit_line, editText)
                layout.setHintTextAppearance(R.style.customHintStyle)
            }
            1003 -> {
                applyUnderlineDrawable(R.drawable.edit_line_blue, editText)
                layout.setHintTextAppearance(R.style.blueHintStyle)
            }
            1004 -> {
                applyUnderlineDrawable(R.drawable.edit_line_red, editText)
                layout.setHintTextAppearance(R.style.redHintStyle)
            }
        }
    }

    private fun applyUnderlineDrawable(resId: Int, editText: EditText)
    {
        val unlineDrawable = resources.getDrawable(resId)
        val width = unlineDrawable.minimumWidth
        val height = unlineDrawable.minimumHeight
        // setCompoundDrawables draws a drawable only when its bounds are already set, so they are
        // set here to its minimum size.
        unlineDrawable.setBounds(0, 0, width, height)
        editText.setCompoundDrawables(null, null, null, unlineDrawable)
    }
}
