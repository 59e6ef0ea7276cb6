package com.quavodor.school.modules.app_init_auth.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;

import java.util.List;

/**
 * The boards of the board picker; a tap hands the board to SelectBoardActivity.boardSelected.
 */
public class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.BoardViewHolder> {

    private final SelectBoardActivity activity;
    private final List<BoardData> boards;

    public BoardAdapter(SelectBoardActivity activity, List<BoardData> boards) {
        this.activity = activity;
        this.boards = boards;
    }

    @NonNull
    @Override
    public BoardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_board, parent, false);
        return new BoardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BoardViewHolder holder, int position) {
        final BoardData board = boards.get(position);
        holder.tvBoardName.setText(board.getBoardName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.boardSelected(board);
            }
        });
    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    static class BoardViewHolder extends RecyclerView.ViewHolder {

        final TextView tvBoardName;

        BoardViewHolder(View itemView) {
            super(itemView);
            tvBoardName = itemView.findViewById(R.id.tvBoardName);
        }
    }
}
