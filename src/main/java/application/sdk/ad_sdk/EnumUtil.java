/*
 * Shared enums: banner states, banner directions given to showBanner, ad platforms chosen through
 * Policy and ADMgr, and the file types passed to Policy.downloadSuccess.
 */
package application.sdk.ad_sdk;

public class EnumUtil {

    // 横幅所处情况
    public enum ADState {
        NONE,       // 未加载
        LOADING,    // 加载中
        LOADED,     // 已加载未显示
        SHOWING,    // 显示中
        HIDE,       // 已隐藏
        CLICK,      // 已点击
    }

    // 横幅方位
    public enum Dir {
        NONE,
        TOP,
        BOTTOM,
        MIDDLE,
        LEFT,
        RIGHT,
    }
    // 广告类型
    public enum ADPlat {
        NONE,
        ADMOB,
        FACEBOOK
    }

    public enum FileType {
        NONE,
        PNG,
        PLIST,
        JSON,
        ZIP,
    }
}
