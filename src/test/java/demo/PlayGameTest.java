/*
 * Registers an installed, launchable puzzle app in the shadow package manager, then asks JSBridge
 * to open two promoted games. For each one it checks the click report in the stub server's log and
 * the intent that the activity starts.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** JS opens a promoted game. */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {

    @Test
    public void clickIsReportedThenTheGameOrItsPageOpens() throws Exception {
        StubServer server = new StubServer();
        Lines js = Lines.stdout();
        JSBridge.jsInit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ComponentName puzzle = new ComponentName("demo.game.puzzle", "demo.game.puzzle.MainActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(puzzle);
        // The MAIN/LAUNCHER filter makes the puzzle package resolvable as a launch target, so the
        // first game can be opened directly.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(puzzle, launcher);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        js.await("JavaSetLinkSuccess(true)", 1);

        JSBridge.playGame("{\"appId\":\"2001\",\"ui\":\"menu\"}");
        // The click is logged for the pair 1000/2001: the launching app and the promoted one.
        server.lines.await("recorded click 1 on 1000/2001", 1);
        assertEquals(puzzle, shadowOf(activity).getNextStartedActivity().getComponent());

        // No package is registered for 2002, and the bridge falls back to a VIEW intent on that
        // game's page URL.
        JSBridge.playGame("{\"appId\":\"2002\",\"ui\":\"over\"}");
        // The ui value goes into the reported position, here 1000_over.
        server.lines.await("pos=1000_over, to=2002}", 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.example/racer", page.getDataString());
    }
}
