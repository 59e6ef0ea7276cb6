package com.quavodor.school.modules.content;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServerRule;

/** Subjects and chapters, study material with its progress, and revision notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StudyContentTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signInAndLoadSubjects() throws Exception {
        server.reset();
        signIn();
        loadSubjects();
    }

    /** The subjects of the student's course, fetched and stored as the post-sign-in screen does. */
    static List<SubjectData> loadSubjects() {
        final boolean[] done = new boolean[1];
        new AccountManager(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                done[0] = appData != null && appData.isSucceeded();
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                throw new AssertionError(message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                throw new AssertionError(e);
            }
        }).doSubjectApiDataCall("COMPLETE_SUBJECT_API", 1, 9, "21");
        waitUntil(() -> done[0]);
        new AccountManager().setApplicationSubjectData("21");
        return new AccountManager().getSubjectsOfCourse(21);
    }

    /** Opens a subject as the dashboard does and waits for its chapter list. */
    static ActivitySubjectDetail openSubject(String name, String firstChapter) {
        SubjectData subject = null;
        for (SubjectData s : new AccountManager().getSubjectsOfCourse(21))
            if (s.getName().equals(name)) subject = s;
        Bundle bundle = new Bundle();
        bundle.putSerializable("passedSubject", subject);
        ActivitySubjectDetail activity = Robolectric.buildActivity(ActivitySubjectDetail.class,
                new Intent().putExtras(bundle)).setup().get();
        View root = activity.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(firstChapter));
        return activity;
    }

    /** Taps the list row that shows the text. */
    static void tapRow(View root, String text) {
        View row = find(root, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static String webText(View view) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            String data = shadowOf((WebView) view).getLastLoadData() == null ? null
                    : shadowOf((WebView) view).getLastLoadData().data;
            if (data == null && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
                data = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            return data == null ? "" : data;
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(webText(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void subjectListsActiveChaptersAndAChapterOpensItsFeatures() throws Exception {
        ActivitySubjectDetail subject = openSubject("Science", "Matter in Our Surroundings");
        String shown = texts(subject.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Is Matter Around Us Pure"));
        assertTrue(shown, shown.contains("Atoms and Molecules"));
        assertFalse("inactive chapter listed", shown.contains("Old Syllabus Chapter"));

        tapRow(subject.findViewById(android.R.id.content), "Is Matter Around Us Pure");
        Intent next = nextStarted(subject);
        assertEquals(ChapterFeaturesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("402", next.getStringExtra("chapter1d"));
        assertTrue(next.getStringArrayListExtra("chapterFeaturekey").contains("Study Material"));
    }

    @Test
    public void studyMaterialShowsTheFirstTopicAndReportsProgress() throws Exception {
        ActivitySubjectDetail subject = openSubject("Science", "Matter in Our Surroundings");
        tapRow(subject.findViewById(android.R.id.content), "Matter in Our Surroundings");
        ChapterFeaturesActivity chapter = start(nextStarted(subject));
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> webText(root).contains("States of Matter"));

        try {
            waitUntil(() -> !progressOf("1-9-5-31-401-902-").isEmpty());
        } catch (AssertionError e) {
            throw new AssertionError("kept: " + server.table("content_consumption"));
        }
        assertEquals("0", progressOf("1-9-5-31-401-902-").get(0));
    }

    @Test
    public void aLessonShowsItsVideoAndNinetySecondsOnItMarkItStudied() throws Exception {
        ActivitySubjectDetail subject = openSubject("Science", "Matter in Our Surroundings");
        tapRow(subject.findViewById(android.R.id.content), "Matter in Our Surroundings");
        ChapterFeaturesActivity chapter = start(nextStarted(subject));
        View root = chapter.findViewById(android.R.id.content);
        String video = "https://www.videohost.example/videos/states_of_matter.mp4";
        waitUntil(() -> webText(root).contains("<a name=\"71\"></a>"));
        assertTrue(webText(root), webText(root).contains("Large(this,'.mp4','640','360','" + video + "'"));
        // The thumbnail's Large(..) hands the video to the page's "Android" interface, which plays it.
        WebView lesson = chapter.findViewById(R.id.wvChapterContent);
        ((com.quavodor.school.common.WebAppInterface) shadowOf(lesson).getJavascriptInterface("Android")).showVideo(".mp4", video);
        Activity player = start(nextStarted(chapter));
        assertEquals(video, shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        // Any other image's imageClick(src) opens it full screen.
        String image = "https://www.videohost.example/videos/states_of_matter.jpg";
        ((com.quavodor.school.common.WebAppInterface) shadowOf(lesson).getJavascriptInterface("Android")).imagePath(image);
        Activity viewer = start(nextStarted(chapter));
        assertTrue(webText(viewer.findViewById(android.R.id.content)).contains(image));
        assertFalse(webText(root).contains("[[VIDEO:71]]"));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(89));
        assertFalse(progressOf("1-9-5-31-401-902-").contains("1"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitUntil(() -> progressOf("1-9-5-31-401-902-").contains("1"));
    }

    private static List<String> progressOf(String urlData) {
        List<String> statuses = new ArrayList<>();
        try {
            for (Map<String, Object> row : server.table("content_consumption"))
                if (urlData.equals(row.get("urlData"))) statuses.add(String.valueOf(row.get("status")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return statuses;
    }

    @Test
    public void paidChapterStaysLockedForAnUnpaidUser() throws Exception {
        ActivitySubjectDetail subject = openSubject("Science", "Atoms and Molecules");
        tapRow(subject.findViewById(android.R.id.content), "Atoms and Molecules");
        Intent next = nextStarted(subject);
        assertEquals(0, next.getIntExtra("hasAccess", -1));
        ChapterFeaturesActivity chapter = start(next);
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("This content can be accessed only by Paid members."));
        assertEquals("", webText(root));
    }

    @Test
    public void revisionNotesShowTheActiveNotesInFlowOrder() throws Exception {
        ActivitySubjectDetail subject = openSubject("Science", "Matter in Our Surroundings");
        tapRow(subject.findViewById(android.R.id.content), "Matter in Our Surroundings");
        ChapterFeaturesActivity chapter = start(nextStarted(subject));
        TabLayout tabs = chapter.findViewById(R.id.tab_layout_chap_features);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("REVISION".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> webText(root).contains("Evaporation causes cooling."));
        String html = webText(root);
        assertTrue(html, html.indexOf("Solids have a fixed shape.") < html.indexOf("Evaporation causes cooling."));
    }
}
