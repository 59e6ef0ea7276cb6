package com.quavodor.school.modules.challenge.model.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's state for one challenge set: whether it was played, and whether it is the last set
 * of its SLO that is still to play.
 */
public class TestStatsModel implements Parcelable {

    private String testStcMapId;
    private String sloId;
    /** 1 when the user has played the set. */
    private int isAttempted;
    /** 1 when this is the only set of its SLO still to play; set by ChallengeUtility.setLastSetFlag. */
    private int isLastSet;

    public TestStatsModel() {
    }

    protected TestStatsModel(Parcel in) {
        testStcMapId = in.readString();
        sloId = in.readString();
        isAttempted = in.readInt();
        isLastSet = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testStcMapId);
        dest.writeString(sloId);
        dest.writeInt(isAttempted);
        dest.writeInt(isLastSet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestStatsModel> CREATOR = new Creator<TestStatsModel>() {
        @Override
        public TestStatsModel createFromParcel(Parcel in) {
            return new TestStatsModel(in);
        }

        @Override
        public TestStatsModel[] newArray(int size) {
            return new TestStatsModel[size];
        }
    };

    public String getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(String testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public int getIsAttempted() {
        return isAttempted;
    }

    public void setIsAttempted(int isAttempted) {
        this.isAttempted = isAttempted;
    }

    public int getIsLastSet() {
        return isLastSet;
    }

    public void setIsLastSet(int isLastSet) {
        this.isLastSet = isLastSet;
    }
}
