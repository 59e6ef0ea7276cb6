/*
 * Keeps the questions and answers that feed cards refer to in two hash maps, each keyed by a
 * string id.
 */
package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The questions and answers the feed's cards point to, keyed by id.
 */
public class MessageDetail implements Serializable {

    private Map<String, QuestionDetail> questionMap = new HashMap<>();
    private Map<String, AnswerDetail> answerMap = new HashMap<>();

    /**
     * Returns the live map and not a copy, so changes the caller makes show up in this object.
     */
    public Map<String, QuestionDetail> getQuestionMap() {
        return questionMap;
    }

    /**
     * Despite the name, this puts one entry and does not replace the map; a second call with the
     * same id overwrites the earlier question.
     */
    public void setQuestionMap(String id, QuestionDetail questionDetail) {
        questionMap.put(id, questionDetail);
    }

    public Map<String, AnswerDetail> getAnswerMap() {
        return answerMap;
    }

    public void setAnswerMap(String id, AnswerDetail answerDetail) {
        answerMap.put(id, answerDetail);
    }
}
