/*
 * Issues a request to a URL, with or without string parameters.
 */
package application.sdk.ad_sdk.net;

import java.util.Map;

public interface Request {
    void request(String url);

    void request(String url, Map<String,String> param);
}
