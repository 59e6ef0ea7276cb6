/*
 * Extends AppData with the country's code and display name, both plain strings with setters.
 */
package com.quavodor.school.modules.account.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * The country the server places the user in, by its two-letter code.
 */
public class CountryData extends AppData {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across compatible field
     * changes.
     */
    private static final long serialVersionUID = 2902371611587063047L;

    private String countryCode;
    private String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
