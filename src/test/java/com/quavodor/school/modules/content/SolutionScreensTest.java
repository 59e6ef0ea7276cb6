package com.quavodor.school.modules.content;

import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static com.quavodor.school.modules.content.StudyContentTest.loadSubjects;
import static com.quavodor.school.modules.content.StudyContentTest.webText;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavodor.school.modules.content.controller.activities.PopularQuestionActivity;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServerRule;

/** Textbook solutions and a chapter's popular questions, opened with the bundles the chapter list hands over. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SolutionScreensTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signInAndLoadSubjects() throws Exception {
        server.reset();
        signIn();
        loadSubjects();
    }

    @Test
    public void textbookSolutionsShowTheChaptersFirstPage() {
        // As ChapterListActivity.startTextbookSolutionActivity builds it.
        Bundle bundle = new Bundle();
        bundle.putBoolean("passed_from_search", false);
        bundle.putString("passedChapterName", "Matter in Our Surroundings");
        bundle.putInt("subjectId", 5);
        bundle.putInt("chapter1d", 401);
        bundle.putInt("gradeId", 9);
        bundle.putInt("boardId", 1);
        bundle.putInt("curriculumId", 1);
        bundle.putInt("textbookID", 31);
        bundle.putString("title", "Matter in Our Surroundings");
        bundle.putString("subTitle", "Textbook Solutions");
        Activity solutions = Robolectric.buildActivity(TextBookSolutionActivity.class, new Intent().putExtras(bundle)).setup().get();
        View root = solutions.findViewById(android.R.id.content);
        waitUntil(() -> webText(root).contains("Chair and air are matter"));
        assertFalse("a solution of the next page shows", webText(root).contains("27 degrees"));
    }

    @Test
    public void popularQuestionsListOnlyTheChaptersQuestions() {
        // As ChapterListActivity.startPopularQuestion builds it: the ids as strings.
        Bundle bundle = new Bundle();
        bundle.putString("chapter1d", "401");
        bundle.putString("textbookID", "31");
        bundle.putString("subjectId", "5");
        Activity popular = Robolectric.buildActivity(PopularQuestionActivity.class, new Intent().putExtras(bundle)).setup().get();
        View root = popular.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("smell of hot food"));
        assertFalse(texts(root).contains("compound and a mixture"));
    }
}
