/*
 * Maps one textbook row for ORMLite and lets the same object pass between Android components as a
 * Parcel. AccountManager.saveSubjectListing inserts these rows after clearing the table.
 * getTextBookListsBySubjectid reads them back by subjectId, ordered by flow, and a caller may then
 * attach chapters. writeToParcel and the Parcel constructor share one field order, with the
 * chapter list last, so the two must change together. CREATOR is how Android rebuilds the object
 * from a Parcel.
 */
package com.quavodor.school.modules.account.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;
import java.util.List;

/**
 * A textbook of a subject with its feature flags (1 when the feature exists), stored in table
 * "Textbook" by the subject listing. Its chapters are not a column: they are kept in table
 * "Chapter" and set here when loaded.
 */
@DatabaseTable(tableName = "Textbook")
public class TextbookData extends AppData implements Serializable, Parcelable {

    private static final long serialVersionUID = -1377095063513226811L;

    /**
     * ORMLite assigns this row key on create. The listing clears the table before inserting, so a
     * textbook gets a new value with each listing, and the value is unrelated to textbookId, which
     * is not generated.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int textbookId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String title;

    @DatabaseField
    private String fileName;

    /**
     * getTextBookListsBySubjectid filters on this column to collect one subject's textbooks, and
     * saveSubjectListing inserts them only once per subject.
     */
    @DatabaseField
    private int subjectId;

    @DatabaseField
    private int gradeId;

    @DatabaseField
    private int curriculunId;

    /**
     * Sort key for a subject's textbooks: getTextBookListsBySubjectid orders ascending by this
     * column, so a textbook with flow 1 is listed before one with flow 2.
     */
    @DatabaseField
    private int flow;

    @DatabaseField
    private int hasAccess;

    @DatabaseField
    private int hasBoardTest;

    @DatabaseField
    private int hasChapterTest;

    @DatabaseField
    private int hasCurr;

    @DatabaseField
    private int hasFat;

    @DatabaseField
    private int hasLiveTestSeries;

    @DatabaseField
    private int hasLp;

    @DatabaseField
    private int hasModelTest;

    @DatabaseField
    private int hasPuzzle;

    @DatabaseField
    private int hasRevisionNotes;

    @DatabaseField
    private int hasTestGenerator;

    @DatabaseField
    private int hasTextbookSolution;

    @DatabaseField
    private int hasTranslation;

    @DatabaseField
    private String textbookSolutionName;

    private List<ChapterData> chapterDataList;

    public TextbookData() {
        // Required empty constructor for ormlite db
    }

    /**
     * Values are read in exactly the order writeToParcel wrote them. A Parcel holds no field
     * names, so swapping two reads of the same type silently puts one field's value into another
     * instead of failing.
     */
    protected TextbookData(Parcel in) {
        id = in.readInt();
        textbookId = in.readInt();
        name = in.readString();
        title = in.readString();
        fileName = in.readString();
        subjectId = in.readInt();
        gradeId = in.readInt();
        curriculunId = in.readInt();
        flow = in.readInt();
        hasAccess = in.readInt();
        hasBoardTest = in.readInt();
        hasChapterTest = in.readInt();
        hasCurr = in.readInt();
        hasFat = in.readInt();
        hasLiveTestSeries = in.readInt();
        hasLp = in.readInt();
        hasModelTest = in.readInt();
        hasPuzzle = in.readInt();
        hasRevisionNotes = in.readInt();
        hasTestGenerator = in.readInt();
        hasTextbookSolution = in.readInt();
        hasTranslation = in.readInt();
        textbookSolutionName = in.readString();
        // A list written as null by writeTypedList comes back as null here, not as an empty list,
        // so readers of getChapterDataList must handle null either way.
        chapterDataList = in.createTypedArrayList(ChapterData.CREATOR);
    }

