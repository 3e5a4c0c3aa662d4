/*
 * Mutable row model with no logic of its own. Transfer code sets the fields, and
 * TransferListAdapter reads them through the getters to draw one history row.
 */
package com.cydalin.transmore.data;

import java.util.Date;

/**
 * One row of the LAN transfer history (TransferListAdapter): the peer device, when, how much,
 * its progress and state, and how to reach the peer (ip, key, receive id) to cancel it.
 * status: 0 running, 1 waiting, 2 done, -1 error, -2 cancelled, -3 rejected; process: percent.
 */
public class TransferFile {
    private String transferDevice;
    /**
     * Kept as a Date object; formatting is left to whatever shows it.
     */
    private Date time;
    private long totalSize;
    private int countFile;
    /**
     * A plain int, so a new row starts at 0, which the status list reads as running.
     */
    private int status;
    private int process;
    /**
     * receiveId, key and ip are only stored and returned here; nothing in this class checks that
     * they are set before they are used for a cancel.
     */
    private String receiveId;
    private String key;
    private String ip;

    public String getTransferDevice() {
        return transferDevice;
    }

    public void setTransferDevice(String transferDevice) {
        this.transferDevice = transferDevice;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getCountFile() {
        return countFile;
    }

    public void setCountFile(int countFile) {
        this.countFile = countFile;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProcess() {
        return process;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
