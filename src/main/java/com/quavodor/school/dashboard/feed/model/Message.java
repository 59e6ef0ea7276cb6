package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a feed card: a question (with the answers the card shows), an NCERT or textbook
 * solution (url), or a badge. Cloned to split a card into one page per answer.
 */
public class Message implements Serializable, Cloneable {

    private Integer questionId;
    private List<Integer> answerIds;
    private String url;
    private String image;
    private String badge;
    private String text;
    /**
     * The footer text of the share strip, set while the page is bound.
     */
    private String solutions;
    private Integer subjectColorId;
    /**
     * 1 marks the "load more pages" page.
     */
    private int tag;

    public Integer getQuestionId() {
        return questionId;
    }

    public List<Integer> getAnswerIds() {
        return answerIds;
    }

    public void setAnswerId(List<Integer> answerIds) {
        this.answerIds = answerIds;
    }

    public void setAnswerId(ArrayList<Integer> answerIds) {
        this.answerIds = answerIds;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getBadge() {
        return badge;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSolutions() {
        return solutions;
    }

    public void setSolutions(String solutions) {
        this.solutions = solutions;
    }

    public Integer getSubjectColorId() {
        return subjectColorId;
    }

    public void setSubjectColorId(Integer subjectColorId) {
        this.subjectColorId = subjectColorId;
    }

    public void setSubjectColorId(int subjectColorId) {
        this.subjectColorId = subjectColorId;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
