/*
 * Holds the key names used with LocalData's preference file.
 */
package application.sdk.ad_sdk.utils;

public class LocalKey {
    public static String USER_ID = "user_id";
    public static String LINK_OPEN = "link_open";
    public static String LINK_INFO = "link_info";
    public static String LINK_VERSION = "link_version";
    public static String SWITCH = "switch" ;
}
