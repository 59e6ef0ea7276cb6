/*
 * Holds one subject as a row of the ORMLite table Subject: its generated id, subject id, name, a
 * stored course id and feature flags kept as ints or booleans. Next to these columns it carries
 * in-memory data with no @DatabaseField, namely the textbook, course-map and chapter lists plus
 * three further course ids and four labels, and this data moves only through Java serialization
 * and parcels. Parcelling nests other Parcelables: writeToParcel writes the TextbookData,
 * SubjectCourseMap and ChapterData lists with writeTypedList, and the Parcel constructor rebuilds
 * them through each class's CREATOR in the same order. As a DashboardItem it reports fixed flow
 * and type values.
 */
package com.quavodor.school.modules.account.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "Subject")
public class SubjectData extends AppData implements Serializable,DashboardItem, Parcelable {

	/**
	 * Fixed Java serialization version; a stored stream that carries a different value fails to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6582658229327385745L;

	/**
	 * Key generated by the database and assigned by ORMLite on insert; it is separate from
	 * subjectId, which is an ordinary column that callers set.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int subjectId;

	@DatabaseField
	private String name;

	@DatabaseField
        private int hasAccess;

        @DatabaseField
        private int isFree;

	private List<TextbookData> textBookList;
	private List<SubjectCourseMap> courseMapList;
	
	@DatabaseField
	private int hasTextBookSolutions;
	
	@DatabaseField
	private int hasBoardPaper;

	/**
	 * These three flags are stored as booleans rather than ints; each has a boolean isHas getter
	 * and an int getHas getter that maps true to 1 and false to 0.
	 */
	@DatabaseField
	private boolean hasRevisionNotes;

	@DatabaseField
	private boolean hasNcertSolution;
	
	@DatabaseField
	private boolean hasStudyMaterial;

        @DatabaseField
        private int hasChapterTest;

        @DatabaseField
        private int hasModelTest;

        @DatabaseField
        private int hasLiveTestSeries;

        @DatabaseField
        private int hasTestGenerator;
        
        /**
         * With its capitalised name, this field is still read and written by getSubjectFlow and
         * setSubjectFlow, and ORMLite uses the field name for the column by default.
         */
        @DatabaseField
        private int SubjectFlow;

	@DatabaseField
        private int hideInAskAns;

        @DatabaseField
        private int courseId;

        @DatabaseField
        private int hasOnlineTuition;
        
        /**
         * From here to chapterDataList nothing is annotated, so the extra course ids and their
         * labels stay out of the Subject table and hold 0 or null on any instance loaded from the
         * database; only courseId above is a column.
         */
        private int courseIdFoundation;
        
        private int courseIdJee;
        
        private int courseIdAipmt;
        
        private String courseIdlabel;
        
        private String courseIdFoundationLabel;
        
        private String courseIdJeeLabel;
        
        private String courseIdAipmtLabel;
        
        /**
         * Chapters of this subject, held only in memory; they are unparcelled through
         * ChapterData.CREATOR, so the parcel layout of ChapterData is part of this class's layout.
         */
        private List<ChapterData> chapterDataList;
        
        public int getHasOnlineTuition() {
            return hasOnlineTuition;
        }

        public void setHasOnlineTuition(int hasOnlineTuition) {
            this.hasOnlineTuition = hasOnlineTuition;
        }

    public List<ChapterData> getChapterDataList() {
        return chapterDataList;
    }

    public void setChapterDataList(List<ChapterData> chapterDataList) {
        this.chapterDataList = chapterDataList;
    }

    public String getCourseIdlabel() {
        return courseIdlabel;
    }

    public void setCourseIdlabel(String courseIdlabel) {
        this.courseIdlabel = courseIdlabel;
    }

    public String getCourseIdFoundationLabel() {
        return courseIdFoundationLabel;
    }

    public void setCourseIdFoundationLabel(String courseIdFoundationLabel) {
        this.courseIdFoundationLabel = courseIdFoundationLabel;
    }

    public String getCourseIdJeeLabel() {
        return courseIdJeeLabel;
    }

    public void setCourseIdJeeLabel(String courseIdJeeLabel) {
        this.courseIdJeeLabel = courseIdJeeLabel;
    }

    public String getCourseIdAipmtLabel() {
        return courseIdAipmtLabel;
    }

