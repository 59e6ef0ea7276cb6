/*
 * Builds one row of the "quick_links" table for a chapter or solution screen the user opened. A
 * caller starts with getRecentTypeInstance, which fills the user, board, grade, course and open
 * time. It then passes that object to one of the five content factories, which write the content
 * type, titles and ids into the same object and return it. Solution links go through
 * setSolutionLink alone and leave every feature flag at 0, while chapter links reuse it and then
 * add the chapter name and the flags. The row id is generated by ORMLite when the row is created.
 */
package com.quavodor.school.modules.quicklinks.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.io.Serializable;

/**
 * A quick link to a chapter feature the user opened, kept per user, course, board and grade
 * for the "recently studied" list. The feature flags decide which tabs the chapter opens with.
 */
@DatabaseTable(tableName = "quick_links")
public class QuickLinkData implements Serializable {

    /**
     * Compared when an object is deserialized; changing it makes objects serialized with the old
     * value fail to load.
     */
    private static final long serialVersionUID = 1537809284311296570L;

    /**
     * getRecentTypeInstance is the only code here that writes linkType, and it always writes this
     * value.
     */
    public static final int LINK_TYPE_RECENT = 0;

    /**
     * Stored in contentType, and each content factory below writes exactly one of these values.
     */
    public static final int CONTENT_STUDY_MATERIAL = 0;
    public static final int CONTENT_CHAPTER_TEST = 1;
    public static final int CONTENT_NCERT_SOLUTIONS = 2;
    public static final int CONTENT_REVISION_NOTES = 3;
    public static final int CONTENT_TEXTBOOK_SOLUTIONS = 4;

    /**
     * Stays 0 on new objects until ORMLite fills it when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Stays 0 when no profile is loaded at creation, as do the board and grade.
     */
    @DatabaseField
    private int userId;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    /** 0 for a recently studied link. */
    @DatabaseField
    private int linkType;

    /** 0 study material, 1 chapter test, 2 NCERT solutions, 3 revision notes, 4 textbook solutions. */
    @DatabaseField
    private int contentType;

    /** When the link was last opened. */
    @DatabaseField
    private long timeStamp;

    @DatabaseField
    private String title;

    @DatabaseField
    private String subTitle;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private String chapterName;

    @DatabaseField
    private int subjectId;

    @DatabaseField
    private int textbookId;

    @DatabaseField
    private int chapterId;

    /**
     * This flag and the ones below are stored exactly as the caller passes them; solution links
     * never set them, so they read 0.
     */
    @DatabaseField
    private int hasLp;

    @DatabaseField
    private int hasChapterTest;

    @DatabaseField
    private int hasRevisionNotes;

    @DatabaseField
    private int hasPopularQuestions;

    @DatabaseField
    private int hasOnlineTuition;

    /**
     * Written only by chapter links, together with the flags.
     */
    @DatabaseField
    private int onlineTuitionCourseId;

    @DatabaseField
    private int hasPuzzles;

    public QuickLinkData() {
    }

    /**
     * A new recently studied link of the signed-in user, stamped with the current time. A course
     * id that is missing or not a number counts as 0.
     */
    public static QuickLinkData getRecentTypeInstance() {
        // Fields not set here keep Java defaults until a content factory fills them.
        QuickLinkData data = new QuickLinkData();
        QuavodorApplication application = QuavodorApplication.getInstance();
        NewProfileData profile = application.getNewProfileData();
        // Without a profile, the user, board and grade stay 0, while the course, link type and
        // time are still set.
        if (profile != null) {
            data.userId = profile.getUserId();
            data.boardId = profile.getBoardId();
            data.gradeId = profile.getGradeId();
        }
        data.courseId = Utils.parseInt(application.getCourseId(), 0);
        data.linkType = LINK_TYPE_RECENT;
        // Wall-clock milliseconds at creation; this is the only place timeStamp is written.
        data.timeStamp = System.currentTimeMillis();
        return data;
    }

    /**
     * Changes and returns the passed object rather than a copy; data must not be null, or the
     * first field write in setSolutionLink throws a NullPointerException.
     */
    public static QuickLinkData getNcertQuickLink(QuickLinkData data, String title, String subTitle,
            String imageUrl, int subjectId, int textbookId, int chapterId) {
        return setSolutionLink(data, CONTENT_NCERT_SOLUTIONS, title, subTitle, imageUrl, subjectId,
                textbookId, chapterId);
    }

    /**
     * Same as the NCERT link except that the content type is 4.
     */
    public static QuickLinkData getTextbookSolutionLink(QuickLinkData data, String title,
            String subTitle, String imageUrl, int subjectId, int textbookId, int chapterId) {
        return setSolutionLink(data, CONTENT_TEXTBOOK_SOLUTIONS, title, subTitle, imageUrl,
                subjectId, textbookId, chapterId);
    }

