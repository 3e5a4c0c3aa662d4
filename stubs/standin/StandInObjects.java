// Stand-in for the app's backend and object store (see StandInServer): the object store (what the
// app reaches through the Aliyun OSS SDK) and the STS call that hands out its temporary
// credentials. Object bytes are kept in a temporary folder, their metadata in memory.
package standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Stored objects by key, and the temporary credentials that may write them. */
public class StandInObjects {
    /** The one bucket the stand-in serves. */
    public static final String BUCKET = "transmore-standin";
    /** Lifetime of a set of STS credentials. */
    public static final long CREDENTIAL_LIFETIME_MS = 60 * 60 * 1000L;

    /** One stored object: its bytes live in file. */
    public static final class StoredObject {
        public final String key;
        public final File file;
        public final long size;
        public final String etag;
        public final String contentType;
        public final long lastModified;

        StoredObject(String key, File file, long size, String etag, String contentType, long lastModified) {
            this.key = key;
            this.file = file;
            this.size = size;
            this.etag = etag;
            this.contentType = contentType;
            this.lastModified = lastModified;
        }
    }

    private static final class Credential {
        final String secret;
        final String token;
        final long expiresAt;

        Credential(String secret, String token, long expiresAt) {
            this.secret = secret;
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    private final StandInClock clock;
    private final File folder;
    private final AtomicLong fileCounter = new AtomicLong();
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    /**
     * Issued credentials, one set for every server of this process (one STS): the app keeps a
     * set for the whole process, and a set an earlier server issued stays good until it expires.
     */
    private static final Map<String, Credential> credentials = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StandInObjects(StandInClock clock) throws IOException {
        this.clock = clock;
        this.folder = Files.createTempDirectory("standin-objects").toFile();
    }

    // ------------------------------------------------------------------ STS

    /**
     * The STS answer the app reads (OssHelper.fetchCredentials): a flat JSON with StatusCode,
     * the three credential parts, Expiration in UTC ("yyyy-MM-ddTHH:mm:ssZ"), the bucket and
     * the object store's address without scheme.
     */
    public JsonObject issueCredentials(String hostAndPort) {
        String keyId = "STS." + randomText(16);
        String secret = randomText(30);
        String token = randomText(48);
        long expires = clock.now() + CREDENTIAL_LIFETIME_MS;
        credentials.put(keyId, new Credential(secret, token, expires));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", "200");
        o.addProperty("AccessKeyId", keyId);
        o.addProperty("AccessKeySecret", secret);
        o.addProperty("SecurityToken", token);
        o.addProperty("Expiration", utc.format(new Date(expires)));
        o.addProperty("Bucket", BUCKET);
        o.addProperty("Endpoint", hostAndPort);
        o.addProperty("LocalEndpoint", hostAndPort);
        return o;
    }

    /**
     * Checks the credentials of an OSS request: the "Authorization: OSS keyId:signature" header
     * and the "x-oss-security-token" header must name credentials this server issued and that
     * have not expired. Returns null when they are good, else the OSS error code.
     * (The HMAC signature itself is not recomputed.)
     */
    public String checkCredentials(String authorization, String securityToken) {
        // Any signature after the key id passes here, whereas OSS recomputes the HMAC over the
        // request and answers SignatureDoesNotMatch when it differs, and also refuses a request
        // whose Date header is too far from its clock (RequestTimeTooSkewed).
        if (authorization == null || !authorization.startsWith("OSS ")) {
            return "AccessDenied";
        }
        String rest = authorization.substring(4).trim();
        int colon = rest.lastIndexOf(':');
        String keyId = colon > 0 ? rest.substring(0, colon) : rest;
        Credential credential = credentials.get(keyId);
        if (credential == null) {
            return "InvalidAccessKeyId";
        }
        if (securityToken == null || !securityToken.equals(credential.token)) {
            return "InvalidSecurityToken";
        }
        if (credential.expiresAt <= clock.now()) {
            return "SecurityTokenExpired";
        }
        return null;
    }

    // ------------------------------------------------------------------ objects

    /** Stores length bytes read from in under key (replacing an earlier object). */
    public StoredObject put(String key, InputStream in, long length, String contentType) throws IOException {
        File file = new File(folder, "o" + fileCounter.incrementAndGet());
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IOException(e);
        }
        long written = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            while (length < 0 || written < length) {
                int want = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - written);
                int n = in.read(buffer, 0, want);
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                written += n;
            }
        }
        if (length >= 0 && written < length) {
            file.delete();
            throw new IOException("body ended after " + written + " of " + length + " bytes");
        }
        StringBuilder etag = new StringBuilder();
        for (byte b : md5.digest()) {
            etag.append(String.format("%02X", b & 0xff));
        }
        StoredObject object = new StoredObject(key, file, written, etag.toString(),
                contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType,
                clock.now());
        StoredObject old = objects.put(key, object);
        if (old != null) {
            old.file.delete();
        }
        return object;
    }

    /** Stores bytes under key (for tests and the server itself). */
    public StoredObject put(String key, byte[] bytes) throws IOException {
        return put(key, new java.io.ByteArrayInputStream(bytes), bytes.length, null);
    }

    public StoredObject get(String key) {
        return key == null ? null : objects.get(key);
    }

    /** The bytes of an object, null when there is none. */
    public byte[] bytes(String key) throws IOException {
        StoredObject object = get(key);
        return object == null ? null : Files.readAllBytes(object.file.toPath());
    }

    public boolean delete(String key) {
        StoredObject old = key == null ? null : objects.remove(key);
        if (old != null) {
            old.file.delete();
        }
        return old != null;
    }

    /** The objects whose key starts with prefix + "/", by key. */
    public List<StoredObject> list(String prefix) {
        TreeMap<String, StoredObject> sorted = new TreeMap<>();
        String start = prefix.endsWith("/") ? prefix : prefix + "/";
        for (StoredObject object : objects.values()) {
            if (object.key.startsWith(start)) {
                sorted.put(object.key, object);
            }
        }
        return new ArrayList<>(sorted.values());
    }

    /** Deletes every object under prefix; returns how many. */
    public int deleteAll(String prefix) {
        int count = 0;
        for (StoredObject object : list(prefix)) {
            if (delete(object.key)) {
                count++;
            }
        }
        return count;
    }

    /** All stored keys (sorted). */
    public List<String> keys() {
        return new ArrayList<>(new TreeMap<>(objects).keySet());
    }

    /** Removes the objects and their folder (server stop). */
    public void clear() {
        for (String key : new ArrayList<>(objects.keySet())) {
            delete(key);
        }
        File[] left = folder.listFiles();
        if (left != null) {
            for (File f : left) {
                f.delete();
            }
        }
        folder.delete();
    }

    private String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
