package com.quavodor.school.modules.onlinetution.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An SLO (topic) of a chapter stored with the offline content: its id, its place in the chapter
 * and how many topic test questions it has for logged-in and logged-out users.
 */
@DatabaseTable(tableName = "slo_details")
public class SloDetailsData implements Serializable {

    private static final long serialVersionUID = 2147009375212630819L;

    @DatabaseField(id = true)
    private int sloId;

    @DatabaseField
    private int chapterId;

    @DatabaseField
    private int flow;

    @DatabaseField
    private int noOfLogInQuestion;

    @DatabaseField
    private int noOfLoggedOutQuestion;

    public SloDetailsData() {
    }

    public int getSloId() {
        return sloId;
    }

    public void setSloId(int sloId) {
        this.sloId = sloId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getNoOfLogInQuestion() {
        return noOfLogInQuestion;
    }

    public void setNoOfLogInQuestion(int noOfLogInQuestion) {
        this.noOfLogInQuestion = noOfLogInQuestion;
    }

    public int getNoOfLoggedOutQuestion() {
        return noOfLoggedOutQuestion;
    }

    public void setNoOfLoggedOutQuestion(int noOfLoggedOutQuestion) {
        this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
    }
}
