/*
 * Starts MainActivity without the phone permission, so the SDK requests it and holds back init.
 * The test then answers by calling onRequestPermissionsResult directly, first refusing and then
 * granting. It checks that init runs on the first answer, with the refusal in effect, and that the
 * second answer changes nothing.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import application.sdk.ad_sdk.SDK;
import application.sdk.ad_sdk.utils.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The phone permission is answered after the start, here refused. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void initRunsOnceWhenThePermissionIsAnswered() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("phone-id");
        // Closed before the answer: there is nothing yet to release.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(SDK.REQUEST_CODE_READ_PHONE, request.requestCode);
        // Before any answer the app id is still empty, and the content holds only the FrameLayout
        // from setContentView.
        assertEquals("", SDK.getInstance().appId);
        assertEquals(1, content.getChildCount());

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The refusal still runs init, which sets the app id and adds two more children to the
        // content.
        assertEquals("1000", SDK.getInstance().appId);
        assertEquals(3, content.getChildCount());
        assertFalse(DeviceUtil.getInstance().phoneState);
        // With the permission refused, the id does not come from the phone.
        assertNotEquals("phone-id", DeviceUtil.getInstance().getDeviceId());

        // A second answer, now granting, does not run init again, so phoneState stays false.
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(DeviceUtil.getInstance().phoneState);
    }
}
