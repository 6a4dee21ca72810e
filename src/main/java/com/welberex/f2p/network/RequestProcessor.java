package com.welberex.f2p.network;

import android.content.Context;

import com.welberex.f2p.data.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

/**
 * Sends a request in the calling thread and returns what the request reads from the answer.
 */
public class RequestProcessor {
    private static final int TIMEOUT_MS = 15000;

    /**
     * GET, or POST with getRequest() as the body. An answer other than 200 fails with its status
     * as the code unless the request ignores the status; an unreachable server fails with -1001
     * and a missing URL with -1000.
     */
    public static <R, P> P sendRequest(Context context, RequestData<R, P> requestData) throws LibException {
        if (requestData.getUrl() == null) {
            throw new LibException("RequestProcessor: no URL", -1000);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) requestData.getUrl().openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(requestData.getConnectionType().toString());
            if (requestData.getConnectionType() == RequestData.Method.POST && requestData.getRequest() != null) {
                connection.setDoOutput(true);
                final OutputStream out = connection.getOutputStream();
                out.write(requestData.getRequest().getBytes(Charset.forName("UTF-8")));
                out.close();
            }
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && !requestData.isIgnoreResponseCode()) {
                throw new LibException("RequestProcessor: server answered " + code, code);
            }
            final InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                final byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return requestData.getResult(requestData.getResponseProcessor().process(body.toByteArray()));
        } catch (IOException e) {
            throw new LibException("RequestProcessor: cannot reach " + requestData.getUrl(), e, -1001);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
