/*
 * Holds one school from a search result. The constructor sets every field, and the class has no
 * setters. City and state ids are strings, while the school id and user count are ints.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * A school as the school search lists it.
 */
public class UserSchool implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String address;
    private String image;
    private String cityId;
    private String stateId;
    private int usersCount;

    /**
     * Arguments are stored in the order they are declared. City id and state id are both strings,
     * so passing them in swapped order still compiles.
     */
    public UserSchool(int id, String name, String address, String image, String cityId, String stateId, int usersCount) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.image = image;
        this.cityId = cityId;
        this.stateId = stateId;
        this.usersCount = usersCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public String getCityId() {
        return cityId;
    }

    public String getStateId() {
        return stateId;
    }

    /**
     * How many students of the app are in this school.
     */
    public int getUsersCount() {
        return usersCount;
    }
}
