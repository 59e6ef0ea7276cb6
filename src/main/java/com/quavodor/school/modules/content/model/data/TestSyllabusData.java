package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * One chapter of a test's syllabus. A failed request comes back as a single entry that carries
 * the error.
 */
public class TestSyllabusData extends AppData implements Serializable {

    private static final long serialVersionUID = 6012597318827443511L;

    private String chapterId;

    private String chapterName;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
