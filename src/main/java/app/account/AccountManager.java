/*
 * Keeps one account session per application and runs every backend call through it. Each public
 * call builds a form map and posts it on a daemon pool thread. It then reads the envelope's code
 * and data from the answer and posts the result to the main thread. The session lives in volatile
 * fields mirrored into PreferenceHelper; saveLoginInfo, clearLoginInfo and cacheUser write them
 * under this object's monitor. getInstance must run before the static peekAccessToken or
 * refreshTokenNow, which return null or false until then. Sign-in stores the tokens that the
 * user-info and refresh calls then rely on.
 */
package app.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.transmore.logic.bean.ConfigBean;
import com.cydalin.transmore.logic.bean.CountryBean;
import com.cydalin.transmore.logic.bean.LoginBean;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.transmore.logic.bean.UserRegisterBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import app.login.net.AccountApi;
import app.util.PreferenceHelper;

/**
 * The app's one account client. It talks to the app's backend through
 * app.login.net.AccountApi (form POSTs to ServerConfig's api base, answers in the envelope
 * {"code":"200","msg":...,"data":...}) and keeps the session and the signed-in user in
 * PreferenceHelper, so a fresh install has no cached user.
 * Requests run on a background thread; every callback is delivered on the main thread with the
 * envelope's code (200 ok; -1 when the server gave no usable answer).
 * <p>
 * Endpoints (POST, form fields; every call also sends access_token when there is one):
 * account/client-login {username,password} -> LoginBean (anonymous token);
 * account/login {email,password} -> LoginBean (230015 no such user, 231000 wrong password);
 * account/register {email,password,country,time_zone,version} or the UserRegisterBean fields
 * -> LoginBean (203004/231100 account exists); account/refresh-token {refresh_token} -> LoginBean;
 * account/user-info -> UserInfoBean; account/update {nickname?,avatar?}; account/country ->
 * CountryBean; account/forget-password {email}; feedback/send {description}; config/get ->
 * ConfigBean; link/list {page,page_size}; link/check, link/delete {id}; link/rename
 * {id,link_name}; purchase/verify {username,plan,purchase_token,order_id} (205003 verified twice).
 */
public class AccountManager {
    /** A typed answer and its code. Also used raw (data as Object). */
    public interface ResultCallback<T> {
        void onResponse(T data, int code);
    }

    /** An answer and its code; raw use gets the envelope's data as Object (JSON text or null). */
    public interface ResponseCallback<T> {
        void onResponse(T data, int code);
    }

    public static final int CODE_OK = 200;
    /** No answer, or an answer that is not the envelope. */
    public static final int CODE_NO_ANSWER = -1;
    /**
     * Stored as the login type for email sign-in, and returned by getLoginType when nothing was
     * stored.
     */
    public static final int LOGIN_TYPE_EMAIL = 1;

    /**
     * Preference keys. The expiry and the send timestamp are stored as decimal strings of epoch
     * milliseconds.
     */
    private static final String KEY_ACCESS_TOKEN = "account_access_token";
    private static final String KEY_REFRESH_TOKEN = "account_refresh_token";
    private static final String KEY_TOKEN_EXPIRES = "account_token_expires";
    private static final String KEY_USER_INFO = "account_user_info";
    private static final String KEY_ACCOUNT = "account_name";
    private static final String KEY_LOGIN_TYPE = "account_login_type";
    private static final String KEY_SEND_TIMESTAMP = "send_timestamp";
    /** A token closer than this to its end is refreshed. */
    private static final long REFRESH_MARGIN_MS = 10 * 60 * 1000L;

    /**
     * Volatile, so the double-checked locking in getInstance and the lock-free reads in the static
     * helpers see a fully built manager.
     */
    private static volatile AccountManager instance;

