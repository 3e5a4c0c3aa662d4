// Stand-in for the app's own backend and its object store (Aliyun OSS): a small working server on
// this machine, written from what the app's clients send and read (app.login.net.AccountApi,
// app.account.AccountManager, app.format.TransferApi, HttpUtils, OssHelper and the receive
// screens). It keeps accounts, tokens, configuration, transfer tasks, keys, statuses, links and
// stored objects (in memory and a temporary folder) and answers from them.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * The stand-in server. Start it with {@code new StandInServer(0).start()} (a free port; the
 * default port 8080 matches ServerConfig's default) and point the app at {@link #getBaseUrl()}
 * through the system property "transmore.server" ({@link #useAsAppServer()}).
 * <ul>
 * <li>{@code /v1/<controller>}: the API. Form POSTs (GET with a query works too); the token comes
 * as parameter access_token or header "Authorization: Bearer". Answers are the envelope
 * {"code":"200","msg":...,"data":...}; "aliyun/sts" answers the flat STS JSON.</li>
 * <li>Objects: the OSS SDK asks for {@code /<key>} (or {@code //<key>} with an address endpoint;
 * {@code /oss/<key>} and {@code /<bucket>/<key>} work too). PUT needs issued STS credentials;
 * GET/HEAD are public-read; DELETE needs credentials.</li>
 * <li>Web pages the app opens: /, /app.html, /web/reset, /agreement/*, /help, /help/faq,
 * /transfer/<key>, /link/<code>.</li>
 * </ul>
 */
public class StandInServer extends NanoHTTPD {
    /** The one setting the app reads (com.cydalin.transmore.config.ServerConfig.PROPERTY). */
    public static final String PROPERTY = "transmore.server";
    /**
     * Serves three things from the state held by StandInAccounts, StandInTransfers and
     * StandInObjects: the app's /v1 API as JSON envelopes, object requests in the manner of OSS,
     * and a few HTML pages. As an OSS imitation it handles only whole-object PUT, GET, HEAD and
     * DELETE, with fewer headers and features than the real service.
     */
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String XML = "application/xml";
    private static final String HTML = "text/html; charset=UTF-8";

    private final StandInClock clock = new StandInClock();
    private final StandInObjects objects;
    private final StandInAccounts accounts;
    private final StandInTransfers transfers;
    /** useAsAppServer() was called: start() points the app's setting at the port it got. */
    private boolean appServer;

    /** A server for localhost on port (0: any free port). Call start() next. */
    public StandInServer(int port) throws IOException {
        super("localhost", port);
        objects = new StandInObjects(clock);
        accounts = new StandInAccounts(clock);
        transfers = new StandInTransfers(clock, objects);
    }

    /** Starts listening (daemon threads). */
    @Override
    public void start() throws IOException {
        super.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        if (appServer) {
            useAsAppServer();
        }
    }

    /** Stops listening and removes the stored objects' folder. */
    @Override
    public void stop() {
        super.stop();
        objects.clear();
    }

    /** "http://localhost:<port>" (no trailing slash). */
    public String getBaseUrl() {
        return "http://localhost:" + getListeningPort();
    }

    /**
     * Sets the app's one server setting (system property "transmore.server") to this server; called
     * before start(), the setting is made when start() has the port.
     */
    public StandInServer useAsAppServer() {
        appServer = true;
        System.setProperty(PROPERTY, getBaseUrl());
        return this;
    }

    public StandInAccounts accounts() {
        return accounts;
    }

    public StandInTransfers transfers() {
        return transfers;
    }

    public StandInObjects objects() {
        return objects;
    }

    public StandInClock clock() {
        return clock;
    }

    /**
     * The start command: {@code java standin.StandInServer [port] [email:password ...]} (port
     * 8080 by default, as ServerConfig's default address); each email:password is registered.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = new StandInServer(port);
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            if (colon > 0) {
                server.accounts().createUser(args[i].substring(0, colon), args[i].substring(colon + 1));
            }
        }
        server.start();
        System.out.println("STANDIN: " + server.getBaseUrl() + "  (-D" + PROPERTY + "=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    // ------------------------------------------------------------------ routing

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri() == null ? "/" : session.getUri();
        Method method = session.getMethod();
        try {
            if (uri.startsWith("/v1/")) {
                return api(session, uri.substring(4));
            }
            if (uri.equals("/oss") || uri.startsWith("/oss/")) {
                return object(session, uri.substring(4));
            }
            // POST to an object path never reaches object(). Unless the path starts with /oss, it
            // goes to page() or to the 404 answer, and from /oss it gets MethodNotAllowed. OSS, by
            // contrast, takes POST for form uploads and for starting and completing multipart
            // uploads.
            if (method == Method.PUT || method == Method.DELETE || method == Method.HEAD) {
                return object(session, uri);
            }
            if (method == Method.GET && objects.get(objectKey(uri)) != null) {
                return object(session, uri);
            }
            Response page = page(session, uri);
            if (page != null) {
                return page;
            }
            if (method == Method.GET && session.getHeaders().containsKey("authorization")) {
                return object(session, uri);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, HTML, html("Not found", "<p>Nothing at " + esc(uri) + ".</p>"));
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, JSON,
                    envelope("500", "server error: " + e, null).toString());
        }
    }

    // ------------------------------------------------------------------ API

    private Response api(IHTTPSession session, String controller) throws Exception {
        Map<String, String> p = params(session);
        String token = p.get("access_token");
        String auth = session.getHeaders().get("authorization");
        if ((token == null || token.isEmpty()) && auth != null && auth.startsWith("Bearer ")) {
            token = auth.substring(7).trim();
        }
        String host = session.getHeaders().get("host");
        String base = host != null && !host.isEmpty() ? "http://" + host : getBaseUrl();
        if ("aliyun/sts".equals(controller)) {
            return newFixedLengthResponse(Response.Status.OK, JSON,
                    objects.issueCredentials(base.substring("http://".length())).toString());
        }
        JsonObject answer = answer(controller.replaceAll("/+$", ""), p, token, base);
        return newFixedLengthResponse(Response.Status.OK, JSON, answer.toString());
    }

    private JsonObject answer(String controller, Map<String, String> p, String token, String base) {
        StandInAccounts.User user = accounts.userOf(token);
        switch (controller) {
            // -------------------------------------------------------------- accounts
            case "account/client-login":
                return ok(accounts.openSession(null));
            case "account/login": {
                String email = val(p, "email");
                if (email.isEmpty()) {
                    email = val(p, "username");
                }
                if (email.isEmpty() || val(p, "password").isEmpty()) {
                    return fail("400", "email and password are required");
                }
                StandInAccounts.User found = accounts.findUser(email);
                if (found == null) {
                    return fail("230015", "the account does not exist");
                }
                if (!accounts.checkPassword(found, p.get("password"))) {
                    return fail("231000", "wrong password");
                }
                return ok(accounts.openSession(found));
            }
            case "account/register":
                return register(p);
            case "account/refresh-token": {
                JsonObject session = accounts.refresh(val(p, "refresh_token"));
                return session == null ? fail("401", "the session has expired; sign in again") : ok(session);
            }
            case "account/logout":
                accounts.logout(token);
                return ok(null);
            case "account/user-info":
                if (user == null) {
                    return notSignedIn();
                }
                return ok(accounts.userInfo(user, transfers.bytesUsed(user.username)));
            case "account/update": {
                if (user == null) {
                    return notSignedIn();
                }
                String nickname = p.get("nickname");
                String avatar = p.get("avatar");
                if (nickname == null && avatar == null) {
                    return fail("400", "nothing to update");
                }
                if (nickname != null) {
                    nickname = nickname.trim();
                    if (nickname.isEmpty() || nickname.length() > 64) {
                        return fail("400", "the nickname must have 1 to 64 characters");
                    }
                }
                synchronized (accounts) {
                    if (nickname != null) {
                        user.nickname = nickname;
                    }
                    if (avatar != null) {
                        user.avatar = avatar.trim();
                    }
                }
                return ok(accounts.userInfo(user, transfers.bytesUsed(user.username)));
            }
            case "account/country": {
                JsonObject country = new JsonObject();
                String name = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
                country.addProperty("country_name", name == null || name.isEmpty() ? "United States" : name);
                return ok(country);
            }
            case "account/forget-password": {
                String email = val(p, "email");
                if (!StandInAccounts.isEmail(email)) {
                    return fail("400", "not an email address");
                }
                return accounts.requestReset(email) ? ok(null) : fail("230015", "the account does not exist");
            }
            case "feedback/send": {
                String text = val(p, "description");
                if (text.isEmpty()) {
                    return fail("400", "the description is empty");
                }
                accounts.addFeedback(user == null ? null : user.username, text);
                return ok(null);
            }
            case "config/get":
                return ok(accounts.configJson());
            case "purchase/verify": {
                if (user == null) {
                    return notSignedIn();
                }
                String username = val(p, "username");
                if (!username.isEmpty() && !username.equals(user.username)) {
                    return fail("403", "the purchase is for another account");
                }
                String code = accounts.verifyPurchase(user, val(p, "plan"), val(p, "purchase_token"), val(p, "order_id"));
                if ("200".equals(code)) {
                    return ok(accounts.userInfo(user, transfers.bytesUsed(user.username)));
                }
                return fail(code, "205003".equals(code) ? "the purchase was already verified for another account"
                        : "unknown plan or purchase");
            }
            // -------------------------------------------------------------- transfers
            case "transfer/create":
                return createTransfer(p, user, base);
            case "transfer/get-info":
                return getInfo(p);
            case "transfer/get-status": {
                StandInTransfers.Task task = transfers.byId(val(p, "id"));
                if (task == null || task.deleted) {
                    return fail("204100", "the transfer does not exist");
                }
                return ok(transfers.statusAnswer(task, p.get("file_keys")));
            }
            case "transfer/set-status": {
                StandInTransfers.Task task = transfers.byId(val(p, "id"));
                String key = p.get("transfer_key");
                if (task == null || task.deleted || (key != null && !key.replace(" ", "").trim().equals(task.code))) {
                    return fail("204100", "the transfer does not exist");
                }
                if (task.type == StandInTransfers.TYPE_LINK && task.owner != null
                        && (user == null || !task.owner.equals(user.username))) {
                    return notSignedIn();
                }
                if (task.status == 5 || task.status == 8) {
                    return fail("400", "the transfer was cancelled");
                }
                if (!transfers.setStatus(task, p.get("status"), p.get("progress"), p.get("files_status"),
                        p.get("receive_client_name"), p.get("host_url"))) {
                    return fail("400", "malformed status");
                }
                return ok(null);
            }
            // -------------------------------------------------------------- "key/..." (receiver-hosted branch)
            case "key/ready": {
                JsonObject param;
                try {
                    param = new JsonParser().parse(val(p, "param")).getAsJsonObject();
                } catch (Exception e) {
                    return fail("400", "malformed param");
                }
                StandInTransfers.Task task = keyTask(StandInTransfers.str(param, "key", ""));
                if (task == null) {
                    return fail("204100", "the key has expired or does not exist");
                }
                transfers.setStatus(task, null, null, null, null, StandInTransfers.str(param, "ip", ""));
                return ok(null);
            }
            case "key/get-status": {
                StandInTransfers.Task task = keyTask(val(p, "key"));
                if (task == null) {
                    return fail("204100", "the key has expired or does not exist");
                }
                JsonObject o = envelope("200", "ok", null);
                int s = task.status;
                o.addProperty("status", s <= 1 ? "1" : s == 2 || s == 3 || s == 6 ? "2" : String.valueOf(s));
                o.addProperty("expire", task.expiresAt);
                o.addProperty("progress", task.progress);
                return o;
            }
            case "key/set-status":
            case "key/del": {
                StandInTransfers.Task task = keyTask(val(p, "key"));
                if (task == null) {
                    return fail("204100", "the key has expired or does not exist");
                }
                String status = controller.equals("key/del") ? "5" : val(p, "status");
                if (!transfers.setStatus(task, status, null, null, null, null)) {
                    return fail("400", "malformed status");
                }
                return ok(null);
            }
            // -------------------------------------------------------------- links of a user
            case "link/list": {
                if (user == null) {
                    return notSignedIn();
                }
                int page = Math.max(1, intVal(p, "page", 1));
                int size = Math.min(100, Math.max(1, intVal(p, "page_size", 20)));
                List<StandInTransfers.Task> links = transfers.linksOf(user.username);
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                for (int i = (page - 1) * size; i < Math.min(links.size(), page * size); i++) {
                    list.add(transfers.linkInfo(links.get(i)));
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", links.size());
                data.addProperty("page", page);
                data.addProperty("page_size", size);
                data.add("list", list);
                return ok(data);
            }
            case "link/check":
            case "link/rename":
            case "link/delete": {
                if (user == null) {
                    return notSignedIn();
                }
                StandInTransfers.Task link = transfers.linkOf(user.username, val(p, "id"));
                if (link == null) {
                    return fail("204100", "the link does not exist");
                }
                if (controller.equals("link/delete")) {
                    transfers.delete(link);
                    return ok(null);
                }
                if (controller.equals("link/rename")) {
                    String name = val(p, "link_name");
                    if (name.isEmpty() || name.length() > 100) {
                        return fail("400", "the name must have 1 to 100 characters");
                    }
                    synchronized (transfers) {
                        link.linkName = name;
                    }
                    return ok(transfers.linkInfo(link));
                }
                if (!transfers.isLiveLink(link) || transfers.storedFiles(link).isEmpty()) {
                    return fail("204100", "the link has expired");
                }
                return ok(transfers.linkInfo(link));
            }
            default:
                return fail("404", "unknown endpoint " + controller);
        }
    }

    private JsonObject register(Map<String, String> p) {
        String email = val(p, "email");
        String password = p.get("password") == null ? "" : p.get("password");
        String oauthId = val(p, "oauth_id");
        StandInAccounts.User user;
        if (!oauthId.isEmpty() && !"1".equals(val(p, "register_type"))) {
            // Third-party (Google) sign-up: the same account signs in again; an email account
            // of the same address is joined only with its password.
            String oauthKey = val(p, "platform_id") + ":" + oauthId;
            user = accounts.findOauthUser(oauthKey);
            if (user == null) {
                StandInAccounts.User existing = email.isEmpty() ? null : accounts.findUser(email);
                if (existing != null) {
                    if (!accounts.checkPassword(existing, password)) {
                        return fail("203004", "an account with this email already exists");
                    }
                    accounts.linkOauth(existing, oauthKey);
                    user = existing;
                } else {
                    user = accounts.createOauthUser(oauthKey, email, password, oauthId);
                    if (user == null) {
                        return fail("203004", "the account already exists");
                    }
                    try {
                        user.registerType = Integer.parseInt(val(p, "register_type"));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } else {
            if (!StandInAccounts.isEmail(email)) {
                return fail("400", "not an email address");
            }
            if (password.length() < 6) {
                return fail("400", "the password needs 6 characters or more");
            }
            user = accounts.createUser(email, password);
            if (user == null) {
                return fail("203004", "an account with this email already exists");
            }
        }
        synchronized (accounts) {
            user.country = val(p, "country");
            user.timeZone = val(p, "time_zone");
            user.lang = val(p, "lang");
            user.firstname = val(p, "firstname");
            user.lastname = val(p, "lastname");
        }
        return ok(accounts.openSession(user));
    }

    private JsonObject createTransfer(Map<String, String> p, StandInAccounts.User user, String base) {
        int type = "2".equals(val(p, "transfer_type")) ? StandInTransfers.TYPE_LINK : StandInTransfers.TYPE_KEY;
        JsonObject fileList = StandInTransfers.parseFileList(p.get("file_list"));
        if (fileList == null) {
            return fail("400", "file_list is not a hex-encoded file list");
        }
        if (type == StandInTransfers.TYPE_LINK && user == null) {
            return notSignedIn();
        }
        int count = fileList.getAsJsonArray("files").size();
        if (count == 0) {
            return fail("400", "no files to send");
        }
        if (count > accounts.configLong("SINGLE_TRANSFER_NUMBER")) {
            return fail("204011", "too many files for one transfer");
        }
        long size = 0;
        try {
            size = fileList.get("total_size").getAsLong();
        } catch (Exception ignored) {
        }
        if (size > accounts.singleTransferLimit(user)) {
            return fail("204010", "the files are larger than one transfer may be");
        }
        if (type == StandInTransfers.TYPE_LINK
                && transfers.bytesDeclared(user.username) + size > accounts.linkStorageLimit(user)) {
            return fail("204012", "the link storage is full");
        }
        StandInTransfers.Task task = transfers.create(type, user == null ? null : user.username, fileList,
                val(p, "upload_client_name"), val(p, "files_mark"), val(p, "transfer_id"), base);
        return ok(transfers.createAnswer(task));
    }

    private JsonObject getInfo(Map<String, String> p) {
        StandInTransfers.Task task;
        String linkCode = val(p, "link_code");
        if ("2".equals(val(p, "transfer_type")) || !linkCode.isEmpty()) {
            task = transfers.liveLink(linkCode);
            if (task == null) {
                return fail("204100", "the link has expired or does not exist");
            }
            synchronized (transfers) {
                if (task.downloads >= accounts.configLong("LINK_DOWNLOAD_LIMIT")) {
                    return fail("204101", "the link has reached its download limit");
                }
                task.downloads++;
            }
        } else {
            task = transfers.liveKey(val(p, "transfer_key"));
            if (task == null) {
                return fail("204100", "the key has expired or does not exist");
            }
        }
        JsonObject data = transfers.infoAnswer(task);
        data.addProperty("transfer_key", task.type == StandInTransfers.TYPE_KEY ? task.code : "");
        JsonObject answer = ok(data);
        // TaskInfoResponse.type ("1" key, "2" link): the receive screens record the task under it.
        answer.addProperty("type", String.valueOf(task.type));
        return answer;
    }

    /** A task by its id or its key (the key/... calls send either). */
    private StandInTransfers.Task keyTask(String key) {
        StandInTransfers.Task task = transfers.byId(key);
        if (task == null || task.type != StandInTransfers.TYPE_KEY) {
            task = transfers.liveKey(key);
        }
        return task == null || task.deleted ? null : task;
    }

    // ------------------------------------------------------------------ objects

    private Response object(IHTTPSession session, String path) throws IOException {
        String key = objectKey(path);
        Map<String, String> h = session.getHeaders();
        Method method = session.getMethod();
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        // Query parameters such as partNumber and uploadId are never read, since NanoHTTPD's URI
        // carries no query. OSS treats such a PUT as one part of a multipart upload; here every
        // PUT replaces the whole object at the key.
        if (method == Method.PUT) {
            byte[] body = null;
            StandInObjects.StoredObject stored = null;
            String denied = objects.checkCredentials(h.get("authorization"), h.get("x-oss-security-token"));
            if (denied != null || key.isEmpty()) {
                readBody(session); // drain it, so the connection stays usable
            } else if (isChunked(h)) {
                body = readBody(session);
                stored = objects.put(key, new ByteArrayInputStream(body), body.length, h.get("content-type"));
            } else {
                // Of the request headers, only Content-Type is passed on with the object. OSS
                // stores x-oss-meta-* user metadata and checks a Content-MD5 digest; here both are
                // ignored, so GET and HEAD never return that metadata.
                stored = objects.put(key, session.getInputStream(), contentLength(h), h.get("content-type"));
            }
            if (denied != null) {
                return ossError(Response.Status.FORBIDDEN, denied, "The request was not signed with valid credentials.", key, requestId);
            }
            if (stored == null) {
                return ossError(Response.Status.BAD_REQUEST, "InvalidObjectName", "The object name is empty.", key, requestId);
            }
            Response r = newFixedLengthResponse(Response.Status.OK, XML, "");
            r.addHeader("ETag", "\"" + stored.etag + "\"");
            r.addHeader("x-oss-request-id", requestId);
            return r;
        }
        if (method == Method.GET || method == Method.HEAD || method == Method.DELETE) {
            if (method == Method.DELETE || h.containsKey("authorization")) {
                String denied = objects.checkCredentials(h.get("authorization"), h.get("x-oss-security-token"));
                if (denied != null) {
                    return ossError(Response.Status.FORBIDDEN, denied, "The request was not signed with valid credentials.", key, requestId);
                }
            }
            if (method == Method.DELETE) {
                objects.delete(key);
                Response r = newFixedLengthResponse(Response.Status.NO_CONTENT, XML, "");
                r.addHeader("x-oss-request-id", requestId);
                return r;
            }
            StandInObjects.StoredObject stored = objects.get(key);
            if (stored == null && method == Method.HEAD) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, XML, new ByteArrayInputStream(new byte[0]), 0);
            }
            if (stored == null) {
                return ossError(Response.Status.NOT_FOUND, "NoSuchKey", "The specified key does not exist.", key, requestId);
            }
            Response r;
            if (method == Method.HEAD) {
                // NanoHTTPD 2.3.1 would send a HEAD answer's body: send none, keep the length.
                r = newFixedLengthResponse(Response.Status.OK, stored.contentType, new ByteArrayInputStream(new byte[0]), 0);
                r.addHeader("Content-Length", String.valueOf(stored.size));
            } else {
                // The Range header is not read, so the whole object always comes back with 200.
                // OSS answers a byte range with 206 Partial Content and only the requested bytes.
                r = newFixedLengthResponse(Response.Status.OK, stored.contentType, new FileInputStream(stored.file), stored.size);
            }
            r.addHeader("ETag", "\"" + stored.etag + "\"");
            r.addHeader("Last-Modified", httpDate(stored.lastModified));
            r.addHeader("x-oss-request-id", requestId);
            r.addHeader("x-oss-object-type", "Normal");
            return r;
        }
        return ossError(Response.Status.METHOD_NOT_ALLOWED, "MethodNotAllowed", "The method is not allowed here.", key, requestId);
    }

    /**
     * The object key of a request path: leading slashes stripped (an address endpoint makes the
     * SDK send "//key"), then a leading "<bucket>/".
     */
    static String objectKey(String path) {
        String key = path == null ? "" : path;
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        if (key.startsWith(StandInObjects.BUCKET + "/")) {
            key = key.substring(StandInObjects.BUCKET.length() + 1);
        }
        return key;
    }

    private Response ossError(Response.Status status, String code, String message, String key, String requestId) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + esc(message) + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>localhost</HostId>\n  <Key>"
                + esc(key) + "</Key>\n</Error>\n";
        Response r = newFixedLengthResponse(status, XML, xml);
        r.addHeader("x-oss-request-id", requestId);
        return r;
    }

    // ------------------------------------------------------------------ web pages

    private Response page(IHTTPSession session, String uri) throws Exception {
        String path = uri.length() > 1 ? uri.replaceAll("/+$", "") : uri;
        String body;
        String title;
        if (path.equals("/") || path.equals("/index.html")) {
            title = "TransMore";
            body = "<p>Send photos, videos, music, apps, contacts and files to another device with a six-digit key or a share link.</p>"
                    + "<p><a href=\"/app.html\">The app</a> | <a href=\"/agreement/service\">Terms</a> | "
                    + "<a href=\"/agreement/privacy\">Privacy</a> | <a href=\"/help\">Help</a></p>";
        } else if (path.equals("/app.html")) {
            title = "TransMore for Android";
            body = "<p>Pick files on the Send tab, then share the key, the QR code or a link. The receiver types the key or opens the link.</p>";
        } else if (path.equals("/agreement/service")) {
            title = "Terms of service";
            body = "<p>This is the stand-in server's copy of the terms of service: use the service only for files you may share.</p>";
        } else if (path.equals("/agreement/privacy")) {
            title = "Privacy policy";
            body = "<p>This stand-in server keeps accounts, transfers and files in memory and forgets them when it stops.</p>";
        } else if (path.equals("/help") || path.equals("/help/faq")) {
            title = "Help";
            body = "<h2>How do I receive files?</h2><p>Type the six-digit key shown on the sender's screen, or scan its QR code.</p>"
                    + "<h2>How long does a key last?</h2><p>Ten minutes. A link lasts seven days.</p>";
        } else if (path.equals("/web/reset")) {
            title = "Reset your password";
            Map<String, String> p = params(session);
            String email = val(p, "email");
            if (session.getMethod() == Method.POST) {
                body = accounts.requestReset(email)
                        ? "<p>A reset request for " + esc(email) + " was recorded.</p>"
                        : "<p>No account uses " + esc(email) + ".</p>";
            } else {
                body = "<form method=\"post\" action=\"/web/reset\"><input name=\"email\" type=\"email\" placeholder=\"Email\">"
                        + "<button type=\"submit\">Send</button></form>";
            }
        } else if (path.startsWith("/transfer/") || path.startsWith("/link/")) {
            boolean link = path.startsWith("/link/");
            String code = path.substring(path.lastIndexOf('/') + 1);
            StandInTransfers.Task task = link ? transfers.liveLink(code) : transfers.liveKey(code);
            title = link ? "Shared link" : "Transfer " + esc(code);
            if (task == null) {
                body = "<p>This " + (link ? "link" : "key") + " has expired or does not exist.</p>";
            } else {
                StringBuilder sb = new StringBuilder("<p>From " + esc(task.uploadClientName) + ". Open it in the TransMore app to receive the files.</p><ul>");
                for (StandInTransfers.FileEntry f : link ? transfers.storedFiles(task) : task.files) {
                    String name = f.name.substring(f.name.lastIndexOf('/') + 1);
                    if (link) {
                        sb.append("<li><a href=\"/").append(esc(task.objectPrefix + "/" + f.key)).append("\">")
                                .append(esc(name)).append("</a> (").append(esc(f.size)).append(" bytes)</li>");
                    } else {
                        sb.append("<li>").append(esc(name)).append(" (").append(esc(f.size)).append(" bytes)</li>");
                    }
                }
                body = sb.append("</ul>").toString();
            }
        } else {
            return null;
        }
        return newFixedLengthResponse(Response.Status.OK, HTML, html(title, body));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------ helpers

    /** The request's parameters: the query, plus a form body for POST. */
    private static Map<String, String> params(IHTTPSession session) throws Exception {
        Map<String, String> p = new HashMap<>();
        if (session.getMethod() == Method.POST) {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            String raw = files.get("postData");
            if (raw != null && raw.contains("=")) {
                // A body without a form content type: read it as a form anyway.
                for (Map.Entry<String, List<String>> e : decodeParameters(raw).entrySet()) {
                    if (!e.getValue().isEmpty()) {
                        p.put(e.getKey(), e.getValue().get(0));
                    }
                }
            }
        }
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            if (!e.getValue().isEmpty() && !p.containsKey(e.getKey())) {
                p.put(e.getKey(), e.getValue().get(0));
            }
        }
        return p;
    }

    private static String val(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    private static int intVal(Map<String, String> p, String name, int fallback) {
        try {
            return Integer.parseInt(val(p, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static JsonObject envelope(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope("200", "ok", data == null ? new JsonObject() : data);
    }

    private static JsonObject fail(String code, String msg) {
        return envelope(code, msg, null);
    }

    private static JsonObject notSignedIn() {
        return fail("401", "not signed in, or the session has expired");
    }

    private static boolean isChunked(Map<String, String> h) {
        String te = h.get("transfer-encoding");
        return te != null && te.toLowerCase(Locale.US).contains("chunked");
    }

    private static long contentLength(Map<String, String> h) {
        try {
            return Long.parseLong(h.get("content-length").trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Reads the whole request body (Content-Length or chunked). */
    private static byte[] readBody(IHTTPSession session) throws IOException {
        Map<String, String> h = session.getHeaders();
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (isChunked(h)) {
            while (true) {
                String line = readLine(in).trim();
                int semi = line.indexOf(';');
                int size = Integer.parseInt(semi >= 0 ? line.substring(0, semi) : line, 16);
                if (size == 0) {
                    while (!readLine(in).isEmpty()) {
                        // trailers
                    }
                    break;
                }
                copy(in, out, size);
                readLine(in);
            }
        } else {
            copy(in, out, contentLength(h));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long length) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        long left = length;
        while (left > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
