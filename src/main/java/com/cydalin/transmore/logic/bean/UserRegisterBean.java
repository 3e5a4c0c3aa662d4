/*
 * Public fields are set directly before sending. The int codes default to 0 and the strings to
 * null when a caller leaves them unset.
 */
package com.cydalin.transmore.logic.bean;

import java.io.Serializable;

/**
 * A third-party (Google) registration as DFLoginActivity fills it; sent field by field to
 * account/register.
 */
public class UserRegisterBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String email;
    public String password;
    public String firstname;
    public String lastname;
    public String country;
    public String lang;
    public int region_type;
    public int register_type;
    public int account_type;
    public int platform_id;
    public String oauth_id;
    public String id_token;
}
