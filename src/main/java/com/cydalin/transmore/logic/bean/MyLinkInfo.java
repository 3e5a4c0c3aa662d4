/*
 * Holds one link as the server sends it, with counts, sizes and times kept as raw strings, and
 * adds display helpers to its nested file entries. Apart from id, the outer fields have getters
 * only, so they come from deserialization. UploadFilesBean's name, type, key and status can also
 * be rewritten through setters. Every nested class implements Serializable, which lets the whole
 * object, list included, travel as an Intent extra.
 */
package com.cydalin.transmore.logic.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import app.format.FileUtils;
import app.format.PathUtils;

/**
 * One shared link as the link list returns it (Gson snake_case names). id is a numeric string,
 * files_size a decimal byte count, uploaded_time unix seconds, expire_sec the seconds left before
 * the link expires (0: no expiry shown). The files sit in the object store under
 * "object_prefix/key". Passed between screens as a Serializable extra ("link_detail_info").
 */
public class MyLinkInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String link_name;
    private String upload_client_name;
    /**
     * Counts and sizes are strings, so callers parse them; a missing value stays null.
     */
    private String files_count;
    private String files_size;
    private String files_mark;
    private String object_prefix;
    private String transfer_link;
    private String uploaded_time;
    /**
     * A primitive, so a link whose answer omits it reads as 0, the case where no expiry is shown.
     */
    private int expire_sec;
    /**
     * Null, not an empty list, when the answer has no upload_files key.
     */
    private List<UploadFilesBean> upload_files;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink_name() {
        return link_name;
    }

    public String getUpload_client_name() {
        return upload_client_name;
    }

    public String getFiles_count() {
        return files_count;
    }

    public String getFiles_size() {
        return files_size;
    }

    public String getFiles_mark() {
        return files_mark;
    }

    public String getObject_prefix() {
        return object_prefix;
    }

    public String getTransfer_link() {
        return transfer_link;
    }

    public String getUploaded_time() {
        return uploaded_time;
    }

    public int getExpire_sec() {
        return expire_sec;
    }

    public List<UploadFilesBean> getUpload_files() {
        return upload_files;
    }

    /** One file of a link: its name, type, object key (below object_prefix), size and status. */
    public static class UploadFilesBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String type;
        private String key;
        private String size;
        /**
         * A string here, unlike the int status of TaskInfoResponseFileInfo.
         */
        private String status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getSize() {
            return size;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /** The name shown in file rows: the file name without the sender's folder. */
        public String getDisplayName() {
            // Guards against null itself, so a file with no name shows as an empty string.
            return name == null ? "" : PathUtils.getFileName(name);
        }

        /** The hint under the name: the formatted size ("" when the size is not a number). */
        public String getDisplayHint() {
            if (TextUtils.isEmpty(size)) {
                return "";
            }
            try {
                // Same rule as TaskInfoResponseFileInfo.getDisplayHint: the size is trimmed, so
                // "512 " is formatted as 512 bytes, and a non-number gives "".
                return FileUtils.formatFileSize(Long.parseLong(size.trim()));
            } catch (NumberFormatException e) {
                return "";
            }
        }
    }
}
