/*
 * Plain token holder, filled by deserialization and rewritten through its setters.
 */
package com.cydalin.transmore.logic.bean;

import java.io.Serializable;

/**
 * A session as the server hands it out ("data" of account/login, account/client-login,
 * account/register, account/refresh-token). expires_in is in seconds from the answer.
 */
public class LoginBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String access_token;
    private String refresh_token;
    /**
     * Relative, not a point in time. An answer arriving at time t with 3600 means the access token
     * lapses at t plus 3600 seconds, so the arrival time has to be kept alongside it to check
     * expiry.
     */
    private long expires_in;
    private String username;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
