package com.quavodor.school.modules.search.model.data;

import com.quavodor.school.application.model.data.AppData;
import java.util.List;

/**
 * The trending chapters for the search filter, in the order of the reply's keys.
 */
public class TrendingSearchResult extends AppData {

    private static final long serialVersionUID = 1L;

    private List<TrendingData> trendingDataList;

    public List<TrendingData> getTrendingDataList() {
        return trendingDataList;
    }

    public void setTrendingDataList(List<TrendingData> trendingDataList) {
        this.trendingDataList = trendingDataList;
    }
}
