/*
 * Plain public fields, so Gson and the EventBus subscribers read and write them directly. A fresh
 * status has pos and total at 0 and both flags false.
 */
package com.cydalin.transmore.data;

import com.google.gson.Gson;

/**
 * A transfer event posted on the EventBus by the LAN WebServer (and the state kept per transfer
 * key in WebServer.taskStatuses). taskstatus is either a TransferFilesStatus name or a numeric
 * status code ("1" connected, "3"/"4" file done/failed, "6"/"7" task received/failed, "8"
 * cancelled). isTaskStatus marks events about the whole task rather than one file; filekey and
 * name (a path) identify the file; pos/total are byte counts for Processing events.
 */
public class TransferFileStatus {
    public String id;
    public String key;
    public String name;
    public String taskstatus;
    public String filekey;
    public String receive_client_name;
    public long pos;
    public long total;
    public boolean isTaskStatus;
    public boolean isForOuter;

    /** JSON of this status (the body of WebServer's /getstatus). */
    @Override
    public String toString() {
        // Builds a new Gson on every call and writes every field; null strings are left out under
        // Gson's default settings, while the two booleans always appear.
        return new Gson().toJson(this);
    }
}
