/*
 * Holds one revision note entry as read from the server: its HTML, its file name, its paid and
 * active flags as strings, the SLO id it belongs to, and its place (flow) in the chapter. It is a
 * serializable bean with plain getters and setters.
 */
package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;

/**
 * One revision note entry of a chapter, as the server lists it per SLO.
 */
public class RevisionNotesData implements Serializable {

    private static final long serialVersionUID = 7702463810943327152L;

    private String revNotesHtml;

    private String revNoteFileName;

    /**
     * A flag string, so tests compare text: "1".equals(isRevNotePaid) gives false for null.
     */
    private String isRevNotePaid;

    /**
     * Kept as text like isRevNotePaid, so an active check must compare strings, not ints.
     */
    private String isRevNoteActive;

    private String sloId;

    /**
     * An int, unlike the string ids, so entries can be ordered by flow numerically: 9 before 10.
     */
    private int flow;

    public String getRevNotesHtml() {
        return revNotesHtml;
    }

    public void setRevNotesHtml(String revNotesHtml) {
        this.revNotesHtml = revNotesHtml;
    }

    public String getRevNoteFileName() {
        return revNoteFileName;
    }

    public void setRevNoteFileName(String revNoteFileName) {
        this.revNoteFileName = revNoteFileName;
    }

    public String getIsRevNotePaid() {
        return isRevNotePaid;
    }

    public void setIsRevNotePaid(String isRevNotePaid) {
        this.isRevNotePaid = isRevNotePaid;
    }

    public String getIsRevNoteActive() {
        return isRevNoteActive;
    }

    public void setIsRevNoteActive(String isRevNoteActive) {
        this.isRevNoteActive = isRevNoteActive;
    }

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }
}
