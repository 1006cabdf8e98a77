/*
 * Launches MainActivity with READ_PHONE_STATE granted, then checks the splash dialog, the two
 * banners and the ids the SDK singletons hold.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import application.sdk.ad_sdk.SDK;
import application.sdk.ad_sdk.platform.AdmobSDK;
import application.sdk.ad_sdk.platform.FacebookSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Android launches MainActivity with the phone permission granted. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSplashAndInitialisesTheSdkWithTheManifestIds() throws Exception {
        // The permission is granted before setupActivity because the activity is created and
        // started inside that call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(MainActivity.mSplashDialog.isShowing());
        // SdkState reads the banners by overlay index, 1 for AdMob and 2 for Audience Network, so
        // these two lines also pin the order in which the overlays are added.
        assertTrue(SdkState.admobBanner(activity) instanceof com.google.android.gms.ads.AdView);
        assertTrue(SdkState.facebookBanner(activity) instanceof com.facebook.ads.AdView);
        assertEquals("1000", SDK.getInstance().appId);
        // The private id fields are read by reflection, so renaming them makes this test fail at
        // run time, not at compile time.
        assertEquals("admob-banner-placeholder", SdkState.field(AdmobSDK.getInstance(), "m_bannerID"));
        assertEquals("admob-video-placeholder", SdkState.field(AdmobSDK.getInstance(), "m_videoID"));
        assertEquals("fb-banner-placeholder", SdkState.field(FacebookSDK.getInstance(), "m_bannerID"));
        assertEquals("fb-video-placeholder", SdkState.field(FacebookSDK.getInstance(), "m_videoID"));
    }
}
