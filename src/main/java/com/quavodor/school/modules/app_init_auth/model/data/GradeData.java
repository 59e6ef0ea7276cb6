/*
 * Holds one grade's id and name, both as a row of the ORMLite Grade table and as an object that
 * can be passed in an Android Parcel or through Java serialization. AuthParser builds these from
 * the grade list reply, keeps one per id, and merges them with the stored grades.
 */
package com.quavodor.school.modules.app_init_auth.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A grade (class) the user can pick at sign-up, stored once per grade in table "Grade"; which
 * boards offer it is kept in BoardGradeMappingData.
 */
@DatabaseTable(tableName = "Grade")
public class GradeData implements Parcelable, Serializable {

    /**
     * Must stay the same for Java serialization to read back objects written earlier. Changing it
     * makes those reads fail.
     */
    private static final long serialVersionUID = 3129552934511390862L;

    /**
     * This is the primary key, taken from the reply's "id" and not generated. Saving a grade that
     * has an existing id refers to the same row.
     */
    @DatabaseField(id = true)
    private int gradeId;

    @DatabaseField
    private String gradeName;

    public GradeData() {
        // Required empty constructor for ormlite db
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then name. Both methods must
     * change together.
     */
    protected GradeData(Parcel in) {
        gradeId = in.readInt();
        gradeName = in.readString();
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(gradeId);
        out.writeString(gradeName);
    }

    public static final Creator<GradeData> CREATOR = new Creator<GradeData>() {
        @Override
        public GradeData createFromParcel(Parcel in) {
            return new GradeData(in);
        }

        @Override
        public GradeData[] newArray(int size) {
            return new GradeData[size];
        }
    };
}
