/*
 * Pages through a chapter's lessons, creating one FragmentConcept per position from the position
 * and the subject, textbook and chapter ids rather than from the Lesson object. fragmentHashMap
 * tracks which fragments are currently alive by position: filled when a fragment is built or
 * restored, and emptied for a position when the pager destroys it. updateLessonList replaces the
 * list, hands it to the application object and notifies the pager.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.content.controller.fragments.FragmentConcept;
import com.quavodor.school.modules.content.model.data.Lesson;

import java.util.ArrayList;
import java.util.HashMap;

public class ConceptFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must be non-null, since getCount reads its size directly.
     */
    ArrayList<Lesson> lessonArrayList;
    int subjectId, textbookId, chapterId;
    // fragments currently instantiated, keyed by position
    HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

    public ConceptFragmentPagerAdapter(FragmentManager fm, ArrayList<Lesson> lessonList, int subjectId, int textbookId, int chapterId) {
        super(fm);
        this.lessonArrayList = lessonList;
        this.subjectId = subjectId;
        this.textbookId = textbookId;
        this.chapterId = chapterId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = FragmentConcept.init(position, subjectId, textbookId, chapterId);
        // Also filled in instantiateItem, which covers fragments restored from saved state;
        // entries are removed in destroyItem.
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentHashMap.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return lessonArrayList.size();
    }

    public void updateLessonList(ArrayList<Lesson> lessonList) {
        lessonArrayList = lessonList;
        QuavodorApplication.getInstance().updateLessonList(lessonArrayList);
        // With the default getItemPosition, pages already created keep their fragments; only the
        // page count is refreshed.
        notifyDataSetChanged();
    }

}
