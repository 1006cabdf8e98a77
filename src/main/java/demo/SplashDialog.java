/*
 * Keeps the current percent and tips so that any setter can redraw from stored state; setTips
 * re-runs setPercent with the last percent so that new tips show at once.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import demo.game.R;

/**
 * The full-screen loading splash that JSBridge drives while the game loads. The tips are shown one
 * at a time, each for an equal share of the loading.
 */
public class SplashDialog extends Dialog {
	private View mRoot;
	private TextView mTipsText;
	private TextView mPercentText;
	/**
	 * Starts empty rather than null so that setPercent can run from the constructor before any
	 * tips arrive.
	 */
	private String[] mTips = new String[0];
	private int mPercent = 0;

	public SplashDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mRoot = LayoutInflater.from(context).inflate(R.layout.splash_dialog, null);
		setContentView(mRoot);
		setCancelable(false);
		mTipsText = mRoot.findViewById(R.id.splash_tips);
		mPercentText = mRoot.findViewById(R.id.splash_percent);
		setPercent(0);
	}

	public void setPercent(int percent) {
		mPercent = percent;
		mPercentText.setText(percent + "%");
		if (mTips.length == 0) {
			mTipsText.setText("");
		} else {
			// Splits the percent into equal bands: with 4 tips, 0-24 gives 0 and 25-49 gives 1,
			// while 100 gives 4 and is clamped to 3; a negative result is clamped to 0.
			int index = Math.max(0, Math.min(percent * mTips.length / 100, mTips.length - 1));
			mTipsText.setText(mTips[index]);
		}
	}

	public void setTips(String[] tips) {
		mTips = tips;
		setPercent(mPercent);
	}

	public void setFontColor(int color) {
		mTipsText.setTextColor(color);
		mPercentText.setTextColor(color);
	}

	public void setBackgroundColor(int color) {
		mRoot.setBackgroundColor(color);
	}

	public void showTextInfo(boolean show) {
		// INVISIBLE rather than GONE keeps the texts' space in the layout while they are hidden.
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		mTipsText.setVisibility(visibility);
		mPercentText.setVisibility(visibility);
	}

	public void dismissSplash() {
		dismiss();
	}
}
