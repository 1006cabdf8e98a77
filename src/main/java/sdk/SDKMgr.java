/*
 * Bridges a native ad SDK to the game's JavaScript layer through one shared instance. onCreate
 * hands the SDK a policy listener and registers a video listener with the ad manager; both turn
 * SDK callbacks into JsToJava calls run through ConchJNI. Policy callbacks are dropped until the
 * script calls jsInit, while video events are forwarded at once. The other public methods pass
 * script requests straight to the SDK singleton.
 */
package sdk;

import android.content.Context;

import application.sdk.ad_sdk.ADMgr;
import application.sdk.ad_sdk.IPolicyListener;
import application.sdk.ad_sdk.SDK;
import application.sdk.ad_sdk.platform.IVideoListener;
import application.sdk.ad_sdk.utils.LogUtil;

import layaair.game.browser.ConchJNI;

public class SDKMgr {
    /**
     * Created eagerly when the class loads, so I() never returns null and all callers share the
     * same two listeners.
     */
    private static final SDKMgr ourInstance = new SDKMgr();

    public static SDKMgr I() {
        return ourInstance;
    }

    private IPolicyListener policyListener;
    /**
     * Gates the policy callbacks; only jsInit sets it, and no code path resets it, so switch
     * changes that arrive earlier are discarded, not queued.
     */
    private boolean jsInitOK = false;

    private SDKMgr() {
        if (policyListener == null) {
            policyListener = new IPolicyListener() {
                @Override
                public void setLinkState(boolean open) {
                    // The state is written into the script text as a literal, so open=true runs
                    // JsToJava.JavaSetLinkState(true).
                    if (jsInitOK) {
                        if (open) {
                            LogUtil.debug(" 开启插屏推广开关 ");
                            ConchJNI.RunJS("JsToJava.JavaSetLinkState(true)");
                        } else {
                            LogUtil.debug(" 关闭插屏推广开关 ");
                            ConchJNI.RunJS("JsToJava.JavaSetLinkState(false)");
                        }
                    }
                }

                @Override
                public void setVideoState(boolean open) {
                    if (jsInitOK) {
                        if (open) {
                            LogUtil.debug(" 开启自动播放视频开关 ");
                            ConchJNI.RunJS("JsToJava.JavaSetAutoVideo(true)");
                        } else {
                            LogUtil.debug(" 关闭自动播放视频开关 ");
                            ConchJNI.RunJS("JsToJava.JavaSetAutoVideo(false)");
                        }
                    }
                }

                @Override
                public void loadLinkSuccess() {
                    // Like the two switch callbacks, a load-complete signal sent before jsInit is
                    // lost, so the script cannot rely on receiving it.
                    if (jsInitOK) {
                        LogUtil.debug("推广策略加载完成");
                        ConchJNI.RunJS("JsToJava.JavaSetLinkSuccess(true)");
                    }
                }
            };
        }
        if (videoListener == null) {
            videoListener = new IVideoListener() {
                @Override
                public void onVideoError(int code) {
                    // The int is concatenated into the script, e.g. code 3 runs
                    // JsToJava.onVideoError(3); none of these video callbacks check jsInitOK.
                    ConchJNI.RunJS("JsToJava.onVideoError(" + code + ")");
                }

                @Override
                public void onVideoOpen() {
                    ConchJNI.RunJS("JsToJava.onVideoOpen()");
                }

                @Override
                public void onVideoClose(boolean completed) {
                    ConchJNI.RunJS("JsToJava.onVideoClose(" + completed + ")");
                }
            };
        }
    }

    private IVideoListener videoListener;
/*******************************************************SDK start****************************************************/

    public void onCreate(Context context) {
        // Defaults to SDK logging off.
        onCreate(context, false);
    }

    public void onCreate(Context context, boolean showLog) {
        // The listeners reach the SDK only here, so no policy or video events are forwarded to the
        // script until this overload runs.
        SDK.getInstance().onCreate(context, policyListener, showLog);
        ADMgr.getInstance().adVideoListener(videoListener);
    }

/*******************************************************JS回调 Start****************************************************/

    public void jsInit() {
        LogUtil.debug("JS 初始化完毕~");
        // From here on, policy callbacks are forwarded to the script instead of being ignored.
        jsInitOK = true;
    }

    public boolean checkOpenLink() {
        return SDK.getInstance().getLinkState();
    }

    public boolean checkAutoVideo() {
        return SDK.getInstance().getVideoState();
    }

    public String getLinkId() {
        return SDK.getInstance().getLinkId();
    }

    public void playGame(String appId, String ui) {
        SDK.getInstance().playGame(appId, ui);
    }

    public String getAllLinkInfo() {
        return SDK.getInstance().getAllLinkInfo();
    }

    public void showBanner() {
        // Passes the fixed arguments 100 and 100 on every call.
        SDK.getInstance().showBanner(100, 100);
    }

    public void hideBanner() {
        SDK.getInstance().hideBanner();
    }

    public void playVideo() {
        SDK.getInstance().playVideo();
    }

/*******************************************************SDK end****************************************************/

}
