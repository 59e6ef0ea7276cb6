package com.quavodor.school.modules.content.controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.content.controller.fragments.FragmentConcept;
import com.quavodor.school.modules.content.model.data.Lesson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One FragmentConcept per lesson. Each fragment receives only its position and the ids, not the
 * Lesson itself.
 */
public class ConceptFragmentPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Lesson> lessonArrayList;
    int subjectId, textbookId, chapterId;
    // fragments created so far, keyed by position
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
        // Filled only when getItem runs. Fragments restored from saved state are not added, and
        // entries are never removed.
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // lessonArrayList must not be null.
        return lessonArrayList.size();
    }

    public void updateLessonList(ArrayList<Lesson> lessonList) {
        lessonArrayList = lessonList;
        // Also stores the list in the application before the pager is notified.
        QuavodorApplication.getInstance().updateLessonList(lessonArrayList);
        notifyDataSetChanged();
    }

}
