/*
 * Starts MainActivity under Robolectric, then calls JSBridge's static methods as the game's JS
 * would, running the main looper after each batch so the updates are applied before the splash
 * dialog's views are read. It covers tips advancing with progress, the percent text, text and
 * background colours, hiding and showing the text, and closing.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import demo.game.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's JS drives the loading splash through JSBridge. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashShowsProgressTipsAndColoursThenCloses() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // The dialog is read from a static field of MainActivity, which setupActivity fills while
        // creating the activity.
        SplashDialog splash = MainActivity.mSplashDialog;
        TextView tips = splash.findViewById(R.id.splash_tips);
        TextView percent = splash.findViewById(R.id.splash_percent);

        // With two tips, loading(20) is expected to show the first tip and loading(60) the second.
        JSBridge.setTips(new JSONArray("[\"first tip\", \"second tip\"]"));
        JSBridge.loading(20);
        idle();
        assertEquals("first tip", tips.getText().toString());
        assertEquals("20%", percent.getText().toString());
        JSBridge.loading(60);
        idle();
        assertEquals("second tip", tips.getText().toString());
        assertEquals("60%", percent.getText().toString());

        JSBridge.setFontColor("#FFEE00");
        JSBridge.bgColor("#102030");
        JSBridge.showTextInfo(false);
        idle();
        assertEquals(Color.parseColor("#FFEE00"), tips.getCurrentTextColor());
        assertEquals(Color.parseColor("#FFEE00"), percent.getCurrentTextColor());
        // The background colour is read from the parent of the tips view, so the cast fails unless
        // that parent's background is a ColorDrawable.
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) ((View) tips.getParent()).getBackground()).getColor());
        assertEquals(View.INVISIBLE, tips.getVisibility());
        assertEquals(View.INVISIBLE, percent.getVisibility());
        JSBridge.showTextInfo(true);
        idle();
        assertEquals(View.VISIBLE, tips.getVisibility());

        JSBridge.hideSplash();
        idle();
        assertFalse(splash.isShowing());
    }

    /**
     * Robolectric leaves main-looper tasks queued until the looper is idled, so without this the
     * assertions would see the old text and colours.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
