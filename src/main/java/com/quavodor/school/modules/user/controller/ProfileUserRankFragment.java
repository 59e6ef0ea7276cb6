package com.quavodor.school.modules.user.controller;

/**
 * A grid of rank lines, one cell each; ProfileRankPointsAdapter tells it from the points grid by its class.
 */
public class ProfileUserRankFragment extends ProfileUserPointsFragment {

    public static ProfileUserRankFragment newInstance(String[] labels) {
        return withLabels(new ProfileUserRankFragment(), labels);
    }
}
