/*
 * Stand-in for the Google Mobile Ads SDK (no network, no real ads): only what AdmobSDK calls.
 */
package com.google.android.gms.ads.reward;

/**
 * What a completed rewarded video grants; AdmobSDK only takes note that one came.
 */
public interface RewardItem {
}
