package com.quavodor.school.modules.app_init_auth.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;

import java.util.List;

/**
 * The grades of the grade picker; a tap hands the grade to SelectGradeActivity.gradeSelected.
 */
public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.GradeViewHolder> {

    private final SelectGradeActivity activity;
    private final List<GradeData> grades;

    public GradeAdapter(SelectGradeActivity activity, List<GradeData> grades) {
        this.activity = activity;
        this.grades = grades;
    }

    @NonNull
    @Override
    public GradeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade, parent, false);
        return new GradeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GradeViewHolder holder, int position) {
        final GradeData grade = grades.get(position);
        holder.tvGradeName.setText(grade.getGradeName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gradeSelected(grade);
            }
        });
    }

    @Override
    public int getItemCount() {
        return grades.size();
    }

    static class GradeViewHolder extends RecyclerView.ViewHolder {

        final TextView tvGradeName;

        GradeViewHolder(View itemView) {
            super(itemView);
            tvGradeName = itemView.findViewById(R.id.tvGradeName);
        }
    }
}
