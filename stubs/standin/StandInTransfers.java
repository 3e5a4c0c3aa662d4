// Stand-in for the app's backend and object store (see StandInServer): transfer tasks (a
// six-digit key, type "1") and share links (type "2"), their statuses, and the files their
// senders upload to the object store under each task's object_prefix. Kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Transfer tasks and links. All methods are thread-safe. */
public class StandInTransfers {
    public static final int TYPE_KEY = 1;
    public static final int TYPE_LINK = 2;
    /** A key lives ten minutes (the sender's countdown, TransferSendFileActivity). */
    public static final long KEY_LIFETIME_SECONDS = 600L;

    /** One file of a task: key = md5 of the sender's path, name = that path. */
    public static final class FileEntry {
        public final String key;
        public final String name;
        public final String size;
        public final String type;
        /** 0 not reported, 1 uploaded, 2 failed (per-file status of set-status). */
        public int status;

        FileEntry(String key, String name, String size, String type) {
            this.key = key;
            this.name = name;
            this.size = size;
            this.type = type;
        }
    }

    /** A key transfer or a link. */
    public static final class Task {
        public final int id;
        public final int type;
        /** The six-digit key (type 1) or the link code (type 2). */
        public final String code;
        /** Owner's username (links; key transfers of a signed-in sender), or null. */
        public final String owner;
        public final String uploadClientName;
        public final String filesMark;
        public final String transferId;
        public final List<FileEntry> files;
        public final long totalSize;
        /** The sender's LAN WebServer ("http://ip:port/"), "" when none. */
        public final String hostUrl;
        public final String objectPrefix;
        public final String transferLink;
        public final long created;
        public long expiresAt;
        /**
         * 0 created; 1 receiver connected; 2 uploading; 3 uploaded; 4 upload failed; 5 cancelled
         * by the sender; 6/7 received ok/with failures; 8 cancelled by the receiver.
         */
        public int status;
        public double progress;
        public String receiveClientName = "";
        /** The receiver's own server, when it announced one (set-status host_url, key/ready). */
        public String receiverHost = "";
        public String linkName = "";
        public boolean deleted;
        public int downloads;

        Task(int id, int type, String code, String owner, String uploadClientName, String filesMark,
             String transferId, List<FileEntry> files, long totalSize, String hostUrl,
             String objectPrefix, String transferLink, long created, long expiresAt) {
            this.id = id;
            this.type = type;
            this.code = code;
            this.owner = owner;
            this.uploadClientName = uploadClientName;
            this.filesMark = filesMark;
            this.transferId = transferId;
            this.files = files;
            this.totalSize = totalSize;
            this.hostUrl = hostUrl;
            this.objectPrefix = objectPrefix;
            this.transferLink = transferLink;
            this.created = created;
            this.expiresAt = expiresAt;
        }

        public FileEntry file(String key) {
            for (FileEntry f : files) {
                if (f.key.equals(key)) {
                    return f;
                }
            }
            return null;
        }
    }

    private final StandInClock clock;
    private final StandInObjects objects;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Task> byId = new LinkedHashMap<>();
    private final Map<String, Task> byKey = new LinkedHashMap<>();
    private final Map<String, Task> byLinkCode = new LinkedHashMap<>();
    private int nextId = 1001;
    private long linkLifetimeSeconds = 7 * StandInAccounts.DAY_SECONDS;

    public StandInTransfers(StandInClock clock, StandInObjects objects) {
        this.clock = clock;
        this.objects = objects;
    }

    /** Lifetime of new links (tests). */
    public synchronized void setLinkLifetime(long seconds) {
        linkLifetimeSeconds = seconds;
    }

    // ------------------------------------------------------------------ create and find

    /**
     * Parses the sender's file list (hex of UTF-8 JSON {"files":[{key,name,size,type}],
     * "total_size":n,"host_url":"..."}). Null when it is not such a list.
     */
    public static JsonObject parseFileList(String hex) {
        String text = fromHex(hex);
        if (text == null) {
            return null;
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            if (!e.isJsonObject() || !e.getAsJsonObject().has("files")
                    || !e.getAsJsonObject().get("files").isJsonArray()) {
                return null;
            }
            return e.getAsJsonObject();
        } catch (Exception ex) {
            return null;
        }
    }

