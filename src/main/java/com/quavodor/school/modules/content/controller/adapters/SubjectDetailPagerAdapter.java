/*
 * Supplies the subject detail screen's tabs, turning each tab title into a fragment by way of a
 * map from title to class name. The caller must set the title list and the mapping before the
 * pager asks for counts, pages or titles, because getCount, getItem and getPageTitle read them
 * directly. A sparse array tracks the live fragment at each position: getItem and instantiateItem
 * fill it and destroyItem clears it, so getFragmentAtIndex can hand out pages already shown. The
 * textbook data bundle must be set before the chapter list tab is first built, since it is copied
 * into that fragment's arguments at that moment.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavodor.school.modules.content.controller.fragments.FragmentAskAndAnswerList;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterList;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterQuestions;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.content.controller.fragments.FragmentTest;
import com.quavodor.school.modules.content.controller.fragments.FragmentTextbookSolutions;
import com.quavodor.school.modules.content.controller.fragments.FragmentTextbooks;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestFragment;
import com.quavodor.school.modules.olympiad.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubjectDetailPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds only the fragments instantiated by the pager and not yet destroyed, keyed by position.
     */
    private final SparseArray<Fragment> mPageReferences = new SparseArray<>();
    private ArrayList<String> mPageTitleArray;
    /**
     * Keys are tab titles and values are class-name strings, which are read back as String.
     */
    HashMap<String, Object> mFragmentClassMapping;
    /**
     * Handed to the ask-and-answer, pre-board and bookmark tabs.
     */
    private String mSubjectId;
    private DataBundle mTextbookDataBundle;

    public SubjectDetailPagerAdapter(FragmentManager fm, String subjectId) {
        super(fm);
        this.mSubjectId = subjectId;
    }

    /**
     * The base class calls this only when no fragment exists yet for the position. A title missing
     * from the mapping, or mapped to a class name not handled below, yields null.
     */
    @Override
    public Fragment getItem(int position) {

        String tabtitle = mPageTitleArray.get(position);

        if (mFragmentClassMapping.containsKey(tabtitle)) {
            String fragmentClass = (String) mFragmentClassMapping.get(tabtitle);

            switch (fragmentClass) {
                case "FragmentTextbooks":
                    FragmentTextbooks fragmentTextbook = FragmentTextbooks.newInstance();
                    mPageReferences.put(position, fragmentTextbook);
                    return fragmentTextbook;


                case "FragmentTextbookSolutions":
                    FragmentTextbookSolutions fragmentTextbookSolutions = FragmentTextbookSolutions.newInstance();
                    mPageReferences.put(position, fragmentTextbookSolutions);
                    return fragmentTextbookSolutions;

                case "FragmentOnlineTuition":
                    FragmentOnlineTuition fragmentOnlineTuition = FragmentOnlineTuition.newInstance();
                    mPageReferences.put(position, fragmentOnlineTuition);
                    return fragmentOnlineTuition;

                case "FragmentAskAndAnswerList":
                    FragmentAskAndAnswerList fragmentAskAndAnswerList = FragmentAskAndAnswerList.newInstance(this.mSubjectId, null, null);
                    mPageReferences.put(position, fragmentAskAndAnswerList);
                    return fragmentAskAndAnswerList;

                case "FragmentTest":
                    FragmentTest fragmentTest = FragmentTest.newInstance();
                    mPageReferences.put(position, fragmentTest);
                    return fragmentTest;

                // The bundle holds the DataBundle set at this moment; a later
                // setTextbookDataBundle call replaces the field, not this fragment's argument.
                case "ChapterListFragmentTextbook":
                    FragmentChapterList fragmentChapterList = FragmentChapterList.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DataBundle", mTextbookDataBundle);
                    fragmentChapterList.setArguments(bundle);
                    mPageReferences.put(position, fragmentChapterList);
                    return fragmentChapterList;

                case "FragmentPreBoard" :
                    ExamPrepTestFragment examPrepTestFragment = ExamPrepTestFragment.newInstance(TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS, mSubjectId);
                    mPageReferences.put(position,examPrepTestFragment);
                    return examPrepTestFragment;

                // Bookmarks reuse the chapter questions screen with empty chapter fields and the
                // "BOOKMARKS" mode.
                case "FragmentBookmark" :
                    FragmentChapterQuestions fragmentChapterQuestions = FragmentChapterQuestions.newInstance(this.mSubjectId,"", "", "BOOKMARKS");
                    mPageReferences.put(position, fragmentChapterQuestions);
                    return fragmentChapterQuestions;
            }
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment the FragmentManager already holds, such as one
        // restored after recreation, without calling getItem, so the reference is recorded here as
        // well.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mPageReferences.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry means getFragmentAtIndex returns null for this position rather than a
        // destroyed fragment.
        super.destroyItem(container, position, object);
        mPageReferences.remove(position);
    }

    /**
     * Get the fragment created at the given position
     */
    public Fragment getFragmentAtIndex(int index) {

        return mPageReferences.get(index);
    }

    @Override
    public int getCount() {
        return mPageTitleArray.size();
    }

    @Override
    public int getItemPosition(Object object) {

        // Works backward from a class-name string, first finding a title mapped to that name
        // (ignoring case) and then that title's index. If several titles map to one name, the last
        // one met while iterating the HashMap wins. With the mapping {"Textbooks" ->
        // "FragmentTextbooks"} and titles ["Textbooks", "Tests"], "fragmenttextbooks" gives 0. No
        // match gives -1, which equals PagerAdapter.POSITION_UNCHANGED.
        String itemClassName = (String) object;
        String tabTitle = "";

        for (Map.Entry<String, Object> entry : mFragmentClassMapping.entrySet()) {
            if (((String) entry.getValue()).equalsIgnoreCase(itemClassName)) {
                tabTitle = entry.getKey();
            }
        }
        if (null == mPageTitleArray) {
            return -1;
        }

        for (int i = 0; i < mPageTitleArray.size(); i++) {
            if (tabTitle.equalsIgnoreCase(mPageTitleArray.get(i))) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitleArray.get(position);
    }


    /**
     * Keeps the caller's list itself, so later edits to that list change the tabs this adapter
     * reports.
     */
    public void setPageTitleArray(ArrayList<String> pageTitleArray) {
        this.mPageTitleArray = pageTitleArray;
    }

    public void setFragmentInstances(HashMap<String, Object> fragmentClassMapping) {
        this.mFragmentClassMapping = fragmentClassMapping;
    }

    public ArrayList<String> getPageTitleArray() {
        return mPageTitleArray;
    }

    public HashMap<String, Object> getFragmentClassMap() {
        return mFragmentClassMapping;
    }

    public void setTextbookDataBundle(DataBundle dataBundle) {
        this.mTextbookDataBundle = dataBundle;
    }
}
