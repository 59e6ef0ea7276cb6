package com.quavodor.school.modules.content.model.listener;

/**
 * An entry of a sectioned question list: either a section header or a question.
 */
public interface Group {

    boolean isSection();
}
