/*
 * Wraps the Audience Network SDK with the same public methods as AdmobSDK: a lazily created
 * singleton with one hidden bottom banner over the host Activity and one preloaded rewarded video.
 * initialize stores the IDs and test flag first, builds the banner and starts both loads. In test
 * mode, each placement ID gets a test tag prefix joined by '#'. Listener callbacks set
 * bannerLoaded and videoLoaded, which gate showBanner and playVideo, and report clicks, closes and
 * errors to ADMgr. Each closed video starts the next load from a background thread after a short
 * delay.
 */
package application.sdk.ad_sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import application.sdk.ad_sdk.ADMgr;
import application.sdk.ad_sdk.EnumUtil;
import application.sdk.ad_sdk.utils.LogUtil;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookSDK {

    private static FacebookSDK m_facebook = null;
    private Context 			m_context = null;
    private Activity 			m_act;
    private boolean 			bannerLoaded = false;
    private boolean 			videoLoaded = false;

    private String 				m_bannerID = null;
    private String 				m_videoID 	= null;
    /**
     * Read later by initRewardAd, so initialize must set it before preloadVideoAd runs.
     */
    private boolean				isTestMode = false;

    private AdView 				m_banner = null;
    private AdListener 			m_bannerListener = null;

    private RewardedVideoAd		m_rewardAd = null;
    private RewardedVideoAdListener m_rewardAdListener	= null;
    /**
     * Reset before each show, set by onRewardedVideoCompleted, and reported to ADMgr on close.
     */
    private boolean 			m_videoSuccess = false;
    /**
     * True from show until close or error; a second playVideo in the meantime reports
     * VIDEO_ERROR_2.
     */
    private boolean 			m_isPlaying = false;
    /**
     * Test tags that are prepended, with '#', to the banner and video placement IDs in test mode.
     */
    private static String 		FB_DEBUG_1 		= "IMG_16_9_LINK";
    private static String		FB_DEBUG_2 		= "VID_HD_16_9_15S_APP_INSTALL";

    RelativeLayout.LayoutParams adParams;
    private RelativeLayout layout;
    private int m_bannerWidth = 320;
    private int m_bannerHeight = 100;

    public static FacebookSDK getInstance()
    {
        if(m_facebook == null)
            m_facebook = new FacebookSDK();
        return m_facebook;
    }

    public void setAdBannerSize(int width, int height) {
        m_bannerWidth = width;
        m_bannerHeight = height;
    }

    public void initialize(Context context, String appID, String bannerID, String videoID, boolean isTestMode)
    {
        // These stores come first because the preloadVideoAd at the end reaches initRewardAd,
        // which reads m_videoID and isTestMode.
        m_context = context;
        // The cast requires context to be an Activity, or it throws ClassCastException.
        m_act = (Activity)context;
        this.isTestMode = isTestMode;
        m_bannerID = bannerID;
        m_videoID = videoID;
        AudienceNetworkAds.initialize(context);
        initBannerListener();
        // Example: bannerID "123" becomes "IMG_16_9_LINK#123"; it is used only when isTestMode is
        // true.
        String bannerIDWithDebug = FB_DEBUG_1 + "#" + bannerID;
        // Registers a test device ID on every initialize, whatever isTestMode is.
        AdSettings.addTestDevice("d86dec18-9e56-4c6d-b7ae-68dc2854182f");

        // Only the first initialize builds the overlay and banner; later calls keep the first
        // banner and its placement ID.
        if(layout == null) {
            layout = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            m_act.addContentView(layout, params);

            adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.setMargins(0, 0, 0, 0);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            if(this.isTestMode) {
                // Both branches use the library's fixed height-50 banner size.
                m_banner = new AdView(m_context, bannerIDWithDebug, AdSize.BANNER_HEIGHT_50);
            }
            else {
                m_banner = new AdView(m_context, bannerID, AdSize.BANNER_HEIGHT_50);
            }
            // The listener is attached before loadAd, so the load result reaches the callbacks
            // from initBannerListener.
            m_banner.setAdListener(m_bannerListener);
            m_banner.loadAd();
            // Hidden and disabled until showBanner reveals it.
            m_banner.setEnabled(false);
            m_banner.setVisibility(View.INVISIBLE);
            layout.addView(m_banner, adParams);
        }
        preloadVideoAd();
    }

    /**
     * Recurses once after creating the ad, and the second call takes the load branch. It loads
     * only when no ad is ready and clears m_isPlaying each time.
     */
    private void preloadVideoAd() {
        if(m_rewardAd == null) {
            LogUtil.debug("初始化facebook激励视频广告");
            initRewardAd();
            preloadVideoAd();
        }
        else {
            LogUtil.debug("预加载facebook视频广告");
            m_isPlaying = false;
            if(!m_rewardAd.isAdLoaded()) {
                m_rewardAd.loadAd();
            }
        }
    }

    /**
     * Builds the ad once from m_videoID, prefixed by FB_DEBUG_2 and '#' in test mode; for example,
     * "456" becomes "VID_HD_16_9_15S_APP_INSTALL#456".
     */
    private void initRewardAd(){
        initRewardListener();
        if(m_rewardAd == null) {
            String realID = m_videoID;
            String debugID = FB_DEBUG_2 + "#" + m_videoID;
            if(isTestMode) {
                realID = debugID;
            }
            m_rewardAd = new RewardedVideoAd(m_context, realID);
            m_rewardAd.setAdListener(m_rewardAdListener);
        }
    }

    /**
     * 播放视频
     */
    public boolean playVideo()
    {
        // Returns false at once if no load callback has fired; true only means the check and show
        // were queued on the UI thread.
        if(!videoLoaded){
            return false;
        }
        ((Activity)m_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Errors: VIDEO_ERROR_2 while a video is showing, VIDEO_ERROR_1 if the ad is
                // missing or no longer loaded.
                if(m_isPlaying){
                    ADMgr.getInstance().videoError(ADMgr.VIDEO_ERROR_2);
                }
                else if(m_rewardAd != null && m_rewardAd.isAdLoaded()) {
                    m_isPlaying = true;
                    m_videoSuccess = false;
                    LogUtil.debug("**********facebook 播放 激励视频广告**********");
                    // videoOpen is sent here, before show, since none of the listener methods
                    // below reports an open.
                    ADMgr.getInstance().videoOpen();
                    m_rewardAd.show();
                }
                else {
                    LogUtil.debug("**********facebook视频广告为空 或者 还未加载完毕**********");
                    ADMgr.getInstance().videoError(ADMgr.VIDEO_ERROR_1);
                }
            }
        });
        return true;
    }

    private void initRewardListener(){
        if(m_rewardAdListener == null) {
            m_rewardAdListener = new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError e) {
                    LogUtil.debug("**********facebook激励视频错误 " + e.getErrorMessage());
                    // Captures the playing state before clearing it, so only an error during
                    // playback is reported to ADMgr and reloaded; a load error only clears the
                    // flags and waits for the next preload.
                    boolean playing = m_isPlaying;
                    m_isPlaying = false;
                    videoLoaded = false;
                    // 播放中出错：告知ADMgr并重新加载
                    if(playing) {
                        ADMgr.getInstance().videoError(ADMgr.VIDEO_ERROR_1);
                        preloadVideoAd();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    LogUtil.debug("**********facebook激励视频加载成功**********");
                    videoLoaded = true;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogUtil.debug("**********facebook激励视频被点击**********");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onRewardedVideoCompleted() {
                    LogUtil.debug("**********facebook激励视频播放完毕，下发奖励**********");
                    // The only place the reward flag is set, so a close before this reports false.
                    m_videoSuccess = true;
                }

                @Override
                public void onRewardedVideoClosed() {
                    LogUtil.debug("**********facebook激励视频关闭**********");
                    // ADMgr is told first and the flags clear afterwards; unlike AdmobSDK, the
                    // report comes before the new load is requested.
                    ADMgr.getInstance().videoClose(m_videoSuccess);
                    videoLoaded = false;
                    m_isPlaying = false;
                    // The reload runs on a new plain thread after sleeping 100 ms, so
                    // preloadVideoAd and loadAd are called off the UI thread; any exception,
                    // including an interruption, ends the thread before the reload.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(100);
                                preloadVideoAd();
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }
            };
        }
    }

    private void initBannerListener(){
        if(m_bannerListener == null) {
            m_bannerListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError e) {
                    // A failed load makes showBanner return false, and nothing here retries.
                    bannerLoaded = false;
                    LogUtil.debug("**********facebook banner onError: " + e.getErrorCode() + " - " + e.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    bannerLoaded = true;
                    LogUtil.debug("**********facebook banner onLoad**********");
                    // Unlike AdmobSDK, only onBannerLoadSuccess is sent on load; bannerShow is not
                    // called.
                    ADMgr.getInstance().onBannerLoadSuccess();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogUtil.debug("**********facebook banner 点击**********");
                    // For this network, a banner click is what gets reported as bannerOpen.
                    ADMgr.getInstance().bannerOpen();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    LogUtil.debug("**********facebook banner onLoggingImpression**********");
                }
            };
        }
    }

    /**
     * Returns false while no banner has loaded; otherwise it queues enabling and showing the
     * bottom banner on the UI thread, and returns true.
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
     * Only hides and disables the banner, so showBanner can reveal it again; onDestroy releases
     * it.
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
     * No pause or resume work is done for this network's banner or video.
     */
    public void onPause()
    {
    }

    public void onResume()
    {
    }

    /**
     * Hides and destroys the banner once initialize has built it, and releases the video ad. A
     * later preloadVideoAd builds a new one that reuses the same listener.
     */
    public void onDestroy()
    {
        if(m_banner != null) {
            destroyBanner();
            m_banner.destroy();
            bannerLoaded = false;
        }

        if(m_rewardAd != null){
            m_rewardAd.destroy();
            m_rewardAd = null;
        }
    }


}