    /**
     * There is no setter: id is set only by ORMLite on insert or by the Parcel constructor, so a
     * copy built with the empty constructor keeps id 0.
     */
    public int getId() {
        return id;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getCurriculunId() {
        return curriculunId;
    }

    public void setCurriculunId(int curriculunId) {
        this.curriculunId = curriculunId;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(int hasAccess) {
        this.hasAccess = hasAccess;
    }

    public int getHasBoardTest() {
        return hasBoardTest;
    }

    public void setHasBoardTest(int hasBoardTest) {
        this.hasBoardTest = hasBoardTest;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getHasFat() {
        return hasFat;
    }

    public void setHasFat(int hasFat) {
        this.hasFat = hasFat;
    }

    public int getHasLiveTestSeries() {
        return hasLiveTestSeries;
    }

    public void setHasLiveTestSeries(int hasLiveTestSeries) {
        this.hasLiveTestSeries = hasLiveTestSeries;
    }

    public int getHasLp() {
        return hasLp;
    }

    public void setHasLp(int hasLp) {
        this.hasLp = hasLp;
    }

    public int getHasModelTest() {
        return hasModelTest;
    }

    public void setHasModelTest(int hasModelTest) {
        this.hasModelTest = hasModelTest;
    }

    public int getHasPuzzle() {
        return hasPuzzle;
    }

    public void setHasPuzzle(int hasPuzzle) {
        this.hasPuzzle = hasPuzzle;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasTestGenerator() {
        return hasTestGenerator;
    }

    public void setHasTestGenerator(int hasTestGenerator) {
        this.hasTestGenerator = hasTestGenerator;
    }

    public int getHasTextbookSolution() {
        return hasTextbookSolution;
    }

    public void setHasTextbookSolution(int hasTextbookSolution) {
        this.hasTextbookSolution = hasTextbookSolution;
    }

    public int getHasTranslation() {
        return hasTranslation;
    }

    public void setHasTranslation(int hasTranslation) {
        this.hasTranslation = hasTranslation;
    }

    public String getTextbookSolutionName() {
        return textbookSolutionName;
    }

    public void setTextbookSolutionName(String textbookSolutionName) {
        this.textbookSolutionName = textbookSolutionName;
    }

    public List<ChapterData> getChapterDataList() {
        return chapterDataList;
    }

    public void setChapterDataList(List<ChapterData> chapterDataList) {
        this.chapterDataList = chapterDataList;
    }

    /**
     * No file descriptors are written into the Parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each write here is matched by the read at the same position in the Parcel constructor,
        // so adding a field means adding it at the same place in both.
        out.writeInt(id);
        out.writeInt(textbookId);
        out.writeString(name);
        out.writeString(title);
        out.writeString(fileName);
        out.writeInt(subjectId);
        out.writeInt(gradeId);
        out.writeInt(curriculunId);
        out.writeInt(flow);
        out.writeInt(hasAccess);
        out.writeInt(hasBoardTest);
        out.writeInt(hasChapterTest);
        out.writeInt(hasCurr);
        out.writeInt(hasFat);
        out.writeInt(hasLiveTestSeries);
        out.writeInt(hasLp);
        out.writeInt(hasModelTest);
        out.writeInt(hasPuzzle);
        out.writeInt(hasRevisionNotes);
        out.writeInt(hasTestGenerator);
        out.writeInt(hasTextbookSolution);
        out.writeInt(hasTranslation);
        out.writeString(textbookSolutionName);
        // Written last so that the reader's createTypedArrayList call is also last. Each
        // ChapterData writes itself through its own writeToParcel.
        out.writeTypedList(chapterDataList);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object.
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<TextbookData> CREATOR = new Creator<TextbookData>() {
        @Override
        public TextbookData createFromParcel(Parcel in) {
            return new TextbookData(in);
        }

        @Override
        public TextbookData[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Android fills when a Parcel
            // holds an array of these objects.
            return new TextbookData[size];
        }
    };
}
