/*
 * Singleton facade that a host app calls from its lifecycle to run the ad SDK. onCreate stores the
 * context, policy listener and test flag, runs the permission check and starts local data and the
 * ad manager. It runs initSDK only when DeviceUtil's permissonBack flag is set; otherwise initSDK
 * waits for a separate call. initSDK runs once: it reads ad unit ids from manifest meta-data,
 * initializes the Admob and Facebook platforms, sets the policy listener and storage root, then
 * logs in with the game id. The remaining methods forward to DeviceUtil, Policy or ADMgr.
 */
package application.sdk.ad_sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import application.sdk.ad_sdk.platform.AdmobSDK;
import application.sdk.ad_sdk.platform.FacebookSDK;
import application.sdk.ad_sdk.utils.DeviceUtil;
import application.sdk.ad_sdk.utils.FileUtil;
import application.sdk.ad_sdk.utils.LocalData;
import application.sdk.ad_sdk.utils.LogUtil;
import application.sdk.ad_sdk.utils.NetUtil;

public class SDK {

    public static final int REQUEST_CODE_READ_PHONE = 1001;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SDK m_instance = null;
    /**
     * Set in onCreate; initSDK dereferences it, so onCreate must run before initSDK.
     */
    public Context m_context = null;
    private IPolicyListener m_policyListener = null;
    /**
     * Once set, later initSDK calls return at once, so platforms and login are set up a single
     * time.
     */
    private boolean m_init = false;
    /**
     * Passed to LogUtil and to both ad platforms during initSDK.
     */
    private boolean m_isTestAd = false;
    //应用包名
    public String pkgName = "";
    //应用版本
    public String pkgVersion = "";
    /**
     * Holds the GAME_ID meta-data value, which is sent to NetUtil.login; stays "" if that read
     * fails.
     */
    public String appId = "";

    public static SDK getInstance() {
        if (null == m_instance) {
            m_instance = new SDK();
        }
        return m_instance;
    }

    // SDK主动调用接口

    /**
     * SDK初始化
     * @param context 上下文
     * @param policyListener 策略回调类
     */
    public void onCreate(Context context, IPolicyListener policyListener) {
        // Defaults to non-test mode.
        onCreate(context, policyListener, false);
    }

    /**
     * SDK初始化
     * @param context 上下文
     * @param policyListener 策略回调类
     * @param isTestAd 是否测试模式
     */
    public void onCreate(Context context, IPolicyListener policyListener, boolean isTestAd) {
        m_context = context;
        m_policyListener = policyListener;
        m_isTestAd = isTestAd;
        // Runs before permissonBack is read below, so that flag reflects this check.
        DeviceUtil.getInstance().checkPermissions(context);
        LocalData.getInstance().onCreate(context);
        ADMgr.getInstance().onCreate(context);
        // When the flag is false, initialization is deferred to a later initSDK call.
        if (DeviceUtil.getInstance().permissonBack) {
            initSDK(true);
        }
    }

    public void initSDK(boolean permissionBack) {
        if (m_init) return;
        m_init = true;
        LogUtil.setTest(m_isTestAd);
        LogUtil.debug("开始初始化 sdk");
        // These defaults are what the platforms receive for any value the try block fails to read.
        String AdmobApp = "";
        String AdmobBanner = "";
        String AdmobVideo = "";
        String fbBanner = "";
        String fbVideo = "";
        // One try covers every read, so the first failure skips the rest: a missing key makes
        // toString throw, e.g. without Admob_video the GAME_ID and banner id are set but fbBanner,
        // fbVideo, AdmobApp, pkgName and pkgVersion stay "".
        try {
        ApplicationInfo appInfo = m_context.getPackageManager()
                .getApplicationInfo(m_context.getPackageName(),
                        PackageManager.GET_META_DATA);
        appId = appInfo.metaData.get("GAME_ID").toString();
        AdmobBanner = appInfo.metaData.get("Admob_banner").toString();
        AdmobVideo = appInfo.metaData.get("Admob_video").toString();
        fbBanner = appInfo.metaData.get("fb_banner").toString();
        fbVideo = appInfo.metaData.get("fb_video").toString();
        AdmobApp = appInfo.metaData.get("Admob_App_Id").toString();
            //应用包名
            PackageInfo packageInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
                pkgName = packageInfo.packageName;
                pkgVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a caught failure, using whatever values were read.
        AdmobSDK.getInstance().initialize(m_context, AdmobApp, AdmobBanner, AdmobVideo, m_isTestAd);
        // The Facebook platform gets "" as its app id argument.
        FacebookSDK.getInstance().initialize(m_context, "", fbBanner, fbVideo, m_isTestAd);
        // Forwards the caller's flag, not DeviceUtil's permissonBack.
        DeviceUtil.getInstance().permissionBack(permissionBack);
        Policy.getInstance().setPolicyListener(m_policyListener);
        FileUtil.getInstance().setStorageRootPath(m_context);
        // Login comes last, after the listener and storage path are set.
        NetUtil.getInstance().login(appId);
    }

    public void playGame(String appId, String type) {
        // Uses the parameter, which shadows the appId field.
        Policy.getInstance().touchGameId(appId, type);
    }


    public String getDeviceID() {
        return DeviceUtil.getInstance().getDeviceId();
    }

    public String getLocation() {
        return DeviceUtil.getInstance().getUserLocation();
    }

    public String getTime() {
        return DeviceUtil.getInstance().getTime();
    }

    public boolean getLinkState() {
        return Policy.getInstance().getLinkState();
    }

    public boolean getVideoState() {
        return Policy.getInstance().getVideoState();
    }

    public String getAllLinkInfo() {
        return Policy.getInstance().getAllLinkInfo();
    }

    public String getLinkId() {
        return Policy.getInstance().getLinkId();
    }


    /**
     * SDK暂停
     */
    public void onPause() {
        ADMgr.getInstance().onPause();
        // Stops the policy tick while paused; onResume restarts it.
        Policy.getInstance().stopTick();
    }

    /**
     * SDK继续
     */
    public void onResume() {
        ADMgr.getInstance().onResume();
        Policy.getInstance().startTick(false);
    }

    /**
     * SDK销毁
     */
    public void onDestroy() {
        ADMgr.getInstance().onDestroy();
    }

    /**
     * 显示广告
     * @param type 显示平台
     * @param position 位置
     */
    public void showBanner(int type, int position) {
        // Uses direction NONE when none is given.
        showBanner(type, position, EnumUtil.Dir.NONE);
    }

    /**
     * 显示广告
     * @param type 显示平台
     * @param position 位置
     * @param direction 方向
     */
    public void showBanner(int type, int position, EnumUtil.Dir direction) {
        ADMgr.getInstance().showBanner(type, position, direction);
    }

    /**
     * 隐藏广告
     */
    public void hideBanner() {
        // Destroys the banner instead of only hiding it.
        ADMgr.getInstance().destroyBanner();
    }

    public void playVideo() {
        ADMgr.getInstance().playVideo();
    }
}