    public void setCourseIdAipmtLabel(String courseIdAipmtLabel) {
        this.courseIdAipmtLabel = courseIdAipmtLabel;
    }

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

    public int getCourseIdFoundation() {
        return courseIdFoundation;
    }

    public void setCourseIdFoundation(int courseIdFoundation) {
        this.courseIdFoundation = courseIdFoundation;
    }

    public int getCourseIdJee() {
        return courseIdJee;
    }

    public void setCourseIdJee(int courseIdJee) {
        this.courseIdJee = courseIdJee;
    }

    public int getCourseIdAipmt() {
        return courseIdAipmt;
    }

    public void setCourseIdAipmt(int courseIdAipmt) {
        this.courseIdAipmt = courseIdAipmt;
    }

    public int getSubjectFlow() {
        return SubjectFlow;
    }

    public void setSubjectFlow(int subjectFlow) {
        this.SubjectFlow = subjectFlow;
    }

    public int getHasChapterTest() {
            return hasChapterTest;
        }

        public void setHasChapterTest(int hasChapterTest) {
            this.hasChapterTest = hasChapterTest;
        }

        public int getHasModelTest() {
            return hasModelTest;
        }

        public void setHasModelTest(int hasModelTest) {
            this.hasModelTest = hasModelTest;
        }

        public int getHasLiveTestSeries() {
            return hasLiveTestSeries;
        }

        public void setHasLiveTestSeries(int hasLiveTestSeries) {
            this.hasLiveTestSeries = hasLiveTestSeries;
        }

        public int getHasTestGenerator() {
            return hasTestGenerator;
        }

        public void setHasTestGenerator(int hasTestGenerator) {
            this.hasTestGenerator = hasTestGenerator;
        }

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(int hasAccess) {
		this.hasAccess = hasAccess;
	}

	/**
	 * Returns the isFree column; setIsOpen writes the same field.
	 */
	public int getIsOpen() {
		return isFree;
	}

	public void setIsOpen(int isFree) {
		this.isFree = isFree;
	}

	public boolean isHasRevisionNotes() {
		return hasRevisionNotes;
	}

	public void setHasRevisionNotes(boolean hasRevisionNotes) {
		this.hasRevisionNotes = hasRevisionNotes;
	}

	public List<TextbookData> getTextBookList() {
		return textBookList;
	}

	public void setTextBookList(List<TextbookData> textBookList) {
		this.textBookList = textBookList;
	}
	public boolean isHasNcertSolution() {
		return hasNcertSolution;
	}

	public void setHasNcertSolution(boolean hasNcertSolution) {
		this.hasNcertSolution = hasNcertSolution;
	}
	public boolean isHasStudyMaterial() {
		return hasStudyMaterial;
	}

	public void setHasStudyMaterial(boolean hasStudyMaterial) {
		this.hasStudyMaterial = hasStudyMaterial;
	}
	
	/**
	 * Int forms of the three boolean flags, e.g. hasStudyMaterial true gives 1 and false gives 0,
	 * for callers that read these flags as ints like the other has fields.
	 */
	public int getHasStudyMaterial(){
		if(hasStudyMaterial){
			return 1;
		}else{
			return 0;
		}
	}
	public int getHasNcertSolution(){
		if(hasNcertSolution){
			return 1;
		}else{
			return 0;
		}
	}
	public int getHasRevisionNotes(){		
		if(hasRevisionNotes){
			return 1;
		}else{
			return 0;
		}
	}
	
	public int getHasTextBookSolutions() {
		return hasTextBookSolutions;
	}

	public void setHasTextBookSolutions(int hasTextBookSolutions) {
		this.hasTextBookSolutions = hasTextBookSolutions;
	}
	public int getHasBoardPaper() {
        return hasBoardPaper;
    }

    public void setHasBoardPaper(int hasBoardPaper) {
        this.hasBoardPaper = hasBoardPaper;
    }
	
	/**
	 * A second TextbookData list, kept apart from textBookList and also unmapped; it is the last
	 * item written to the parcel.
	 */
	private List<TextbookData> TextBookSolutions;
	
	public List<TextbookData> getTextBookSolutions() {
		return TextBookSolutions;
	}

	public void setTextBookSolutions(List<TextbookData> textBookSolutions) {
		TextBookSolutions = textBookSolutions;
	}
	

	public List<SubjectCourseMap> getCourseMapList() {
		return courseMapList;
	}

