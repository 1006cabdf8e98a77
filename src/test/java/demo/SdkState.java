package demo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/** Reads what the SDK set up: the banners it attached to the activity, and its private state. */
public class SdkState {

    /** The AdMob banner, in the overlay that AdmobSDK adds first, after the game's own view. */
    public static View admobBanner(Activity activity) {
        return overlayChild(activity, 1);
    }

    /** The Audience Network banner, in the overlay that FacebookSDK adds after AdmobSDK's. */
    public static View facebookBanner(Activity activity) {
        return overlayChild(activity, 2);
    }

    private static View overlayChild(Activity activity, int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(index)).getChildAt(0);
    }

    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
