/*
 * Wraps the Google Mobile Ads SDK in a lazily created singleton that places one bottom banner over
 * the host Activity and keeps one rewarded video preloaded. initialize must run first. It builds
 * the banner hidden, starts its load and preloads the video. After that, showBanner and playVideo
 * act only once listener callbacks have set bannerLoaded or videoLoaded. The callbacks, the
 * UI-thread runnables and the public methods all share these flag fields. Outcomes reach ADMgr
 * through callbacks rather than return values, and each closed video starts the next preload.
 */
package application.sdk.ad_sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import application.sdk.ad_sdk.ADMgr;
import application.sdk.ad_sdk.EnumUtil;
import application.sdk.ad_sdk.utils.LogUtil;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobSDK {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AdmobSDK 	m_admob = null;

    private Activity 			m_act;
    /**
     * These test unit IDs replace the caller's banner and video IDs when initialize runs in test
     * mode.
     */
    private String 				BANNER_TEST_ID = "ca-app-pub-3940256099942544/6300978111";
    private String 				VIDEO_TEST_ID = "ca-app-pub-3940256099942544/5224354917";
    private String 				m_bannerID = null;
    private String 				m_videoID = null;
    /**
     * Both flags are set and cleared only by listener callbacks, and showBanner and playVideo
     * return false while their flag is false.
     */
    private boolean 			bannerLoaded = false;
    private boolean 			videoLoaded = false;
    private AdView 				m_banner = null;
    private Context 			m_context = null;
    private AdListener 			m_bannerListener = null;
    private RewardedVideoAd 	m_videoAd = null;
    private RewardedVideoAdListener m_videoListener = null;
    /**
     * Reset to false just before each show and set true by onRewarded or onRewardedVideoCompleted,
     * so the value passed to videoClose covers only the current playback.
     */
    private boolean 			m_videoSuccess = false;
    /**
     * Checked on the UI thread, so a second playVideo during playback reports VIDEO_ERROR_2
     * instead of showing again; cleared on close, on load failure and on each preload.
     */
    private boolean 			m_isPlaying = false; // 是否正在播放视频
    /**
     * Full-screen overlay added over the Activity's content; once it is non-null, later initialize
     * calls skip building the banner.
     */
    private RelativeLayout 		layout;
    /**
     * Full width, wrapped height, aligned to the parent's bottom edge.
     */
    RelativeLayout.LayoutParams adParams;
    /**
     * Default banner size, passed to new AdSize as width and height in dp.
     */
    private int 				m_bannerWidth = 320;
    private int 				m_bannerHeight = 100;

    public static AdmobSDK getInstance()
    {
        if(m_admob == null)
            m_admob = new AdmobSDK();
        return m_admob;
    }

    /**
     * Only stores the size; initialize reads it once when it creates the AdView, so a call made
     * after initialize does not resize the banner.
     */
    public void setAdBannerSize(int width, int height) {
        m_bannerWidth = width;
        m_bannerHeight = height;
    }

    public void initialize(Context context, String appID, String bannerID, String videoID, boolean isTestMode)
    {
        // The cast requires context to be an Activity; a plain Context throws ClassCastException
        // here, before anything else is set.
        m_act = (Activity)context;
        MobileAds.initialize(context, appID);
        initBannerListener();
        // Test mode overrides both IDs before either is used, so the banner and the stored
        // m_videoID both get the test units.
        if(isTestMode)
        {
            LogUtil.debug("使用测试广告ID");
            bannerID = BANNER_TEST_ID;
            videoID = VIDEO_TEST_ID;
        }
        // Only the first initialize builds the overlay and banner; a later call still updates
        // m_bannerID, but the existing AdView keeps its first ad unit.
        if(layout == null) {
            layout = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            m_act.addContentView(layout, params);

            adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.setMargins(0, 0, 0, 0);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            
            m_banner = new AdView(context);
            m_banner.setAdSize(new AdSize(m_bannerWidth, m_bannerHeight));
            m_banner.setAdUnitId(bannerID);
            m_banner.loadAd(new AdRequest.Builder().addTestDevice("33664515A5522117540AC24140CB3867").build());
            m_banner.setAdListener(m_bannerListener);
            // The banner starts disabled and invisible, so a loaded banner stays hidden until
            // showBanner reveals it.
            m_banner.setEnabled(false);
            m_banner.setVisibility(View.INVISIBLE);
            layout.addView(m_banner, adParams);
        }

        // m_context must be set before preloadVideoAd, because initVideoAd passes it to
        // getRewardedVideoAdInstance.
        m_context = context;
        m_bannerID = bannerID;
        m_videoID = videoID;
        preloadVideoAd();
    }

    /**
     * Creates the listener and the video ad once each and attaches the listener; initialize must
     * already have set m_context.
     */
    public void initVideoAd(){
        initVideoListener();
        if(m_videoAd == null) {
            m_videoAd = MobileAds.getRewardedVideoAdInstance(m_context);
            m_videoAd.setRewardedVideoAdListener(m_videoListener);
        }
    }

    /**
     * 预加载视频广告
     */
    public void preloadVideoAd()
    {
        // On first use this creates the ad and then recurses once; initVideoAd has set m_videoAd,
        // so the second call takes the load branch.
        if(m_videoAd == null) {
            LogUtil.debug("初始化admob视频广告");
            initVideoAd();
            preloadVideoAd();
        }
        else {
            LogUtil.debug("预加载admob视频广告");
            // Clearing m_isPlaying on every preload releases the guard in playVideo whenever a new
            // load starts.
            m_isPlaying = false;
            // The request is skipped when an ad is already loaded, so repeated preloads do not
            // replace a ready ad.
            if(!m_videoAd.isLoaded()) {
                m_videoAd.loadAd(m_videoID, new AdRequest.Builder().build());
            }
        }
    }

    /**
     * 播放视频
     */
    public boolean playVideo()
    {
        // Returns false at once when no load callback has fired; otherwise true only means the
        // request was queued, and any failure is reported later through ADMgr.videoError.
        if(!videoLoaded){
            return false;
        }
        LogUtil.debug("开始播放视频广告");
        ((Activity)m_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_isPlaying){
                    LogUtil.debug("视频播放中，请勿频繁点击");
                    ADMgr.getInstance().videoError(ADMgr.VIDEO_ERROR_2);
                }
                else if(m_videoAd.isLoaded()) {
                    m_isPlaying = true;
                    // Clears the reward flag left by any earlier playback before show.
                    m_videoSuccess = false;
                    m_videoAd.show();
                }
                else {
                    LogUtil.debug("视频还未加载成功，稍后再试~");
                    ADMgr.getInstance().videoError(ADMgr.VIDEO_ERROR_1);
                }
            }
        });
        return true;
    }

    private void initVideoListener(){
        if(m_videoListener == null) {
            m_videoListener = new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    videoLoaded = true;
                    LogUtil.debug("admob 视频加载成功");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    LogUtil.debug("admob 视频被打开");
                    // For this network, the open is reported to ADMgr from this callback rather
                    // than from playVideo.
                    ADMgr.getInstance().videoOpen();
                }

                @Override
                public void onRewardedVideoStarted() {
                    LogUtil.debug("admob 视频开始播放");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    LogUtil.debug("admob 视频关闭");
                    // Order: the flags clear, a new load starts, and then ADMgr learns whether a
                    // reward callback fired during this playback. Example: closed before
                    // onRewarded gives videoClose(false).
                    videoLoaded = false;
                    m_isPlaying = false;
                    preloadVideoAd();
                    ADMgr.getInstance().videoClose(m_videoSuccess);
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    LogUtil.debug("admob 收到奖励物品");
                    // Either this or onRewardedVideoCompleted marks success; both only set the
                    // flag, which is reported at close.
                    m_videoSuccess = true;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    LogUtil.debug("admob 视频离开应用");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    LogUtil.debug("admob 视频加载失败：" + errorCode);
                    // Failed loads are not retried here; the next preloadVideoAd call, from
                    // initialize or from a close, tries again.
                    m_isPlaying = false;
                    videoLoaded = false;
                }

                @Override
                public void onRewardedVideoCompleted() {
                    LogUtil.debug("admob onRewardedVideoCompleted");
                    m_videoSuccess = true;
                }
            };
        }
    }

    private void initBannerListener(){
        if(m_bannerListener == null) {
            m_bannerListener = new AdListener() {
                public void onAdLoaded() {
                    LogUtil.debug("**********广告 onAdLoaded************");
                    // Enables showBanner, then notifies ADMgr through bannerShow and then
                    // onBannerLoadSuccess.
                    bannerLoaded = true;
                    ADMgr.getInstance().bannerShow();
                    ADMgr.getInstance().onBannerLoadSuccess();
                }

                public void onAdFailedToLoad(int errorCode) {
                    // A failed load makes showBanner return false; nothing here requests a new
                    // load.
                    bannerLoaded = false;
                    LogUtil.debug("**********广告 onAdFailedToLoad************" + errorCode);
                }

                public void onAdOpened() {
                    LogUtil.debug("**********广告 onAdOpened************");
                    // A tap that opens the ad is reported to ADMgr as bannerOpen.
                    ADMgr.getInstance().bannerOpen();
                }

                public void onAdLeftApplication() {
                    LogUtil.debug("**********广告 onAdLeftApplication************");
                }

                public void onAdClosed() {
                    LogUtil.debug("**********广告 onAdClosed************");
                }
            };
        }
    }

    /**
     * Returns false while no banner has loaded; otherwise it queues enabling and showing, on the
     * UI thread, the bottom banner built by initialize, and returns true.
     */
    public boolean showBanner(int posX, int posY, EnumUtil.Dir dir)
    {
        if(!bannerLoaded){
            return false;
        }
        // 显示Banner
        m_act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layout == null || m_banner == null){
                    return;
                }
                m_banner.setEnabled(true);
                m_banner.setVisibility(View.VISIBLE);
            }
        });
        return true;
    }

    /**
     * Only hides and disables the banner. The AdView stays attached and showBanner can reveal it
     * again, while onDestroy releases it.
     */
    public void destroyBanner(){
        // 隐藏banner
        m_act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_banner == null){
                    return;
                }
                m_banner.setEnabled(false);
                m_banner.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Passes the Activity's pause to the banner and the video ad, skipping each one until it
     * exists.
     */
    public void onPause()
    {
        if(m_banner != null) {
            LogUtil.debug("admob广告 onPause");
            m_banner.pause();
        }
        if(m_videoAd != null) {
            m_videoAd.pause(m_context);
        }
    }

    /**
     * Passes the Activity's resume to the banner and the video ad, skipping each one until it
     * exists.
     */
    public void onResume()
    {
        if(m_banner != null) {
            LogUtil.debug("admob广告 onResume");
            m_banner.resume();
        }
        if(m_videoAd != null) {
            m_videoAd.resume(m_context);
        }
    }

    /**
     * Hides and destroys the banner once initialize has built it, so that it is no longer reported
     * as loaded. The video ad is kept.
     */
    public void onDestroy()
    {
        if(m_banner != null) {
            destroyBanner();
            m_banner.destroy();
            bannerLoaded = false;
        }
    }

}
