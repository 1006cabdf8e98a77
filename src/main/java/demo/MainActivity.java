package demo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import application.sdk.ad_sdk.SDK;

import sdk.SDKMgr;

/**
 * The launcher activity: shows the loading splash, starts the SDK and forwards the lifecycle to it.
 */
public class MainActivity extends Activity {
	public static SplashDialog mSplashDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSBridge.mMainActivity = this;
		// Stands where the engine's game view goes; the ad SDKs add their banners above it.
		setContentView(new FrameLayout(this));
		mSplashDialog = new SplashDialog(this);
		mSplashDialog.show();
		SDKMgr.I().onCreate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDK.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDK.getInstance().onResume();
	}

	@Override
	protected void onDestroy() {
		SDK.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == SDK.REQUEST_CODE_READ_PHONE) {
			// SDK.onCreate left the init to this answer.
			SDK.getInstance().initSDK(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}
}
