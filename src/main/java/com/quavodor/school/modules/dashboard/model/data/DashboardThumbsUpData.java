package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.content.controller.adapters.AskAndAnswerListAdapter;
import com.quavodor.school.modules.dashboard.controller.DashboardAdapter;

/**
 * The outcome of a like or unlike on a popular question, carried back with the row that sent it:
 * the position, the holder (of the dashboard list or of the subject's question list) and the flag
 * sent (1 like, 0 unlike).
 */
public class DashboardThumbsUpData {

    private String msg;
    private int likeDislikedFlag;
    private int quesPos;
    private DashboardAdapter.PopularQuesViewHolder popularQuesViewHolder;
    private AskAndAnswerListAdapter.PopularQuesViewHolder askAnsPopularQuesViewHolder;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getLikeDislikedFlag() {
        return likeDislikedFlag;
    }

    public void setLikeDislikedFlag(int likeDislikedFlag) {
        this.likeDislikedFlag = likeDislikedFlag;
    }

    public int getQuesPos() {
        return quesPos;
    }

    public void setQuesPos(int quesPos) {
        this.quesPos = quesPos;
    }

    public DashboardAdapter.PopularQuesViewHolder getPopularQuesViewHolder() {
        return popularQuesViewHolder;
    }

    public void setPopularQuesViewHolder(DashboardAdapter.PopularQuesViewHolder popularQuesViewHolder) {
        this.popularQuesViewHolder = popularQuesViewHolder;
    }

    public AskAndAnswerListAdapter.PopularQuesViewHolder getAskAnsPopularQuesViewHolder() {
        return askAnsPopularQuesViewHolder;
    }

    public void setAskAnsPopularQuesViewHolder(AskAndAnswerListAdapter.PopularQuesViewHolder askAnsPopularQuesViewHolder) {
        this.askAnsPopularQuesViewHolder = askAnsPopularQuesViewHolder;
    }
}
