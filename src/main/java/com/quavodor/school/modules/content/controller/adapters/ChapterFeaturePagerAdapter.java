/*
 * Supplies one fragment per tab of a chapter screen, choosing it by matching the tab's title
 * string rather than its index. The title list is set through updateTabTitleList and drives
 * getCount, getItem and getPageTitle alike. Concept and revision tabs are gated on the chapter's
 * access flag: without access they show a paid-content screen or a purchase prompt instead of the
 * content, decided by the unlock count and, for free users, by getFragmentForFreeUser.
 */
package com.quavodor.school.modules.content.controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.fragments.FragmentAskAndAnswerList;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterConcepts;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterQuestions;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterRevisionNotes;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterTest;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.content.controller.fragments.FragmentPaidContent;
import com.quavodor.school.modules.content.controller.fragments.PuzzleFragment;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.purchase.controller.AskToPurchaseChapterFragment;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

public class ChapterFeaturePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Single bundle object shared by every tab this adapter builds; the setContentType calls in
     * getItem change it in place rather than per tab.
     */
    private final DataBundle mDataBundle;
    private final String mSubjectId;
    private final String mTextbookId;
    private final String mChapterId;
    /**
     * Stays null until updateTabTitleList runs; getCount then reports 0, while getItem and
     * getPageTitle index it directly, so titles must be set before the pager asks for pages.
     */
    private List<String> mTabTitleList;

    public ChapterFeaturePagerAdapter(FragmentManager fm, DataBundle dataBundle) {
        super(fm);
        mDataBundle = dataBundle;
        mSubjectId = dataBundle.getSubjectId();
        mTextbookId = dataBundle.getTextbookId();
        mChapterId = dataBundle.getChapterId();
    }

    @Override
    public Fragment getItem(int position) {
        String tabTitle = mTabTitleList.get(position);

        // Titles must match these literals exactly, case included; any other title falls through
        // to return null.
        switch (tabTitle) {
            case "CONCEPTS":
                // Content type 0 is set on the shared bundle before the access check, so it is set
                // even when a paywall fragment is returned.
                mDataBundle.setContentType(0);

                if (mDataBundle.getHasAccess() == 0) {
                    // Without access, a positive chapter unlock count shows the paid-content
                    // screen; only at zero does the sale check in getFragmentForFreeUser run.
                    if (SharedPrefUtils.getChapterUnlockCount() > 0) {
                        return FragmentPaidContent.newInstance();
                    }
                    return getFragmentForFreeUser();
                } else {
                    return FragmentChapterConcepts.newInstance(mDataBundle);
                }

            case "ONLINE TUITION":
                return FragmentOnlineTuition.newInstance();

            case "POPULAR QUESTIONS":
                return FragmentAskAndAnswerList.newInstance(mSubjectId, mTextbookId, mChapterId);

            // These three titles share one fragment type, which receives the title itself to tell
            // them apart.
            case "Board Paper Questions":
            case "JEE/NEET Questions":
            case "BOOKMARKS":
                return FragmentChapterQuestions.newInstance(mSubjectId, mTextbookId, mChapterId, tabTitle);

            case "REVISION":
                mDataBundle.setContentType(3);
                if (mDataBundle.getHasAccess() == 0) {
                    if (SharedPrefUtils.getChapterUnlockCount() > 0) {
                        return FragmentPaidContent.newInstance();
                    }
                    return getFragmentForFreeUser();
                } else {
                    return FragmentChapterRevisionNotes.newInstance(mDataBundle);
                }

            case "TESTS":
                return FragmentChapterTest.newInstance(mDataBundle);

            case "Activities":
                return PuzzleFragment.getInstance(mChapterId, mDataBundle.getHasAccess());
        }
        return null;
    }

    private Fragment getFragmentForFreeUser() {
        // Example: a subject for sale with hasLp 1 gives the purchase prompt; a subject for sale
        // with hasLp 0, or any subject not for sale, gives the paid-content screen.
        if (Utils.isSubjectForSale(mSubjectId) && mDataBundle.getHasLp() == 1) {
            return AskToPurchaseChapterFragment.newInstance();
        } else {
            return FragmentPaidContent.newInstance();
        }
    }

    @Override
    public int getCount() {
        return mTabTitleList != null ? mTabTitleList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitleList.get(position);
    }

    /**
     * Only replaces the reference; the caller has to call notifyDataSetChanged for the pager to
     * pick up the new count and titles.
     */
    public void updateTabTitleList(List<String> tabTitleList) {
        mTabTitleList = tabTitleList;
    }
}
