/*
 * Plays rewarded videos through JSBridge and checks the scripts handed to ConchJNI, whose stub
 * prints each as a "[JS] RunJS" line.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import application.sdk.ad_sdk.ADMgr;
import application.sdk.ad_sdk.EnumUtil;
import application.sdk.ad_sdk.platform.FacebookSDK;

import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** JS plays a rewarded video and hears how it went. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void videoReportsOpenCloseAndErrorCodes() throws Exception {
        Lines js = Lines.stdout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only create() runs here, so the first two plays happen before the activity is started or
        // resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();

        // The test expects error 103 on the platform in use at start, and 102 once AdMob is chosen
        // while the activity is still not started.
        JSBridge.playVideo();
        js.await("[JS] RunJS JsToJava.onVideoError(103)", 1);
        ADMgr.getInstance().changeAdType(EnumUtil.ADPlat.ADMOB);
        JSBridge.playVideo();
        js.await("[JS] RunJS JsToJava.onVideoError(102)", 1);

        controller.start().resume().visible();
        // Two plays back to back: one is expected to report 101 at once, and neither can open yet.
        JSBridge.playVideo();
        JSBridge.playVideo();
        js.await("[JS] RunJS JsToJava.onVideoError(101)", 1);
        // No open is reported before the looper runs, because the AdMob stub posts its load result
        // and playback callbacks to the main thread.
        assertEquals(0, js.count("onVideoOpen"));
        // Running the queue delivers the stub's load result and then its opened, started,
        // completed, rewarded and closed callbacks, in that order.
        shadowOf(Looper.getMainLooper()).idle();
        js.await("[JS] RunJS JsToJava.onVideoOpen()", 1);
        js.await("[JS] RunJS JsToJava.onVideoClose(true)", 1);
        assertEquals("1", ADMgr.getInstance().getVideoSuccessTime());

        // An Audience Network video that fails while it shows is reported to JS.
        ADMgr.getInstance().changeAdType(EnumUtil.ADPlat.FACEBOOK);
        JSBridge.playVideo();
        // The count of 2 waits for the second open line, because the first came from the AdMob
        // video.
        js.await("[JS] RunJS JsToJava.onVideoOpen()", 2);
        // The Audience Network stub never reports an error while a video is showing, so the test
        // takes the private listener by reflection and calls onError itself with a null ad.
        RewardedVideoAdListener listener = (RewardedVideoAdListener) SdkState.field(FacebookSDK.getInstance(), "m_rewardAdListener");
        listener.onError(null, new AdError(AdError.NO_FILL_ERROR_CODE, "failed while showing"));
        js.await("[JS] RunJS JsToJava.onVideoError(100)", 1);
    }
}
