/*
 * Covers profile colouring and onboarding: picking a theme colour from a pager, what happens when
 * the server refuses a colour or the device is offline, the onboarding pagers' dot indicators and
 * how the progress wheel finishes. colourScreen opens the colour screen through the profile page's
 * menu and checks that it was not opened as onboarding. tapColour then clicks a page view built by
 * the pager's adapter. A saved colour is checked in two places, SharedPrefUtils and the user's
 * profile_settings on the server. Each test resets the server and signs in before opening any
 * screen.
 */
package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.receiversGetTheirActivity;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.controller.ProfileOnboardingActivity;
import com.quavodor.school.modules.user.controller.ProfileOnboardingFlowpagerAcitvity;
import com.quavodor.school.modules.user.controller.ProfileOnboardingThemeActivity;
import com.quavodor.school.modules.user.controller.ProfilePerfectPagerActivity;
import com.quavodor.school.modules.user.controller.ProfileProgressWheelActivity;
import com.quavodor.school.modules.user.controller.ProfileUserAddPhotoFragment;
import com.quavodor.school.modules.user.controller.ProfileUserAddSchoolFragment;
import com.quavodor.school.modules.user.controller.UserProfilePageActivity;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.StandInServerRule;

/** Colouring the profile: the theme pager, the saved colour and the progress wheel. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOnboardingTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /** The colour screen as the profile page's menu opens it ("Change Profile Theme"). */
    private static ProfileOnboardingThemeActivity colourScreen() throws Exception {
        UserProfilePageActivity page = Robolectric.buildActivity(UserProfilePageActivity.class).setup().get();
        receiversGetTheirActivity(page);
        page.findViewById(R.id.userprofile_page_topbar_3dots_ll).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.change_theme));
        Intent opened = nextStarted(page);
        // The default passed is true, so this passes only when the extra is present and set to
        // false.
        assertFalse(opened.getBooleanExtra("isOnboarding", true));
        return start(opened);
    }

    /** Taps the pager's page at a position, built as the pager builds it. */
    private static void tapColour(ProfileOnboardingThemeActivity screen, int position) {
        // The pager is found by walking the view tree from the decor view, not by id.
        ViewPager found = findPager(screen.getWindow().getDecorView());
        // The adapter is set only once a theme list is available.
        waitUntil(() -> found.getAdapter() != null);
        ((View) found.getAdapter().instantiateItem(found, position)).performClick();
    }

    /**
     * A depth-first search that returns the first ViewPager it finds, or null when the tree has
     * none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void chosenColourIsSavedOnceTheServerAcceptsIt() throws Exception {
        server.reset();
        signIn();
        ProfileOnboardingThemeActivity screen = colourScreen();
        TextView name = screen.findViewById(R.id.color_name_tv);
        // The name label is waited for as a sign that the theme list has loaded.
        waitUntil(() -> "Blue".contentEquals(name.getText()));

        // The page at position 2 of the served list holds the colour asserted below.
        tapColour(screen, 2);
        // The screen finishes only after the server accepts the colour.
        waitUntil(screen::isFinishing);
        assertEquals("#8E24AA", SharedPrefUtils.getUserProfileThemeColor(RuntimeEnvironment.getApplication()));
        // The first users row is read as the signed-in student's.
        Map<String, Object> user = server.table("users").get(0);
        assertEquals("#8E24AA", ((Map<?, ?>) user.get("profile_settings")).get("profile_color"));

        // When it finishes, the colour screen starts the progress wheel, again with isOnboarding
        // set to false.
        Intent wheel = nextStarted(screen);
        assertEquals(ProfileProgressWheelActivity.class.getName(), wheel.getComponent().getClassName());
        assertFalse(wheel.getBooleanExtra("isOnboarding", true));
        ProfileProgressWheelActivity progress = start(wheel);
        assertTrue(((TextView) progress.findViewById(R.id.name_tv)).getText().toString().startsWith("Hey "));
    }

    @Test
    public void colourTheServerRefusesIsNotSaved() throws Exception {
        server.reset();
        signIn();
        // A list kept from an earlier visit is used without asking the server; one colour is no longer served.
        HashMap<Integer, Theme> cached = new HashMap<>();
        // Keys are pager positions.
        cached.put(0, new Theme("Green", "#00AE78"));
        cached.put(1, new Theme("Teal", "#00897B"));
        cached.put(2, new Theme("Blue", "#1E88E5"));
        SharedPrefUtils.writeProfileColorList(cached, RuntimeEnvironment.getApplication());
        // Read beforehand, so the test can show the stored colour is unchanged after the refusal.
        String before = SharedPrefUtils.getUserProfileThemeColor(RuntimeEnvironment.getApplication());
        ProfileOnboardingThemeActivity screen = colourScreen();
        // The kept list is used at once, so the label shows position 1's name without waiting for
        // the server.
        assertEquals("Teal", ((TextView) screen.findViewById(R.id.color_name_tv)).getText().toString());

        // Position 1 holds the colour the server refuses.
        tapColour(screen, 1);
        // There is no change to wait for, so the test waits a fixed 1.5 seconds for the reply and
        // then checks that nothing moved.
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertFalse(screen.isFinishing());
        assertEquals(before, SharedPrefUtils.getUserProfileThemeColor(RuntimeEnvironment.getApplication()));
        // The empty default map lets the check pass when the row has no settings at all as well as
        // when it has settings without a colour.
        assertNull(((Map<?, ?>) server.table("users").get(0).getOrDefault("profile_settings", new HashMap<>())).get("profile_color"));
    }

    @Test
    public void colourScreenOpensOfflineWithNoListKept() throws Exception {
        server.reset();
        signIn();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = manager.getActiveNetworkInfo();
        // The network is removed for the whole check and restored in finally, so later steps run
        // online again.
        shadowOf(manager).setActiveNetworkInfo(null);
        try {
            ProfileOnboardingThemeActivity screen = colourScreen();
            // With no network and no kept list, the pager gets no adapter and the screen still
            // opens.
            assertNull(findPager(screen.getWindow().getDecorView()).getAdapter());
        } finally {
            shadowOf(manager).setActiveNetworkInfo(was);
        }
    }

    @Test
    public void manualOnboardingPagerMovesTheDotsOnSkip() throws Exception {
        server.reset();
        signIn();
        ProfileOnboardingActivity entry = Robolectric.buildActivity(ProfileOnboardingActivity.class).setup().get();
        // The clickable text starts the manual onboarding pager.
        entry.findViewById(R.id.spannable_tv).performClick();
        ProfileOnboardingFlowpagerAcitvity pager = start(nextStarted(entry));
        LinearLayout dots = pager.findViewById(R.id.indicator_dots_ll);
        // One dot per page, tagged with its index; the first is selected at the start.
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.findViewWithTag(0).isSelected());

        // Skipping the photo page moves the pager on one page, and the selection moves to dot 1.
        skip(pager, ProfileUserAddPhotoFragment.class);
        assertTrue(dots.findViewWithTag(1).isSelected());
        assertFalse(dots.findViewWithTag(0).isSelected());
        assertEquals(1, findPager(pager.getWindow().getDecorView()).getCurrentItem());

        skip(pager, ProfileUserAddSchoolFragment.class);
        assertEquals(2, findPager(pager.getWindow().getDecorView()).getCurrentItem());
        // On the last page the top bar is hidden.
        assertEquals(View.GONE, pager.findViewById(R.id.top_bar_view).getVisibility());
    }

    @Test
    public void perfectProfilePagerSwipesOnToItsLastPage() throws Exception {
        server.reset();
        signIn();
        ProfilePerfectPagerActivity screen = Robolectric.buildActivity(ProfilePerfectPagerActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        LinearLayout dots = screen.findViewById(R.id.llDots);
        // setCurrentItem moves the selected dot just as a swipe would.
        pager.setCurrentItem(1);
        assertTrue(dots.findViewWithTag(1).isSelected());
        pager.setCurrentItem(2);
        assertTrue(dots.findViewWithTag(2).isSelected());
    }

    @Test
    public void progressWheelLeftDuringTheFillFinishesOnReturn() throws Exception {
        server.reset();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileProgressWheelActivity.class).putExtra("isOnboarding", false);
        ActivityController<ProfileProgressWheelActivity> controller = Robolectric.buildActivity(ProfileProgressWheelActivity.class, intent).setup();
        // The wheel is paused and stopped while its fill is still running.
        controller.pause().stop();
        long until = System.currentTimeMillis() + 500;
        // It stays off screen for half a second before coming back.
        waitUntil(() -> System.currentTimeMillis() > until);
        controller.restart().resume();
        // After restart and resume, the wheel finishes on its own.
        waitUntil(controller.get()::isFinishing);
    }

    private static void skip(ProfileOnboardingFlowpagerAcitvity pager, Class<?> page) {
        // Clicks btnSkip in every fragment of the given class held by the fragment manager; each
        // such fragment's view must be created, or getView returns null.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) fragment.getView().findViewById(R.id.btnSkip).performClick();
        }
    }
}
