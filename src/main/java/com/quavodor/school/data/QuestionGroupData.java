package com.quavodor.school.data;

import java.io.Serializable;
import java.util.List;

/**
 * A group of question parts that belong together (for example a passage and its questions).
 */
public class QuestionGroupData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<QuestionPartData> partdata;

    public List<QuestionPartData> getPartdata() {
        return partdata;
    }
}
