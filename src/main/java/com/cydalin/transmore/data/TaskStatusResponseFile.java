/*
 * Gson-filled; key is the same object key as TaskInfoResponseFileInfo.key.
 */
package com.cydalin.transmore.data;

/** One file's upload state in transfer/get-status: key (object key), status 1 uploaded, 2 failed. */
public class TaskStatusResponseFile {
    public String key;
    public int status;
}
