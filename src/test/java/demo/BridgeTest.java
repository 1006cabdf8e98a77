/*
 * Calls JSBridge's test methods and reads the JS calls they cause from a copy of System.out,
 * checking both the direct return value and the later callback payload.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bridge's test calls. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void testCallsAnswerJs() throws Exception {
        Lines js = Lines.stdout();
        assertEquals("I am result for javascript", JSBridge.testString("hello"));
        // Besides its return value, testString makes a RunJS call that sets the link state to
        // false, awaited here as the first such line.
        js.await("[JS] RunJS JsToJava.JavaSetLinkState(false)", 1);

        // A malformed argument is only logged: the sample link info is sent back all the same.
        JSBridge.testCallback("{\"name\":\"player\"}");
        JSBridge.testCallback("not json");
        shadowOf(Looper.getMainLooper()).idle();
        // The second callback line is awaited because each of the two testCallback calls, valid
        // JSON or not, produces one.
        String callback = js.await("[JS] CallBackToJS JSBridge.testCallback ", 2);
        JSONObject info = new JSONObject(callback.substring(callback.indexOf('{')));
        // The payload holds three link entries; only link_2's fields are checked.
        assertEquals(3, info.length());
        assertEquals("1003", info.getJSONObject("link_2").getString("gameId"));
        assertEquals("link_3", info.getJSONObject("link_2").getString("linkId"));
        assertEquals(10, info.getJSONObject("link_2").getInt("count"));
        js.await("[JS] RunJS Utils.getPlayerName('aaaaaa')", 2);
    }
}
