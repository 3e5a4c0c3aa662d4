/*
 * Every public method ends in post(), which builds the URL and the form body, sends it, and
 * records the HTTP status in lastHttpStatus. postWithRetry repeats post() while the body comes
 * back empty. postWithWsidRetry calls isUnauthorized right after postWithRetry and relies on
 * lastHttpStatus still holding that call's status. Because the status lives on the instance, each
 * AccountApi should drive one request at a time.
 */
package app.login.net;

import android.text.TextUtils;

import com.cydalin.transmore.config.ServerConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import app.account.AccountManager;
import app.format.Logger;

/**
 * The low-level HTTP client of the app's backend (app.account.AccountManager builds on it).
 * Every request is a form-encoded POST to "<api base>/<controller>", carrying the signed-in
 * user's access token (parameter "access_token", header "Authorization: Bearer ..."). The answer
 * is the raw response body, normally the envelope {"code":"200","msg":...,"data":...}; a request
 * that never got an answer returns "".
 * The api base is the one server setting (ServerConfig.getApiUrl()); the fixed base URLs some
 * callers still pass are placeholders of that one server, so only their path below "/v1/" is kept.
 */
public class AccountApi {
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * This counts extra attempts: the loop below runs up to RETRIES + 1 = 3 posts.
     */
    private static final int RETRIES = 2;

    /** HTTP status of the last request made by this instance (-1 when it got no answer). */
    private int lastHttpStatus = -1;

    public AccountApi() {
    }

    /** POSTs params to controller (e.g. "transfer/get-status") on the app's server, once. */
    public String postToApi(Map<String, String> params, String controller) {
        // Unlike the retrying variants, this call always uses the configured base and makes a
        // single attempt.
        return post(ServerConfig.getApiUrl(), controller, params);
    }

    /** Like postToApi against baseUrl's path, retrying a request that got no answer. */
    public String postWithRetry(Map<String, String> params, String controller, String baseUrl) {
        String base = resolveBase(baseUrl);
        String result = "";
        // Any empty body counts as no answer, including a timeout, a null error stream or an empty
        // 200 response. Each of these leads to another attempt.
        for (int i = 0; i <= RETRIES; i++) {
            result = post(base, controller, params);
            if (!TextUtils.isEmpty(result)) {
                break;
            }
        }
        return result;
    }

    /**
     * Like postWithRetry, for calls that need the signed-in session: when the server answers that
     * the token is no longer valid (HTTP 401 or code "401"), the token is refreshed once and the
     * call repeated.
     */
    public String postWithWsidRetry(Map<String, String> params, String controller, String baseUrl) {
        String result = postWithRetry(params, controller, baseUrl);
        // The token is refreshed and the call retried only once. If the retried call is also
        // refused, its body is returned as is.
        if (isUnauthorized(result) && AccountManager.refreshTokenNow()) {
            result = postWithRetry(params, controller, baseUrl);
        }
        return result;
    }

    private boolean isUnauthorized(String body) {
        // Checked first so that a 401 with an unreadable or empty body still counts as
        // unauthorized.
        if (lastHttpStatus == 401) {
            return true;
        }
        if (TextUtils.isEmpty(body)) {
            return false;
        }
        try {
            // A body that is not a JSON object, such as HTML from a proxy, throws here and counts
            // as authorized.
            return "401".equals(new JSONObject(body).optString("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps the path of a caller's base URL below "/v1/" (usually nothing) on the configured
     * server: "https://api.service.example/v1/" -> ServerConfig.getApiUrl().
     */
    static String resolveBase(String baseUrl) {
        String api = ServerConfig.getApiUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            return api;
        }
        int v1 = baseUrl.indexOf("/v1/");
        if (v1 < 0) {
            return api;
        }
        // Example: a base ending in "/v1/user/" yields getApiUrl() + "user/". A base without
        // "/v1/" falls back to the plain api base.
        return api + baseUrl.substring(v1 + 4);
    }

    private String post(String base, String controller, Map<String, String> params) {
        // This is reset first so that an IOException before a response leaves -1 and
        // isUnauthorized does not read a stale 401.
        lastHttpStatus = -1;
        HttpURLConnection conn = null;
        try {
            String url = base.endsWith("/") ? base : base + "/";
            if (!TextUtils.isEmpty(controller)) {
                // A slash is joined exactly once: base "x" or "x/" with controller "a/b" or "/a/b"
                // both give "x/a/b".
                url += controller.startsWith("/") ? controller.substring(1) : controller;
            }
            StringBuilder body = new StringBuilder();
            String token = AccountManager.peekAccessToken();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    appendParam(body, entry.getKey(), entry.getValue());
                }
            }
            // The token goes in the form only when the caller did not pass its own access_token.
            // The Authorization header below is still sent with the stored token.
            if (!TextUtils.isEmpty(token) && (params == null || !params.containsKey("access_token"))) {
                appendParam(body, "access_token", token);
            }
            byte[] bytes = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            // Fixed-length mode needs the exact byte count, which is why the body is encoded to
            // bytes before the connection opens.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            lastHttpStatus = conn.getResponseCode();
            // Statuses of 400 and above have their body on the error stream. Reading it keeps
            // server envelopes, such as a 401 code, available to callers.
            InputStream in = lastHttpStatus >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return in == null ? "" : readAll(in);
        } catch (IOException e) {
            Logger.e("AccountApi", controller + ": no answer (" + e + ")");
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A null key is skipped entirely and a null value is sent as "key=". Both parts are UTF-8
     * URL-encoded.
     */
    private static void appendParam(StringBuilder body, String key, String value) throws IOException {
        if (key == null) {
            return;
        }
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte character split across 8192-byte
            // chunks is still read correctly.
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
