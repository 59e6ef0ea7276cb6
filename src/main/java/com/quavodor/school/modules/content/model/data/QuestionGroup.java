package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * A group of question parts that belong together in a test (e.g. one passage with its
 * questions).
 */
public class QuestionGroup implements Serializable {

    private static final long serialVersionUID = -621380775042371935L;

    private List<QuestionPart> qPartList;

    public List<QuestionPart> getqPartList() {
        return qPartList;
    }

    public void setqPartList(List<QuestionPart> qPartList) {
        this.qPartList = qPartList;
    }
}
