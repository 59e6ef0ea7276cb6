/*
 * Pairs a colour name with its hex value. The constructor sets both strings, and the class has no
 * setters.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * A profile colour: its name and its "#RRGGBB" value.
 */
public class Theme implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String rgb;

    public Theme(String name, String rgb) {
        this.name = name;
        this.rgb = rgb;
    }

    public String getName() {
        return name;
    }

    public String getRgb() {
        return rgb;
    }
}
