/*
 * Checks that offline content on a card is refused when the signed-in account has bought nothing,
 * and that the refusal can be reported to support. The test writes an offline folder and a product
 * key onto the emulated external storage, signs a student in, and follows the screens the app
 * starts. It checks what the server rule recorded in its "offline_activations" and "feedback"
 * tables. The second half forces the shared-preferences activation flag on, so the dashboard finds
 * the content owned by another account and opens the error report.
 */
package com.quavodor.school.modules.app_init_auth;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.mnOffline.controller.ProductActivationActivity;
import com.quavodor.school.modules.mnOffline.controller.ProductActivationErrorReportActivity;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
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
public class ActivationTest {

    /**
     * One server instance serves the whole class, and the test reads the rows it stored through
     * server.table.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /** The offline folder that an SD card of the offline pack holds, keyed to the account that bought it. */
    private static File putOfflineCard(int boardId, int gradeId, String buyerMd5) throws Exception {
        // The card's volume root, where its app folder (".../Android/data/<package>/...") starts.
        File card = new File(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0].getPath().split("/Android")[0]);
        // The folder name carries board, grade and a trailing 2; for board 3 and grade 7 it is
        // "offline_c_3_g_7_2".
        File content = new File(card, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName()
                + "/files/offline_mn/offline_c_" + boardId + "_g_" + gradeId + "_2");
        // mkdirs returns false when the folder already exists, so a folder left over from an
        // earlier run fails the test here.
        assertTrue(content.mkdirs());
        // try-with-resources closes the writer, so the key is on disk before any screen reads it.
        try (FileWriter key = new FileWriter(new File(content, "productkey.txt"))) {
            // The suffix holds the same 7001 that is later passed to startNavigation and the same
            // 2 that ends the folder name and is expected as dataVersion.
            key.write(buyerMd5 + "_7001_2");
        }
        // The folder is returned so its name can be matched in the feedback metadata.
        return content;
    }

    /**
     * setup runs the loading screen through create, start and resume; the dashboard intent is
     * returned unstarted so the caller can choose to start it.
     */
    private static Intent dashboardAfterLoading() {
        Activity loading = Robolectric.buildActivity(NewPostAuthActivity.class).setup().get();
        Intent next = nextStarted(loading);
        assertEquals(BottomTabParentActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void offlineCardWithNothingBoughtIsRefusedAndTheErrorReportReachesSupport() throws Exception {
        // The profile's board and grade decide which folder name the card gets.
        NewProfileData student = signIn();
        File content = putOfflineCard(student.getBoardId(), student.getGradeId(), "0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        // The app's FileManager must already see the card folder, or the later steps would test
        // the case with no card at all.
        assertTrue(FileManager.getInstance().isRootDirExist());

        // Nothing bought: the app goes on to the dashboard, not to activation or conversion.
        dashboardAfterLoading();

        // The activation screen as OfflineUtils opens it; activating asks the server, which refuses.
        Activity loading = Robolectric.buildActivity(NewPostAuthActivity.class).get();
        // Product id 7001 matches the key file; the resulting intent is read from the shadow
        // because this activity never ran its lifecycle.
        OfflineUtils.startNavigation(loading, student.getBoardId(), student.getGradeId(), 7001);
        Intent activationIntent = shadowOf(loading).getNextStartedActivity();
        assertEquals(ProductActivationActivity.class.getName(), activationIntent.getComponent().getClassName());
        Activity activation = start(activationIntent);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device's id, which an activation is bound to where the Wi-Fi address is hidden.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c0d41e7b836");
        // Tapping Activate makes the request that the server refuses.
        activation.findViewById(R.id.btnActivate).performClick();
        Intent afterActivation = nextStarted(activation);
        // The latest toast text is the failure message, so a wrong toast shows what was actually
        // displayed.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.showedToast("No offline product has been bought on this account."));
        assertEquals(BottomTabParentActivity.class.getName(), afterActivation.getComponent().getClassName());
        List<Map<String, Object>> activations = server.table("offline_activations");
        // Exactly one activation attempt was recorded, for user 101 and data version "2", with 0
        // products bought.
        assertEquals(1, activations.size());
        assertEquals("101", String.valueOf(activations.get(0).get("userId")));
        assertEquals("2", activations.get(0).get("dataVersion"));
        assertEquals(0, ((Number) activations.get(0).get("products")).intValue());
        assertFalse(SharedPrefUtils.isProductActivated());

        // On a device where the card's buyer had activated it, another account is refused and the
        // dashboard opens the error report.
        SharedPrefUtils.setProductActivated(true);
        // The dashboard intent is started this time, with the activated flag forced true just
        // above.
        Activity home = start(dashboardAfterLoading());
        assertFalse(OfflineUtils.isValidOfflineUser);
        // The dashboard can start other screens first, so started intents are skipped until the
        // error report appears.
        Intent reportIntent;
        do {
            reportIntent = nextStarted(home);
        } while (!ProductActivationErrorReportActivity.class.getName().equals(reportIntent.getComponent().getClassName()));
        Activity report = start(reportIntent);
        assertTrue(texts(report.getWindow().getDecorView()).contains("The offline content on this device belongs to another account."));
        report.findViewById(R.id.btnReport).performClick();
        // The thank-you toast follows the report request, so it is polled for rather than asserted
        // at once.
        waitUntil(() -> "Thank you. Our support team will contact you.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, Object> feedback = server.table("feedback").get(0);
        assertEquals("MNAPP_OFFLINE", feedback.get("source"));
        // For board 3 and grade 7 the expected metadata would be "501: 501#offline_c_3_g_7_2".
        assertEquals("501: 501#" + content.getName(), feedback.get("metadata"));
        // The report carries the email of the profile held by the application.
        assertEquals(QuavodorApplication.getInstance().getNewProfileData().getEmail(), feedback.get("email"));
        assertTrue(report.isFinishing());
    }
}
