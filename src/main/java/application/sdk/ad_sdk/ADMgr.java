/*
 * Routes banner and rewarded-video requests to the Admob or Facebook wrapper, trying the platform
 * chosen by changeAdType first and the other one as a fallback. Callers report events back through
 * bannerShow, bannerOpen, onBannerLoadSuccess, videoOpen, videoClose and videoError. These bump
 * counters and pass video events on to the registered IVideoListener. A banner that neither
 * platform could show is remembered and shown at the bottom once a load succeeds. The counters are
 * exposed as decimal strings and zeroed by clearAdCacheTime, which Policy's heartbeat calls after
 * each report.
 */
package application.sdk.ad_sdk;

import android.content.Context;

import application.sdk.ad_sdk.platform.AdmobSDK;
import application.sdk.ad_sdk.platform.FacebookSDK;
import application.sdk.ad_sdk.platform.IVideoListener;
import application.sdk.ad_sdk.utils.LogUtil;

public class ADMgr {
    // 广告类型
    private EnumUtil.ADPlat m_adType = EnumUtil.ADPlat.NONE;
    // 上下文
    private Context m_context = null;
    // 视频播放回调接口
    private IVideoListener m_videoListener = null;
    // 横幅尺寸
    private int m_bannerWidth = 320;
    private int m_bannerHeight = 100;
    // 是否显示banner
    private boolean m_needShowBanner = false;
    //横幅行为上报
    private int bannerReqTime = 0;
    private int bannerShowTime = 0;
    private int bannerOpenTime = 0;
    // 视屏行为上报
    private int videoReqTime = 0;
    private int videoOpenTime = 0;
    private int videoSuccessTime = 0;

    /***
     * 视频错误码上报
     */
    public static int VIDEO_ERROR_1 = 100;
    public static int VIDEO_ERROR_2 = 101;
    public static int VIDEO_ERROR_3 = 102;  // 没有视频数据
    public static int VIDEO_ERROR_4 = 103;  // 未设置播放策略

    private static ADMgr m_adMgr = null;

    public static ADMgr getInstance() {
        if(m_adMgr == null) {
            m_adMgr = new ADMgr();
        }
        return m_adMgr;
    }

    /**
     * Banner sizes reach the two wrappers only here, so the 320x100 field values are what they
     * get.
     */
    public void onCreate(Context context)
    {
        m_context = context;
        // 设置横幅尺寸
        AdmobSDK.getInstance().setAdBannerSize(m_bannerWidth, m_bannerHeight);
        FacebookSDK.getInstance().setAdBannerSize(m_bannerWidth, m_bannerHeight);
    }

    public void adVideoListener(IVideoListener listener) {
        m_videoListener = listener;
    }

    public void bannerOpen() {
        ++bannerOpenTime;
    }
    public void bannerShow() {
        ++bannerShowTime;
    }
    public void onBannerLoadSuccess() {
        // The pending retry is always shown at (0,0) BOTTOM, not at the position of the request
        // that failed, and it counts as another banner request.
        if(m_needShowBanner) {
            m_needShowBanner = false;
            showBanner(0,0, EnumUtil.Dir.BOTTOM);
        }
    }

    /***
     * 返回错误码
     * @param errorCode
     */
    public void videoError(int errorCode) {
        // With no listener registered the error code is dropped.
        if(m_videoListener != null) {
            m_videoListener.onVideoError(errorCode);
        }
    }

    public void videoOpen() {
        ++videoOpenTime;
        if(m_videoListener != null) {
            m_videoListener.onVideoOpen();
        }
    }
    public void videoClose(boolean success) {
        // success 由外部判断是否解发下发奖励
        if(success) {
            LogUtil.debug("视频观看成功，下发奖励");
            ++videoSuccessTime;
        } else {
            LogUtil.debug("视频观看失败，不做处理");
        }
        if(m_videoListener != null) {
            m_videoListener.onVideoClose(success);
        }
    }


