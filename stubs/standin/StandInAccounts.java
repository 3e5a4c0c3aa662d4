// Stand-in for the app's backend and object store (see StandInServer): accounts, sessions
// (access and refresh tokens), the remote configuration, purchase verification and feedback,
// kept in memory. Sign-in is a plain stand-in: a password check, no mail, no identity provider.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/** Users, tokens, configuration, purchases and feedback. All methods are thread-safe. */
public class StandInAccounts {
    public static final long DAY_SECONDS = 24 * 60 * 60L;
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** A registered user. */
    public static final class User {
        public final String username;
        public final String email;
        public String nickname = "";
        /** Object key (or URL) of the avatar, "" for none. */
        public String avatar = "";
        String salt;
        String passwordHash;
        public String country = "";
        public String timeZone = "";
        public String lang = "";
        public String firstname = "";
        public String lastname = "";
        public int registerType = 1;
        /** "platform:oauth_id" of a third-party account, null for an email account. */
        public String oauth;
        /** End of the subscription in seconds since the epoch, 0 when never subscribed. */
        public long subExpires;
        public final long created;

        User(String username, String email, long created) {
            this.username = username;
            this.email = email;
            this.created = created;
        }
    }

    /** A session: user is null for an anonymous client session. */
    private static final class Session {
        final String user;
        final String accessToken;
        final String refreshToken;
        final long accessExpires;
        final long refreshExpires;

        Session(String user, String accessToken, String refreshToken, long accessExpires, long refreshExpires) {
            this.user = user;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.accessExpires = accessExpires;
            this.refreshExpires = refreshExpires;
        }
    }

    /** One verified purchase. */
    public static final class Purchase {
        public final String username;
        public final String plan;
        public final String purchaseToken;
        public final String orderId;
        public final long time;

        Purchase(String username, String plan, String purchaseToken, String orderId, long time) {
            this.username = username;
            this.plan = plan;
            this.purchaseToken = purchaseToken;
            this.orderId = orderId;
            this.time = time;
        }
    }

    private final StandInClock clock;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByName = new LinkedHashMap<>();
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> usersByOauth = new LinkedHashMap<>();
    private final Map<String, Session> byAccess = new LinkedHashMap<>();
    private final Map<String, Session> byRefresh = new LinkedHashMap<>();
    private final Map<String, Purchase> purchasesByToken = new LinkedHashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final List<String> resetRequests = new ArrayList<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private long accessLifetimeSeconds = 2 * 60 * 60L;
    private long refreshLifetimeSeconds = 30 * DAY_SECONDS;

    public StandInAccounts(StandInClock clock) {
        this.clock = clock;
        // The limits the app reads from config/get (ConfigBean): sizes in bytes, counts.
        config.put("SINGLE_TRANSFER_SIZE", String.valueOf(100L * 1024 * 1024));
        config.put("SINGLE_TRANSFER_NUMBER", "1000");
        config.put("LINK_DOWNLOAD_LIMIT", "100");
        config.put("VIP_SINGLE_TRANSFER_SIZE", String.valueOf(1024L * 1024 * 1024));
        config.put("LINK_STORAGE_SIZE", String.valueOf(1024L * 1024 * 1024));
        config.put("VIP_LINK_STORAGE_SIZE", String.valueOf(10L * 1024 * 1024 * 1024));
    }

    // ------------------------------------------------------------------ configuration

