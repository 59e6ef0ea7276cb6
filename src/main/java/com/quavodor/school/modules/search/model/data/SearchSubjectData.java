package com.quavodor.school.modules.search.model.data;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import java.util.List;

/**
 * The subjects of another board and grade, chosen in the search filter (only those with a
 * feature).
 */
public class SearchSubjectData extends AppData {

    private static final long serialVersionUID = 1L;

    private List<SubjectData> subjectlist;

    public List<SubjectData> getSubjectlist() {
        return subjectlist;
    }

    public void setSubjectlist(List<SubjectData> subjectlist) {
        this.subjectlist = subjectlist;
    }
}
