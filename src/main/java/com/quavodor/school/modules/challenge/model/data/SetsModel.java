package com.quavodor.school.modules.challenge.model.data;

/**
 * One challenge set (a test of a few questions) of an SLO.
 */
public class SetsModel {

    private String testStcMapId;
    private String name;

    public String getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(String testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
