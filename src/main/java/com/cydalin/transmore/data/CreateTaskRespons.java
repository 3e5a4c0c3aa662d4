/*
 * A plain data holder with public, unvalidated fields. Being Serializable with a fixed
 * serialVersionUID lets it travel in an Intent extra.
 */
package com.cydalin.transmore.data;

import java.io.Serializable;

/**
 * A key transfer created by transfer/create (type "1"): the key shown to the receiver, its link
 * (QR code), the object-store prefix for uploads, the task id and the key's lifetime. Passed to
 * FileUploadActivity as extra TRANSFER_INFO.
 */
public class CreateTaskRespons implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public int expire;
    public String transfer_key;
    public String link;
    public String prefix;
    public String id;
    public String message;
}
