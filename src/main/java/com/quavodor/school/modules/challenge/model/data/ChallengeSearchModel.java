package com.quavodor.school.modules.challenge.model.data;

import java.util.ArrayList;

/**
 * One page of the friends the user can challenge with a set, and the server's total count.
 */
public class ChallengeSearchModel {

    private int totalCount;
    private ArrayList<SearchFriendsDataModel> searchFriendsDataModelList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<SearchFriendsDataModel> getSearchFriendsDataModelList() {
        return searchFriendsDataModelList;
    }

    public void setSearchFriendsDataModelList(ArrayList<SearchFriendsDataModel> searchFriendsDataModelList) {
        this.searchFriendsDataModelList = searchFriendsDataModelList;
    }
}
