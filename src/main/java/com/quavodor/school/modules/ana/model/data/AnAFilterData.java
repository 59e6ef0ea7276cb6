/*
 * Holds the filter options for boards, grades, subjects and chapters, the id chosen at each level
 * plus a textbook id, and whether a filter is applied. It travels between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * four typed lists, five ints, then one byte. A field added to only one of the two would shift
 * every later read.
 */
package com.quavodor.school.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.askandanswer.model.data.AnAChapterData;

import java.util.ArrayList;
import java.util.List;

public class AnAFilterData implements Parcelable{

    /**
     * Lists start empty, so getters on a new instance return non-null lists unless a setter passes
     * null. The setters keep the caller's list itself, so later changes to it show here.
     */
    private List<BoardData> boardDataList = new ArrayList<>();
    private List<GradeData> gradeDataList = new ArrayList<>();
    private List<SubjectData> subjectDataList = new ArrayList<>();
    /**
     * Declared as ArrayList, unlike the others, and its getter and setter use that type too.
     */
    private ArrayList<AnAChapterData> chapterDataList = new ArrayList<>();
    /**
     * Set only through setFilterApplied and never derived from the ids, so a non-zero id does not
     * by itself mean a filter is applied.
     */
    private boolean isFilterApplied;


    /**
     * Each id is 0 until set, and 0 is also what a parcel round trip gives back for an unset id.
     */
    private int selectedBoardId;
    private int selectedGradeId;
    private int selectedSubjectId;
    private int selectedTextBookId;
    private int selectedChapterId;

    public AnAFilterData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A list written as null comes back as null
     * rather than empty.
     */
    protected AnAFilterData(Parcel in) {
        boardDataList = in.createTypedArrayList(BoardData.CREATOR);
        gradeDataList = in.createTypedArrayList(GradeData.CREATOR);
        subjectDataList = in.createTypedArrayList(SubjectData.CREATOR);
        chapterDataList = in.createTypedArrayList(AnAChapterData.CREATOR);
        selectedBoardId = in.readInt();
        selectedGradeId = in.readInt();
        selectedSubjectId = in.readInt();
        selectedTextBookId = in.readInt();
        selectedChapterId = in.readInt();
        // Stored as a byte: any non-zero value reads back as true.
        isFilterApplied = in.readByte() != 0;
    }

    /**
     * Android calls this static field to rebuild instances from a parcel and to make typed arrays.
     */
    public static final Creator<AnAFilterData> CREATOR = new Creator<AnAFilterData>() {
        @Override
        public AnAFilterData createFromParcel(Parcel in) {
            return new AnAFilterData(in);
        }

        @Override
        public AnAFilterData[] newArray(int size) {
            return new AnAFilterData[size];
        }
    };

    public List<BoardData> getBoardDataList() {
        return boardDataList;
    }

    public void setBoardDataList(List<BoardData> boardDataList) {
        this.boardDataList = boardDataList;
    }

    public List<GradeData> getGradeDataList() {
        return gradeDataList;
    }

    public void setGradeDataList(List<GradeData> gradeDataList) {
        this.gradeDataList = gradeDataList;
    }

    public List<SubjectData> getSubjectDataList() {
        return subjectDataList;
    }

    public void setSubjectDataList(List<SubjectData> subjectDataList) {
        this.subjectDataList = subjectDataList;
    }

    public ArrayList<AnAChapterData> getChapterDataList() {
        return chapterDataList;
    }

    public void setChapterDataList(ArrayList<AnAChapterData> chapterDataList) {
        this.chapterDataList = chapterDataList;
    }

    public int getSelectedBoardId() {
        return selectedBoardId;
    }

    public void setSelectedBoardId(int selectedBoardId) {
        this.selectedBoardId = selectedBoardId;
    }

    public int getSelectedGradeId() {
        return selectedGradeId;
    }

    public void setSelectedGradeId(int selectedGradeId) {
        this.selectedGradeId = selectedGradeId;
    }

    public int getSelectedSubjectId() {
        return selectedSubjectId;
    }

    public void setSelectedSubjectId(int selectedSubjectId) {
        this.selectedSubjectId = selectedSubjectId;
    }

    public int getSelectedChapterId() {
        return selectedChapterId;
    }

    public void setSelectedChapterId(int selectedChapterId) {
        this.selectedChapterId = selectedChapterId;
    }

    public int getSelectedTextBookId() {
        return selectedTextBookId;
    }

    public void setSelectedTextBookId(int selectedTextBookId) {
        this.selectedTextBookId = selectedTextBookId;
    }

    public boolean isFilterApplied() {
        return isFilterApplied;
    }

    public void setFilterApplied(boolean filterApplied) {
        isFilterApplied = filterApplied;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract the Parcel constructor relies on; for example, swapping
        // the grade and subject lists would build each list with the other's creator.
        dest.writeTypedList(boardDataList);
        dest.writeTypedList(gradeDataList);
        dest.writeTypedList(subjectDataList);
        dest.writeTypedList(chapterDataList);
        dest.writeInt(selectedBoardId);
        dest.writeInt(selectedGradeId);
        dest.writeInt(selectedSubjectId);
        dest.writeInt(selectedTextBookId);
        dest.writeInt(selectedChapterId);
        // true is written as 1 and false as 0.
        dest.writeByte((byte) (isFilterApplied ? 1 : 0));
    }
}
