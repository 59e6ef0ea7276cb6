/*
 * Holds one board's id and name, both as a row of the ORMLite Board table and as an object that
 * can be passed in an Android Parcel or through Java serialization. AuthParser builds these from
 * the board list reply and saves them.
 */
package com.quavodor.school.modules.app_init_auth.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A board (curriculum) the user can pick at sign-up, stored in table "Board".
 */
@DatabaseTable(tableName = "Board")
public class BoardData implements Parcelable, Serializable {

    /**
     * Must stay the same for Java serialization to read back objects written earlier. Changing it
     * makes those reads fail.
     */
    private static final long serialVersionUID = -2094462181406361375L;

    /**
     * This is the primary key, and it is not generated. The value comes from the reply's "id" and
     * must be set before the row is saved.
     */
    @DatabaseField(id = true)
    private int boardId;

    @DatabaseField
    private String boardName;

    public BoardData() {
        // Required empty constructor for ormlite db
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then name. Both methods must
     * change together.
     */
    protected BoardData(Parcel in) {
        boardId = in.readInt();
        boardName = in.readString();
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(boardId);
        out.writeString(boardName);
    }

    public static final Creator<BoardData> CREATOR = new Creator<BoardData>() {
        @Override
        public BoardData createFromParcel(Parcel in) {
            return new BoardData(in);
        }

        @Override
        public BoardData[] newArray(int size) {
            return new BoardData[size];
        }
    };
}
