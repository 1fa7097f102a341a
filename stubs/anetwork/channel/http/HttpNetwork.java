// Stand-in for the network library's HttpNetwork: a real HTTP request over HttpURLConnection.
package anetwork.channel.http;

import android.content.Context;

import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.entity.RequestImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each request synchronously over HttpURLConnection and ignores both Context arguments and
 * cookieEnabled; a failure before the response code leaves status -1, and any exception leaves the
 * body null.
 */
public class HttpNetwork implements Network {

    public HttpNetwork(Context context) {
    }

    @Override
    public Response syncSend(Request request, Object context) {
        RequestImpl req = (RequestImpl) request;
        int status = -1;
        byte[] body = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(req.url).openConnection();
            connection.setInstanceFollowRedirects(req.followRedirects);
            connection.setConnectTimeout(req.connectTimeout);
            connection.setReadTimeout(req.readTimeout);
            connection.setRequestMethod(req.method);
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            body = out.toByteArray();
        } catch (Exception e) {
            android.util.Log.w("HttpNetwork", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final int statusCode = status;
        final byte[] bytes = body;
        return new Response() {
            @Override
            public int getStatusCode() {
                return statusCode;
            }

            @Override
            public byte[] getBytedata() {
                return bytes;
            }
        };
    }
}
