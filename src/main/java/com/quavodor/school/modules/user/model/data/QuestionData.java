package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * A question named by an ask-and-answer feed card.
 */
public class QuestionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String textTruncated;

    public QuestionData(String textTruncated) {
        this.textTruncated = textTruncated;
    }

    /**
     * The question's opening words as the feed card shows them.
     */
    public String getTextTruncated() {
        return textTruncated;
    }
}
