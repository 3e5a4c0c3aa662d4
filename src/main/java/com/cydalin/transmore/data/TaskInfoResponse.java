/*
 * Gson fills the fields by exact name, so the snake_case names must stay as the server spells
 * them. data and its files stay null when the answer leaves them out.
 */
package com.cydalin.transmore.data;

/**
 * The answer of transfer/get-info ({code, msg, data}), read with Gson by the receive screens and
 * stored (with type, transfer_key) as a received task's record. type ("1" key, "2" link) comes
 * with the answer, transfer_key is set by the app; timestamp is in seconds.
 */
public class TaskInfoResponse {
    public int code;
    public String msg;
    public String type;
    public long timestamp;
    public String transfer_key;
    public TaskInfoResponseData data;

    public static class TaskInfoResponseData {
        public String id;
        /** The sender's LAN WebServer ("http://ip:port/"), empty for a cloud transfer. */
        public String host_url;
        public long total_size;
        public String upload_client_name;
        /** Folder of the task's objects in the object store. */
        public String object_prefix;
        /**
         * Per-file entries; TransferPresenter reads them back from the stored JSON to find the
         * received files.
         */
        public TaskInfoResponseFileInfo[] files;
    }
}
