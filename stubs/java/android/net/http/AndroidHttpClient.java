// Stand-in for android.net.http.AndroidHttpClient, gone from the Android SDK: hands on to httpclient 4.5's DefaultHttpClient.
package android.net.http;

import java.io.IOException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/** Minimal stand-in for the class removed from Android in API 23 (absent from android-all 15). */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient implements HttpClient {
    private final DefaultHttpClient d = new DefaultHttpClient();
    private AndroidHttpClient() {}
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient c = new AndroidHttpClient();
        // Only the user agent is set here. Android's own newInstance also set connection and
        // socket timeouts, which this stub leaves at httpclient's defaults.
        c.d.getParams().setParameter("http.useragent", userAgent);
        return c;
    }
    public void close() { d.getConnectionManager().shutdown(); }
    @Override public HttpParams getParams() { return d.getParams(); }
    @Override public ClientConnectionManager getConnectionManager() { return d.getConnectionManager(); }
    @Override public HttpResponse execute(HttpUriRequest r) throws IOException { return d.execute(r); }
    @Override public HttpResponse execute(HttpUriRequest r, HttpContext c) throws IOException { return d.execute(r, c); }
    @Override public HttpResponse execute(HttpHost t, HttpRequest r) throws IOException { return d.execute(t, r); }
    @Override public HttpResponse execute(HttpHost t, HttpRequest r, HttpContext c) throws IOException { return d.execute(t, r, c); }
    @Override public <T> T execute(HttpUriRequest r, ResponseHandler<? extends T> h) throws IOException { return d.execute(r, h); }
    @Override public <T> T execute(HttpUriRequest r, ResponseHandler<? extends T> h, HttpContext c) throws IOException { return d.execute(r, h, c); }
    @Override public <T> T execute(HttpHost t, HttpRequest r, ResponseHandler<? extends T> h) throws IOException { return d.execute(t, r, h); }
    @Override public <T> T execute(HttpHost t, HttpRequest r, ResponseHandler<? extends T> h, HttpContext c) throws IOException { return d.execute(t, r, h, c); }
}
