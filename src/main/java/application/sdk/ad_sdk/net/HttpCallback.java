/*
 * Receives an HTTP send's outcome as a completion or error string.
 */
package application.sdk.ad_sdk.net;

public interface HttpCallback {

    void onHttpComplete(String info);

    void onHttpError(String info);
}
