package com.quavodor.school.modules.askandanswer.controller;

/**
 * Marks a question-list adapter that a filter can replace and later put back on its list.
 */
public interface FilterParentAdapter {
}
