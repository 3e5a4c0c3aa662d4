/*
 * Holds one task record as plain public fields with getters and setters. TaskDBInfoDao fills and
 * reads it column by column, and Gson fills it by field name. The primitive status and timestamp
 * are 0 when not given, while id, type and info may be null.
 */
package com.cydalin.transmore.data;

/**
 * One stored transfer task (greenDAO entity, table TASK_DBINFO): the record tab lists these.
 * type: 1 key transfer, 2 link, 3 LAN send, 1005 link download; status: 3 sent, 4 send failed,
 * 5 cancelled/expired, 6 received, 7 receive failed, 8 cancelled. info holds the task as JSON;
 * timestamp is in milliseconds since the epoch.
 */
public class TaskDBInfo {
    public Long id;
    public Integer type;
    public int status;
    public String info;
    public long timestamp;

    /**
     * Used by Gson and other code that sets the fields afterwards; timestamp stays 0 until
     * something sets it.
     */
    public TaskDBInfo() {
    }

    /** A record made now: the timestamp is the current time. */
    public TaskDBInfo(Long id, Integer type, int status, String info) {
        this(id, type, status, info, System.currentTimeMillis());
    }

    /**
     * Keeps the given time, so TaskDBInfoDao.readEntity brings back the stored timestamp instead
     * of stamping the time of loading.
     */
    public TaskDBInfo(Long id, Integer type, int status, String info, long timestamp) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.info = info;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
