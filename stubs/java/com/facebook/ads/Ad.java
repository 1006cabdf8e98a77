/*
 * Stand-in for the Audience Network SDK (no network, no real ads): only what FacebookSDK calls.
 */
package com.facebook.ads;

/**
 * An ad that reports to its listener.
 */
public interface Ad {
}
