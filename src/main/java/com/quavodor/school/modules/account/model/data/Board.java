package com.quavodor.school.modules.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A board (curriculum) with the grades it offers, as kept by the application and written to
 * storage with SaveBoardGradeData.
 */
public class Board implements Serializable {

    private static final long serialVersionUID = -3985019542207340473L;

    private int id;
    private String name;
    private List<Grade> gradeList = new ArrayList<>();

    public Board() {
    }

    public Board(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Grade> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<Grade> gradeList) {
        this.gradeList = gradeList;
    }
}
