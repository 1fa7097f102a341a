// Stand-in for the network library's Request: the settings of one HTTP request.
package anetwork.channel;

public interface Request {
    void setFollowRedirects(boolean followRedirects);

    void setConnectTimeout(int timeoutMillis);

    void setReadTimeout(int timeoutMillis);

    void setMethod(String method);

    void setCookieEnabled(boolean cookieEnabled);
}
