/*
 * Serialises any value to JSON text with one Gson held by the single INSTANCE. The private
 * constructor keeps any other instance from being made.
 */
package util;

import com.google.gson.Gson;

/**
 * Encodes a value as the JSON text a task row keeps in its info column (DownLoadLinkActivity
 * stores the downloaded MyLinkInfo so; DownloadFileActivity writes Gson JSON the same way).
 * Kotlin-object style: use INSTANCE.
 */
public final class SelectionManager {
    public static final SelectionManager INSTANCE = new SelectionManager();

    private final Gson gson = new Gson();

    private SelectionManager() {
    }

    public String encode(Object value) {
        return gson.toJson(value);
    }
}
