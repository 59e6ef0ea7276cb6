/*
 * Stores one link between a subject id and a course id as a row of the ORMLite table
 * subject_course_map, keyed by a database-generated id. Instances also travel as Parcelables, as
 * entries of the course map list in SubjectData, so the write and read sides here must keep the
 * same three-int order.
 */
package com.quavodor.school.modules.account.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "subject_course_map")
public class SubjectCourseMap implements Parcelable, Serializable {

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    int subjectId;

    @DatabaseField
    int courseId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeInt(subjectId);
        out.writeInt(courseId);
    }

    public static final Creator<SubjectCourseMap> CREATOR = new Creator<SubjectCourseMap>() {
        @Override
        public SubjectCourseMap createFromParcel(Parcel in) {
            return new SubjectCourseMap(in);
        }

        @Override
        public SubjectCourseMap[] newArray(int size) {
            return new SubjectCourseMap[size];
        }
    };

    public SubjectCourseMap() {
        // Required empty constructor for ormlite db
    }

    /**
     * Reads id, subjectId and courseId in the order writeToParcel wrote them; when SubjectData
     * rebuilds its course map list, the CREATOR calls this constructor once for each entry.
     */
    protected SubjectCourseMap(Parcel in) {
        id = in.readInt();
        subjectId = in.readInt();
        courseId = in.readInt();
    }
}
