// Stand-in for the vendor's HTTP helper: a JSON POST over HttpURLConnection.
package com.nd.rj.common.util.http;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    public HttpRequest(Context context) {
        // A plain POST needs nothing from the context.
    }

    /** POSTs body as UTF-8 JSON, appends the answer's body to response, returns the HTTP status (-1 on an IO error). */
    public int doPost(String url, JSONObject body, StringBuilder response) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                Reader reader = new InputStreamReader(in, "UTF-8");
                char[] buf = new char[4096];
                for (int n; (n = reader.read(buf)) > 0;) {
                    response.append(buf, 0, n);
                }
                reader.close();
            }
            return code;
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
