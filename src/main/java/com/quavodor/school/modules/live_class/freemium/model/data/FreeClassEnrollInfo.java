package com.quavodor.school.modules.live_class.freemium.model.data;

import java.io.Serializable;

/**
 * The user's enrolment in one class. Two infos are equal when they are for the same class, so a
 * list of them can be searched with a probe that carries only the class id.
 */
public class FreeClassEnrollInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int classId;
    /**
     * 1 once the user has attended the class.
     */
    private int isAttended;

    public int getClassId() {
        return classId;
    }

    public FreeClassEnrollInfo setClassId(int classId) {
        this.classId = classId;
        return this;
    }

    public int getIsAttended() {
        return isAttended;
    }

    public FreeClassEnrollInfo setIsAttended(int isAttended) {
        this.isAttended = isAttended;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FreeClassEnrollInfo && ((FreeClassEnrollInfo) o).classId == classId;
    }

    @Override
    public int hashCode() {
        return classId;
    }
}
