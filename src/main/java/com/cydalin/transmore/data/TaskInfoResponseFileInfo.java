/*
 * Wraps one file entry and turns its raw name and size strings into what list rows show.
 */
package com.cydalin.transmore.data;

import android.text.TextUtils;

import app.format.FileUtils;
import app.format.PathUtils;

/**
 * One file of a transfer task (transfer/get-info data.files[], and the files of a stored record).
 * key: the file's object key (md5 of the sender's path); name: the sender's path, replaced by the
 * local path once received; size: bytes as a decimal string; type: the file type code;
 * status: 1 uploaded/sent, 2 failed/removed, 3 received, 4 receive failed.
 */
public class TaskInfoResponseFileInfo {
    public String name;
    public String type;
    public String key;
    public String size;
    public int status;

    /** The file name without its folder. */
    public String getDisplayName() {
        return PathUtils.getFileName(name);
    }

    /** The file size, formatted ("1.5 MB"); "" when unknown. */
    public String getDisplayHint() {
        if (TextUtils.isEmpty(size)) {
            return "";
        }
        try {
            // Surrounding spaces are trimmed first, so " 2048 " is formatted like 2048. Anything
            // Long.parseLong rejects, such as "2kB" or a value beyond the long range, falls to the
            // empty hint.
            return FileUtils.formatFileSize(Long.parseLong(size.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
