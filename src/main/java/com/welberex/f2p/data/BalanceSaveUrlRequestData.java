/*
 * Builds a GET request that asks the balance service for its current balance data, and turns the
 * JSON reply into a two-string array. The reply must hold a "response" object with "hash" and
 * "url" strings. GameBalanceHelper reads index 0 as the version and index 1 as the download
 * address.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceSaveUrlRequestData extends RequestData<JSONObject, String[]> {

    public BalanceSaveUrlRequestData(String serviceUrl, String appId) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "get_balance"));
        params.add(new BasicNameValuePair("game_id", appId));
        setData(NetworkUtils.createURL(serviceUrl, params), null, RequestData.Method.GET, new JsonResponseProcessor());
    }

    @Override
    public String[] getResult(JSONObject jsonObject) throws LibException {
        try {
            jsonObject = jsonObject.getJSONObject("response");
            final String url = jsonObject.getString("url");
            final String version = jsonObject.getString("hash");
            return new String[] { version, url };
        } catch (JSONException e) {
            // A missing "response", "url" or "hash" key ends up here and is reported with code
            // 303.
            throw new LibException(e, 303);
        }

    }
}
