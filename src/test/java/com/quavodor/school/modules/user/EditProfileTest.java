/*
 * Edits the signed-in student's profile from start to finish: each test opens the edit screen from
 * the profile tab, works its fields, pickers and child screens, then checks the toasts shown and
 * the rows held by the server rule. savedProfileField reads stored values from user 101's profile
 * map, and server changes are polled for because saves finish after the action that sends them.
 * Each child screen is launched by hand from the intent the previous screen started, and its
 * result is passed back with receiveResult in the order a real flow would deliver it. Some tests
 * sign in again at the end to show that saved values survive a fresh load from the server.
 */
package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.profileTab;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.EditProfileActivity;
import com.quavodor.school.modules.user.controller.UserProfilePageActivity;

import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Editing the profile from the profile tab: what is saved reaches the server and shows when the profile loads again. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * editProfileFromTheProfileTab resets this shared rule, so each test that uses it starts from
     * the same rows.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /** Signs the student in and taps Edit Profile on the profile tab; returns the intent of the edit screen. */
    private static Intent editProfileFromTheProfileTab() throws Exception {
        server.reset();
        signIn();
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.tvEditProfile).performClick();
        return nextStarted(dashboard);
    }

    /**
     * The cast is unchecked because the table rows hold plain maps of objects.
     */
    @SuppressWarnings("unchecked")
    private static String savedProfileField(String field) throws Exception {
        // Ids are compared as strings, so a stored 101 matches whether it is kept as a number or a
        // string; a missing field comes back as "null" through String.valueOf, and null is
        // returned only when user 101 is not found.
        for (Map<String, Object> user : server.table("users"))
            if ("101".equals(String.valueOf(user.get("id")))) return String.valueOf(((Map<String, Object>) user.get("profile")).get(field));
        return null;
    }

    /** Taps a field and types a value, ending with Done. */
    private static void type(EditProfileActivity screen, int id, String value) {
        EditText field = screen.findViewById(id);
        // Setting the text and then sending IME_ACTION_DONE is what the tests below rely on to
        // make the screen check and save the field.
        field.performClick();
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void editedNameIsSavedAndShowsWhenTheProfileLoadsAgain() throws Exception {
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, editProfileFromTheProfileTab()).setup();
        EditProfileActivity screen = controller.get();

        // A username of four letters is refused as the screen checks, and nothing is sent.
        type(screen, R.id.username_edit_textView, "asha");
        // The username check runs without the server, so its toast can be read straight after
        // typing.
        assertEquals("Username should have minimum 5 characters.. Please try again..", ShadowToast.getTextOfLatestToast());
        // The stored username is read now and compared after the name save, which shows that the
        // refused value was never sent.
        String username = savedProfileField("username");

        type(screen, R.id.name_edit_textView, "Ashwini");
        // The waitUntil lambda cannot throw checked exceptions, so the lookup is wrapped and any
        // failure becomes an AssertionError that fails the test.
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
        // The profile tab is rebuilt after the new sign-in, so the full name it shows comes from
        // the server's copy and not from the edit screen.
        String shown = texts(profileTab().findViewById(R.id.llProfileFragment));
        assertTrue(shown, shown.contains("Ashwini Kumar"));
    }

    @Test
    public void dateOfBirthPickedIsSavedAndShowsAfterSigningInAgain() throws Exception {
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, editProfileFromTheProfileTab()).setup();
        EditProfileActivity edit = controller.get();
        // The field shows the date as day, month name and year, a different form from the one the
        // server stores below.
        assertEquals("01-Jan-2008", ((EditText) edit.findViewById(R.id.dob_edit_textView)).getText().toString());
        // the shown date's row, which holds the date and its pencil, opens the picker
        View row = edit.findViewById(R.id.dob_edit_ll);
        // The row must be laid out and must be the date field's direct parent, so clicking it
        // reaches the same target as a tap on the date or its pencil.
        assertTrue(row.isShown() && row.getHeight() > 0 && ((View) edit.findViewById(R.id.dob_edit_textView).getParent()) == row);
        row.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so index 4 is the fifth month; the stored value expected
        // below uses the one-based month without padding.
        picker.updateDate(2009, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            try {
                return "2009-5-15".equals(savedProfileField("dob"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The edit screen is destroyed before the second sign-in, so the screen opened later is a
        // new instance that loads the date from the server.
        controller.pause().stop().destroy();

        signIn();
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.tvEditProfile).performClick();
        EditProfileActivity again = start(nextStarted(dashboard));
        assertEquals("15-May-2009", ((EditText) again.findViewById(R.id.dob_edit_textView)).getText().toString());
    }

    /** Opens a place picker from its label, waits for the server's list and picks the row showing name. */
    private static void pick(Activity screen, int label, String name) throws Exception {
        // Each place picker is its own activity, started by a click on its label.
        screen.findViewById(label).performClick();
        Intent asked = nextStarted(screen);
        Activity picker = start(asked);
        ListView list = picker.findViewById(R.id.dialog_askandanswer_listview);
        // The adapter is set only once the server's list has arrived.
        waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Trimmed row text must equal the name, so a row that only contains the name is not
            // tapped.
            if (texts(row).trim().equals(name)) list.performItemClick(row, i, 0);
        }
        // If no row matched, the picker is still open, and this assertion fails with the name as
        // its message.
        assertTrue(name, picker.isFinishing());
        // The picker's result code and data are passed to the calling screen by hand, matched by
        // the request intent it started.
        shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Sends a raw down-then-up touch pair at (0,0), 10 ms apart, so the button goes through its
     * touch handling and not only through a click listener.
     */
    private static void tap(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void addressPickedPlaceByPlaceIsSaved() throws Exception {
        EditProfileActivity edit = start(editProfileFromTheProfileTab());
        // The address field opens a separate address screen, which holds its own country, state
        // and city pickers.
        edit.findViewById(R.id.address_text).performClick();
        Activity address = start(nextStarted(edit));
        // The picks go country, state, city, because each list depends on the choice before it.
        pick(address, R.id.s_profileupdate_country, "India");
        pick(address, R.id.s_profileupdate_state, "Maharashtra");
        pick(address, R.id.s_profileupdate_city, "Pune");
        String shown = texts(address.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("India\nMaharashtra\nPune"));

        // A new country cleared the address: saving without one is refused.
        tap(address.findViewById(R.id.btn_save));
        // The first save is refused with a toast, and the screen stays open.
        assertEquals("Please save your address first", ShadowToast.getTextOfLatestToast());
        address.findViewById(R.id.address_text).performClick();
        ((EditText) address.findViewById(R.id.address_username_edit_textView)).setText("7 FC Road");
        tap(address.findViewById(R.id.btn_save));
        // The screen finishes only once the save has gone through.
        waitUntil(address::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("7 FC Road", savedProfileField("address"));
        // The two ids come from the server's rows for the picked state and city; the city name is
        // the text of the row that was picked.
        assertEquals("21", savedProfileField("city_id"));
        assertEquals("27", savedProfileField("state_id"));
        assertEquals("Pune", savedProfileField("city_name"));
    }

    @Test
    public void theFirstCountryAfterIndiaCanBePickedWithItsCities() throws Exception {
        EditProfileActivity edit = start(editProfileFromTheProfileTab());
        edit.findViewById(R.id.address_text).performClick();
        Activity address = start(nextStarted(edit));
        // Singapore comes first in the alphabet among the countries other than India.
        pick(address, R.id.s_profileupdate_country, "Singapore");
        // This country's city list has a city with the country's own name, so the name is expected
        // twice in the shown text.
        pick(address, R.id.s_profileupdate_city, "Singapore");
        String shown = texts(address.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Singapore\nSingapore"));
    }

    @Test
    public void schoolAddedByHandGoesIntoTheProfile() throws Exception {
        EditProfileActivity edit = start(editProfileFromTheProfileTab());
        // The school field opens a search screen, and the manual add option opens a third screen
        // from there.
        edit.findViewById(R.id.school_name_edit_textView).performClick();
        Activity search = start(nextStarted(edit));
        search.findViewById(R.id.tvAddSchoolManually).performClick();
        Activity school = start(nextStarted(search));
        // The profile's place is offered; another city of the state is picked.
        pick(school, R.id.tvSchoolCity, "Mysuru");

        // With the name field empty, the add is refused with a toast before anything is sent.
        school.findViewById(R.id.btnAddSchool).performClick();
        assertEquals("Please enter your school's name", ShadowToast.getTextOfLatestToast());
        ((EditText) school.findViewById(R.id.etYourSchoolName)).setText("Lakeside School");
        ((EditText) school.findViewById(R.id.etYourSchoolAddress)).setText("3 Temple Road");
        school.findViewById(R.id.btnAddSchool).performClick();
        waitUntil(school::isFinishing);
        assertEquals("Your school has been added to your profile", ShadowToast.getTextOfLatestToast());
        // The last row of the schools table is the one just added.
        Map<String, Object> added = server.table("schools").get(server.table("schools").size() - 1);
        assertEquals("Lakeside School", added.get("name"));
        // The city id is compared as a string so that its stored number type does not matter.
        assertEquals("12", String.valueOf(added.get("city_id")));
        // The new school must also be linked on user 101's row.
        for (Map<String, Object> user : server.table("users"))
            if ("101".equals(String.valueOf(user.get("id"))))
                assertEquals("Lakeside School", ((Map<?, ?>) user.get("school")).get("name"));
    }

    @Test
    public void schoolTappedOfflineCanBeTappedAgainOnceOnline() throws Exception {
        EditProfileActivity edit = start(editProfileFromTheProfileTab());
        edit.findViewById(R.id.school_name_edit_textView).performClick();
        Activity search = start(nextStarted(edit));
        ((EditText) search.findViewById(R.id.etSearchSchool)).setText("Sunrise");
        search.findViewById(R.id.btnSearchSchool).performClick();
        ListView list = search.findViewById(R.id.lvSchools);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);

        // The network is taken away only around the first tap and the earlier network info is then
        // put back, so the second tap runs online.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        row.findViewById(R.id.school_list_linear_layout).performClick();
        shadowOf(manager).setActiveNetworkInfo(was);
        // The connectivity check runs when the row is tapped, so its toast is already showing.
        assertEquals("No Internet Access! Please check your network settings and try again.", ShadowToast.getTextOfLatestToast());

        // The same row view is tapped again and now saves, so the failed offline tap left it
        // usable.
        row.findViewById(R.id.school_list_linear_layout).performClick();
        waitUntil(search::isFinishing);
        for (Map<String, Object> user : server.table("users"))
            if ("101".equals(String.valueOf(user.get("id"))))
                assertEquals("Sunrise High School", ((Map<?, ?>) user.get("school")).get("name"));
    }

    @Test
    public void photoTakenAndCroppedIsUploaded() throws Exception {
        server.reset();
        signIn();
        // Both permissions are granted beforehand, so the photo flow needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.ivUserProfileImage).performClick();
        UserProfilePageActivity page = start(nextStarted(dashboard));
        // The menu handler is called directly; the content view is passed as its view argument.
        page.on3DotsClick(page.findViewById(android.R.id.content));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's own listener is called with the change photo item, as a tap on that item
        // would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.change_photo));
        Intent pickerIntent = nextStarted(page);
        Activity picker = start(pickerIntent);

        // The picker first shows a dialog; its camera option starts the capture activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvPhotoCamera).performClick();
        Intent captureIntent = nextStarted(picker);
        Activity capture = start(captureIntent);
        // The camera app answers with its photo.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // A 120 by 90 bitmap filled with one colour, so the upload has real bytes.
        photo.eraseColor(Color.BLUE);
        shadowOf(capture).receiveResult(nextStarted(capture), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Only the capture's result code is passed to the picker; the data is null.
        shadowOf(picker).receiveResult(captureIntent, shadowOf(capture).getResultCode(), null);
        Intent cropIntent = nextStarted(picker);
        Activity crop = start(cropIntent);
        // The crop library's screen answers that the square was cropped.
        shadowOf(crop).receiveResult(nextStarted(crop), Activity.RESULT_OK, new Intent());
        // The crop screen's result reaches the picker the same way, as a code with null data.
        shadowOf(picker).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
        // The picker finishes after the crop, and its result is then passed to the profile page,
        // which starts the upload.
        waitUntil(picker::isFinishing);
        shadowOf(page).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitUntil(() -> {
            try {
                // The wait needs both an upload row and a stored image path that contains the
                // student's id folder.
                return !server.table("user_images").isEmpty() && savedProfileField("user_image").contains("/userimages/101/");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The first upload row records a positive size, so the image bytes reached the server.
        assertTrue(((Number) server.table("user_images").get(0).get("size")).intValue() > 0);
    }
}
