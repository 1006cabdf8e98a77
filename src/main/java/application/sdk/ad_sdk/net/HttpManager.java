/*
 * Sends a form-encoded POST on a new thread for each call and reports the outcome through an
 * optional callback. The one- and two-argument forms pass null for the missing map and callback to
 * the three-argument form. That form's worker thread builds the body with formEncode, writes it,
 * reads the status and, for a 2xx status, drains the reply with read. Callbacks therefore run on
 * the worker threads, not the caller's, and in whatever order the replies arrive.
 */
package application.sdk.ad_sdk.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the parameters form-encoded, each request on its own thread. The body of a 2xx reply goes
 * to onHttpComplete; any other status or an I/O error goes to onHttpError.
 */
public class HttpManager implements HttpRequest {

    public HttpManager(Context context) {
    }

    @Override
    public void send(String url) {
        // With no callback the request still goes out, but its outcome, success or failure, is
        // dropped.
        send(url, null, null);
    }

    @Override
    public void send(String url, Map<String, String> param) {
        send(url, param, null);
    }

    @Override
    public void send(final String url, final Map<String, String> param, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set on every path that does not succeed, before the shared error report below; a
                // 2xx reply returns early and never reaches it.
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    // A null map gives an empty string, so the POST still goes out with an empty
                    // body.
                    out.write(formEncode(param).getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // Integer division keeps exactly 200 through 299: 204 / 100 is 2, while 302 /
                    // 100 is 3 and is reported as an error.
                    if (code / 100 == 2) {
                        String body = read(conn.getInputStream());
                        if (callback != null) {
                            callback.onHttpComplete(body);
                        }
                        return;
                    }
                    error = "HTTP " + code + " " + url;
                } catch (IOException e) {
                    error = e.toString();
                }
                if (callback != null) {
                    callback.onHttpError(error);
                }
            }
        }).start();
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order, so {a="1 2"} gives
     * "a=1+2"; a null or empty map gives "".
     */
    private static String formEncode(Map<String, String> param) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                // The separator goes before every pair but the first, so no '&' leads or trails.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read returns -1 at end of stream; the whole body is
        // held in memory before decoding.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        // Decoding once, after all bytes are joined, keeps a multi-byte UTF-8 character intact
        // when it straddles two chunks.
        return out.toString("UTF-8");
    }
}
