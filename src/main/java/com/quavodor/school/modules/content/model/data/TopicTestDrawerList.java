package com.quavodor.school.modules.content.model.data;

/**
 * One row of the topic test's question drawer: the question label and whether it was answered
 * or passed over.
 */
public class TopicTestDrawerList {

    private String quesNo;

    private boolean attempted;

    private boolean skipped;

    public String getQuesNo() {
        return quesNo;
    }

    public void setQuesNo(String quesNo) {
        this.quesNo = quesNo;
    }

    public boolean isAttempted() {
        return attempted;
    }

    public void setAttempted(boolean attempted) {
        this.attempted = attempted;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }
}
