/*
 * Drives the banner through JSBridge on a Robolectric MainActivity and checks which of the two
 * banner views is visible at each step. Facebook is made the preferred platform before any banner
 * loads. The activity is then started and resumed, and the main looper is idled after each later
 * bridge call so that posted work runs before the assertions.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import application.sdk.ad_sdk.ADMgr;
import application.sdk.ad_sdk.EnumUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** JS shows and hides the banner; destroying the activity hides it for good. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void bannerComesFromThePreferredPlatformElseTheOther() {
        // Granted before create so that the SDK starts at once instead of waiting for a permission
        // answer, as PermissionTest shows it otherwise does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        View admob = SdkState.admobBanner(activity);
        View facebook = SdkState.facebookBanner(activity);
        ADMgr.getInstance().changeAdType(EnumUtil.ADPlat.FACEBOOK);

        // Neither banner has loaded yet: the first one that loads, AdMob's, is shown then.
        JSBridge.showBanner();
        // Still hidden after create: the show request is honoured only once a banner has loaded,
        // after the activity is started and resumed.
        assertEquals(View.INVISIBLE, admob.getVisibility());
        controller.start().resume().visible();
        assertEquals(View.VISIBLE, admob.getVisibility());
        assertEquals(View.INVISIBLE, facebook.getVisibility());

        JSBridge.hideBanner();
        idle();
        assertEquals(View.INVISIBLE, admob.getVisibility());
        assertEquals(View.INVISIBLE, facebook.getVisibility());

        // Both banners have loaded by now, so this show picks the preferred Facebook banner over
        // AdMob's.
        JSBridge.showBanner();
        idle();
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertEquals(View.INVISIBLE, admob.getVisibility());

        controller.pause().stop().destroy();
        idle();
        assertEquals(View.INVISIBLE, facebook.getVisibility());
        // The destroyed banners are shown no more.
        JSBridge.showBanner();
        idle();
        assertEquals(View.INVISIBLE, admob.getVisibility());
        assertEquals(View.INVISIBLE, facebook.getVisibility());
    }

    /**
     * Runs the tasks posted to the main looper, where the bridge's banner changes land.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
