/*
 * Stand-in for the Google Mobile Ads SDK (no network, no real ads): only what AdmobSDK calls.
 */
package com.google.android.gms.ads;

/**
 * Receives the banner's load result.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
