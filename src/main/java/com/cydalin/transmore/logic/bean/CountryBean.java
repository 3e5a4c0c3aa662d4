/*
 * Read-only holder with only a getter, so country_name comes from deserialization and stays null
 * if the answer lacks it.
 */
package com.cydalin.transmore.logic.bean;

import java.io.Serializable;

/** The country the server places the client in ("data" of account/country). */
public class CountryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String country_name;

    public String getCountry_name() {
        return country_name;
    }
}
