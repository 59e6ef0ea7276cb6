/*
 * Carries one chapter's context as a single Serializable object: board, grade, subject, textbook
 * and chapter ids as strings, names and an image URL, a TextbookData, a chapter feature list, int
 * flags for which features exist, and position and content-type ints. Nothing is validated and no
 * defaults are set beyond Java's, so ints start at 0, strings and objects at null and
 * passedFromSearch at false; a reader cannot tell an unset flag from one set to 0.
 */
package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.modules.account.model.data.TextbookData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes every non-transient field, so when textbookData is set TextbookData
 * must also implement Serializable, or writing the bundle throws NotSerializableException.
 */
public class DataBundle implements Serializable {

    private String hideInAskNAns;
    private ArrayList<String> mChapterFeatureList;
    private int hasOnlineTuition;
    private int hasTestGenerator;
    private String textbookId;
    /**
     * passedPos and passedPosition are two separate ints with their own accessors; setting one
     * leaves the other unchanged.
     */
    private int passedPos;
    private String subjectId;
    private int passedPosition;
    private int contentType;

    public int getPassedPosition() {
        return passedPosition;
    }

    public void setPassedPosition(int passedPosition) {
        this.passedPosition = passedPosition;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it are seen by
     * every holder of this bundle; the matching setter is named setChapterFeaturesList.
     */
    public ArrayList<String> getmChapterFeatureList() {
        return mChapterFeatureList;
    }

    public int getHasPuzzles() {
        return hasPuzzles;
    }

    /**
     * Unlike the other setters, this one returns this so calls can be chained.
     */
    public DataBundle setHasPuzzles(int hasPuzzles) {
        this.hasPuzzles = hasPuzzles;
        return this;
    }

    public int getHasBookmarks() {
        return hasBookmarks;
    }

    public void setHasBookmarks(int hasBookmarks) {
        this.hasBookmarks = hasBookmarks;
    }

    public int getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(int hasAccess) {
        this.hasAccess = hasAccess;
    }

    public boolean isPassedFromSearch() {
        return passedFromSearch;
    }

    public void setPassedFromSearch(boolean passedFromSearch) {
        this.passedFromSearch = passedFromSearch;
    }
    private int hasPuzzles;
    private int hasBookmarks;
    private int hasAccess;
    private boolean passedFromSearch;

    private int hasLp;
    private String mTextbookName;

    public int getHasLp() {
        return hasLp;
    }

    public void setHasLp(int hasLp) {
        this.hasLp = hasLp;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasPopularQuestion() {
        return hasPopularQuestion;
    }

    public void setHasPopularQuestion(int hasPopularQuestion) {
        this.hasPopularQuestion = hasPopularQuestion;
    }
    private int hasRevisionNotes;
    private int hasPopularQuestion;

    private String boardId;
    private String gradeId;
    private String chapterId;
    private String imageUrl;
    private String chapterName;
    private int hasChapterTest;
    private TextbookData textbookData;
    private String mPassedCurrentFeature;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public TextbookData getTextbookData() {
        return textbookData;
    }

    public void setTextbookData(TextbookData textbookData) {
        this.textbookData = textbookData;
    }

    public int getHasTestGenerator() {
        return hasTestGenerator;
    }

    public void setHasTestGenerator(int hasTestGenerator) {
        this.hasTestGenerator = hasTestGenerator;
    }

    public String getmTextbookName() {
        return mTextbookName;
    }

    public void setmTextbookName(String mTextbookName) {
        this.mTextbookName = mTextbookName;
    }

    public String getmPassedCurrentFeature() {
        return mPassedCurrentFeature;
    }

    public void setmPassedCurrentFeature(String mPassedCurrentFeature) {
        this.mPassedCurrentFeature = mPassedCurrentFeature;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public int getPassedPos() {
        return passedPos;
    }

    public void setPassedPos(int passedPos) {
        this.passedPos = passedPos;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * Reads hideInAskNAns; the matching setter is setHideInAskNAns, so the two names of the pair
     * differ.
     */
    public String getHideAskNAns() {
        return hideInAskNAns;
    }

    public void setHideInAskNAns(String hideInAskNAns) {
        this.hideInAskNAns = hideInAskNAns;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it show up here
     * too.
     */
    public void setChapterFeaturesList(ArrayList<String> featureList) {
        this.mChapterFeatureList = featureList;
    }

    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public void setHasOnlineTuition(int hasOnlineTuition) {
        this.hasOnlineTuition = hasOnlineTuition;
    }
}
