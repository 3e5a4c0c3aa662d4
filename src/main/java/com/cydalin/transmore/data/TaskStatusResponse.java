/*
 * Gson fills these fields by name from the status answer. data and files are null when absent, and
 * progress is a double so that fractional percents are kept.
 */
package com.cydalin.transmore.data;

/**
 * The answer of transfer/get-status as the receiver reads it: data.status 2 uploading, 3 all
 * uploaded, 4 failed, 5 cancelled/expired; data.progress the sender's upload percent; data.files
 * the per-file states.
 */
public class TaskStatusResponse {
    public int code;
    public String msg;
    public TaskStatusResponseData data;

    public static class TaskStatusResponseData {
        public int status;
        public double progress;
        public String receive_client_name;
        public TaskStatusResponseFile[] files;
    }
}
