/*
 * Gson maps each JSON key named in @SerializedName onto the private field below it. The getters
 * and setters only pass the raw strings through, leaving parsing and defaults to callers. Because
 * Gson goes by the annotation, the Java field names can change without touching the JSON, but the
 * annotation values must match the server's keys exactly.
 */
package com.cydalin.transmore.logic.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Remote transfer limits ("data" of config/get), all decimal strings: sizes in bytes, counts as
 * numbers. Free limits and VIP limits side by side. Stored whole under pref object "trans_config".
 */
public class ConfigBean implements Serializable {
    /**
     * Kept fixed so Java serialization accepts instances written earlier; changing it makes
     * ObjectInputStream reject them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A key missing from the answer leaves its field null, so any getter here can return null and
     * a caller has to handle that before parsing a number.
     */
    @SerializedName("SINGLE_TRANSFER_SIZE")
    private String _$PBSINGLE_TRANSFER_SIZE97;
    @SerializedName("SINGLE_TRANSFER_NUMBER")
    private String _$PBSINGLE_TRANSFER_NUMBER128;
    @SerializedName("LINK_DOWNLOAD_LIMIT")
    private String _$PBLINK_DOWNLOAD_LIMIT146;
    @SerializedName("VIP_SINGLE_TRANSFER_SIZE")
    private String _$PBVIP_SINGLE_TRANSFER_SIZE173;
    @SerializedName("LINK_STORAGE_SIZE")
    private String _$PBLINK_STORAGE_SIZE205;
    @SerializedName("VIP_LINK_STORAGE_SIZE")
    private String _$PBVIP_LINK_STORAGE_SIZE264;

    /**
     * Returns the raw string; turning it into a number needs Long.parseLong or similar, which
     * throws on a non-numeric value.
     */
    public String get_$PBSINGLE_TRANSFER_SIZE97() {
        return _$PBSINGLE_TRANSFER_SIZE97;
    }

    public void set_$PBSINGLE_TRANSFER_SIZE97(String value) {
        this._$PBSINGLE_TRANSFER_SIZE97 = value;
    }

    public String get_$PBSINGLE_TRANSFER_NUMBER128() {
        return _$PBSINGLE_TRANSFER_NUMBER128;
    }

    public void set_$PBSINGLE_TRANSFER_NUMBER128(String value) {
        this._$PBSINGLE_TRANSFER_NUMBER128 = value;
    }

    public String get_$PBLINK_DOWNLOAD_LIMIT146() {
        return _$PBLINK_DOWNLOAD_LIMIT146;
    }

    public void set_$PBLINK_DOWNLOAD_LIMIT146(String value) {
        this._$PBLINK_DOWNLOAD_LIMIT146 = value;
    }

    public String get_$PBVIP_SINGLE_TRANSFER_SIZE173() {
        return _$PBVIP_SINGLE_TRANSFER_SIZE173;
    }

    public void set_$PBVIP_SINGLE_TRANSFER_SIZE173(String value) {
        this._$PBVIP_SINGLE_TRANSFER_SIZE173 = value;
    }

    public String get_$PBLINK_STORAGE_SIZE205() {
        return _$PBLINK_STORAGE_SIZE205;
    }

    public void set_$PBLINK_STORAGE_SIZE205(String value) {
        this._$PBLINK_STORAGE_SIZE205 = value;
    }

    public String get_$PBVIP_LINK_STORAGE_SIZE264() {
        return _$PBVIP_LINK_STORAGE_SIZE264;
    }

    public void set_$PBVIP_LINK_STORAGE_SIZE264(String value) {
        this._$PBVIP_LINK_STORAGE_SIZE264 = value;
    }
}