    public synchronized JsonObject configJson() {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : config.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    public synchronized long configLong(String name) {
        try {
            return Long.parseLong(config.get(name));
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Changes one configuration value (tests). */
    public synchronized void setConfig(String name, String value) {
        config.put(name, value);
    }

    /** Lifetime of new access tokens (tests may shorten it). */
    public synchronized void setAccessTokenLifetime(long seconds) {
        accessLifetimeSeconds = seconds;
    }

    // ------------------------------------------------------------------ users

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /**
     * Creates an email account. Returns null when the email is already taken.
     */
    public synchronized User createUser(String email, String password) {
        String mail = email.trim();
        if (usersByEmail.containsKey(mail.toLowerCase(Locale.US)) || usersByName.containsKey(mail)) {
            return null;
        }
        User user = new User(mail, mail, clock.nowSeconds());
        setPassword(user, password);
        index(user);
        return user;
    }

    /** Creates a third-party account (username = email, or "G:<oauth id>" without one). */
    public synchronized User createOauthUser(String oauthKey, String email, String password, String oauthId) {
        String mail = email == null ? "" : email.trim();
        String username = !mail.isEmpty() ? mail : "G:" + oauthId;
        if (usersByName.containsKey(username)) {
            return null;
        }
        User user = new User(username, mail, clock.nowSeconds());
        user.oauth = oauthKey;
        setPassword(user, password == null ? "" : password);
        index(user);
        return user;
    }

    public synchronized void linkOauth(User user, String oauthKey) {
        user.oauth = oauthKey;
        usersByOauth.put(oauthKey, user);
    }

    private void index(User user) {
        usersByName.put(user.username, user);
        if (!user.email.isEmpty()) {
            usersByEmail.put(user.email.toLowerCase(Locale.US), user);
        }
        if (user.oauth != null) {
            usersByOauth.put(user.oauth, user);
        }
    }

    /** The user by email or username, null when unknown. */
    public synchronized User findUser(String emailOrName) {
        if (emailOrName == null) {
            return null;
        }
        String s = emailOrName.trim();
        User user = usersByEmail.get(s.toLowerCase(Locale.US));
        return user != null ? user : usersByName.get(s);
    }

    public synchronized User findOauthUser(String oauthKey) {
        return usersByOauth.get(oauthKey);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(usersByName.values());
    }

    public synchronized boolean checkPassword(User user, String password) {
        return user.passwordHash.equals(hash(user.salt, password == null ? "" : password));
    }

    private void setPassword(User user, String password) {
        user.salt = randomText(16);
        user.passwordHash = hash(user.salt, password);
    }

    public boolean isSubscriber(User user) {
        return user.subExpires > clock.nowSeconds();
    }

    /** Makes (or stops making) a user a subscriber for the given number of days (tests). */
    public synchronized void setSubscriber(User user, int days) {
        user.subExpires = days > 0 ? clock.nowSeconds() + days * DAY_SECONDS : 0L;
    }

    /** UserInfoBean: username, nickname, email, avatar, subscriber 0/1, sub_expires, links. */
    public synchronized JsonObject userInfo(User user, long linkBytesUsed) {
        JsonObject o = new JsonObject();
        o.addProperty("username", user.username);
        o.addProperty("nickname", user.nickname);
        o.addProperty("email", user.email);
        o.addProperty("avatar", user.avatar);
        o.addProperty("subscriber", isSubscriber(user) ? 1 : 0);
        o.addProperty("sub_expires", user.subExpires);
        JsonObject links = new JsonObject();
        links.addProperty("used", linkBytesUsed);
        links.addProperty("available", linkStorageLimit(user));
        o.add("links", links);
        return o;
    }

    /** The link storage a user may fill (free or VIP configuration). */
    public synchronized long linkStorageLimit(User user) {
        return configLong(user != null && isSubscriber(user) ? "VIP_LINK_STORAGE_SIZE" : "LINK_STORAGE_SIZE");
    }

    /** The largest single transfer for a user (null: not signed in). */
    public synchronized long singleTransferLimit(User user) {
        return configLong(user != null && isSubscriber(user) ? "VIP_SINGLE_TRANSFER_SIZE" : "SINGLE_TRANSFER_SIZE");
    }

    // ------------------------------------------------------------------ sessions

    /** A new session; LoginBean: access_token, refresh_token, expires_in (s), username. */
    public synchronized JsonObject openSession(User user) {
        long now = clock.nowSeconds();
        Session session = new Session(user == null ? null : user.username, "at-" + randomText(32),
                "rt-" + randomText(32), now + accessLifetimeSeconds, now + refreshLifetimeSeconds);
        byAccess.put(session.accessToken, session);
        byRefresh.put(session.refreshToken, session);
        return loginBean(session);
    }

    private JsonObject loginBean(Session session) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", session.accessToken);
        o.addProperty("refresh_token", session.refreshToken);
        o.addProperty("expires_in", Math.max(0L, session.accessExpires - clock.nowSeconds()));
        o.addProperty("username", session.user == null ? "" : session.user);
        return o;
    }

    /**
     * Trades a refresh token for a new session (the old one ends). Null when the refresh token
     * is unknown, expired, or its user is gone.
     */
    public synchronized JsonObject refresh(String refreshToken) {
        Session old = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (old == null || old.refreshExpires <= clock.nowSeconds()) {
            return null;
        }
        User user = old.user == null ? null : usersByName.get(old.user);
        if (old.user != null && user == null) {
            return null;
        }
        end(old);
        return openSession(user);
    }

    /** True when token is a live session (a user's or an anonymous client's). */
    public synchronized boolean isLiveToken(String token) {
        Session s = token == null ? null : byAccess.get(token);
        return s != null && s.accessExpires > clock.nowSeconds();
    }

    /** The signed-in user of a live access token; null for none, expired, or anonymous. */
    public synchronized User userOf(String token) {
        if (!isLiveToken(token)) {
            return null;
        }
        String name = byAccess.get(token).user;
        return name == null ? null : usersByName.get(name);
    }

    /** Ends the session of an access token (log out). */
    public synchronized boolean logout(String token) {
        Session s = token == null ? null : byAccess.get(token);
        if (s == null) {
            return false;
        }
        end(s);
        return true;
    }

    /** Ends every session of a user (tests: "the token is refused"). */
    public synchronized void endSessions(User user) {
        for (Session s : new ArrayList<>(byAccess.values())) {
            if (user.username.equals(s.user)) {
                end(s);
            }
        }
    }

    private void end(Session s) {
        byAccess.remove(s.accessToken);
        byRefresh.remove(s.refreshToken);
    }

    // ------------------------------------------------------------------ other records

    /** Records a password-reset request for a known email (no mail is sent). */
    public synchronized boolean requestReset(String email) {
        User user = findUser(email);
        if (user == null || user.email.isEmpty()) {
            return false;
        }
        resetRequests.add(user.email);
        return true;
    }

    public synchronized List<String> resetRequests() {
        return new ArrayList<>(resetRequests);
    }

    public synchronized void addFeedback(String username, String text) {
        feedback.add(new String[]{username == null ? "" : username, text, String.valueOf(clock.nowSeconds())});
    }

    /** Feedback texts received, oldest first. */
    public synchronized List<String> feedbackTexts() {
        List<String> out = new ArrayList<>();
        for (String[] f : feedback) {
            out.add(f[1]);
        }
        return out;
    }

    /**
     * Records a verified purchase and extends the user's subscription by the plan's length.
     * Returns "200", "205003" when the purchase token was already verified for another user,
     * or "400" for an unknown plan or a missing token.
     */
    public synchronized String verifyPurchase(User user, String plan, String purchaseToken, String orderId) {
        int days;
        if ("monthly_sub".equals(plan)) {
            days = 31;
        } else if ("quarter_sub".equals(plan)) {
            days = 92;
        } else if ("year_sub".equals(plan)) {
            days = 366;
        } else {
            return "400";
        }
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            return "400";
        }
        Purchase earlier = purchasesByToken.get(purchaseToken);
        if (earlier != null) {
            return earlier.username.equals(user.username) ? "200" : "205003";
        }
        long now = clock.nowSeconds();
        purchasesByToken.put(purchaseToken, new Purchase(user.username, plan, purchaseToken, orderId, now));
        user.subExpires = Math.max(user.subExpires, now) + days * DAY_SECONDS;
        return "200";
    }

    public synchronized List<Purchase> purchases() {
        return Collections.unmodifiableList(new ArrayList<>(purchasesByToken.values()));
    }

    // ------------------------------------------------------------------ helpers

    private String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] digest = sha.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
