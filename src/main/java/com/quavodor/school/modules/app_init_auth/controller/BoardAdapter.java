/*
 * Supplies the board picker's rows through NameListAdapter: nameOf gives each row its board name,
 * and a tap passes that board back to the activity that built the adapter.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;

import java.util.List;

/**
 * The boards of the board picker; a tap hands the board to SelectBoardActivity.boardSelected.
 */
public class BoardAdapter extends NameListAdapter<BoardData> {

    private final SelectBoardActivity activity;

    public BoardAdapter(SelectBoardActivity activity, List<BoardData> boards) {
        // The two ids tell the base adapter which row layout to inflate and which text view gets
        // the board name.
        super(boards, R.layout.item_board, R.id.tvBoardName);
        this.activity = activity;
    }

    @Override
    String nameOf(BoardData board) {
        return board.getBoardName();
    }

    @Override
    void onItemSelected(BoardData board) {
        activity.boardSelected(board);
    }
}