    public void changeAdType(EnumUtil.ADPlat adplt) {
        LogUtil.debug("设置广告策略类型：" + adplt);
        // Only the stored type changes; it is used from the next showBanner or playVideo call.
        if(adplt != m_adType) {
            m_adType = adplt;
        }
    }

    /***
     * 显示banner
     * @param x        banner的x坐标
     * @param y        banner的y坐标
     * @param pos      banner的位置方向
     */
    public void showBanner(int x, int y, EnumUtil.Dir pos) {
        ++bannerReqTime;
        // Admob is tried first and Facebook second; if both fail, the pending flag makes
        // onBannerLoadSuccess show the banner later.
        if(m_adType == EnumUtil.ADPlat.ADMOB) {
            if(!AdmobSDK.getInstance().showBanner(x, y, pos)) {
                // 如果admob失败则尝试其他广告平台
                if(!FacebookSDK.getInstance().showBanner(x, y, pos)) {
                    LogUtil.debug("广告banner都未加载成功");
                    m_needShowBanner = true;
                    return;
                }
            }
        } else if(m_adType == EnumUtil.ADPlat.FACEBOOK) {
            if(!FacebookSDK.getInstance().showBanner(x, y, pos)) {
                if(!AdmobSDK.getInstance().showBanner(x, y, pos)) {
                    LogUtil.debug("广告banner都未加载成功");
                    m_needShowBanner = true;
                }
            }
        }
    }
    /***
     * 播放视频
     */
    public void playVideo() {
        // The request is counted even when it ends in an error callback.
        ++videoReqTime;
        if(m_adType == EnumUtil.ADPlat.ADMOB) {

            if(!AdmobSDK.getInstance().playVideo()) {
                if(!FacebookSDK.getInstance().playVideo()) {
                    // VIDEO_ERROR_3 means neither platform had a video ready.
                    videoError(VIDEO_ERROR_3);
                }
            }
        } else if(m_adType == EnumUtil.ADPlat.FACEBOOK){
            if(!FacebookSDK.getInstance().playVideo()) {
                if(!AdmobSDK.getInstance().playVideo()) {
                    videoError(VIDEO_ERROR_3);
                }
            }
        } else {
            // No platform chosen yet, so nothing is tried.
            videoError(VIDEO_ERROR_4);
        }
    }

    public void clearAdCacheTime() {
        // Zeroes every counter so that each heartbeat report covers only the activity since the
        // previous one.
        bannerReqTime = 0;
        videoReqTime = 0;
        bannerShowTime = 0;
        videoOpenTime = 0;
        videoSuccessTime = 0;
        bannerOpenTime = 0;
    }

    public  String getBannerReqTime() {
        return String.valueOf(bannerReqTime);
    }
    public  String getVideoReqTime() {
        return String.valueOf(videoReqTime);
    }
    public  String getBannerShowTime() {
        return String.valueOf(bannerShowTime);
    }
    public  String getVideoOpenTime() {
        return String.valueOf(videoOpenTime);
    }
    public  String getVideoSuccessTime() {
        return String.valueOf(videoSuccessTime);
    }
    public  String getBannerOpenTime() {return String.valueOf(bannerOpenTime);}
    /***
     * 销毁广告
     */
    public void destroyBanner() {
        // Clearing the flag stops a later onBannerLoadSuccess from showing a banner again after it
        // was destroyed.
        m_needShowBanner = false;
        AdmobSDK.getInstance().destroyBanner();
        FacebookSDK.getInstance().destroyBanner();
    }

    /**
     * Lifecycle calls go to both wrappers, whichever platform is currently preferred.
     */
    public void onPause() {
        AdmobSDK.getInstance().onPause();
        FacebookSDK.getInstance().onPause();
    }
    public void onResume() {
        AdmobSDK.getInstance().onResume();
        FacebookSDK.getInstance().onResume();
    }
    public void onDestroy() {
        AdmobSDK.getInstance().onDestroy();
        FacebookSDK.getInstance().onDestroy();
    }
}