	public void setCourseMapList(List<SubjectCourseMap> courseMapList) {
		this.courseMapList = courseMapList;
	}

        public int getHideInAskAns() {
            return hideInAskAns;
        }

        public void setHideInAskAns(int hideInAskAns) {
            this.hideInAskAns = hideInAskAns;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the fields in a fixed order that the Parcel constructor must mirror: ints with
         * writeInt, strings with writeString, the three booleans as one byte each, 1 or 0, and
         * lists with writeTypedList. The second argument is not used.
         */
        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeInt(id);
            out.writeInt(subjectId);
            out.writeString(name);
            out.writeInt(hasAccess);
            out.writeInt(isFree);
            // writeTypedList writes a count and then the writeToParcel output of each element; a
            // null list is written as count -1, which createTypedArrayList reads back as null
            // rather than as an empty list.
            out.writeTypedList(textBookList);
            out.writeTypedList(courseMapList);
            out.writeInt(hasTextBookSolutions);
            out.writeInt(hasBoardPaper);
            out.writeByte((byte) (hasRevisionNotes ? 1 : 0));
            out.writeByte((byte) (hasNcertSolution ? 1 : 0));
            out.writeByte((byte) (hasStudyMaterial ? 1 : 0));
            out.writeInt(hasChapterTest);
            out.writeInt(hasModelTest);
            out.writeInt(hasLiveTestSeries);
            out.writeInt(hasTestGenerator);
            out.writeInt(SubjectFlow);
            out.writeInt(hideInAskAns);
            out.writeInt(courseId);
            out.writeInt(hasOnlineTuition);
            out.writeInt(courseIdFoundation);
            out.writeInt(courseIdJee);
            out.writeInt(courseIdAipmt);
            out.writeString(courseIdlabel);
            out.writeString(courseIdFoundationLabel);
            out.writeString(courseIdJeeLabel);
            out.writeString(courseIdAipmtLabel);
            out.writeTypedList(chapterDataList);            
            out.writeTypedList(TextBookSolutions);
        }



        public static final Creator<SubjectData> CREATOR = new Creator<SubjectData>() {
            @Override
            public SubjectData createFromParcel(Parcel in) {
                return new SubjectData(in);
            }

            @Override
            public SubjectData[] newArray(int size) {
                return new SubjectData[size];
            }
        };

        public SubjectData() {
            // empty Constructor.
        }

        /**
         * Reads back exactly what writeToParcel wrote, in the same order and with the same types.
         * A parcel stores no field names, so reading one value out of place shifts every later
         * field, including the nested ChapterData parcels.
         */
        protected SubjectData(Parcel in) {
            id = in.readInt();
            subjectId = in.readInt();
            name = in.readString();
            hasAccess = in.readInt();
            isFree = in.readInt();
            // createTypedArrayList builds a new ArrayList with the given CREATOR, so restored
            // lists are ArrayLists whatever list type was written.
            textBookList = in.createTypedArrayList(TextbookData.CREATOR);
            courseMapList = in.createTypedArrayList(SubjectCourseMap.CREATOR);
            hasTextBookSolutions = in.readInt();
            hasBoardPaper = in.readInt();
            hasRevisionNotes = in.readByte() != 0;
            hasNcertSolution = in.readByte() != 0;
            hasStudyMaterial = in.readByte() != 0;
            hasChapterTest = in.readInt();
            hasModelTest = in.readInt();
            hasLiveTestSeries = in.readInt();
            hasTestGenerator = in.readInt();
            SubjectFlow = in.readInt();
            hideInAskAns = in.readInt();
            courseId = in.readInt();
            hasOnlineTuition = in.readInt();
            courseIdFoundation = in.readInt();
            courseIdJee = in.readInt();
            courseIdAipmt = in.readInt();
            courseIdlabel = in.readString();
            courseIdFoundationLabel = in.readString();
            courseIdJeeLabel = in.readString();
            courseIdAipmtLabel = in.readString();
            chapterDataList = in.createTypedArrayList(ChapterData.CREATOR);     
            TextBookSolutions = in.createTypedArrayList(TextbookData.CREATOR);  
        }

    /**
     * Both DashboardItem methods return the constant 3 for every subject, without reading
     * SubjectFlow or any other field.
     */
    @Override
    public int getDashBoardItemFlow() {
        return 3;
    }

    @Override
    public int getDashboardItemType() {
        return 3;
    }
}
