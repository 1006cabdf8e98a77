/*
 * Stand-in for the Audience Network SDK (no network, no real ads): only what FacebookSDK calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner drawn as one solid green bar, full width and the size's height. A load reports later on
 * the main thread: loaded when the placement id is non-empty, an error otherwise.
 */
public class AdView extends View implements Ad {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final String m_placementId;
    private final AdSize m_adSize;
    private AdListener m_listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        m_placementId = placementId;
        m_adSize = adSize;
        setBackgroundColor(0xFF2E7D32);
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd() {
        final boolean loaded = m_placementId != null && !m_placementId.isEmpty();
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_listener == null) {
                    return;
                }
                if (loaded) {
                    m_listener.onAdLoaded(AdView.this);
                } else {
                    m_listener.onError(AdView.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No placement id"));
                }
            }
        });
    }

    /** Drops the listener and any load result not yet reported. */
    public void destroy() {
        m_handler.removeCallbacksAndMessages(null);
        m_listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (m_adSize.getHeight() * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
