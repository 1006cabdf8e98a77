/*
 * Stand-in for the Audience Network SDK (no network, no real ads): only what FacebookSDK calls.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    private final int m_height;

    AdSize(int height) {
        m_height = height;
    }

    public int getHeight() {
        return m_height;
    }
}
