/*
 * Stand-in for the Google Mobile Ads SDK (no network, no real ads): only what AdmobSDK calls.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A load reports later on the main thread: loaded when the ad unit id is non-empty, an error
 * otherwise. show() of a loaded video plays it through at once: opened, started, completed,
 * rewarded and closed are posted in that order, and the ad stays unloaded until loaded again.
 */
public class RewardedVideoAd {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener m_listener;
    private boolean m_loaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        m_listener = listener;
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean loaded = adUnitId != null && !adUnitId.isEmpty();
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                m_loaded = loaded;
                if (loaded) {
                    m_listener.onRewardedVideoAdLoaded();
                } else {
                    m_listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void show() {
        if (!m_loaded) {
            return;
        }
        m_loaded = false;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                m_listener.onRewardedVideoAdOpened();
                m_listener.onRewardedVideoStarted();
                m_listener.onRewardedVideoCompleted();
                m_listener.onRewarded(new RewardItem() {
                });
                m_listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }
}
