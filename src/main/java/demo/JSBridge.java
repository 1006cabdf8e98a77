/*
 * Static methods that script code calls into Java. Splash-screen methods post their work to a
 * main-thread handler and forward it to MainActivity's splash dialog. Link, ad and game methods
 * call the SDKMgr singleton directly on the calling thread. testString and testCallback call back
 * into script through ConchJNI and ExportJavaFunction.
 */
package demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import application.sdk.ad_sdk.utils.DeviceUtil;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.SDKMgr;

public class JSBridge {
	/**
	 * Must be assigned before getBasePath is called, because that method reads it directly.
	 */
	public static Activity mMainActivity;
	/**
	 * Bound to the main looper, so posted splash updates run on the UI thread whichever thread
	 * calls in.
	 */
	public static Handler m_Handler = new Handler(Looper.getMainLooper());

	public static void hideSplash() {
		m_Handler.post(new Runnable() {
			public void run() {
				// MainActivity.mSplashDialog must still be set when this runnable runs, not only
				// when it was posted.
				MainActivity.mSplashDialog.dismissSplash();
			}
		});
	}

	public static void setFontColor(final String color) {
		m_Handler.post(new Runnable() {
			public void run() {
				// Color.parseColor accepts strings such as "#FF8800" or a named color.
				MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
			}
		});
	}

	public static void setTips(final JSONArray tips) {
		m_Handler.post(new Runnable() {
			public void run() {
				try {
					// Copies the JSON array into a plain String array; a JSONException stops the
					// whole update, so the dialog receives no tips.
					String[] tips_ = new String[tips.length()];
					for(int i=0;i<tips.length();i++) {
						tips_[i] = tips.getString(i);
					}
					MainActivity.mSplashDialog.setTips(tips_);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void bgColor(final String color) {
		m_Handler.post(new Runnable() {
			public void run() {
				MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
			}
		});
	}

	public static void loading(final int percent) {
		m_Handler.post(new Runnable() {
			public void run() {
				// The percent is passed through unchanged, with no range check.
				MainActivity.mSplashDialog.setPercent(percent);
			}
		});
	}

	public static void showTextInfo(final boolean show) {
		m_Handler.post(new Runnable() {
			public void run() {
				MainActivity.mSplashDialog.showTextInfo(show);
			}
		});
	}

	public static String testString(String name) {
        Log.d("JSBridge", "java: "+name);
        //让网页方法被执行
        ConchJNI.RunJS("JsToJava.JavaSetLinkState(false)");
        return  "I am result for javascript";
	}
	public static void testCallback(String json) {
		System.out.println("GYL_js传入json：" +json);
		try {
			JSONObject jsonObject=new JSONObject(json);
			System.out.println(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply built here does not depend on the parsed input, which is only printed.
		m_Handler.post(new Runnable() {
			public void run() {
				JSONObject info=new JSONObject();
				for(int i=0;i<3;i++){
					try {
						JSONObject linkInfo=new JSONObject();
						// For i=0 the entry is stored as "link_0" with gameId "1001", linkId
						// "link_1" and count 8; i=2 gives "1003", "link_3" and 10.
						linkInfo.put("gameId","100"+(i+1));
						linkInfo.put("linkId","link_"+(i+1));
						linkInfo.put("url","http://203.0.113.10:80/gyl/download/img/");
						linkInfo.put("count",8+i);
						info.put("link_"+i,linkInfo);
					} catch (JSONException e) {
						e.printStackTrace();
						// Stops the loop but still sends the entries added so far.
						break;
					}
				}
				//回调JS的testCallback
				ExportJavaFunction.CallBackToJS(JSBridge.class, "testCallback", info.toString());
				ConchJNI.RunJS("Utils.getPlayerName('aaaaaa')");
			}
		});
	}
	/**
	 * These link and ad calls are not posted, so they run on the caller's thread.
	 */
	public static void jsInit() {
		//1.初始化跳转
		SDKMgr.I().jsInit();
	}

	public static boolean checkOpenLink() {
		//2.是否开启跳转
		return SDKMgr.I().checkOpenLink();
	}
	public static boolean checkAutoVideo() {
		//2.是否自动播放视频
		return SDKMgr.I().checkAutoVideo();
	}

	public static String getLinkId() {
		//4.获取跳转ID
		return SDKMgr.I().getLinkId();
	}

	public static void playGame(String PlayGameLink) {
		//3.播放游戏
		String appId="";
		String ui="";
		try {
			JSONObject linkInfo=new JSONObject(PlayGameLink);
			if (linkInfo.has("appId")) {
				appId = linkInfo.getString("appId");
			}
			if (linkInfo.has("ui")) {
				ui = linkInfo.getString("ui");
			}
			// A missing key leaves an empty string, yet playGame is still called; malformed JSON
			// skips the call.
			SDKMgr.I().playGame(appId,ui);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getBasePath() {
		//返回下载文件存储的路径
		return mMainActivity.getExternalFilesDir(null).toString();

	}

	public static String getAllLinkInfo() {
		//跳转信息
		return SDKMgr.I().getAllLinkInfo();
	}

	public static void showBanner() {
		//显示banner
		SDKMgr.I().showBanner();
	}

	public static void hideBanner() {
		//隐藏Banner
		SDKMgr.I().hideBanner();
	}

	public static void playVideo() {
		//播放视频广告
		SDKMgr.I().playVideo();
	}
	public static String getDeviceId() {
		return DeviceUtil.getInstance().getDeviceId();
	}
}
