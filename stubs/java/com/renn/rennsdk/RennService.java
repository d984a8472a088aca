// Stand-in for the Renren SDK: sends API requests as HTTP GETs to the server named by the reminder.server property.
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.RennParam;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RennService {

    RennService() {
    }

    /**
     * Unlike the Renren SDK, the request goes out as a bare GET carrying no access token or
     * signature.
     */
    public RennResponse sendSyncRequest(RennParam param) throws RennException {
        String url = System.getProperty("reminder.server", "http://127.0.0.1:8080/") + param.toUrlPart();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new RennException("HTTP " + code + " from " + url, null);
            }
            StringBuilder body = new StringBuilder();
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            char[] buf = new char[4096];
            for (int n; (n = reader.read(buf)) > 0;) {
                body.append(buf, 0, n);
            }
            reader.close();
            return new RennResponse(body.toString());
        } catch (IOException e) {
            throw new RennException("request failed: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