    /** Creates a task from a parsed file list; baseUrl builds its transfer_link. */
    public synchronized Task create(int type, String owner, JsonObject fileList, String uploadClientName,
                                    String filesMark, String transferId, String baseUrl) {
        List<FileEntry> files = new ArrayList<>();
        long total = 0;
        for (JsonElement e : fileList.getAsJsonArray("files")) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject f = e.getAsJsonObject();
            String size = str(f, "size", "0");
            files.add(new FileEntry(str(f, "key", ""), str(f, "name", ""), size, str(f, "type", "")));
            try {
                total += Long.parseLong(size.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        long declared = -1;
        try {
            declared = fileList.get("total_size").getAsLong();
        } catch (Exception ignored) {
        }
        long totalSize = declared >= 0 ? declared : total;
        int id = nextId++;
        long now = clock.nowSeconds();
        String code;
        String prefix;
        String link;
        long expires;
        if (type == TYPE_LINK) {
            do {
                code = randomCode(8);
            } while (byLinkCode.containsKey(code));
            prefix = "links/" + id;
            link = baseUrl + "/link/" + code;
            expires = now + linkLifetimeSeconds;
        } else {
            do {
                code = String.valueOf(100000 + random.nextInt(900000));
            } while (liveKey(code) != null);
            prefix = "tasks/" + id;
            link = baseUrl + "/transfer/" + code;
            expires = now + KEY_LIFETIME_SECONDS;
        }
        Task task = new Task(id, type, code, owner, uploadClientName == null ? "" : uploadClientName,
                filesMark == null ? "" : filesMark, transferId == null ? "" : transferId, files, totalSize,
                str(fileList, "host_url", ""), prefix, link, now, expires);
        byId.put(id, task);
        if (type == TYPE_LINK) {
            byLinkCode.put(code, task);
        } else {
            byKey.put(code, task);
        }
        return task;
    }

    /** The create answer: transfer_key, transfer_link, object_prefix, id, expire (seconds). */
    public synchronized JsonObject createAnswer(Task task) {
        JsonObject o = new JsonObject();
        o.addProperty("transfer_key", task.code);
        o.addProperty("transfer_link", task.transferLink);
        o.addProperty("object_prefix", task.objectPrefix);
        o.addProperty("id", task.id);
        o.addProperty("expire", task.type == TYPE_LINK ? linkLifetimeSeconds : KEY_LIFETIME_SECONDS);
        return o;
    }

    public synchronized Task byId(String id) {
        try {
            return byId.get(Integer.parseInt(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /** The task of a key that a receiver may still use: not expired, not cancelled. */
    public synchronized Task liveKey(String key) {
        Task t = key == null ? null : byKey.get(key.replace(" ", "").trim());
        if (t == null || t.deleted || t.expiresAt <= clock.nowSeconds() || t.status == 5) {
            return null;
        }
        return t;
    }

    /** The task of a key, live or not. */
    public synchronized Task byKey(String key) {
        return key == null ? null : byKey.get(key.replace(" ", "").trim());
    }

    /** The link of a code that may still be downloaded. */
    public synchronized Task liveLink(String code) {
        Task t = code == null ? null : byLinkCode.get(code.trim());
        return isLiveLink(t) ? t : null;
    }

    public synchronized boolean isLiveLink(Task t) {
        return t != null && t.type == TYPE_LINK && !t.deleted && t.expiresAt > clock.nowSeconds()
                && t.status != 4 && t.status != 5;
    }

    /** Makes a key or link expire now (tests). */
    public synchronized void expire(Task task) {
        task.expiresAt = clock.nowSeconds();
    }

    // ------------------------------------------------------------------ statuses

    /**
     * Applies a set-status request (any of its three forms): status, progress, per-file
     * files_status (hex JSON [{key,status}]), receive_client_name, host_url. Returns false
     * when a value is malformed (nothing is changed then).
     */
    public synchronized boolean setStatus(Task task, String status, String progress, String filesStatusHex,
                                          String receiveClientName, String hostUrl) {
        Integer newStatus = null;
        Double newProgress = null;
        JsonArray fileStatuses = null;
        try {
            if (status != null && !status.isEmpty()) {
                newStatus = Integer.parseInt(status.trim());
                if (newStatus < 0 || newStatus > 8) {
                    return false;
                }
            }
            if (progress != null && !progress.isEmpty()) {
                newProgress = Double.parseDouble(progress.trim());
            }
            if (filesStatusHex != null && !filesStatusHex.isEmpty()) {
                fileStatuses = new JsonParser().parse(fromHex(filesStatusHex)).getAsJsonArray();
            }
        } catch (Exception e) {
            return false;
        }
        if (newStatus != null) {
            task.status = newStatus;
        }
        if (newProgress != null) {
            task.progress = newProgress;
        }
        if (fileStatuses != null) {
            for (JsonElement e : fileStatuses) {
                JsonObject f = e.getAsJsonObject();
                FileEntry entry = task.file(str(f, "key", ""));
                if (entry != null) {
                    try {
                        entry.status = Integer.parseInt(str(f, "status", "0"));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        if (receiveClientName != null && !receiveClientName.isEmpty()) {
            task.receiveClientName = receiveClientName;
        }
        if (hostUrl != null && !hostUrl.isEmpty()) {
            task.receiverHost = hostUrl;
        }
        return true;
    }

    /**
     * The get-status answer: status (as text), progress, receive_client_name, files
     * [{key,status}] (only the keys asked for in file_keys, hex JSON array, when given).
     */
    public synchronized JsonObject statusAnswer(Task task, String fileKeysHex) {
        Set<String> wanted = null;
        if (fileKeysHex != null && !fileKeysHex.isEmpty()) {
            try {
                wanted = new HashSet<>();
                for (JsonElement e : new JsonParser().parse(fromHex(fileKeysHex)).getAsJsonArray()) {
                    wanted.add(e.getAsString());
                }
            } catch (Exception e) {
                wanted = null;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", String.valueOf(task.status));
        o.addProperty("progress", task.progress);
        o.addProperty("receive_client_name", task.receiveClientName);
        o.addProperty("host_url", task.receiverHost);
        o.addProperty("expire", task.expiresAt);
        JsonArray files = new JsonArray();
        for (FileEntry f : task.files) {
            if (wanted == null || wanted.contains(f.key)) {
                JsonObject j = new JsonObject();
                j.addProperty("key", f.key);
                j.addProperty("status", f.status);
                files.add(j);
            }
        }
        o.add("files", files);
        return o;
    }

    /**
     * The get-info answer (TaskInfoResponse.data): id, host_url, total_size, upload_client_name,
     * object_prefix, files. A link's files are the objects stored under its prefix.
     */
    public synchronized JsonObject infoAnswer(Task task) {
        List<FileEntry> files = task.type == TYPE_LINK ? storedFiles(task) : task.files;
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(task.id));
        o.addProperty("transfer_type", String.valueOf(task.type));
        o.addProperty("host_url", task.hostUrl);
        o.addProperty("total_size", task.type == TYPE_LINK ? sizeOf(files) : task.totalSize);
        o.addProperty("upload_client_name", task.uploadClientName);
        o.addProperty("object_prefix", task.objectPrefix);
        o.addProperty("files_mark", task.filesMark);
        o.addProperty("expire", Math.max(0L, task.expiresAt - clock.nowSeconds()));
        o.add("files", filesJson(files));
        return o;
    }

    // ------------------------------------------------------------------ links of a user

    /** The user's links (not deleted), newest first. */
    public synchronized List<Task> linksOf(String owner) {
        List<Task> out = new ArrayList<>();
        for (Task t : byId.values()) {
            if (t.type == TYPE_LINK && !t.deleted && owner.equals(t.owner)) {
                out.add(0, t);
            }
        }
        return out;
    }

    /** The user's link of an id (not deleted), or null. */
    public synchronized Task linkOf(String owner, String id) {
        Task t = byId(id);
        return t != null && t.type == TYPE_LINK && !t.deleted && owner.equals(t.owner) ? t : null;
    }

    /** Bytes the user's live links take in the object store. */
    public synchronized long bytesUsed(String owner) {
        long used = 0;
        for (Task t : linksOf(owner)) {
            if (isLiveLink(t)) {
                for (StandInObjects.StoredObject o : objects.list(t.objectPrefix)) {
                    used += o.size;
                }
            }
        }
        return used;
    }

    /** Bytes the user's live links have declared (uploads still to come included). */
    public synchronized long bytesDeclared(String owner) {
        long used = 0;
        for (Task t : linksOf(owner)) {
            if (isLiveLink(t)) {
                used += t.totalSize;
            }
        }
        return used;
    }

    /** Deletes a link and the objects under its prefix. */
    public synchronized void delete(Task task) {
        task.deleted = true;
        objects.deleteAll(task.objectPrefix);
    }

    /** MyLinkInfo: its files are the link's objects present in the store. */
    public synchronized JsonObject linkInfo(Task t) {
        List<FileEntry> files = storedFiles(t);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(t.id));
        o.addProperty("link_name", t.linkName);
        o.addProperty("upload_client_name", t.uploadClientName);
        o.addProperty("files_count", String.valueOf(files.size()));
        o.addProperty("files_size", String.valueOf(sizeOf(files)));
        o.addProperty("files_mark", t.filesMark);
        o.addProperty("object_prefix", t.objectPrefix);
        o.addProperty("transfer_link", t.transferLink);
        o.addProperty("uploaded_time", String.valueOf(t.created));
        o.addProperty("expire_sec", (int) Math.max(0L, t.expiresAt - clock.nowSeconds()));
        o.add("upload_files", filesJson(files));
        return o;
    }

    /**
     * The files of a task that are stored under its prefix: the declared files whose object
     * exists (status 1), then any other object under the prefix but the "<id>_thumb" cover.
     */
    public synchronized List<FileEntry> storedFiles(Task t) {
        List<FileEntry> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (FileEntry f : t.files) {
            StandInObjects.StoredObject o = objects.get(t.objectPrefix + "/" + f.key);
            if (o != null) {
                FileEntry copy = new FileEntry(f.key, f.name, String.valueOf(o.size), f.type);
                copy.status = 1;
                out.add(copy);
                seen.add(f.key);
            }
        }
        for (StandInObjects.StoredObject o : objects.list(t.objectPrefix)) {
            String key = o.key.substring(t.objectPrefix.length() + 1);
            if (!seen.contains(key) && !key.equals(t.id + "_thumb")) {
                FileEntry extra = new FileEntry(key, key, String.valueOf(o.size), "6");
                extra.status = 1;
                out.add(extra);
            }
        }
        return out;
    }

    public synchronized List<Task> all() {
        return new ArrayList<>(byId.values());
    }

    // ------------------------------------------------------------------ helpers

    private static JsonArray filesJson(List<FileEntry> files) {
        JsonArray array = new JsonArray();
        for (FileEntry f : files) {
            JsonObject j = new JsonObject();
            j.addProperty("key", f.key);
            j.addProperty("name", f.name);
            j.addProperty("size", f.size);
            j.addProperty("type", f.type);
            j.addProperty("status", f.status);
            array.add(j);
        }
        return array;
    }

    private static long sizeOf(List<FileEntry> files) {
        long total = 0;
        for (FileEntry f : files) {
            try {
                total += Long.parseLong(f.size);
            } catch (NumberFormatException ignored) {
            }
        }
        return total;
    }

    static String str(JsonObject o, String name, String fallback) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Hex of UTF-8 bytes back to text; null when it is not hex. */
    public static String fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        String h = hex.trim();
        if (h.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[h.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(h.charAt(2 * i), 16);
            int lo = Character.digit(h.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return new String(out, java.nio.charset.StandardCharsets.UTF_8);
    }

    private String randomCode(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
