package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.utils.CommonUtils;

import java.io.Serializable;

/**
 * The revision notes of a chapter. For type "html" the notes text is the joined HTML of the
 * active notes; for type "pdf" it is the PDF file name (or, offline, the decoded file path).
 */
public class ChapterRevisionNote extends QuavodorContent implements Serializable {

    private static final long serialVersionUID = -4419352206678014512L;

    private String revisionNotesHtml;

    private String type;

    public String getRevisionNotesHtml() {
        return revisionNotesHtml;
    }

    public void setRevisionNotesHtml(String revisionNotesHtml) {
        this.revisionNotesHtml = revisionNotesHtml;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The notes as a full page with the video and image scripts of the content pages.
     */
    public String getHashedRevNoteHtml() {
        return CommonUtils.getHashedHtml(false, revisionNotesHtml);
    }
}
