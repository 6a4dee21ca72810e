/*
 * Asks the save service where one particular save can be fetched, identified by game id, user id
 * and save id, and returns that location as a URL. Only the "response.url" string of the JSON
 * reply is read.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStateSaveUrlRequestData extends RequestData<JSONObject, URL> {
    public GameStateSaveUrlRequestData(String serviceUrl, String appId, String userId, String version) {
        final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "get_save"));
        params.add(new BasicNameValuePair("game_id", appId));
        params.add(new BasicNameValuePair("uid", userId));
        params.add(new BasicNameValuePair("save_id", version));
        setData(NetworkUtils.createURL(serviceUrl, params), null, RequestData.Method.GET, new JsonResponseProcessor());
    }

    @Override
    public URL getResult(JSONObject jsonObject) throws LibException {
        try {
            jsonObject = jsonObject.getJSONObject("response");
            // This step can fail in two ways. Text that is not a valid URL, for example one
            // without a protocol, gives code -1000. A missing "response" or "url" key gives code
            // 303.
            return new URL(jsonObject.getString("url"));
        } catch (MalformedURLException e) {
            throw new LibException(e, -1000);
        } catch (JSONException e) {
            throw new LibException(e, 303);
        }
    }
}
