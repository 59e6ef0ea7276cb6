/*
 * A popular question as shown on the dashboard, combining question content with the asker's name,
 * image and school. It can pass through a Parcel: the Parcel constructor reads fields in the exact
 * order writeToParcel writes them. Instances sort by key, and both dashboard type getters report
 * POPULAR_QUESTION.
 */
package com.quavodor.school.modules.dashboard.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.school.modules.ana.model.AnaCardTypeData;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

import java.util.List;

public class PopularQuesUserFilterData extends AnaCardTypeData implements Parcelable,
        Comparable<PopularQuesUserFilterData>, DashboardItem {

    private String url;
    private String userId;
    private String questionId;
    private int answerCount;
    private String questionHtml;
    private String lastAsked;
    /**
     * Thumbs-up count is held as text, not as a number.
     */
    private String noOfThumbsUp;
    private String userFullName;
    private String userImage;
    private String userSchoolName;
    private String questionSubjectName;
    /**
     * Ids of users who liked the question.
     */
    private List<String> likedByUserIdsList;
    private int isExpert;
    private int hasExpertUp;
    /**
     * Sort position used by compareTo.
     */
    private int key;
    private boolean isShowHeader;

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

    public boolean isShowHeader() {
        return isShowHeader;
    }

    public void setShowHeader(boolean showHeader) {
        isShowHeader = showHeader;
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

    public String getQuestionHtml() {
        return questionHtml;
    }

    public void setQuestionHtml(String questionHtml) {
        this.questionHtml = questionHtml;
    }

    public String getNoOfThumbsUp() {
        return noOfThumbsUp;
    }

    public void setNoOfThumbsUp(String noOfThumbsUp) {
        this.noOfThumbsUp = noOfThumbsUp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserImage() {
        return userImage;
    }

    /**
     * Writes the same field as setUserImage, so either setter can fill the image.
     */
    public void setUserImageUrl(String userImageUrl) {
        userImage = userImageUrl;
    }

    public void setUserImage(String image) {
        userImage = image;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserSchoolName() {
        return userSchoolName;
    }

    public void setUserSchoolName(String userSchoolName) {
        this.userSchoolName = userSchoolName;
    }

    public String getQuestionSubjectName() {
        return questionSubjectName;
    }

    public void setQuestionSubjectName(String questionSubjectName) {
        this.questionSubjectName = questionSubjectName;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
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

    public PopularQuesUserFilterData() {
    }

    /**
     * Reading order must match writeToParcel field for field, or later values land in the wrong
     * fields. url, lastAsked, key and isShowHeader are not read, so after a round trip they keep
     * their defaults: null, 0 and false.
     */
    protected PopularQuesUserFilterData(Parcel in) {
        questionId = in.readString();
        questionHtml = in.readString();
        noOfThumbsUp = in.readString();
        userId = in.readString();
        userImage = in.readString();
        userFullName = in.readString();
        questionSubjectName = in.readString();
        userSchoolName = in.readString();
        answerCount = in.readInt();
        // Passing a null class loader is enough here because the list holds only strings.
        likedByUserIdsList = in.readArrayList(null);
        isExpert = in.readInt();
        hasExpertUp = in.readInt();
    }

    public static final Creator<PopularQuesUserFilterData> CREATOR = new Creator<PopularQuesUserFilterData>() {
        @Override
        public PopularQuesUserFilterData createFromParcel(Parcel in) {
            return new PopularQuesUserFilterData(in);
        }

        @Override
        public PopularQuesUserFilterData[] newArray(int size) {
            return new PopularQuesUserFilterData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(questionHtml);
        dest.writeString(noOfThumbsUp);
        dest.writeString(userId);
        dest.writeString(userImage);
        dest.writeString(userFullName);
        dest.writeString(questionSubjectName);
        dest.writeString(userSchoolName);
        dest.writeInt(answerCount);
        // writeList stores a null list as null, and readArrayList then gives back null.
        dest.writeList(likedByUserIdsList);
        dest.writeInt(isExpert);
        dest.writeInt(hasExpertUp);
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public int compareTo(PopularQuesUserFilterData d) {
        // Sorts ascending by key. For example, with this key 3 and d's key 5 it returns -1, with
        // equal keys it returns 0, and otherwise it returns 1.
        return (d.getKey() > getKey()) ? -1 : (d.getKey() == getKey()) ? 0 : 1  ;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public int getDashBoardItemFlow() {
        // Reports the same code as getDashboardItemType, so flow and view type agree for these
        // items.
        return DASHBOARD_ITEM_TYPE.POPULAR_QUESTION;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.POPULAR_QUESTION;
    }
}