    /**
     * The three chapter factories differ only in the content type they pass to setChapterLink,
     * here 0.
     */
    public static QuickLinkData getStudyMaterialLink(QuickLinkData data, String title,
            String subTitle, String imageUrl, String chapterName, int hasLp, int hasChapterTest,
            int hasRevisionNotes, int hasPopularQuestions, int hasOnlineTuition,
            int onlineTuitionCourseId, int subjectId, int textbookId, int chapterId, int hasPuzzles) {
        return setChapterLink(data, CONTENT_STUDY_MATERIAL, title, subTitle, imageUrl, chapterName,
                hasLp, hasChapterTest, hasRevisionNotes, hasPopularQuestions, hasOnlineTuition,
                onlineTuitionCourseId, subjectId, textbookId, chapterId, hasPuzzles);
    }

    public static QuickLinkData getChapterTestLink(QuickLinkData data, String title,
            String subTitle, String imageUrl, String chapterName, int hasLp, int hasChapterTest,
            int hasRevisionNotes, int hasPopularQuestions, int hasOnlineTuition,
            int onlineTuitionCourseId, int subjectId, int textbookId, int chapterId, int hasPuzzles) {
        return setChapterLink(data, CONTENT_CHAPTER_TEST, title, subTitle, imageUrl, chapterName,
                hasLp, hasChapterTest, hasRevisionNotes, hasPopularQuestions, hasOnlineTuition,
                onlineTuitionCourseId, subjectId, textbookId, chapterId, hasPuzzles);
    }

    public static QuickLinkData getRevisionNoteLink(QuickLinkData data, String title,
            String subTitle, String imageUrl, String chapterName, int hasLp, int hasChapterTest,
            int hasRevisionNotes, int hasPopularQuestions, int hasOnlineTuition,
            int onlineTuitionCourseId, int subjectId, int textbookId, int chapterId, int hasPuzzles) {
        return setChapterLink(data, CONTENT_REVISION_NOTES, title, subTitle, imageUrl, chapterName,
                hasLp, hasChapterTest, hasRevisionNotes, hasPopularQuestions, hasOnlineTuition,
                onlineTuitionCourseId, subjectId, textbookId, chapterId, hasPuzzles);
    }

    private static QuickLinkData setSolutionLink(QuickLinkData data, int contentType, String title,
            String subTitle, String imageUrl, int subjectId, int textbookId, int chapterId) {
        data.contentType = contentType;
        data.title = title;
        data.subTitle = subTitle;
        data.imageUrl = imageUrl;
        // A solution link gets no separate chapter name, so its title is reused as one.
        data.chapterName = title;
        data.subjectId = subjectId;
        data.textbookId = textbookId;
        data.chapterId = chapterId;
        return data;
    }

    private static QuickLinkData setChapterLink(QuickLinkData data, int contentType, String title,
            String subTitle, String imageUrl, String chapterName, int hasLp, int hasChapterTest,
            int hasRevisionNotes, int hasPopularQuestions, int hasOnlineTuition,
            int onlineTuitionCourseId, int subjectId, int textbookId, int chapterId, int hasPuzzles) {
        // This must run first, because it writes chapterName from the title and the next line then
        // replaces it with the real chapter name; in the reverse order, chapterName would end up
        // holding the title.
        setSolutionLink(data, contentType, title, subTitle, imageUrl, subjectId, textbookId, chapterId);
        data.chapterName = chapterName;
        data.hasLp = hasLp;
        data.hasChapterTest = hasChapterTest;
        data.hasRevisionNotes = hasRevisionNotes;
        data.hasPopularQuestions = hasPopularQuestions;
        data.hasOnlineTuition = hasOnlineTuition;
        data.onlineTuitionCourseId = onlineTuitionCourseId;
        data.hasPuzzles = hasPuzzles;
        return data;
    }

    public int getId() {
        return id;
    }

    /**
     * The only setter; every other field is written by the factories or by ORMLite.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getBoardId() {
        return boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public int getLinkType() {
        return linkType;
    }

    public int getContentType() {
        return contentType;
    }

    public long getTimeStamp() {
        // Milliseconds since the epoch, set once by getRecentTypeInstance.
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getChapterName() {
        // Equals the title for NCERT and textbook solution links.
        return chapterName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * Reads 0 for solution links, since only setChapterLink writes the flags.
     */
    public int getHasLp() {
        return hasLp;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public int getHasPopularQuestions() {
        return hasPopularQuestions;
    }

    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public int getOnlineTuitionCourseId() {
        // Reads 0 unless a chapter factory passed a value.
        return onlineTuitionCourseId;
    }

    public int getHasPuzzles() {
        return hasPuzzles;
    }
}
