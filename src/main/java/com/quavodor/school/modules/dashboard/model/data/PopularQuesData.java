/*
 * Pairs one response's questions with the server's total, so a caller can compare the list size
 * with the total to decide whether to load more.
 */
package com.quavodor.school.modules.dashboard.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of popular or recommended questions, with the server's total for paging.
 */
public class PopularQuesData {

    /**
     * Empty by default, so a page with no questions gives an empty list, not null.
     */
    private List<PopularQuesUserFilterData> quesUserFilterDataList = new ArrayList<>();
    private int totalNoOfQuestions;

    public List<PopularQuesUserFilterData> getQuesUserFilterDataList() {
        return quesUserFilterDataList;
    }

    public void setQuesUserFilterDataList(List<PopularQuesUserFilterData> quesUserFilterDataList) {
        this.quesUserFilterDataList = quesUserFilterDataList;
    }

    public int getTotalNoOfQuestions() {
        return totalNoOfQuestions;
    }

    public void setTotalNoOfQuestions(int totalNoOfQuestions) {
        this.totalNoOfQuestions = totalNoOfQuestions;
    }
}
