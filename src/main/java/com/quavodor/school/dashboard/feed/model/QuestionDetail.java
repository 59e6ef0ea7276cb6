package com.quavodor.school.dashboard.feed.model;

import java.util.List;

/**
 * A question named by feed cards, keyed by its id in MessageDetail.
 */
public class QuestionDetail extends BaseMessageModel {

    private List<Integer> answerIds;

    public List<Integer> getAnswerIds() {
        return answerIds;
    }
}
