package com.quavodor.school.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.school.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One lesson (learning piece) of a chapter's study material, with the topic test questions
 * fetched for it. It travels in intents as Serializable and in the topics sheet as Parcelable.
 */
public class Lesson implements Serializable, Parcelable {

    private static final long serialVersionUID = -7316720940185422260L;

    private int lessonId;

    private String lessonTitle;

    private String lessonHtml;

    /**
     * Video ids of the lesson joined by commas, e.g. "12,34". Each has a [[VIDEO:id]]
     * placeholder in the HTML.
     */
    private String commaSepVideoIds;

    private int isLessonActive;

    /**
     * The topic test questions, once fetched.
     */
    private List<McQuestion> flashTestQuestions = new ArrayList<>();

    /**
     * 1 once the lesson is known to have topic test questions.
     */
    private int topicTestsFetched;

    public Lesson() {
    }

    @SuppressWarnings("unchecked")
    protected Lesson(Parcel in) {
        lessonId = in.readInt();
        lessonTitle = in.readString();
        lessonHtml = in.readString();
        commaSepVideoIds = in.readString();
        isLessonActive = in.readInt();
        flashTestQuestions = (List<McQuestion>) in.readSerializable();
        topicTestsFetched = in.readInt();
    }

    public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
        @Override
        public Lesson createFromParcel(Parcel in) {
            return new Lesson(in);
        }

        @Override
        public Lesson[] newArray(int size) {
            return new Lesson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lessonId);
        dest.writeString(lessonTitle);
        dest.writeString(lessonHtml);
        dest.writeString(commaSepVideoIds);
        dest.writeInt(isLessonActive);
        dest.writeSerializable(flashTestQuestions == null ? null : new ArrayList<>(flashTestQuestions));
        dest.writeInt(topicTestsFetched);
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public String getLessonHtml() {
        return lessonHtml;
    }

    public void setLessonHtml(String lessonHtml) {
        this.lessonHtml = lessonHtml;
    }

    /**
     * The lesson as a full page with the video and image scripts; withMathJax adds the MathJax
     * loader for formulas.
     */
    public String getHashedLessonHtml(boolean withMathJax) {
        return CommonUtils.getHashedHtml(withMathJax, lessonHtml);
    }

    public String getCommaSepVideoIds() {
        return commaSepVideoIds;
    }

    public void setCommaSepVideoIds(String commaSepVideoIds) {
        this.commaSepVideoIds = commaSepVideoIds;
    }

    public int getIsLessonActive() {
        return isLessonActive;
    }

    public void setIsLessonActive(int isLessonActive) {
        this.isLessonActive = isLessonActive;
    }

    public List<McQuestion> getFlashTestQuestions() {
        return flashTestQuestions;
    }

    /**
     * Keeps the given list itself, so later changes to it are shared.
     */
    public void setFlashTestQuestions(List<McQuestion> flashTestQuestions) {
        this.flashTestQuestions = flashTestQuestions;
    }

    public int getTopicTestsFetched() {
        return topicTestsFetched;
    }

    public void setTopicTestsFetched(int topicTestsFetched) {
        this.topicTestsFetched = topicTestsFetched;
    }
}
