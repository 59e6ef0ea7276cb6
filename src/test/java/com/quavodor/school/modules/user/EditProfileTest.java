package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.EditProfileActivity;

import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Editing the profile from the profile tab: what is saved reaches the server and shows when the profile loads again. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    private static BottomTabParentActivity profileTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", 2);
        return Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static String savedProfileField(String field) throws Exception {
        for (Map<String, Object> user : server.table("users"))
            if ("101".equals(String.valueOf(user.get("id")))) return String.valueOf(((Map<String, Object>) user.get("profile")).get(field));
        return null;
    }

    /** Taps a field and types a value, ending with Done. */
    private static void type(EditProfileActivity screen, int id, String value) {
        EditText field = screen.findViewById(id);
        field.performClick();
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void editedNameIsSavedAndShowsWhenTheProfileLoadsAgain() throws Exception {
        server.reset();
        signIn();
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.tvEditProfile).performClick();
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, nextStarted(dashboard)).setup();
        EditProfileActivity screen = controller.get();

        // A username of four letters is refused as the screen checks, and nothing is sent.
        type(screen, R.id.username_edit_textView, "asha");
        assertEquals("Username should have minimum 5 characters.. Please try again..", ShadowToast.getTextOfLatestToast());
        String username = savedProfileField("username");

        type(screen, R.id.name_edit_textView, "Ashwini");
        waitUntil(() -> {
            try {
                return "Ashwini".equals(savedProfileField("first_name"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(username, savedProfileField("username"));
        // Back to the profile tab.
        controller.pause().stop().destroy();

        // Signing in again loads the profile from the server.
        signIn();
        String shown = texts(profileTab().findViewById(R.id.llProfileFragment));
        assertTrue(shown, shown.contains("Ashwini Kumar"));
    }
}
