package com.quavodor.school.modules.feed.controller;

import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.dashboard.feed.utils.Utils;

/**
 * Text of the feed's NCERT and textbook solution cards.
 */
public class FeedUtils {

    /**
     * Reads an NCERT or textbook solution url, .../<level>/<title>/<pageN-qnoM>, into
     * {"<Title>\n\n<Level> Page N Q.No. M", "<Title>"}. oType 3 (NCERT solution) shows "NCERT
     * Solutions" as the level. Dashes become spaces and each word starts with a capital. A url
     * with fewer than eight segments gives its last segment as the title.
     */
    public String[] getNcertTextBookText(String urlStr, int oType) {
        String[] splitTxt = urlStr.split("/");
        if (splitTxt.length < 8) {
            String last = Utils.setFirstLetterCapital(splitTxt[splitTxt.length - 1].replaceAll("(-)+", " "));
            return new String[]{last, last};
        }
        String title = splitTxt[6];
        String level3 = oType == Constants.OTYPE_NCERT_SOLUTION ? Constants.NCERT_SOLUTIONS : splitTxt[5];
        String selectedTab = splitTxt[7];
        String pageNo = null;
        String questionNo = null;
        int indexOfPage = selectedTab.indexOf(Constants.PAGE);
        int indexOfQNo = selectedTab.indexOf(Constants.QNO);
        if (indexOfPage != -1 && selectedTab.indexOf('-') > indexOfPage) {
            pageNo = selectedTab.substring(indexOfPage + Constants.PAGE.length(), selectedTab.indexOf('-'));
        }
        if (indexOfQNo != -1) {
            questionNo = selectedTab.substring(indexOfQNo + Constants.QNO.length());
        }
        StringBuilder sb = new StringBuilder(title);
        sb.append("\n\n").append(level3);
        if (pageNo != null) {
            sb.append(' ').append(Constants.PAGE_NO).append(' ').append(pageNo);
        }
        if (questionNo != null) {
            sb.append(' ').append(Constants.QUESTION_NO).append(' ').append(questionNo);
        }
        String str = Utils.setFirstLetterCapital(sb.toString().replaceAll("(-)+", " "));
        String otherText = Utils.setFirstLetterCapital(title.replaceAll("(-)+", " "));
        return new String[]{str, otherText};
    }
}
