/*
 * Builds a signed GET request that asks the push service to notify one user, optionally at a given
 * time. All parameters except the signature are sorted by name, and their values are joined and
 * followed by the secret key. The digest of that string is added as "hash". The reply is accepted
 * only when "Response.message" is "OK".
 */
package com.welberex.f2p.data;

import com.welberex.f2p.common.EncodeUtils;
import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PushWooshRequestData extends RequestData<JSONObject, Boolean> {
    /**
     * Uses minute precision on a 24-hour clock, in the default time zone of SimpleDateFormat.
     * Seconds are dropped.
     */
    private static final String PUSH_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public PushWooshRequestData(String appId, String secrteKey, String userId, String message, String data, Date time, String additional, String serviceUrl) {
        // A formatter of its own: SimpleDateFormat is not safe to share between threads.
        final String timeString = (time == null) ? null : new SimpleDateFormat(PUSH_TIME_FORMAT).format(time);
        final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "send-push"));
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("uid", userId));
        params.add(new BasicNameValuePair("text", message));
        params.add(new BasicNameValuePair("time", timeString));
        params.add(new BasicNameValuePair("additional", additional));
        params.add(new BasicNameValuePair("token", data));

        // Sorting by name fixes the signing order regardless of the order of the adds: action,
        // additional, appid, text, time, token, uid.
        Collections.sort(params, new Comparator<BasicNameValuePair>() {
            @Override
            public int compare(BasicNameValuePair basicNameValuePair, BasicNameValuePair basicNameValuePair2) {
                return basicNameValuePair.getName().compareTo(basicNameValuePair2.getName());
            }
        });
        final StringBuilder builder = new StringBuilder();
        // Only the values are joined, with no names or separators. A null value, such as time when
        // no date is given, appends the four characters "null".
        for (BasicNameValuePair param : params) {
            builder.append(param.getValue());
        }
        builder.append(secrteKey);

        final String hash = EncodeUtils.getMD5(builder.toString());
        // The hash is added after the loop so it is not part of its own input, and it lands last
        // in the query.
        params.add(new BasicNameValuePair("hash", hash));
        // The trailing true turns on the ignore-response-code flag for this request.
        setData(NetworkUtils.createURL(serviceUrl, params), null, RequestData.Method.GET, new JsonResponseProcessor(), true);
    }

    @Override
    public Boolean getResult(JSONObject jsonObject) throws LibException {
        try {
            jsonObject = jsonObject.getJSONObject("Response");
            final String message = jsonObject.getString("message");
            if (!message.equals("OK")) {
                // A message other than "OK" becomes the exception text. The exception code is
                // "status", or -1 when that key is absent.
                throw new LibException(message, jsonObject.optInt("status", -1));
            }
            return true;
        } catch (JSONException e) {
            throw new LibException(e, 303);
        }
    }
}
