package demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (start.sh runs it): the app under Robolectric, its host here, with the game engine's
 * part done here: JSBridge is called as the game's JS calls it on load and in play. Not named like a
 * test, so the plain test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        // The user grants the phone permission that the SDK asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        call("jsInit()", () -> { JSBridge.jsInit(); return null; });
        // Time for the login reply and the link file, which JS is told of now.
        settle(1500);
        call("checkOpenLink()", JSBridge::checkOpenLink);
        call("checkAutoVideo()", JSBridge::checkAutoVideo);
        call("getDeviceId()", JSBridge::getDeviceId);
        call("getBasePath()", JSBridge::getBasePath);
        call("loading(40)", () -> { JSBridge.loading(40); return null; });
        call("setTips([\"Loading the level\", \"Almost there\"])", () -> {
            JSBridge.setTips(new JSONArray("[\"Loading the level\", \"Almost there\"]"));
            return null;
        });
        call("setFontColor(\"#FFEE00\")", () -> { JSBridge.setFontColor("#FFEE00"); return null; });
        call("bgColor(\"#203040\")", () -> { JSBridge.bgColor("#203040"); return null; });
        call("showTextInfo(true)", () -> { JSBridge.showTextInfo(true); return null; });
        String links = call("getAllLinkInfo()", JSBridge::getAllLinkInfo);
        call("getLinkId()", JSBridge::getLinkId);
        call("showBanner()", () -> { JSBridge.showBanner(); return null; });
        call("playVideo()", () -> { JSBridge.playVideo(); return null; });
        JSONObject all = new JSONObject(links);
        if (all.length() > 0) {
            String game = "{\"appId\":\"" + all.getJSONObject(all.keys().next()).getString("appId") + "\",\"ui\":\"menu\"}";
            call("playGame(" + game + ")", () -> { JSBridge.playGame(game); return null; });
        }
        call("hideBanner()", () -> { JSBridge.hideBanner(); return null; });
        call("testString(\"hello\")", () -> JSBridge.testString("hello"));
        call("testCallback(\"{}\")", () -> { JSBridge.testCallback("{}"); return null; });
        call("hideSplash()", () -> { JSBridge.hideSplash(); return null; });

        System.out.println("[launcher] pause");
        controller.pause();
        settle(2500);
        System.out.println("[launcher] resume");
        controller.resume();
        settle(3500);
        System.out.println("[launcher] destroy");
        controller.pause().stop().destroy();
        settle(300);
    }

    private static <T> T call(String call, Callable<T> bridge) throws Exception {
        System.out.println("[launcher] JSBridge." + call);
        T result = bridge.call();
        if (result != null) {
            System.out.println("[launcher]   -> " + result);
        }
        settle(300);
        return result;
    }

    /** Runs what was posted to the main thread, gives the SDK's threads time, and runs it again. */
    private static void settle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
