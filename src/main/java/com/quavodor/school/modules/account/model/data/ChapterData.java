/*
 * Holds one chapter as a row of the ORMLite table Chapter, with a database-generated id, chapter
 * numbers and ids, the name, an image URL, a flow value, lesson and test counts and a set of int
 * flags. Besides the database there are two other copy paths: Java serialization through
 * Serializable, and Android Parcel transfer, where writeToParcel and the Parcel constructor walk
 * the same fields in one fixed order. Three fields, hasOnlineTuition, isTextBook and pressed,
 * carry no @DatabaseField, so they live only in memory and in parcels and never in the table.
 * Callers fill the object through plain setters, and only setHasPuzzle returns the instance for
 * chaining.
 */
package com.quavodor.school.modules.account.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * ORMLite maps the class to the table named Chapter, and by default each annotated field becomes a
 * column of the same name.
 */
@DatabaseTable(tableName="Chapter")
public class ChapterData extends AppData implements Serializable, Parcelable {

    /**
     * Fixed version for Java serialization; a stored stream written with a different value fails
     * to deserialize, so keep this value unless older serialized copies should stop loading.
     */
    private static final long serialVersionUID = 1839045755539892126L;

    /**
     * Primary key; with generatedId ORMLite leaves the value for the database to assign on insert
     * and writes the new key back into this field, so an unsaved instance holds 0 here.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    private int chapterNo;

    @DatabaseField
    private int chapterId;

    @DatabaseField
    private int chapterTextbookId;

    @DatabaseField
    private String chapterName;

    @DatabaseField
    private int flow;

    @DatabaseField
    private int hasChapterTest;

    @DatabaseField
    private int hasPretest;
    
    @DatabaseField
    private int hasPaper;

    @DatabaseField
    private int hasTranslation;

    @DatabaseField
    private int hasRevisionNotes;

    @DatabaseField
    private int hasPracticeQues;

    @DatabaseField
    private int hasSolvedExamples;

    @DatabaseField
    private int hasAccess;

    @DatabaseField
    private int hasLp;

    @DatabaseField
    private int isExtra;

    @DatabaseField
    private int hasCurr;

    @DatabaseField
    private int isFree;

    @DatabaseField
    private int isSolutionPaid;

    @DatabaseField
    private int isActive;
    
    @DatabaseField    
    private int listingTextbookId;    
    
    @DatabaseField
    private int hasBoardPaperQuestion;

    @DatabaseField
    private int hasSolvedPaperQuestion;
    
    @DatabaseField
    private int hasPuzzle;
    
    @DatabaseField
    private int numberOfLessons;
    
    @DatabaseField
    private int noOfWrittenTest;
    
    @DatabaseField
    private int noOfMCQTest;
    
    @DatabaseField
    private String imageUrl;
    
    public int getHasPuzzle(){
        return hasPuzzle;
    }

    /**
     * Unlike the other setters it returns this, so calls can be chained, e.g.
     * data.setHasPuzzle(1).setHasBoardPaperQuestion(0).
     */
    public ChapterData setHasPuzzle(int hasPuzzle){
        this.hasPuzzle = hasPuzzle;
        return this;
    }
    
    public int getHasBoardPaperQuestion() {
        return hasBoardPaperQuestion;
    }

    public void setHasBoardPaperQuestion(int hasBoardPaperQuestion) {
        this.hasBoardPaperQuestion = hasBoardPaperQuestion;
    }

    public int getHasSolvedPaperQuestion() {
        return hasSolvedPaperQuestion;
    }

    public void setHasSolvedPaperQuestion(int hasSolvedPaperQuestion) {
        this.hasSolvedPaperQuestion = hasSolvedPaperQuestion;
    }

    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public void setHasOnlineTuition(int hasOnlineTuition) {
        this.hasOnlineTuition = hasOnlineTuition;
    }
    
    public int getNoOfWrittenTest() {
        return noOfWrittenTest;
    }

    public void setNoOfWrittenTest(int noOfWrittenTest) {
        this.noOfWrittenTest = noOfWrittenTest;
    }
    
    public int getListingTextbookId() {
        return listingTextbookId;
    }

    public void setListingTextbookId(int listingTextbookId) {
        this.listingTextbookId = listingTextbookId;
    }    

    public int getNoOfMCQTest() {
        return noOfMCQTest;
    }

    public void setNoOfMCQTest(int noOfMCQTest) {
        this.noOfMCQTest = noOfMCQTest;
    }
    
    private int hasOnlineTuition;
    
    public ChapterData() {
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Also unmapped; callers set it at run time and it crosses parcels as a single byte.
     */
    private boolean isTextBook;

    public boolean getIsTextBook() {
        return isTextBook;
    }

    public void setIsTextBook(boolean isTextBook) {
        this.isTextBook = isTextBook;
    }
    
    /**
     * Returns numberOfLessons; the matching setter is setNumberOfLessons.
     */
    public int getNoOfLessons() {
        return numberOfLessons;
    }

    public void setNumberOfLessons(int numberOfLessons) {
        this.numberOfLessons = numberOfLessons;
    }
    
    public int getIsSolutionPaid(){
        return isSolutionPaid;
    }
    
    public void setIsSolutionPaid(int isSolutionPaid) {
        this.isSolutionPaid = isSolutionPaid;
    }
    
    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }
    public int getChapterNo() {
        return chapterNo;
    }

    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getHasPretest() {
        return hasPretest;
    }

    public void setHasPretest(int hasPretest) {
        this.hasPretest = hasPretest;
    }
    
    
    public int getHasPaper() {
        return hasPaper;
    }

