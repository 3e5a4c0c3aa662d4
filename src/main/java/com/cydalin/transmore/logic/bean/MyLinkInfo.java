package com.cydalin.transmore.logic.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import app.format.FileUtils;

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
    private String files_count;
    private String files_size;
    private String files_mark;
    private String object_prefix;
    private String transfer_link;
    private String uploaded_time;
    private int expire_sec;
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

    public void setLink_name(String link_name) {
        this.link_name = link_name;
    }

    public String getUpload_client_name() {
        return upload_client_name;
    }

    public void setUpload_client_name(String upload_client_name) {
        this.upload_client_name = upload_client_name;
    }

    public String getFiles_count() {
        return files_count;
    }

    public void setFiles_count(String files_count) {
        this.files_count = files_count;
    }

    public String getFiles_size() {
        return files_size;
    }

    public void setFiles_size(String files_size) {
        this.files_size = files_size;
    }

    public String getFiles_mark() {
        return files_mark;
    }

    public void setFiles_mark(String files_mark) {
        this.files_mark = files_mark;
    }

    public String getObject_prefix() {
        return object_prefix;
    }

    public void setObject_prefix(String object_prefix) {
        this.object_prefix = object_prefix;
    }

    public String getTransfer_link() {
        return transfer_link;
    }

    public void setTransfer_link(String transfer_link) {
        this.transfer_link = transfer_link;
    }

    public String getUploaded_time() {
        return uploaded_time;
    }

    public void setUploaded_time(String uploaded_time) {
        this.uploaded_time = uploaded_time;
    }

    public int getExpire_sec() {
        return expire_sec;
    }

    public void setExpire_sec(int expire_sec) {
        this.expire_sec = expire_sec;
    }

    public List<UploadFilesBean> getUpload_files() {
        return upload_files;
    }

    public void setUpload_files(List<UploadFilesBean> upload_files) {
        this.upload_files = upload_files;
    }

    /** One file of a link: its name, type, object key (below object_prefix), size and status. */
    public static class UploadFilesBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String type;
        private String key;
        private String size;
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

        public void setSize(String size) {
            this.size = size;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /** The name shown in file rows. */
        public String getDisplayName() {
            return name == null ? "" : name;
        }

        /** The hint under the name: the formatted size ("" when the size is not a number). */
        public String getDisplayHint() {
            if (TextUtils.isEmpty(size)) {
                return "";
            }
            try {
                return FileUtils.formatFileSize(Long.parseLong(size.trim()));
            } catch (NumberFormatException e) {
                return "";
            }
        }
    }
}
