/*
 * Uploads one saved game state. The query string carries the action, game id, user id and save id,
 * and the raw bytes travel Base64-encoded as the POST body. The reply counts as success only when
 * "response.status" is the integer 1.
 */
package com.welberex.f2p.data;

import android.util.Base64;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStateSaveRequestData extends RequestData<JSONObject, Boolean> {

    public GameStateSaveRequestData(final String serviceUrl, final String appId, final String userId, final String version, final byte[] rawData) {
        final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "save"));
        params.add(new BasicNameValuePair("game_id", appId));
        params.add(new BasicNameValuePair("uid", userId));
        params.add(new BasicNameValuePair("save_id", version));
        // Base64.DEFAULT wraps the encoded text into lines, so the body can contain newline
        // characters.
        final String data = Base64.encodeToString(rawData, Base64.DEFAULT);
        setData(NetworkUtils.createURL(serviceUrl, params), data, RequestData.Method.POST, new JsonResponseProcessor());
    }

    @Override
    public Boolean getResult(JSONObject jsonObject) throws LibException {
        try {
            jsonObject = jsonObject.getJSONObject("response");
            // Any other status, for example 0 or 2, yields false. A missing or non-numeric status
            // throws JSONException, which becomes code 303.
            return (jsonObject.getInt("status") == 1) ? true : false;
        } catch (JSONException e) {
            throw new LibException(e, 303);
        }

    }
}
