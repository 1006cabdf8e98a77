/*
 * Stand-in for the Google Mobile Ads SDK (no network, no real ads): only what AdmobSDK calls.
 */
package com.google.android.gms.ads;

public class AdSize {
    private final int m_width;
    private final int m_height;

    public AdSize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }
}
