/*
 * Gathers device facts for the SDK: a cached device identifier, the locale's country code, the
 * model, the formatted local time and the package name, and it can also launch another app.
 * checkPermissions either sets phoneState and permissonBack at once or asks the system for
 * READ_PHONE_STATE. In the second case the host's result handler is expected to report the answer
 * through permissionBack. getDeviceId tries the telephony ID, then a network MAC, then the build
 * serial, then a fixed string, and caches the first non-empty result. Most methods reach the
 * context through SDK.getInstance().m_context, which the casts here require to be an Activity.
 */
package application.sdk.ad_sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import application.sdk.ad_sdk.SDK;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//获取设备相关信息


public class DeviceUtil {

    /**
     * Created eagerly when the class loads, so every caller shares the same flags and cached ID.
     */
    private static final DeviceUtil ourInstance = new DeviceUtil();
    /**
     * Passed to requestPermissions; it holds just READ_PHONE_STATE.
     */
    private String[] m_permissionsArrays = new String[]{Manifest.permission.READ_PHONE_STATE};

    /**
     * True once READ_PHONE_STATE is known to be granted, or on API levels below 23.
     */
    public boolean phoneState = false;
    /**
     * Set as soon as any answer is known, granted or refused, so callers can poll it before
     * relying on phoneState.
     */
    public boolean permissonBack = false;

    /**
     * Stays null until getDeviceId first runs; afterwards it holds whatever that call settled on.
     */
    private String deviceId = null;

    public static DeviceUtil getInstance() {
        return ourInstance;
    }

    private DeviceUtil() {
    }

    // 接收回调 判断是否授予
    public void permissionBack(boolean granted) {
        // Meant to be called from the host's permission-result handler; it records the answer and
        // marks the wait as over.
        phoneState = granted;
        permissonBack = true;
    }


    //检查权限
    public void checkPermissions(Context context) {
        LogUtil.debug("开始检测权限");
        // Throws ClassCastException if the context is not an Activity.
        Activity currentActivity = (Activity) context;
        // Below API 23 permissions are granted at install time, so both flags are set with no
        // request.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            phoneState = true;
            permissonBack = true;
        }else {
            boolean granted = currentActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                phoneState = true;
                permissonBack = true;
            } else {
                // Asynchronous: both flags stay unchanged until permissionBack is called, and the
                // request code lets the host match the result to this request.
                currentActivity.requestPermissions(m_permissionsArrays, SDK.REQUEST_CODE_READ_PHONE);
            }
        }
    }



    // 依次尝试IMEI、Mac地址、序列号
    public String getDeviceId() {
        // The first non-empty result fixes the ID for the life of the singleton, including the
        // final fallback string.
        if (deviceId != null && !deviceId.equals("")) {
            return deviceId;
        }
        String id = null;
        Activity currentActivity = (Activity) SDK.getInstance().m_context;


        // The telephony step runs only on API 23 and above; on older levels id is still null here,
        // so lookup goes straight to the MAC address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 使用READ_PHONE_STATE获取设备序列号方式
            boolean checkResult = currentActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (checkResult) {
                TelephonyManager telephonyManager = (TelephonyManager) SDK.getInstance().m_context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    id = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    // Android 10起普通应用无权读取，改用下面的方式
                    LogUtil.debug(e.getMessage());
                }
            }
        }
        if (id == null || id.equals("")) {
            // 拿不到设备序列号方式- 使用Mac地址
            try {
                StringBuffer sb = new StringBuffer();
                // eth1 is tried first and wlan0 only if eth1 does not exist.
                NetworkInterface network = NetworkInterface.getByName("eth1");
                if(network == null){
                    network = NetworkInterface.getByName("wlan0");
                }
                if(network != null){
                    byte mac[] = network.getHardwareAddress();
                    if (mac != null) {
                        // 把mac地址拼装成String
                        for (byte t : mac) {
                            // Each byte becomes two uppercase hex digits plus a colon, e.g. bytes
                            // 0x0A, 0x1B give "0A:1B:", and the trailing colon is removed below to
                            // give "0A:1B".
                            sb.append(String.format("%02X:", t));
                        }
                    }
                    if(sb.length()>0){
                        sb.deleteCharAt(sb.length()-1);
                    }
                    // With no hardware address this stores "", so the serial and fixed-string
                    // fallbacks below still run.
                    id = sb.toString();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        if(id == null || id.equals("")){
            id = Build.SERIAL;
        }
        if(id == null || id.equals("")){
            // Final fallback; because it is cached, later calls do not retry the real sources.
            id = "UnknownUser";
        }

        LogUtil.debug("获取设备唯一标示：" + id);
        deviceId = id;
        return id;
    }


    public String getUserLocation(){
        Context context = SDK.getInstance().m_context;
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = config.locale;
        // Country comes from the app's current configuration locale and may be an empty string if
        // the locale has none.
        String country = sysLocale.getCountry();
        LogUtil.debug("当前国家 = " + country);
        return country;
    }

    public String getTime(){
        long curTime = System.currentTimeMillis();
        // A new formatter is built per call in the default locale and time zone; the output is
        // year, month and day followed by the characters 年, 月 and 日, then 24-hour time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String date = formatter.format(new Date(curTime));
        LogUtil.debug("当前系统时间：" + date);
        return date;
    }

    /**
     * Looks up PackageInfo for the context's own package and returns its name, or null if the
     * lookup throws; synchronized on the class.
     */
    public synchronized static String getPackageName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void openApplication(String packageName,String linkUrl){
        Context context = SDK.getInstance().m_context;
        PackageManager packageManager = context.getPackageManager();
        // Null when the package is not installed or has no launcher activity, in which case
        // linkUrl is opened with a VIEW intent.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if(intent == null){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        }
        if(intent != null){
            context.startActivity(intent);
        }else{
            LogUtil.debug("跳转失败 " + packageName + "--" + linkUrl);
        }
    }


    //获取设备型号
    public static String getDeviceModel(){
        // Reports the model string set by the device maker.
        String model = android.os.Build.MODEL; // 手机型号

        LogUtil.debug("设备型号：" + model);
        return model;
    }

}
