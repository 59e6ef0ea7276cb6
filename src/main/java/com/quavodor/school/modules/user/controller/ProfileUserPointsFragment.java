/*
 * Fragment that shows the label lines passed to it as a one-column grid, with
 * ProfileRankPointsAdapter building the cells.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

/**
 * A grid of points lines, each shown in the "you" and the "other" columns.
 */
public class ProfileUserPointsFragment extends Fragment {

    private static final String ARG_LABELS = "labels";

    public static ProfileUserPointsFragment newInstance(String[] labels) {
        return withLabels(new ProfileUserPointsFragment(), labels);
    }

    /** The fragment with its lines as arguments. */
    static <T extends Fragment> T withLabels(T fragment, String[] labels) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_LABELS, labels);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(1);
        // Passes itself to the adapter so the adapter can tell which fragment class it serves; the
        // labels are read from the arguments, so they survive recreation.
        grid.setAdapter(new ProfileRankPointsAdapter(getActivity(), getArguments().getStringArray(ARG_LABELS), this));
        return grid;
    }
}
