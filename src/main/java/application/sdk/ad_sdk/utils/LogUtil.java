/*
 * Prints debug messages to standard output with a fixed tag, but only after setTest(true); it also
 * stores a log level that falls back to INFO when given null.
 */
package application.sdk.ad_sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class LogUtil {
    /**
     * Off by default, so debug prints nothing until setTest(true) is called.
     */
    private static boolean m_openLog = false;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");
    // log level
    private static Level curLevel = Level.INFO;
    // level all warn info err
    public static void setLogLevel(Level level) {
        if (level == null) {
            level = Level.INFO;
        }
        if (curLevel != level) {
            curLevel = level;
        }
    }

    public static void setTest(boolean isTest){
        m_openLog = isTest;
    }

    /**
     * Each message gets the "[ AdSDK ] " prefix and no timestamp.
     */
    public static void debug(String msg) {
        if(m_openLog) {
            String tag = "[ AdSDK ] ";
            System.out.println(tag + msg);
        }
    }


    private static void printLog(Level level, String tag, String msg) {
        String dateTime = DATE_FORMAT.format(new Date());
        String log = dateTime + " /" + tag + ":" + msg;
        System.out.println(log);
    }

}
