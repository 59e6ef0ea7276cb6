package com.quavodor.school.modules.live_class.freemium.model.data;

import java.io.Serializable;

/**
 * A live class row that carries no class of its own: a section header, the class description or
 * the "view all classes" card. Its type says which.
 */
public class LiveClassData implements LiveClassItem, Serializable {

    private static final long serialVersionUID = 1L;

    private final int liveClassItemType;
    private String title;

    public LiveClassData(int liveClassItemType) {
        this.liveClassItemType = liveClassItemType;
    }

    public LiveClassData(int liveClassItemType, String title) {
        this.liveClassItemType = liveClassItemType;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getLiveClassItemFlow() {
        return liveClassItemType;
    }

    @Override
    public int getLiveClassItemType() {
        return liveClassItemType;
    }
}
