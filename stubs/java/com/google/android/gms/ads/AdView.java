/*
 * Stand-in for the Google Mobile Ads SDK (no network, no real ads): only what AdmobSDK calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner drawn as one solid blue bar of the ad size. A load reports later on the main thread:
 * loaded when the ad unit id is non-empty, an error otherwise.
 */
public class AdView extends View {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private AdSize m_adSize = new AdSize(320, 50);
    private String m_adUnitId = "";
    private AdListener m_listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF1A73E8);
    }

    public void setAdSize(AdSize adSize) {
        m_adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean loaded = m_adUnitId != null && !m_adUnitId.isEmpty();
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_listener == null) {
                    return;
                }
                if (loaded) {
                    m_listener.onAdLoaded();
                } else {
                    m_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops the listener and any load result not yet reported. */
    public void destroy() {
        m_handler.removeCallbacksAndMessages(null);
        m_listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (m_adSize.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (m_adSize.getHeight() * density), heightMeasureSpec));
    }
}
