/*
 * Robolectric tests drive the login, splash and forgot-password screens against the class rule's
 * server, and check what each step leaves behind: toasts, field errors, the login screen's
 * activity result, the stored profile, the activity the splash starts next, and rows in the
 * server's password_resets table. loginScreen builds one login screen per test, and login fills
 * both fields and taps the button, so every attempt in a test goes through that one screen. The
 * first test depends on its order: a failed attempt, a good one, a splash launch, then deleteUser
 * and a second splash launch whose target changes.
 */
package com.quavodor.school.modules.app_init_auth;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.school.AppTestSupport;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.controller.NewForgotPasswordActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/**
 * Runs under RobolectricTestRunner, so activities, views, toasts and activity results are
 * simulated in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Shared by every test in the class as a ClassRule; nothing in this class calls reset on it.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /**
     * Builds the login screen with flow_type 1 and back navigation on, and takes it through setup
     * so its views exist before a test touches them.
     */
    private static NewLoginActivity loginScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class);
        intent.putExtra("flow_type", 1);
        intent.putExtra("showBackNavigation", true);
        return Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
    }

    /**
     * Both fields are set before the click, so an attempt uses exactly the given pair; empty
     * strings go in as they are, which is how the blank-field test reaches the screen's checks.
     */
    private static void login(Activity screen, String id, String password) {
        ((EditText) screen.findViewById(R.id.etLoginId)).setText(id);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void signInWithMobileAndPasswordStoresTheProfileAndLaterLaunchesSkipSignIn() throws Exception {
        NewLoginActivity screen = loginScreen();
        // A wrong password must bring up this exact toast and leave no user signed in, as
        // isUserLoggedIn then reports.
        login(screen, "9812345670", "wrong-password");
        waitUntil(() -> "The password is incorrect".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(new AuthManager().isUserLoggedIn());

        login(screen, "9812345670", "rohan#456");
        // Success shows as the login screen finishing with RESULT_OK, not as another screen being
        // started.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The profile is read back by the signed-in user id; the null password shows the stored
        // profile does not keep it.
        NewProfileData stored = new AuthManager().getUserProfile(new AuthManager().getLoggedInUserId());
        assertEquals(102, stored.getUserId());
        assertEquals("ICSE", stored.getBoardName());
        assertNull(stored.getPassword());

        // With a stored profile the splash goes on to the post-auth screen; nextStarted gives the
        // intent it started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NewPostAuthActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // Signed out as the profile screen does it: the launch after asks to sign in, not the intro.
        QuavodorApplication.getInstance().deleteUser();
        // A fresh splash after deleteUser, so the new target comes from the changed state and not
        // from the earlier instance.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NewLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void blankFieldsAndUnknownAccountsAreRefused() {
        NewLoginActivity screen = loginScreen();
        // An empty id with a password present sets the id field's error; the next call has an id
        // but no password, so each check is seen on its own field.
        login(screen, "", "x");
        assertEquals("Email Id / Mobile can not be blank",
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.tiLayoutLoginId)).getError()));
        login(screen, "nobody@example.com", "");
        assertEquals("Password can not be blank",
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.tiLayoutPassword)).getError()));

        // Both fields are filled but the server knows no such account: the toast starts with the
        // refusal and the screen stays open.
        login(screen, "nobody@example.com", "secret1");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No account found"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSignedInUserWithACompleteProfileLaunchesIntoTheDashboardWithNoOfflineProductActive() {
        // signIn from the support class leaves a user signed in without going through the login
        // screen, and the splash then starts the dashboard.
        AppTestSupport.signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(BottomTabParentActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // Neither offline validation nor product activation holds for that user.
        assertFalse(OfflineUtils.validateUser());
        assertFalse(SharedPrefUtils.isProductActivated());
    }

    @Test
    public void forgotPasswordSendsTheResetToTheAccountOrRefusesAnUnknownOne() throws Exception {
        NewLoginActivity screen = loginScreen();
        ((EditText) screen.findViewById(R.id.etLoginId)).setText("nobody@example.com");
        // The forgot-password link starts its screen; submit is tapped there without typing, and
        // the toast names the id typed on login, so that id travels to the new screen.
        screen.findViewById(R.id.tvForgotPassword).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        // start runs the intent as a new activity so its views can be used.
        Activity forgot = AppTestSupport.start(next);
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> "No account found for nobody@example.com".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        ((EditText) forgot.findViewById(R.id.etLoginId)).setText("9812345670");
        // A known mobile number gets the reset sent to the account's email, which shows in the
        // message view rather than a toast.
        forgot.findViewById(R.id.btnSubmit).performClick();
        TextView message = forgot.findViewById(R.id.tvMessage);
        waitUntil(() -> message.getText().toString().equals("A link to reset your password has been sent to rohan.mehta@example.com"));
        assertEquals(View.VISIBLE, message.getVisibility());
        // Exactly one row in password_resets is addressed to that email, so the submit sent one
        // reset.
        assertEquals(1, server.table("password_resets").stream().filter(r -> "rohan.mehta@example.com".equals(r.get("to"))).count());
    }
}
