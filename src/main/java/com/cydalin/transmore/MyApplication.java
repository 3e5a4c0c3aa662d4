/*
 * Bootstraps the app process. onCreate first publishes the application context to every static
 * holder through init, then runs the base-class start-up, then builds the dependency component.
 * Static accessors expose the context, the lazily opened greenDAO session and its task DAO to the
 * rest of the app. release and clearUserData reset the shared static screen state; clearUserData
 * also blanks the stored subscription flag.
 */
package com.cydalin.transmore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import com.cydalin.drfoneapp.DrfoneApplication;
import com.cydalin.transmore.data.DaoMaster;
import com.cydalin.transmore.data.DaoSession;
import com.cydalin.transmore.data.TaskDBInfoDao;

import java.util.ArrayList;

import app.inject.ContextProvider;
import app.inject.DaggerApplicationComponent;
import app.module.ApplicationModule;
import app.util.PreferenceHelper;

/**
 * The one Application of the app (manifest android:name). It runs the drfone start-up of its base
 * class and holds the app-wide context, the application component and the task database.
 */
public class MyApplication extends DrfoneApplication {
    private static final String DB_NAME = "transmore.db";

    /** One application Context under the names the callers use. */
    public static Context context;
    public static Context appContext;
    public static Context sContext;

    /** A share link the app was opened with (Splash), handed to the receiver by TransferHome. */
    public static String pendingUrl;

    /** Storage volumes chosen in a screen, kept across its re-creation (BaseActivity). */
    public static ArrayList<? extends Parcelable> sdInfoList;
    public static Parcelable selectedSdInfo;

    private static MyApplication instance;
    private static DaoSession daoSession;

    private ContextProvider appComponent;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return context;
    }

    /** Sets the app-wide context fields; called first thing in the start-up. */
    public static void init(MyApplication app) {
        instance = app;
        // Falls back to the Application itself when getApplicationContext returns null, so the
        // static context fields are non-null after init.
        Context c = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        context = c;
        appContext = c;
        sContext = c;
        DrfoneApplication.appContext = c;
    }

    @Override
    public void onCreate() {
        // init comes before super.onCreate so the base start-up, and anything it triggers, already
        // sees the static contexts.
        init(this);
        super.onCreate();
        appComponent = DaggerApplicationComponent.builder().setModule(new ApplicationModule(this)).build();
    }

    public ContextProvider getAppComponent() {
        // Built on demand in case it is requested before onCreate has created it.
        if (appComponent == null) {
            appComponent = DaggerApplicationComponent.builder().setModule(new ApplicationModule(this)).build();
        }
        return appComponent;
    }

    /** The greenDAO session of the task database, opened on first use. */
    public static synchronized DaoSession getDaoSession() {
        // synchronized keeps two threads from opening two helpers and sessions on first use; later
        // calls return the cached session.
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
            SQLiteDatabase db = helper.getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
        }
        return daoSession;
    }

    public static DaoSession getDb() {
        return getDaoSession();
    }

    public static TaskDBInfoDao getTaskDao() {
        return getDaoSession().getTaskDBInfoDao();
    }

    /** The home screen is gone: drop what belongs to it (the database stays open). */
    public static void release() {
        // Unlike clearUserData, release leaves the stored subscription flag alone.
        pendingUrl = null;
        sdInfoList = null;
        selectedSdInfo = null;
        if (daoSession != null) {
            // Clearing only empties the session's identity cache of task entities. Rows stay in
            // the database and the session remains usable.
            daoSession.clear();
        }
    }

    /** Sign-out: the signed-in user's data goes with the login. */
    public void logout() {
        clearUserData();
    }

    /** Drops what belongs to the signed-in user: the subscription flag and a pending link. */
    public void clearUserData() {
        PreferenceHelper.getInstance(this).putString("purchase_sub", "");
        pendingUrl = null;
        sdInfoList = null;
        selectedSdInfo = null;
    }
}
