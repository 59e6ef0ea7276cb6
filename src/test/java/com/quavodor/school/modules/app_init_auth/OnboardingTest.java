/*
 * Drives the onboarding and profile screens through their view ids and visible texts, then checks
 * both what the screens show and what the server rule stored in its "users" table. The helpers
 * find and click views by text, fill fields, read TextInputLayout errors, and start the next
 * screen after asserting its class. The flows cover sign-up through board, grade, registration and
 * OTP, login followed by email, user type, pin code and school, adding a guardian, changing the
 * number and country code, and verification by an incoming SMS. Results of screens started for a
 * result are handed back by hand through the Robolectric shadows.
 */
package com.quavodor.school.modules.app_init_auth;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.quavodor.school.AppTestSupport;
import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.controller.AppIntroActivity;
import com.quavodor.school.modules.account.controller.PickCountryActivity;
import com.quavodor.school.modules.account.controller.OtpListenerService;
import com.quavodor.school.modules.app_init_auth.controller.AskForEmailActivity;
import com.quavodor.school.modules.app_init_auth.controller.AskForParentDetailActivity;
import com.quavodor.school.modules.app_init_auth.controller.EditMobileNumber;
import com.quavodor.school.modules.app_init_auth.controller.AskForSchoolActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.app_init_auth.controller.PinCodeActivity;
import com.quavodor.school.modules.app_init_auth.controller.VerifyMobileActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * One server instance is shared by all tests in the class, so state one test leaves behind can
     * reach the next.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /** The first view under root that shows exactly this text. */
    private static View shown(View root, String text) {
        // The search is depth-first, checking a view before its children, with children in index
        // order, so the first match in that order wins; the text must match exactly.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks the view that shows the text, or the nearest ancestor that has a click listener.
     */
    private static void tap(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        // List rows may fill in after a server reply, so the text is awaited before the click.
        waitUntil(() -> shown(root, text) != null);
        // The view is looked up again because the lambda's result is not kept; the climb then goes
        // up because row texts often carry no listener of their own.
        View view = shown(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * setText fires the field's text watchers but sends no key or editor-action events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns an absent error into "null" instead of throwing, so assertEquals
        // reports the mismatch.
        return String.valueOf(((TextInputLayout) screen.findViewById(id)).getError());
    }

    /**
     * Asserts the class of the next started activity and then starts it.
     */
    private static Activity next(Activity from, Class<?> expected) throws Exception {
        Intent intent;
        try {
            intent = nextStarted(from);
        } catch (AssertionError e) {
            // Failed steps usually explain themselves in a toast, so the last toast is added to
            // the message.
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /**
     * Signs in the user whose number is not verified, on a phone with an Indian SIM (the login screen counts
     * the user as in India, who verifies by OTP), and returns the verification screen.
     */
    private static Activity unverifiedSignInOnAnIndianPhone() throws Exception {
        // The SIM country is set before the login screen is built.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        Intent loginIntent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class).putExtra("flow_type", 0);
        Activity login = Robolectric.buildActivity(NewLoginActivity.class, loginIntent).setup().get();
        type(login, R.id.etLoginId, "dev.sharma@example.com");
        type(login, R.id.etPassword, "dev@246");
        login.findViewById(R.id.btnLogin).performClick();
        // Login leads to the loading screen, and that screen leads to mobile verification.
        return next(next(login, NewPostAuthActivity.class), VerifyMobileActivity.class);
    }

    /**
     * Returns the first "users" row whose profile email matches, or null when none does.
     */
    private static Map<String, Object> user(String email) throws Exception {
        for (Map<String, Object> row : server.table("users")) {
            if (email.equals(((Map<?, ?>) row.get("profile")).get("email"))) return row;
        }
        return null;
    }

    @Test
    public void aNewUserSignsUpThroughBoardAndGradeAndVerifiesTheMobileByOtp() throws Exception {
        Activity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        intro.findViewById(R.id.btnSignUp).performClick();
        // The board and grade screens are named in full, without imports.
        Activity boards = next(intro, com.quavodor.school.modules.app_init_auth.controller.SelectBoardActivity.class);
        tap(boards, "ICSE");
        Activity grades = next(boards, com.quavodor.school.modules.app_init_auth.controller.SelectGradeActivity.class);
        tap(grades, "Class 10");
        Activity register = next(grades, com.quavodor.school.modules.app_init_auth.controller.NewRegisterActivity.class);

        type(register, R.id.etFirstName, "Tanvi");
        type(register, R.id.etLastName, "Joshi");
        // An email without a domain suffix must be rejected on the screen itself.
        type(register, R.id.etEmail, "tanvi.joshi@example");
        type(register, R.id.etMobile, "9711122233");
        type(register, R.id.etPassword, "tanvi123");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter a valid email", error(register, R.id.tilEmail));
        // The rejected form must not create a user on the server.
        assertNull(user("tanvi.joshi@example"));

        type(register, R.id.etEmail, "tanvi.joshi@example.com");
        register.findViewById(R.id.btnRegister).performClick();
        // Only the corrected email lets registration reach the loading screen.
        Activity postAuth = next(register, NewPostAuthActivity.class);
        Map<?, ?> profile = (Map<?, ?>) user("tanvi.joshi@example.com").get("profile");
        assertEquals("ICSE", profile.get("curriculum_name"));
        assertEquals("Class 10", profile.get("grade_name"));

        Activity verify = next(postAuth, VerifyMobileActivity.class);
        // Indian numbers are shown with +91.
        assertTrue(texts(verify.getWindow().getDecorView()).contains("Enter the code sent to +91 9711122233"));
        // The server must have issued a code before it can be read.
        waitUntil(() -> otp("9711122233") != null);
        String otp = otp("9711122233");
        // The wrong code is always different from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        type(verify, R.id.etOtp, otp.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.btnVerify).performClick();
        waitUntil(() -> "The code you entered is incorrect".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(verify, R.id.etOtp, otp);
        verify.findViewById(R.id.btnVerify).performClick();
        // After the correct code the user-type screen follows; it is checked by class and not
        // started.
        assertEquals(com.quavodor.school.modules.account.controller.UserTypeVerificationActivity.class.getName(),
                nextStarted(verify).getComponent().getClassName());
        profile = (Map<?, ?>) user("tanvi.joshi@example.com").get("profile");
        assertEquals(1, ((Number) profile.get("is_mobile_verified")).intValue());
    }

    /**
     * Any exception from the server lookup becomes an AssertionError, so callers, lambdas
     * included, need no throws clause; before a code is issued the result is checked against null.
     */
    private static String otp(String mobile) {
        try {
            return server.otp(mobile);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aSignedInUserCompletesEmailUserTypePinCodeAndSchool() throws Exception {
        Intent loginIntent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class).putExtra("flow_type", 0);
        Activity login = Robolectric.buildActivity(NewLoginActivity.class, loginIntent).setup().get();
        // This login uses a mobile number instead of an email.
        type(login, R.id.etLoginId, "9898989898");
        type(login, R.id.etPassword, "neha$789");
        login.findViewById(R.id.btnLogin).performClick();
        Activity postAuth = next(login, NewPostAuthActivity.class);

        Activity email = next(postAuth, AskForEmailActivity.class);
        type(email, R.id.etEmail, "asha.kumar@example.com");
        email.findViewById(R.id.btnSave).performClick();
        // An email that belongs to another account is refused with a toast, and the screen stays
        // open.
        waitUntil(() -> "This email id is already used by another account".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(email, R.id.etEmail, "neha.singh@example.com");
        email.findViewById(R.id.btnSave).performClick();

        Activity userType = next(email, com.quavodor.school.modules.account.controller.UserTypeVerificationActivity.class);
        // Picking the student card leads to the school screen.
        userType.findViewById(R.id.llStudent).performClick();
        Activity school = next(userType, AskForSchoolActivity.class);

        // The school screen opens the pin-code screen for a result, so the intent is taken from
        // the for-result record.
        Intent pinIntent = shadowOf(school).getNextStartedActivityForResult().intent;
        assertEquals(PinCodeActivity.class.getName(), pinIntent.getComponent().getClassName());
        Activity pin = start(pinIntent);
        // Four digits fail the length check on the screen.
        type(pin, R.id.etPinCode, "5600");
        pin.findViewById(R.id.btnSavePinCode).performClick();
        assertEquals("Pin code must be 6 digits long", error(pin, R.id.tilPinCode));
        // Six digits pass the length check; the area check needs the server's answer, so the error
        // is polled.
        type(pin, R.id.etPinCode, "999999");
        pin.findViewById(R.id.btnSavePinCode).performClick();
        waitUntil(() -> "Invalid area pin code".equals(error(pin, R.id.tilPinCode)));
        type(pin, R.id.etPinCode, "560034");
        pin.findViewById(R.id.btnSavePinCode).performClick();
        waitUntil(pin::isFinishing);
        // Robolectric does not pass results back between activities, so the school screen is given
        // RESULT_OK directly.
        shadowOf(school).receiveResult(pinIntent, Activity.RESULT_OK, null);

        // The tapped row's text has the school name and address on two lines.
        tap(school, "Sunrise High School\n4 Park Street");
        // Other schools are listed as well, which shows the list is not narrowed to one entry.
        assertTrue(texts(school.getWindow().getDecorView()).contains("Green Valley Public School"));
        waitUntil(school::isFinishing);
        Map<String, Object> neha = user("neha.singh@example.com");
        assertEquals("560034", ((Map<?, ?>) neha.get("profile")).get("pincode"));
        assertEquals("Sunrise High School", ((Map<?, ?>) neha.get("school")).get("name"));
        // Finishing the flow sets the profile's user_type_verification to 1.
        assertEquals(1, ((Number) ((Map<?, ?>) neha.get("profile")).get("user_type_verification")).intValue());
    }

    @Test
    public void aStudentAddsAGuardianFromTheProfileEditor() throws Exception {
        AppTestSupport.signIn();
        // The extra marks the screen as opened from the profile editor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskForParentDetailActivity.class)
                .putExtra("isUserCameFromEditProfile", true);
        Activity parents = Robolectric.buildActivity(AskForParentDetailActivity.class, intent).setup().get();
        // The father's name already saved on the profile is filled in before any typing.
        assertEquals("Ravi Kumar", ((EditText) parents.findViewById(R.id.etFatherName)).getText().toString());
        type(parents, R.id.etGuardianName, "Sunil Kumar");
        // A five-digit guardian mobile must be refused on the screen.
        type(parents, R.id.etGuardianMobile, "98765");
        type(parents, R.id.etGuardianEmail, "sunil.kumar@example.com");
        parents.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter a valid mobile number", error(parents, R.id.tilGuardianMobile));

        type(parents, R.id.etGuardianMobile, "9876500013");
        parents.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> "Parent details saved".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(parents.isFinishing());
        Map<?, ?> parent = (Map<?, ?>) user("asha.kumar@example.com").get("parent");
        assertEquals("Sunil Kumar", parent.get("guardian_name"));
        assertEquals("9876500013", parent.get("guardian_mobile"));
        // Saving the guardian leaves the stored father's name as it was.
        assertEquals("Ravi Kumar", parent.get("father_name"));
    }

    @Test
    public void anUnverifiedUserChangesTheNumberAndCountryCodeAndVerifiesItByOtp() throws Exception {
        Activity verify = unverifiedSignInOnAnIndianPhone();
        // The first code for the old number is awaited, so that send has happened before the
        // number is edited.
        waitUntil(() -> otp("9822200077") != null);

        verify.findViewById(R.id.tvEditNumber).performClick();
        // The edit screen is started for a result, which is handed back to the verification screen
        // further down.
        Intent editIntent = shadowOf(verify).getNextStartedActivityForResult().intent;
        Activity edit = start(editIntent);
        assertEquals(EditMobileNumber.class, edit.getClass());
        edit.findViewById(R.id.tvIsdCode).performClick();
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity pick = start(pickIntent);
        assertEquals(PickCountryActivity.class, pick.getClass());
        ((Toolbar) pick.findViewById(R.id.countryListToolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // The search is opened through the toolbar menu action; the search view's first child's
        // first child is the text field that gets the query.
        MaterialSearchView search = pick.findViewById(R.id.search_view);
        ((EditText) ((ViewGroup) search.getChildAt(0)).getChildAt(0)).setText("Sri");
        ListView countries = pick.findViewById(R.id.countriesListView);
        // Filtering may finish later, so the test waits until exactly one country is left.
        waitUntil(() -> countries.getAdapter().getCount() == 1);
        assertEquals("Sri Lanka", countries.getAdapter().getItem(0));
        shadowOf(countries).performItemClick(0);
        assertTrue(pick.isFinishing());
        // The picker's own result code and data are passed on, so the edit screen receives what
        // the picker set.
        shadowOf(edit).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("+94", ((TextView) edit.findViewById(R.id.tvIsdCode)).getText().toString());

        // A number with a dash is rejected on the screen.
        type(edit, R.id.etMobile, "77-1234");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter a valid mobile number", error(edit, R.id.tilMobile));
        // Nine digits are accepted with +94.
        type(edit, R.id.etMobile, "771234567");
        edit.findViewById(R.id.btnSave).performClick();
        waitUntil(edit::isFinishing);
        Map<?, ?> profile = (Map<?, ?>) user("dev.sharma@example.com").get("profile");
        assertEquals("771234567", profile.get("mobile"));
        assertEquals("+94", profile.get("isd_code"));
        // Saving a new number resets verification to 0.
        assertEquals(0, ((Number) profile.get("is_mobile_verified")).intValue());

        shadowOf(verify).receiveResult(editIntent, Activity.RESULT_OK, null);
        // After the result the verification screen shows the new country code and number.
        assertTrue(texts(verify.getWindow().getDecorView()).contains("Enter the code sent to +94 771234567"));
        waitUntil(() -> otp("771234567") != null);
        type(verify, R.id.etOtp, otp("771234567"));
        verify.findViewById(R.id.btnVerify).performClick();
        waitUntil(verify::isFinishing);
        profile = (Map<?, ?>) user("dev.sharma@example.com").get("profile");
        assertEquals(1, ((Number) profile.get("is_mobile_verified")).intValue());
    }

    /** An SMS as the phone delivers it (SMS_RECEIVED, one 3GPP PDU with a UCS-2 body). */
    private static void receiveSms(String body) {
        // The body is encoded as UTF-16BE, two bytes per character here.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The last header byte is the body length in bytes; a 30-character body such as "Your
        // verification code is 1234" gives 60. The cast keeps only the low eight bits, so the body
        // must fit in 255 bytes.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x65, (byte) 0x87, 0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) text.length};
        // The header is copied into an array large enough for the body, which is then appended
        // after it.
        byte[] pdu = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        // The broadcast carries the PDU array and its "3gpp" format, the extras a receiver of
        // SMS_RECEIVED reads.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // Idling the main looper runs the registered receivers before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSmsListenerVerifiesTheNumberWhenTheCodeArrives() throws Exception {
        // Clears what other tests left in the shared server, such as the number the edit-number
        // test changed and verified for the same user.
        server.reset();
        Activity verify = unverifiedSignInOnAnIndianPhone();
        // A one-element array holds the service intent because a lambda can only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(verify).getNextStartedService()) != null);
        // The listener is built from the intent the verification screen started, then created and
        // given one start command.
        OtpListenerService listener = Robolectric.buildService(OtpListenerService.class, started[0]).create().startCommand(0, 1).get();
        receiveSms("Your verification code is " + otp("9822200077"));
        // The listener stops itself once it has handled the code.
        waitUntil(() -> shadowOf(listener).isStoppedBySelf());
        Map<?, ?> profile = (Map<?, ?>) user("dev.sharma@example.com").get("profile");
        assertEquals(1, ((Number) profile.get("is_mobile_verified")).intValue());
    }
}
