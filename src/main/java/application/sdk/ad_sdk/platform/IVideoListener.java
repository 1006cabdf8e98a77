/*
 * Callbacks for a rewarded video's open, its close with the reward result, and an error code.
 */
package application.sdk.ad_sdk.platform;

public interface IVideoListener {
    void onVideoOpen();

    void onVideoClose(boolean isSuccess);

    void onVideoError(int code);
}
