/*
 * Stand-in for the Audience Network SDK (no network, no real ads): only what FacebookSDK calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A load reports later on the main thread: loaded when the placement id is non-empty, an error
 * otherwise. show() of a loaded video plays it through at once: completed and closed are posted in
 * that order, and the ad stays unloaded until loaded again.
 */
public class RewardedVideoAd implements Ad {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final String m_placementId;
    private RewardedVideoAdListener m_listener;
    private boolean m_loaded = false;

    public RewardedVideoAd(Context context, String placementId) {
        m_placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        m_listener = listener;
    }

    public boolean isAdLoaded() {
        return m_loaded;
    }

    public void loadAd() {
        final boolean loaded = m_placementId != null && !m_placementId.isEmpty();
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                m_loaded = loaded;
                if (loaded) {
                    m_listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    m_listener.onError(RewardedVideoAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No placement id"));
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
                m_listener.onRewardedVideoCompleted();
                m_listener.onRewardedVideoClosed();
            }
        });
    }

    public void destroy() {
        m_loaded = false;
    }
}
