/*
 * Holds the user profile from deserialization. Only username and subscriber have setters, so the
 * other fields change only when a new answer is parsed.
 */
package com.cydalin.transmore.logic.bean;

import java.io.Serializable;

/**
 * The signed-in user as the server describes it ("data" of account/user-info; Gson snake_case
 * names). subscriber: 0 free, 1 VIP. avatar: an http URL or an object-store key. sub_expires:
 * end of the subscription in unix seconds. links: link storage used/available in bytes.
 */
public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private String nickname;
    private String email;
    private String avatar;
    private int subscriber;
    /**
     * In seconds: multiply by 1000 before comparing with System.currentTimeMillis(), so 5000 here
     * is 5000000 ms.
     */
    private long sub_expires;
    private LinksBean links;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(int subscriber) {
        this.subscriber = subscriber;
    }

    public long getSub_expires() {
        return sub_expires;
    }

    /** Never null: a user without link data has used 0 of 0 bytes. */
    public LinksBean getLinks() {
        // A missing links object yields a fresh LinksBean on each call. Callers never need a null
        // check, and nothing is stored back into links.
        return links == null ? new LinksBean() : links;
    }

    /**
     * Byte counts with no setters; both are 0 unless the answer supplies them.
     */
    public static class LinksBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private long used;
        private long available;

        public long getUsed() {
            return used;
        }

        public long getAvailable() {
            return available;
        }
    }
}
