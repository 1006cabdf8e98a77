/*
 * Starts MainActivity with the phone permission granted and checks the device facts through both
 * JSBridge and SDK: the id set on the shadow phone, the external files directory as the base path,
 * the country and the time format.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import application.sdk.ad_sdk.SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device facts that JS and the SDK read. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void deviceFactsComeFromThePhone() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("phone-id");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("phone-id", JSBridge.getDeviceId());
        assertEquals("phone-id", SDK.getInstance().getDeviceID());
        assertEquals(activity.getExternalFilesDir(null).toString(), JSBridge.getBasePath());
        assertEquals("US", SDK.getInstance().getLocation());
        // The pattern fixes the widths, not the values: a four-digit year, then zero-padded month,
        // day, hours, minutes and seconds.
        assertTrue(SDK.getInstance().getTime().matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}:\\d{2}"));
    }
}
