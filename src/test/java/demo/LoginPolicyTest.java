/*
 * Sets the stub server's login reply, starts MainActivity and checks what that reply sets: the JS
 * notifications, the bridge's link and video flags, the ad platform and the promoted links. It
 * then logs in again twice. The first reply carries an errCode and must change nothing. The second
 * carries a longer heartbeat sequence and must still apply its openLink value.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import application.sdk.ad_sdk.ADMgr;
import application.sdk.ad_sdk.EnumUtil;
import application.sdk.ad_sdk.utils.NetUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login reply sets the policy that JS reads and is told of. */
@RunWith(RobolectricTestRunner.class)
public class LoginPolicyTest {

    @Test
    public void loginAppliesThePolicy() throws Exception {
        StubServer server = new StubServer();
        // adPlatform 2 is expected to select FACEBOOK, as the m_adType check below asserts.
        server.setApp("adPlatform", "2");
        server.setApp("userData", "{\"playVideo\":true,\"openLink\":true,\"adPlatform\":2}");
        Lines js = Lines.stdout();
        JSBridge.jsInit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupActivity(MainActivity.class);

        // The first login goes out with the app id 1000, and the link file 3 is fetched after its
        // reply.
        server.lines.await("POST DbCore/Login {appId=1000, ", 1);
        server.lines.await("GET Link/linkInfo_3.json 200", 1);
        js.await("[JS] RunJS JsToJava.JavaSetLinkSuccess(true)", 1);
        js.await("[JS] RunJS JsToJava.JavaSetLinkState(true)", 1);
        js.await("[JS] RunJS JsToJava.JavaSetAutoVideo(true)", 1);
        assertTrue(JSBridge.checkOpenLink());
        assertTrue(JSBridge.checkAutoVideo());
        assertEquals(EnumUtil.ADPlat.FACEBOOK, SdkState.field(ADMgr.getInstance(), "m_adType"));
        // Exactly these two keys are expected, both in the full list and among the random picks.
        Set<String> others = new HashSet<>(Arrays.asList("link_2001", "link_2002"));
        String links = JSBridge.getAllLinkInfo();
        assertEquals(others, keys(links));
        Set<String> picked = new HashSet<>();
        // If the two links were equally likely, 50 draws would miss one of them with a chance of
        // only 2 in 2^50.
        for (int i = 0; i < 50; i++) {
            picked.add(JSBridge.getLinkId());
        }
        assertEquals(others, picked);

        // A reply with an errCode only logs its errMsg; the two packs are in first.
        js.await("JavaSetLinkSuccess(true)", 3);
        // The JS lines are counted before the failing login so that the check after it shows that
        // no notification was added.
        int told = js.count("[JS]");
        NetUtil.getInstance().login("9999");
        server.lines.await("POST DbCore/Login {appId=9999, ", 1);
        // Gives the error reply time to arrive and be handled before the count is compared.
        Thread.sleep(1000);
        assertEquals(told, js.count("[JS]"));
        assertTrue(JSBridge.checkOpenLink());
        assertEquals(links, JSBridge.getAllLinkInfo());

        // A later reply with a longer heartbeat sequence still applies the rest of its policy.
        server.setApp("accPlane", "1,2,3,4");
        server.setApp("userData", "{\"openLink\":false}");
        NetUtil.getInstance().login("1000");
        // This reply's openLink false reaching JS shows that the longer accPlane did not stop the
        // rest of its policy from applying.
        js.await("[JS] RunJS JsToJava.JavaSetLinkState(false)", 1);
    }

    /**
     * Collects a JSON object's keys into a set so that the order in which the JSON lists them does
     * not matter.
     */
    private static Set<String> keys(String json) throws Exception {
        Set<String> keys = new TreeSet<>();
        JSONObject object = new JSONObject(json);
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
