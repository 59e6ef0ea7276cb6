/*
 * Shared string constants; the value of SIMILAR_QUESTION is not its own name.
 */
package com.quavodor.school.modules.ana.model;

public interface AnaSource {

    public final static String SIMILAR_QUESTION = "SIMILAR_QUESTION_APP";
    public final static String ASK = "ASK";
    public final static String SEARCH = "SEARCH";


}
