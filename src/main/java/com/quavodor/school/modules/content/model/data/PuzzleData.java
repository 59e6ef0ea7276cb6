package com.quavodor.school.modules.content.model.data;

import org.json.JSONArray;

import java.util.List;

/**
 * The puzzle activities of a chapter: one item per activity, plus the raw items, which are
 * handed to the puzzle page as they are.
 */
public class PuzzleData extends QuavodorContent {

    private static final long serialVersionUID = -1174960820379624418L;

    private List<PuzzleItemData> puzzleListItemDataList;

    private transient JSONArray dataJsonArray;

    public List<PuzzleItemData> getPuzzleListItemDataList() {
        return puzzleListItemDataList;
    }

    public void setPuzzleListItemDataList(List<PuzzleItemData> puzzleListItemDataList) {
        this.puzzleListItemDataList = puzzleListItemDataList;
    }

    public JSONArray getDataJsonArray() {
        return dataJsonArray;
    }

    public void setDataJsonArray(JSONArray dataJsonArray) {
        this.dataJsonArray = dataJsonArray;
    }
}
