/*
 * Holds a topic's id and name and its list of sets. The list is stored and returned as the same
 * object, so callers share it.
 */
package com.quavodor.school.modules.challenge.model.data;

import java.util.ArrayList;

/**
 * A challenge topic (SLO) of the user's textbook with its sets.
 */
public class SLOModel {

    private String sloId;
    private String sloName;
    /**
     * Null until set; nothing here keeps it non-null.
     */
    private ArrayList<SetsModel> sets;

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public String getSloName() {
        return sloName;
    }

    public void setSloName(String sloName) {
        this.sloName = sloName;
    }

    public ArrayList<SetsModel> getSets() {
        return sets;
    }

    public void setSets(ArrayList<SetsModel> sets) {
        this.sets = sets;
    }
}