    public void setHasPaper(int hasPaper) {
        this.hasPaper = hasPaper;
    }
    
    public int getHasTranslation() {
        return hasTranslation;
    }

    public void setHasTranslation(int hasTranslation) {
        this.hasTranslation = hasTranslation;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasPracticeQues() {
        return hasPracticeQues;
    }

    public void setHasPracticeQues(int hasPracticeQues) {
        this.hasPracticeQues = hasPracticeQues;
    }

    public int getHasSolvedExamples() {
        return hasSolvedExamples;
    }

    public void setHasSolvedExamples(int hasSolvedExamples) {
        this.hasSolvedExamples = hasSolvedExamples;
    }

    public int getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(int hasAccess) {
        this.hasAccess = hasAccess;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    

    public int getHasLp() {
        return hasLp;
    }

    public void setHasLp(int hasLp) {
        this.hasLp = hasLp;
    }
    
    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
    
    public int getIsExtra() {
        return isExtra;
    }

    public void setIsExtra(int isExtra) {
        this.isExtra = isExtra;
    }

    /**
     * In-memory selection state with no column; it starts false on each new instance, and after
     * unparcelling it holds the byte that writeToParcel wrote.
     */
    private boolean pressed = false;
    
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
    
    public boolean getPressed() {
        return pressed;
    }
    
    

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChapterTextbookId() {
        return chapterTextbookId;
    }

    public void setChapterTextbookId(int chapterTextbookId) {
        this.chapterTextbookId = chapterTextbookId;
    }
    
    /**
     * Android finds this static field by the name CREATOR to unparcel the class. createFromParcel
     * hands the parcel to the protected constructor, and newArray returns an array of the
     * requested size with every slot null. SubjectData passes this CREATOR to createTypedArrayList
     * to rebuild its chapter list.
     */
    public static final Creator<ChapterData> CREATOR = new Creator<ChapterData>() {

        @Override
        public ChapterData createFromParcel(Parcel in) {
            return new ChapterData(in);
        }

        @Override
        public ChapterData[] newArray(int size) {
            return new ChapterData[size];
        }

    };

    /**
     * Returns 0 because no field is a file descriptor, which is the special content this bitmask
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flattens every field, whether persisted or not, into the parcel: ints with writeInt, the two
     * strings with writeString and the two booleans as bytes. This order is the wire format the
     * Parcel constructor reads back. ChapterData parcels are also nested inside SubjectData
     * parcels, so an added field must take the same position on both sides. The flags argument is
     * not used.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(chapterNo);
        out.writeInt(chapterId);
        out.writeInt(chapterTextbookId);
        out.writeString(chapterName);
        out.writeInt(flow);
        out.writeInt(hasChapterTest);
        out.writeInt(hasPretest);
        out.writeInt(hasPaper);        
        out.writeInt(hasTranslation);
        out.writeInt(hasRevisionNotes);
        out.writeInt(hasPracticeQues);
        out.writeInt(hasSolvedExamples);
        out.writeInt(hasAccess);
        out.writeInt(hasLp);
        out.writeInt(isExtra);
        out.writeInt(hasCurr);
        out.writeInt(isFree);
        out.writeInt(isSolutionPaid);
        out.writeInt(isActive);
        out.writeInt(listingTextbookId);
        out.writeInt(hasBoardPaperQuestion);
        out.writeInt(hasSolvedPaperQuestion);
        out.writeInt(hasPuzzle);
        out.writeInt(numberOfLessons);
        out.writeInt(noOfWrittenTest);
        out.writeInt(noOfMCQTest);
        out.writeString(imageUrl);
        out.writeInt(hasOnlineTuition);
        // Each boolean goes out as one byte, 1 for true and 0 for false; the constructor restores
        // it with != 0, so a 1 becomes true again.
        out.writeByte((byte) (pressed ? 1 : 0));
        out.writeByte((byte) (isTextBook ? 1 : 0));        
    }     
    

    /**
     * Rebuilds an instance from a parcel made by writeToParcel, reading each field with the
     * matching type in the same order. A parcel stores no field names, so one read out of place
     * shifts every later value; e.g. reading imageUrl before noOfMCQTest would misread the int and
     * string values that follow.
     */
    protected ChapterData(Parcel in) {
        pressed = false;
        id = in.readInt();
        chapterNo = in.readInt();
        chapterId = in.readInt();
        chapterTextbookId = in.readInt();
        chapterName = in.readString();
        flow = in.readInt();
        hasChapterTest = in.readInt();
        hasPretest = in.readInt();
        hasPaper = in.readInt();
        hasTranslation = in.readInt();
        hasRevisionNotes = in.readInt();
        hasPracticeQues = in.readInt();
        hasSolvedExamples = in.readInt();
        hasAccess = in.readInt();
        hasLp = in.readInt();
        isExtra = in.readInt();
        hasCurr = in.readInt();
        isFree = in.readInt();
        isSolutionPaid = in.readInt();
        isActive = in.readInt();
        listingTextbookId = in.readInt();
        hasBoardPaperQuestion = in.readInt();
        hasSolvedPaperQuestion = in.readInt();
        hasPuzzle = in.readInt();
        numberOfLessons = in.readInt();
        noOfWrittenTest = in.readInt();
        noOfMCQTest = in.readInt();
        imageUrl = in.readString();
        hasOnlineTuition = in.readInt();
        pressed = in.readByte() != 0;
        isTextBook = in.readByte() != 0;        
    }  
}
