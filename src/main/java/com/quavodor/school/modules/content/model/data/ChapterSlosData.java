package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * One SLO (topic) of a chapter: its id, how many topic test questions it has for logged-in and
 * logged-out users, and its place in the chapter.
 */
public class ChapterSlosData implements Serializable {

    private static final long serialVersionUID = -1893475063328711094L;

    private String sloId;

    private int noOfLogInQuestion;

    private int noOfLoggedOutQuestion;

    private List<ChapterDetails> chapterDetails;

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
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

    public List<ChapterDetails> getChapterDetails() {
        return chapterDetails;
    }

    public void setChapterDetails(List<ChapterDetails> chapterDetails) {
        this.chapterDetails = chapterDetails;
    }
}
