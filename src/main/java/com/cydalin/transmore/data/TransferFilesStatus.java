/*
 * Values travel as name() strings, so renaming a constant changes what peers and stored statuses
 * are compared against.
 */
package com.cydalin.transmore.data;

/**
 * Named states of a transfer or of one file in it, as carried in TransferFileStatus.taskstatus
 * (by name()) and kept in WebServer.taskStatuses. Cancel: this side cancelled; OtherCancel: the
 * peer cancelled.
 */
public enum TransferFilesStatus {
    Processing,
    Successful,
    Failed,
    Cancel,
    OtherCancel
}
