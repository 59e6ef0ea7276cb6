/*
 * Combines two kinds of state: string fields copied from a search reply, and view state for the
 * row that shows the result. The reply fields stay null until set and are kept as text, flags and
 * counts included, so readers parse them. The three boolean flags start false, so a new result
 * starts with neither panel open and showWebView off. storeView keeps a reference to the row's
 * View, and that View stays reachable for as long as this object is.
 */
package com.quavodor.school.modules.search.model.data;

import android.view.View;

/**
 * One result of a search: a chapter, a test or a question (from "SM", "Test" or "Question" of a
 * search reply), with the state of its row on screen: the options and info panels, and the row's
 * view.
 */
public class SearchData {

    /**
     * Title and content are stored separately from truncated_title and truncated_content; this
     * class never derives the shorter text from the longer.
     */
    private String title;
    private String content;
    private String featureId;
    private String featureName;
    private String link;
    private String curriculumId;
    private String gradeId;
    private String curriculumName;
    private String gradeName;
    private String subjectId;
    private String textbookId;
    private String chapterId;
    private String sloId;
    private String subjectName;
    private String textbookName;
    private String chapterName;
    /**
     * The has* fields hold flags as the reply's text; this class attaches no meaning to their
     * values.
     */
    private String hasCurr;
    private String hasLp;
    private String hasChapterTest;
    private String hasModelTest;
    private String textBookFlow;
    private String chapterFlow;
    private String hasBoardTest;
    private String isSolutionPaid;
    private String thumbNail;
    /**
     * userType through isAvatar are set by whoever fills a question result; this class leaves them
     * null otherwise.
     */
    private String userType;
    private String userId;
    private String noofdown;
    private String noofup;
    private String noofcomments;
    private String expertseal;
    private String hasexpertup;
    private String isexpert;
    private String contentId;
    private String lastAsked;
    private String userName;
    private String fName;
    private String lName;
    private String isAvatar;
    /**
     * The truncated fields are independent and set on their own; changing the title leaves them as
     * they were.
     */
    private String truncated_title;
    private String truncated_content;
    /**
     * These flags are independent fields, and any rule between them, such as keeping only one
     * panel open, belongs to the caller.
     */
    private boolean infoIconPressed;
    private boolean optionPressed;
    private boolean showWebView;
    /**
     * Holds a reference to the row's View, not a copy; replacing or nulling it releases the
     * previous one from this object.
     */
    private View storeView;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTextbookName() {
        return textbookName;
    }

    public void setTextbookName(String textbookName) {
        this.textbookName = textbookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(String hasCurr) {
        this.hasCurr = hasCurr;
    }

    public String getHasLp() {
        return hasLp;
    }

    public void setHasLp(String hasLp) {
        this.hasLp = hasLp;
    }

    public String getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(String hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public void setHasModelTest(String hasModelTest) {
        this.hasModelTest = hasModelTest;
    }

    public void setTextBookFlow(String textBookFlow) {
        this.textBookFlow = textBookFlow;
    }

    public void setChapterFlow(String chapterFlow) {
        this.chapterFlow = chapterFlow;
    }

    public void setHasBoardTest(String hasBoardTest) {
        this.hasBoardTest = hasBoardTest;
    }

    public String getIsSolutionPaid() {
        return isSolutionPaid;
    }

    public void setIsSolutionPaid(String isSolutionPaid) {
        this.isSolutionPaid = isSolutionPaid;
    }

    public String getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(String thumbNail) {
        this.thumbNail = thumbNail;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNoofdown(String noofdown) {
        this.noofdown = noofdown;
    }

    public void setNoofup(String noofup) {
        this.noofup = noofup;
    }

    public String getNoofcomments() {
        return noofcomments;
    }

    public void setNoofcomments(String noofcomments) {
        this.noofcomments = noofcomments;
    }

    public void setExpertseal(String expertseal) {
        this.expertseal = expertseal;
    }

    public String getHasexpertup() {
        return hasexpertup;
    }

    public void setHasexpertup(String hasexpertup) {
        this.hasexpertup = hasexpertup;
    }

    public String getIsexpert() {
        return isexpert;
    }

    public void setIsexpert(String isexpert) {
        this.isexpert = isexpert;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getLastAsked() {
        return lastAsked;
    }

    public void setLastAsked(String lastAsked) {
        this.lastAsked = lastAsked;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns fName exactly as set, null if it never was.
     */
    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public void setIsAvatar(String isAvatar) {
        this.isAvatar = isAvatar;
    }

    /**
     * Returns the stored text and does not compute it from the title.
     */
    public String getTruncated_title() {
        return truncated_title;
    }

    public void setTruncated_title(String truncated_title) {
        this.truncated_title = truncated_title;
    }

    public String getTruncated_content() {
        return truncated_content;
    }

    public void setTruncated_content(String truncated_content) {
        this.truncated_content = truncated_content;
    }

    /**
     * Reports only the stored flag; it does not look at the view.
     */
    public boolean isInfoIconPressed() {
        return infoIconPressed;
    }

    public void setInfoIconPressed(boolean infoIconPressed) {
        this.infoIconPressed = infoIconPressed;
    }

    public boolean isOptionPressed() {
        return optionPressed;
    }

    public void setOptionPressed(boolean optionPressed) {
        this.optionPressed = optionPressed;
    }

    /**
     * The flag lives in this object, not in the view, so it keeps its value when a view is
     * replaced.
     */
    public boolean isShowWebView() {
        return showWebView;
    }

    public void setShowWebView(boolean showWebView) {
        this.showWebView = showWebView;
    }

    public View getStoreView() {
        return storeView;
    }

    /**
     * Replacing the view drops this object's reference to the old one; passing null clears it.
     */
    public void setStoreView(View storeView) {
        this.storeView = storeView;
    }
}
