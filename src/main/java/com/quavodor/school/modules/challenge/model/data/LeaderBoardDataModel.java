package com.quavodor.school.modules.challenge.model.data;

import java.util.ArrayList;

/**
 * One page of a leaderboard and the number of users on the whole board.
 */
public class LeaderBoardDataModel {

    private int totalCount;
    private ArrayList<LeaderBoardUserDataModel> userDataModelList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<LeaderBoardUserDataModel> getUserDataModelList() {
        return userDataModelList;
    }

    public void setUserDataModelList(ArrayList<LeaderBoardUserDataModel> userDataModelList) {
        this.userDataModelList = userDataModelList;
    }
}
