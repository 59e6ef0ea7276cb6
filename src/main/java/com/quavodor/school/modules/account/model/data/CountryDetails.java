/*
 * Holds one country entry of the picker as three strings with getters and setters, serializable so
 * an entry can be passed or stored as a whole.
 */
package com.quavodor.school.modules.account.model.data;

import java.io.Serializable;

/**
 * A country of the ISD picker: its name, two-letter code and dialling code such as "+91".
 */
public class CountryDetails implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across compatible field
     * changes.
     */
    private static final long serialVersionUID = -8460745452373934529L;

    private String countryName;
    private String countryCode;
    /**
     * Stored as text so the leading plus sign is kept and the code can be shown or prefixed as is.
     */
    private String isdCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }
}
