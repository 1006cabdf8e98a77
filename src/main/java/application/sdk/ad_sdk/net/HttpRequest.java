/*
 * Sends to a URL, optionally with string parameters and a result callback.
 */
package application.sdk.ad_sdk.net;

import java.util.Map;

public interface HttpRequest {

    void send(String url);

    void send(String url, Map<String,String> param);

    void send(String url, Map<String,String> param, HttpCallback callback);
}
