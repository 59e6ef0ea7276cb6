/*
 * Stores the SLOs of online tuition classes in session_slo_details, one row per class and SLO
 * pair, with the key rebuilt from the two ids each time either id is set.
 */
package com.quavodor.school.modules.onlinetution.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An SLO (topic) taught in an online tuition class. A row is keyed by class and SLO
 * ("classId_sloId"), so fetching the classes again replaces it.
 */
@DatabaseTable(tableName = "session_slo_details")
public class SloDetailsDataOnlineTution implements Serializable {

    private static final long serialVersionUID = -7885003124720291541L;

    @DatabaseField(id = true)
    private String classSloId;

    @DatabaseField
    private int classId;

    @DatabaseField
    private int chapterId;

    @DatabaseField
    private int sloId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    public SloDetailsDataOnlineTution() {
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
        classSloId = classId + "_" + sloId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getSloId() {
        return sloId;
    }

    public void setSloId(int sloId) {
        this.sloId = sloId;
        classSloId = classId + "_" + sloId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
