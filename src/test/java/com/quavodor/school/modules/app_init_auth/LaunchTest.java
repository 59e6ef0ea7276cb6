/*
 * Covers what happens on a cold launch. A user without a session goes from the splash screen to
 * the intro. The board and grade list is fetched from the server and saved locally. The second
 * test starts no screen: it waits until the saved list exists and then compares its names with the
 * server's selectable curriculum rows.
 */
package com.quavodor.school.modules.app_init_auth;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quavodor.school.common.SaveBoardGradeData;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.app_init_auth.controller.AppIntroActivity;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * One server instance serves both tests.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Test
    public void newUserLaunchReachesTheIntro() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first screen the splash starts is compared by class name.
        Intent next = nextStarted(splash);
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchLoadsBoardsAndGradesFromTheServer() throws Exception {
        // Both the fetched flag and readable saved data are required, so the test does not compare
        // a half-written list.
        waitUntil(() -> SharedPrefUtils.isBoardGradeDataFetched()
                && SaveBoardGradeData.readBoardGradeData(RuntimeEnvironment.getApplication()) != null);
        List<String> expected = new ArrayList<>();
        for (Map<String, Object> row : server.table("curriculum")) {
            // Rows whose isSelectable is not 1 are left out; the kept names follow table order.
            if (((Number) row.get("isSelectable")).intValue() == 1) expected.add((String) row.get("name"));
        }
        List<String> shown = new ArrayList<>();
        for (Board board : SaveBoardGradeData.readBoardGradeData(RuntimeEnvironment.getApplication())) {
            shown.add(board.getName());
        }
        // List equality checks count and order as well as names, so an extra, missing or reordered
        // board fails.
        assertEquals(expected, shown);
    }
}
