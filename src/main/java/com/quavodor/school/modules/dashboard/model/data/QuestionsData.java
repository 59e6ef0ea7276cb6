/*
 * A question as returned for a list, holding its board, grade, subject, counts and liking users.
 * It can pass through a Parcel, where the constructor and writeToParcel share one field order.
 * Only part of the state travels that way.
 */
package com.quavodor.school.modules.dashboard.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.school.application.model.data.AppData;

import java.util.List;

public class QuestionsData extends AppData implements Parcelable {

    private String questionId;
    private String userId;
    private String questionHtml;
    private String boardId;
    private String gradeId;
    /**
     * Thumbs-up count is kept as text.
     */
    private String noOfThumbsUp;
    private String subjectName;
    private List<String> likedByUserIdsList;
    private String lastAsked;
    private String url;
    /**
     * Answer count is kept as an int.
     */
    private int noOfAnswers;
    private int hasExpertUp;
    private int isExpert;
    /**
     * A plain stored value; this class defines no ordering on it.
     */
    private int key;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLastAsked() {
        return lastAsked;
    }

    public void setLastAsked(String lastAsked) {
        this.lastAsked = lastAsked;
    }

    public int getIsExpert() {
        return isExpert;
    }

    public void setIsExpert(int isExpert) {
        this.isExpert = isExpert;
    }

    public int getHasExpertUp() {
        return hasExpertUp;
    }

    public void setHasExpertUp(int hasExpertUp) {
        this.hasExpertUp = hasExpertUp;
    }

    public List<String> getLikedByUserIdsList() {
        return likedByUserIdsList;
    }

    public void setLikedByUserIdsList(List<String> likedByUserIdsList) {
        this.likedByUserIdsList = likedByUserIdsList;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQuestionHtml() {
        return questionHtml;
    }

    public void setQuestionHtml(String questionHtml) {
        this.questionHtml = questionHtml;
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

    public String getNoOfThumbsUp() {
        return noOfThumbsUp;
    }

    public void setNoOfThumbsUp(String noOfThumbsUp) {
        this.noOfThumbsUp = noOfThumbsUp;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getNoOfAnswers() {
        return noOfAnswers;
    }

    public void setNoOfAnswers(int noOfAnswers) {
        this.noOfAnswers = noOfAnswers;
    }

    public QuestionsData() {
    }

    /**
     * Reads nine values in the same order writeToParcel writes them, and changing one side alone
     * breaks decoding. lastAsked, url, hasExpertUp, isExpert and key are not read, so they come
     * back as null or 0 after a round trip.
     */
    protected QuestionsData(Parcel in) {
        questionId = in.readString();
        userId = in.readString();
        questionHtml = in.readString();
        boardId = in.readString();
        gradeId = in.readString();
        noOfThumbsUp = in.readString();
        subjectName = in.readString();
        noOfAnswers = in.readInt();
        // The list holds strings, so the null class loader is enough to read it back.
        likedByUserIdsList = in.readArrayList(null);
    }

    public static final Creator<QuestionsData> CREATOR = new Creator<QuestionsData>() {
        @Override
        public QuestionsData createFromParcel(Parcel in) {
            return new QuestionsData(in);
        }

        @Override
        public QuestionsData[] newArray(int size) {
            return new QuestionsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(userId);
        dest.writeString(questionHtml);
        dest.writeString(boardId);
        dest.writeString(gradeId);
        dest.writeString(noOfThumbsUp);
        dest.writeString(subjectName);
        // The int goes between the strings and the list, matching readInt in the constructor.
        dest.writeInt(noOfAnswers);
        dest.writeList(likedByUserIdsList);
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
