package com.welberex.f2p.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetworkUtils {

    /**
     * The service URL with the parameters as an encoded query, in their order (UTF-8, a space as
     * '+', a null value as the bare name). Null when the service URL is not a URL.
     */
    public static URL createURL(String serviceUrl, List<BasicNameValuePair> params) {
        final String query = URLEncodedUtils.format(params, "UTF-8");
        try {
            return new URL(serviceUrl + (serviceUrl.contains("?") ? "&" : "?") + query);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
