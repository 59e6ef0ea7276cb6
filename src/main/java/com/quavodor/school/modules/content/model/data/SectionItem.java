package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.modules.content.model.listener.Group;

/**
 * The header of one exercise in the sectioned question list.
 */
public class SectionItem implements Group {

    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
