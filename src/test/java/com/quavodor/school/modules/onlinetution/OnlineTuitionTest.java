package com.quavodor.school.modules.onlinetution;

import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;

import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class OnlineTuitionTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Test
    public void theSubjectsTuitionTabListsPastAndUpcomingClasses() throws Exception {
        signIn();
        QuavodorApplication.getInstance().setCourseId("21");
        SubjectData maths = new SubjectData();
        maths.setSubjectId(6);
        maths.setName("Mathematics");
        maths.setCourseId(21);
        maths.setHasOnlineTuition(1);
        maths.setHideInAskAns(1);
        maths.setTextBookList(new ArrayList<>());
        maths.setTextBookSolutions(new ArrayList<>());
        // as a tuition notification opens it: the subject, on its online tuition tab
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubjectDetail.class)
                .putExtra("passedSubject", (java.io.Serializable) maths).putExtra("passedCurrentFeature", "OT");
        ActivitySubjectDetail subject = Robolectric.buildActivity(ActivitySubjectDetail.class, intent).setup().get();

        View[] tab = new View[1];
        waitUntil(() -> (tab[0] = tuitionView(subject)) != null && list(tab[0]).getChildCount() > 0);
        // an unpaid user sees the past classes first, the free one on top
        assertEquals(2, list(tab[0]).getAdapter().getItemCount());
        assertTrue(texts(list(tab[0]).getChildAt(0)).startsWith("Number Systems"));
        list(tab[0]).scrollToPosition(1);
        waitUntil(() -> texts(list(tab[0])).contains("Polynomials"));

        ((RadioButton) tab[0].findViewById(R.id.rb_upcoming_classes)).setChecked(true);
        waitUntil(() -> list(tab[0]).getAdapter().getItemCount() == 1);
        assertTrue(texts(list(tab[0])).contains("Polynomials"));
    }

    private static View tuitionView(ActivitySubjectDetail activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentOnlineTuition && fragment.getView() != null) return fragment.getView();
        }
        return null;
    }

    private static RecyclerView list(View tab) {
        return tab.findViewById(R.id.list);
    }
}
