/*
 * Follows the heartbeat POSTs to DbCore/Access as the stub server logs them. It checks the online
 * time they carry, the ad request counters and the account id, then that pausing the activity
 * stops the beats and resuming restarts them. Each await takes the n-th matching line, so the
 * checks depend on the order in which the beats arrive.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The heartbeat follows the login's plan (1, 2, 3 s), pauses and resumes. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    /**
     * The trailing space keeps out longer paths that begin with Access.
     */
    private static final String ACCESS = "POST DbCore/Access ";

    @Test
    public void heartbeatSendsOnlineTimeAndAdCountersOnThePlan() throws Exception {
        StubServer server = new StubServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        String first = server.lines.await(ACCESS, 1);
        assertTrue(first, first.contains("accId=acc-1") && first.contains("time=1,"));
        JSBridge.showBanner();
        JSBridge.playVideo();
        String second = server.lines.await(ACCESS, 2);
        // By the second beat the time reads 3, the first two planned intervals of 1 and 2 seconds
        // added up, and the banner and video requests made in between are counted once each.
        assertTrue(second, second.contains("time=3,") && second.contains("bannerReq=1,") && second.contains("videoReq=1,"));
        server.setApp("accId", "acc-2");
        String third = server.lines.await(ACCESS, 3);
        // The counters are back at 0, so each beat reports only the requests made since the one
        // before.
        assertTrue(third, third.contains("bannerReq=0,") && third.contains("videoReq=0,"));

        // A reply carried the new accId: the plan starts again from its first interval.
        String restarted = server.lines.await("accId=acc-2", 1);
        assertTrue(restarted, restarted.contains("time=1,"));

        controller.pause();
        int sent = server.lines.count(ACCESS);
        // 3.5 s outlasts the longest planned interval of 3 s, so a heartbeat still running while
        // paused would have sent at least once.
        Thread.sleep(3500);
        assertEquals(sent, server.lines.count(ACCESS));
        controller.resume();
        String resumed = server.lines.await(ACCESS, sent + 1);
        assertTrue(resumed, resumed.contains("time=3,"));
    }
}
