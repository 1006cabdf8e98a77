/*
 * Checks that when the phone refuses its device id, even though the app holds the permission,
 * JSBridge still returns an id that is neither empty nor the phone's.
 */
package demo;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From Android 10 the phone refuses its id to an ordinary app, though it holds the permission. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void deviceIdFallsBackWhenThePhoneRefusesIt() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("phone-id");
        // This only makes the phone's own id call refuse; the app permission granted on the next
        // line stays in force.
        shadowOf(phone).setReadPhoneStatePermission(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupActivity(MainActivity.class);

        assertNotEquals("phone-id", JSBridge.getDeviceId());
        assertNotEquals("", JSBridge.getDeviceId());
    }
}
