/*
 * Holds one puzzle entry: template path, library version, thumbnail URL, title and an index. Each
 * setter returns this, so an item can be built in one chained expression such as new
 * PuzzleItemData().setTitle(t).setIndex(2).
 */
package com.quavodor.school.modules.content.model.data;

public class PuzzleItemData {
    private String templatePath;
    private String libraryVersion;
    private String thumbUrl;
    private String title;
    /**
     * Stored as given with no range check; an unset index reads as 0.
     */
    private int index;


    public String getTemplatePath() {
        return templatePath;
    }

    public PuzzleItemData setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
        return this;
    }

    public String getLibraryVersion() {
        return libraryVersion;
    }

    public PuzzleItemData setLibraryVersion(String libraryVersion) {
        this.libraryVersion = libraryVersion;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public PuzzleItemData setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PuzzleItemData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public PuzzleItemData setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }
}