    private final Context appContext;
    private final PreferenceHelper prefs;
    /**
     * One Gson serves both directions: parsing answers and storing the cached user.
     */
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool gives each request an idle or new thread, so calls run in parallel and their
     * callbacks arrive in no fixed order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "account-api");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Set while a background refresh from refreshTokenIfNeeded is queued or running, so repeated
     * calls start at most one; fetchLoginInfo and refreshTokenNow ignore it.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * Volatile so pool threads and the main thread see each other's writes; only the writes take
     * the monitor.
     */
    private volatile String accessToken;
    private volatile String refreshToken;
    /**
     * Epoch milliseconds at which the access token ends; 0 means unknown and makes
     * refreshTokenIfNeeded refresh at once.
     */
    private volatile long tokenExpiresAt;
    /** Anonymous token from clientLogin, used for calls made before anyone signs in. */
    private volatile String clientToken;
    private volatile UserInfoBean cachedUser;

    private AccountManager(Context context) {
        // The application context is kept so getInstance can tell when the application changed; a
        // null context leaves it null, and such an instance is never replaced.
        appContext = context != null ? context.getApplicationContext() : null;
        prefs = PreferenceHelper.getInstance(context);
        // Empty stored strings come back as null, so the token checks treat a cleared session and
        // a fresh install alike.
        accessToken = emptyToNull(prefs.getString(KEY_ACCESS_TOKEN, ""));
        refreshToken = emptyToNull(prefs.getString(KEY_REFRESH_TOKEN, ""));
        // An unreadable stored expiry reads as 0, that is, unknown.
        tokenExpiresAt = parseLong(prefs.getString(KEY_TOKEN_EXPIRES, "0"));
        String userJson = prefs.getString(KEY_USER_INFO, "");
        if (!TextUtils.isEmpty(userJson)) {
            // Stored user JSON that no longer parses is dropped instead of failing the
            // constructor.
            try {
                cachedUser = gson.fromJson(userJson, UserInfoBean.class);
            } catch (Exception e) {
                cachedUser = null;
            }
        }
    }

    /**
     * The one instance. It is rebuilt only when the application itself changed (never on a device;
     * under Robolectric each test has a new application and a fresh install).
     */
    public static AccountManager getInstance(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        AccountManager current = instance;
        // Rebuilds only when both the caller's and the instance's application contexts are known
        // and differ; the check repeats under the class lock so two racing threads build only one
        // instance.
        if (current == null || (app != null && current.appContext != null && app != current.appContext)) {
            synchronized (AccountManager.class) {
                current = instance;
                if (current == null || (app != null && current.appContext != null && app != current.appContext)) {
                    instance = current = new AccountManager(context);
                }
            }
        }
        return current;
    }

    /** The token AccountApi sends: the user's session, else the anonymous client token. */
    public static String peekAccessToken() {
        AccountManager manager = instance;
        if (manager == null) {
            return null;
        }
        // An empty user token falls back to the anonymous one, which stays null until clientLogin
        // succeeds.
        return !TextUtils.isEmpty(manager.accessToken) ? manager.accessToken : manager.clientToken;
    }

    /** Refreshes the session now, on the calling thread; false when logged out or refused. */
    public static boolean refreshTokenNow() {
        AccountManager manager = instance;
        // Blocks for the whole refresh post, and gives false before getInstance has ever run.
        return manager != null && manager.doRefreshToken() == CODE_OK;
    }

    // ---------------------------------------------------------------- session

    /** The signed-in user's access token, or null when logged out. */
    public String getAccessToken() {
        return accessToken;
    }

    /** The user last loaded from the server, or null when nobody is signed in. */
    public UserInfoBean getCachedUserInfo() {
        return cachedUser;
    }

    /** Refreshes the session in the background when it is about to end; nothing when logged out. */
    public void refreshTokenIfNeeded() {
        // Both tokens are needed: without the refresh token there is nothing to send, and without
        // the access token nobody is signed in.
        if (TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(accessToken)) {
            return;
        }
        // With the expiry 9 minutes ahead the gap is 540000 ms, which is not above 600000, so the
        // refresh goes ahead; an unknown expiry of 0 gives a negative gap and always goes ahead.
        if (tokenExpiresAt - System.currentTimeMillis() > REFRESH_MARGIN_MS) {
            return;
        }
        // Only the caller that flips the flag from false to true queues the refresh.
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doRefreshToken();
                } finally {
                    // Cleared in finally, so an exception during the post cannot block later
                    // refreshes for good.
                    refreshing.set(false);
                }
            }
        });
    }

    /** Fetches a fresh session for the stored one (code 200 with the new LoginBean). */
    public void fetchLoginInfo(final ResultCallback<LoginBean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Refreshes even when the expiry is far off; a 401 here also signs the user out.
                final int code = doRefreshToken();
                // The bean is rebuilt from the stored fields, not from the server's answer, so its
                // expires_in counts the seconds remaining.
                final LoginBean bean = code == CODE_OK ? currentLoginBean() : null;
                deliver(callback, bean, code);
            }
        });
    }

    /** Stores a session handed out by the server (login, registration, refresh). */
    public void saveLoginInfo(LoginBean bean, int loginType) {
        if (bean == null) {
            return;
        }
        // Shares the monitor with clearLoginInfo and cacheUser, so the fields and the preferences
        // change together.
        synchronized (this) {
            // An answer without an access token clears the stored one, while an answer without a
            // refresh token keeps the old one.
            accessToken = emptyToNull(bean.getAccess_token());
            if (!TextUtils.isEmpty(bean.getRefresh_token())) {
                refreshToken = bean.getRefresh_token();
            }
            // expires_in is in seconds: 3600 stores now plus 3600000 ms, and 0 or less stores 0,
            // which means unknown.
            tokenExpiresAt = bean.getExpires_in() > 0
                    ? System.currentTimeMillis() + bean.getExpires_in() * 1000L : 0L;
            prefs.putString(KEY_ACCESS_TOKEN, nullToEmpty(accessToken));
            prefs.putString(KEY_REFRESH_TOKEN, nullToEmpty(refreshToken));
            prefs.putString(KEY_TOKEN_EXPIRES, String.valueOf(tokenExpiresAt));
            prefs.putInt(KEY_LOGIN_TYPE, loginType);
            // The account name changes only when the answer names a user.
            if (!TextUtils.isEmpty(bean.getUsername())) {
                prefs.putString(KEY_ACCOUNT, bean.getUsername());
            }
        }
    }

    public int getLoginType() {
        // Falls back to email when no login type was stored.
        return prefs.getInt(KEY_LOGIN_TYPE, LOGIN_TYPE_EMAIL);
    }

    /** The signed-in account name (email, or "G:<id>" for Google), "" when logged out. */
    public String getAccount() {
        return prefs.getString(KEY_ACCOUNT, "");
    }

    /**
     * A null name is stored as empty, which getAccount then reports as logged out.
     */
    public void setAccount(String account) {
        prefs.putString(KEY_ACCOUNT, nullToEmpty(account));
    }

    /** Signs out locally: forgets the session, the cached user and the account name. */
    public void clearLoginInfo() {
        // The anonymous clientToken and the send timestamp survive sign-out.
        synchronized (this) {
            accessToken = null;
            refreshToken = null;
            tokenExpiresAt = 0L;
            cachedUser = null;
            prefs.remove(KEY_ACCESS_TOKEN);
            prefs.remove(KEY_REFRESH_TOKEN);
            prefs.remove(KEY_TOKEN_EXPIRES);
            prefs.remove(KEY_USER_INFO);
            prefs.remove(KEY_ACCOUNT);
            prefs.remove(KEY_LOGIN_TYPE);
        }
    }

    /** The username the server knows the signed-in user by ("" when logged out). */
    public String getUsername2() {
        // Copied to a local so a concurrent clearLoginInfo cannot null it between the check and
        // the read.
        UserInfoBean user = cachedUser;
        if (user != null && !TextUtils.isEmpty(user.getUsername())) {
            return user.getUsername();
        }
        // Falls back to the stored account name, which login and registration fill from the email
        // or the first name when the server names no user.
        return getAccount();
    }

    /** The nickname when the user set one, else the username. */
    public String getDisplayName() {
        UserInfoBean user = cachedUser;
        if (user != null && !TextUtils.isEmpty(user.getNickname())) {
            return user.getNickname();
        }
        return getUsername2();
    }

    public long getSendTimestamp() {
        // Gives -1 when nothing was stored and 0 when the stored text is unreadable.
        return parseLong(prefs.getString(KEY_SEND_TIMESTAMP, "-1"));
    }

    public void setSendTimestamp(long timestamp) {
        prefs.putString(KEY_SEND_TIMESTAMP, String.valueOf(timestamp));
    }

    // ---------------------------------------------------------------- sign-in

    /** Anonymous client session (for calls before sign-in, e.g. the country lookup). */
    public void clientLogin(String username, String password, final ResultCallback<LoginBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", nullToEmpty(username));
        params.put("password", nullToEmpty(password));
        request("account/client-login", params, LoginBean.class, new ResultCallback<LoginBean>() {
            @Override
            public void onResponse(LoginBean data, int code) {
                // Only a successful answer with a token replaces clientToken; a failure keeps the
                // previous one, and the user's session is never touched.
                if (code == CODE_OK && data != null && !TextUtils.isEmpty(data.getAccess_token())) {
                    clientToken = data.getAccess_token();
                }
                if (callback != null) {
                    callback.onResponse(data, code);
                }
            }
        });
    }

    /** Email sign-in; on 200 the session is stored and refreshUserInfo can follow. */
    public void login(final String email, String password, final ResultCallback<LoginBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(email));
        params.put("password", nullToEmpty(password));
        request("account/login", params, LoginBean.class, new ResultCallback<LoginBean>() {
            @Override
            public void onResponse(LoginBean data, int code) {
                if (code == CODE_OK && data != null && !TextUtils.isEmpty(data.getAccess_token())) {
                    // The email stands in for a missing username, so getAccount is set after
                    // sign-in.
                    if (TextUtils.isEmpty(data.getUsername())) {
                        data.setUsername(email);
                    }
                    saveLoginInfo(data, LOGIN_TYPE_EMAIL);
                }
                if (callback != null) {
                    callback.onResponse(data, code);
                }
            }
        });
    }

    /** Email registration (the user signs in afterwards). 203004/231100: the account exists. */
    public void register(String email, String password, String country, String timeZone,
                         String version, ResultCallback<LoginBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(email));
        params.put("password", nullToEmpty(password));
        params.put("country", nullToEmpty(country));
        params.put("time_zone", nullToEmpty(timeZone));
        params.put("version", nullToEmpty(version));
        // No session is stored here, even if the answer carries one.
        request("account/register", params, LoginBean.class, callback);
    }

    /** Third-party (Google) registration; an answer with a session signs the user in. */
    public void register(final UserRegisterBean bean, final ResultCallback<LoginBean> callback) {
        // bean must not be null, since its fields are read at once.
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(bean.email));
        params.put("password", nullToEmpty(bean.password));
        params.put("firstname", nullToEmpty(bean.firstname));
        params.put("lastname", nullToEmpty(bean.lastname));
        params.put("country", nullToEmpty(bean.country));
        params.put("lang", nullToEmpty(bean.lang));
        params.put("region_type", String.valueOf(bean.region_type));
        params.put("register_type", String.valueOf(bean.register_type));
        params.put("account_type", String.valueOf(bean.account_type));
        params.put("platform_id", String.valueOf(bean.platform_id));
        params.put("oauth_id", nullToEmpty(bean.oauth_id));
        params.put("id_token", nullToEmpty(bean.id_token));
        request("account/register", params, LoginBean.class, new ResultCallback<LoginBean>() {
            @Override
            public void onResponse(LoginBean data, int code) {
                if (code == CODE_OK && data != null && !TextUtils.isEmpty(data.getAccess_token())) {
                    if (TextUtils.isEmpty(data.getUsername())) {
                        data.setUsername(bean.firstname);
                    }
                    // Stores the session with register_type as the login type.
                    saveLoginInfo(data, bean.register_type);
                }
                if (callback != null) {
                    callback.onResponse(data, code);
                }
            }
        });
    }

    /** The country the server places this client in. */
    public void loadCountry(ResultCallback<CountryBean> callback) {
        request("account/country", new HashMap<String, String>(), CountryBean.class, callback);
    }

    /** Asks the server to mail a password reset. */
    public void forgetPassword(String email, ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(email));
        // A null type makes request hand over the envelope's raw data.
        request("account/forget-password", params, null, callback);
    }

    // ---------------------------------------------------------------- user

    /** Loads the signed-in user from the server, caches it and hands it over. */
    public void refreshUserInfo(final callback.ResultCallback<UserInfoBean> callback) {
        loadUserInfo(new ResultCallback<UserInfoBean>() {
            @Override
            public void onResponse(UserInfoBean data, int code) {
                if (callback == null) {
                    return;
                }
                // Only a 200 with data counts as success; every other case reaches onError with
                // the text from errorText.
                if (code == CODE_OK && data != null) {
                    callback.onResult(data);
                } else {
                    callback.onError(errorText(code));
                }
            }
        });
    }

    private void loadUserInfo(final ResultCallback<UserInfoBean> callback) {
        // Without a session this answers 401 at once, through the main thread, and posts nothing.
        if (TextUtils.isEmpty(accessToken)) {
            deliver(callback, null, 401);
            return;
        }
        request("account/user-info", new HashMap<String, String>(), UserInfoBean.class,
                new ResultCallback<UserInfoBean>() {
                    @Override
                    public void onResponse(UserInfoBean data, int code) {
                        // The user is cached before the handover, so getCachedUserInfo already
                        // returns the new user inside the callback.
                        if (code == CODE_OK && data != null) {
                            cacheUser(data);
                        }
                        callback.onResponse(data, code);
                    }
                });
    }

    /** Sets the nickname and/or the avatar (an object-store key); an empty value is left as is. */
    public void updateUserInfo(String nickname, String avatarKey, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Empty fields are left out of the form, so two empty values post an empty update.
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(avatarKey)) {
            params.put("avatar", avatarKey);
        }
        requestRaw("account/update", params, callback);
    }

    /** A fresh object-store key for the signed-in user's avatar, null when logged out. */
    public String getAvatarPath() {
        String username = getUsername2();
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        String safe = username.replaceAll("[^A-Za-z0-9._@-]", "_");
        return "avatar/" + safe + "/" + System.currentTimeMillis() + ".png";
    }

    /** Sends the feedback text. */
    public void sendFeedback(String description, ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("description", nullToEmpty(description));
        request("feedback/send", params, null, callback);
    }

    /** The remote transfer limits. */
    public void loadConfigs(ResultCallback<ConfigBean> callback) {
        request("config/get", new HashMap<String, String>(), ConfigBean.class, callback);
    }

    // ---------------------------------------------------------------- links

    /** 200 while the link can still be downloaded. */
    public void checkLink(String linkId, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", nullToEmpty(linkId));
        requestRaw("link/check", params, callback);
    }

    /**
     * The link calls go through requestRaw, so the callback sees only the code and the raw data.
     */
    public void deleteLink(String linkId, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", nullToEmpty(linkId));
        requestRaw("link/delete", params, callback);
    }

    public void updateLinkName(String name, String linkId, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", nullToEmpty(linkId));
        params.put("link_name", nullToEmpty(name));
        requestRaw("link/rename", params, callback);
    }

    // ---------------------------------------------------------------- purchases

    /**
     * Asks the server to verify a Play purchase for username and plan ("monthly_sub",
     * "quarter_sub", "year_sub"). The callback gets the whole raw answer as a String.
     */
    public void verifyPurchase(String username, String plan, String purchaseToken, String orderId,
                               final ResultCallback<Object> callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("username", nullToEmpty(username));
        params.put("plan", nullToEmpty(plan));
        params.put("purchase_token", nullToEmpty(purchaseToken));
        params.put("order_id", nullToEmpty(orderId));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Calls AccountApi directly instead of request, so the callback gets the full body
                // text and not just its data; an empty body is handed over as null.
                String body = new AccountApi().postWithWsidRetry(params, "purchase/verify", null);
                deliver(callback, TextUtils.isEmpty(body) ? null : body, parseCode(body));
            }
        });
    }

    // ---------------------------------------------------------------- plumbing

    private synchronized void cacheUser(UserInfoBean user) {
        cachedUser = user;
        // Persisted as JSON so the constructor can restore it on the next start.
        prefs.putString(KEY_USER_INFO, gson.toJson(user));
        // Fills the account name only when none is stored, which keeps the name sign-in saved.
        if (TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(user.getUsername())) {
            prefs.putString(KEY_ACCOUNT, user.getUsername());
        }
    }

    private LoginBean currentLoginBean() {
        LoginBean bean = new LoginBean();
        bean.setAccess_token(accessToken);
        bean.setRefresh_token(refreshToken);
        // Remaining whole seconds, floored and clamped: 90500 ms left gives 90, an expiry in the
        // past gives 0, and an unknown expiry stays 0.
        bean.setExpires_in(tokenExpiresAt > 0
                ? Math.max(0L, (tokenExpiresAt - System.currentTimeMillis()) / 1000L) : 0L);
        bean.setUsername(getAccount());
        return bean;
    }

    /** Runs on the calling thread; returns the envelope code (401 when there is no session). */
    private int doRefreshToken() {
        // Read once so the 401 check below can tell whether the refresh token changed during the
        // post.
        String token = refreshToken;
        if (TextUtils.isEmpty(token)) {
            return 401;
        }
        Map<String, String> params = new HashMap<>();
        params.put("refresh_token", token);
        // Blocks the calling thread until the post returns.
        String body = new AccountApi().postWithRetry(params, "account/refresh-token", null);
        int code = parseCode(body);
        if (code == 401 && token.equals(refreshToken)) {
            // The server refused the session (and nobody refreshed it meanwhile): signed out.
            clearLoginInfo();
            // Besides clearing the stored session, lets the application run its own logout when
            // the context is that application class.
            if (appContext instanceof com.cydalin.transmore.MyApplication) {
                ((com.cydalin.transmore.MyApplication) appContext).logout();
            }
        }
        // A 200 without a usable token is reported as -1, so callers never see success without a
        // stored session.
        if (code == CODE_OK) {
            LoginBean bean = parseData(body, LoginBean.class);
            if (bean != null && !TextUtils.isEmpty(bean.getAccess_token())) {
                // The stored login type is reused for the new session.
                saveLoginInfo(bean, getLoginType());
            } else {
                code = CODE_NO_ANSWER;
            }
        }
        return code;
    }

    /** POSTs in the background and hands over the envelope's data parsed as type (or raw). */
    private <T> void request(final String controller, final Map<String, String> params,
                             final Class<T> type, final ResultCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Parsing also runs on the pool thread; only the delivery goes to the main thread.
                String body = new AccountApi().postWithWsidRetry(params, controller, null);
                // Data and code are read separately: a non-200 answer may still carry parsed data,
                // and a 200 may carry null.
                T data = type != null ? parseData(body, type) : (T) rawData(body);
                deliver(callback, data, parseCode(body));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void requestRaw(final String controller, final Map<String, String> params,
                            final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = new AccountApi().postWithWsidRetry(params, controller, null);
                // Unlike request, nothing is typed here: the callback always gets the raw data
                // text.
                final Object data = rawData(body);
                final int code = parseCode(body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(data, code);
                        }
                    }
                });
            }
        });
    }

    private <T> void deliver(final ResultCallback<T> callback, final T data, final int code) {
        if (callback == null) {
            return;
        }
        // Posting keeps callback code on the main thread, run in the order the posts arrive.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(data, code);
            }
        });
    }

    /** The envelope's "code" as a number; -1 for no answer or no envelope. */
    static int parseCode(String body) {
        // An empty or null body counts as no answer.
        if (TextUtils.isEmpty(body)) {
            return CODE_NO_ANSWER;
        }
        try {
            // optString turns a numeric code into text too, so "200" and 200 both give 200;
            // surrounding spaces are trimmed, and anything non-numeric gives -1.
            String code = new JSONObject(body).optString("code", "");
            return TextUtils.isEmpty(code) ? CODE_NO_ANSWER : Integer.parseInt(code.trim());
        } catch (Exception e) {
            return CODE_NO_ANSWER;
        }
    }

    private <T> T parseData(String body, Class<T> type) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            // opt gives null for a missing key and JSONObject.NULL for an explicit null; both
            // return null.
            Object data = new JSONObject(body).opt("data");
            if (data == null || data == JSONObject.NULL) {
                return null;
            }
            // Gson parses the data's JSON text; a shape that does not fit the type throws, and the
            // catch turns that into null.
            return gson.fromJson(data.toString(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /** The envelope's data as JSON text (or its plain value), null when absent. */
    private static Object rawData(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            Object data = new JSONObject(body).opt("data");
            // A string data value comes back as the string itself, an object or array as its JSON
            // text, and a number as its decimal text.
            return data == null || data == JSONObject.NULL ? null : data.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text for onError: -1 reads as no answer, and any other code is shown as a number, for
     * example error code 401.
     */
    private static String errorText(int code) {
        return code == CODE_NO_ANSWER ? "no answer from the server" : "error code " + code;
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    /**
     * Turns null into an empty field, so every form key is always sent.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Parse failures, null included, give 0.
     */
    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0L;
        }
    }

    // ---------------------------------------------------------------- link list (mylink area)

    /**
     * One page (1-based) of the signed-in user's links, newest first: POST "link/list" with page and
     * page_size; the envelope's data is {"total":n,"page":p,"list":[MyLinkInfo...]} (a bare array is
     * taken too). Code 200 with the page (empty past the last one).
     */
    public void loadLinkList(int page, int pageSize,
                             final ResultCallback<java.util.List<com.cydalin.transmore.logic.bean.MyLinkInfo>> callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = new AccountApi().postWithWsidRetry(params, "link/list", null);
                int code = parseCode(body);
                java.util.List<com.cydalin.transmore.logic.bean.MyLinkInfo> links = null;
                Object data = rawData(body);
                if (code == CODE_OK && data != null) {
                    try {
                        String text = data.toString().trim();
                        // Takes both shapes: a bare array is parsed as it is, and an object has
                        // its list taken; a missing list becomes the text null, which Gson turns
                        // into null and the check below into an empty page.
                        String array = text.startsWith("[") ? text
                                : String.valueOf(new JSONObject(text).optJSONArray("list"));
                        links = gson.fromJson(array,
                                new com.google.gson.reflect.TypeToken<java.util.List<com.cydalin.transmore.logic.bean.MyLinkInfo>>() {
                                }.getType());
                    } catch (Exception e) {
                        // Data that cannot be parsed downgrades the answer to -1 with no list.
                        code = CODE_NO_ANSWER;
                    }
                }
                // A 200 never delivers null: a missing list, such as a page past the last, becomes
                // an empty one, while a non-200 answer delivers null.
                if (code == CODE_OK && links == null) {
                    links = new java.util.ArrayList<>();
                }
                deliver(callback, links, code);
            }
        });
    }
}
