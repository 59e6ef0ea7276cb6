/*
 * Holds a chapter's solution pages as a serializable content response that inherits the call
 * result handling of QuavodorContent. sortByPages reorders the page list in place with the same
 * numbered-text comparison that the question groups use.
 */
package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.modules.content.controller.utils.ContentUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The NCERT or textbook solutions of a chapter, page by page.
 */
public class ChapterNcertSolution extends QuavodorContent implements Serializable {

    private static final long serialVersionUID = 2930768113259013545L;

    /**
     * Null until set, in which case sortByPages does nothing.
     */
    private List<NcertQuestionPage> questionPageList;

    public List<NcertQuestionPage> getQuestionPageList() {
        return questionPageList;
    }

    public void setQuestionPageList(List<NcertQuestionPage> questionPageList) {
        this.questionPageList = questionPageList;
    }

    /**
     * Orders the pages by page number, numerically: page "9" comes before page "10".
     */
    public void sortByPages() {
        if (questionPageList == null)
            return;
        // Sorts the held list itself, so anyone holding the same list sees the new order.
        // Collections.sort is stable, so pages whose numbers compare equal keep their current
        // order.
        Collections.sort(questionPageList, new Comparator<NcertQuestionPage>() {
            @Override
            public int compare(NcertQuestionPage lhs, NcertQuestionPage rhs) {
                return ContentUtils.compareNumberedText(lhs.getPageNo(), rhs.getPageNo());
            }
        });
    }
}
