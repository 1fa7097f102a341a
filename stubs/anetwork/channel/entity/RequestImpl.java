// Stand-in for the network library's RequestImpl: holds the URL and settings of one request.
package anetwork.channel.entity;

import anetwork.channel.Request;

/**
 * Public fields that HttpNetwork reads; defaults are GET, redirects and cookies on, and zero
 * timeouts.
 */
public class RequestImpl implements Request {
    public final String url;
    public boolean followRedirects = true;
    public int connectTimeout;
    public int readTimeout;
    public String method = "GET";
    public boolean cookieEnabled = true;

    public RequestImpl(String url) {
        this.url = url;
    }

    @Override
    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        this.connectTimeout = timeoutMillis;
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        this.readTimeout = timeoutMillis;
    }

    @Override
    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public void setCookieEnabled(boolean cookieEnabled) {
        this.cookieEnabled = cookieEnabled;
    }
}
