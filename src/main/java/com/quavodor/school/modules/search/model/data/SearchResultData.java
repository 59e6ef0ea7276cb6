/*
 * Carries one search reply from whatever builds it to whatever shows it, and only stores and
 * returns values without checking or computing any of them. Counts and weights are held as text,
 * so a caller that ranks or compares them has to parse them first. The three result lists, the
 * subject list and the two feature slots are plain references: a getter returns the very object
 * that was set, and each stays null until its setter runs.
 */
package com.quavodor.school.modules.search.model.data;

import com.quavodor.school.application.model.data.AppData;
import java.util.List;

/**
 * A search reply: chapters, tests and questions with their counts and weights, the category that
 * weighs most, and any subject or chapter the term names directly. The category and load-more
 * state are those of the request.
 */
public class SearchResultData extends AppData {

    /**
     * Java serialization compares this value when it reads an instance back, so changing it makes
     * instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The request's category, copied into the reply so a reader can tell which request these
     * results answer.
     */
    private String categoryId;
    /**
     * Kept as text exactly as given; nothing here checks that it holds a number, and it is null
     * until set.
     */
    private String chapterCount;
    private String questionCount;
    private String testCount;
    /**
     * Also kept as text and never compared here; ranking the three weights is left to whoever
     * fills or reads this object.
     */
    private String chapterWeight;
    private String questionWeight;
    private String testWeight;
    /**
     * Holds whatever the producer chose; nothing here derives it from, or checks it against, the
     * three weights above.
     */
    private String priorityWeightCategory;
    /**
     * Each of the three lists is returned by reference, so adding to the returned list changes the
     * list this object holds.
     */
    private List<SearchData> chapterDataList;
    private List<SearchData> testDataList;
    private List<SearchData> questionDataList;
    /**
     * The field and its accessors keep the spelling "Feture"; callers must use those exact names.
     */
    private List<FeatureSubject> fetureSubjectList;
    /**
     * Two separate slots of the same type, one for the study feature and one for the NCERT
     * feature; either may be null.
     */
    private FeatureNcertAndStudy featureStudy;
    private FeatureNcertAndStudy featureNcert;
    /**
     * Its accessors are isInLoadMoreState and setIsInLoadMoreState; it is false until set.
     */
    private boolean isInLoadMoreState;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public String getTestCount() {
        return testCount;
    }

    public void setTestCount(String testCount) {
        this.testCount = testCount;
    }

    public String getChapterWeight() {
        return chapterWeight;
    }

    public void setChapterWeight(String chapterWeight) {
        this.chapterWeight = chapterWeight;
    }

    public String getQuestionWeight() {
        return questionWeight;
    }

    public void setQuestionWeight(String questionWeight) {
        this.questionWeight = questionWeight;
    }

    public String getTestWeight() {
        return testWeight;
    }

    public void setTestWeight(String testWeight) {
        this.testWeight = testWeight;
    }

    public String getPriorityWeightCategory() {
        return priorityWeightCategory;
    }

    public void setPriorityWeightCategory(String priorityWeightCategory) {
        this.priorityWeightCategory = priorityWeightCategory;
    }

    public List<SearchData> getChapterDataList() {
        return chapterDataList;
    }

    public void setChapterDataList(List<SearchData> chapterDataList) {
        this.chapterDataList = chapterDataList;
    }

    public List<SearchData> getTestDataList() {
        return testDataList;
    }

    public void setTestDataList(List<SearchData> testDataList) {
        this.testDataList = testDataList;
    }

    public List<SearchData> getQuestionDataList() {
        return questionDataList;
    }

    public void setQuestionDataList(List<SearchData> questionDataList) {
        this.questionDataList = questionDataList;
    }

    public List<FeatureSubject> getFetureSubjectList() {
        return fetureSubjectList;
    }

    public void setFetureSubjectList(List<FeatureSubject> fetureSubjectList) {
        this.fetureSubjectList = fetureSubjectList;
    }

    public FeatureNcertAndStudy getFeatureStudy() {
        return featureStudy;
    }

    public void setFeatureStudy(FeatureNcertAndStudy featureStudy) {
        this.featureStudy = featureStudy;
    }

    public FeatureNcertAndStudy getFeatureNcert() {
        return featureNcert;
    }

    public void setFeatureNcert(FeatureNcertAndStudy featureNcert) {
        this.featureNcert = featureNcert;
    }

    public boolean isInLoadMoreState() {
        return isInLoadMoreState;
    }

    public void setIsInLoadMoreState(boolean isInLoadMoreState) {
        this.isInLoadMoreState = isInLoadMoreState;
    }
}
