package com.quavodor.school.modules.account.model.data;

import java.io.Serializable;

/**
 * A grade offered by a board in the board and grade lists kept by the application.
 */
public class Grade implements Serializable {

    private static final long serialVersionUID = 6127338250166408117L;

    private int id;
    private String name;

    public Grade() {
    }

    public Grade(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
