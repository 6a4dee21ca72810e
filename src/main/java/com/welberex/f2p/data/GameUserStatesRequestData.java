/*
 * Lists the saves a user has for this game. A GET with action "get_saves" returns JSON whose
 * "response.saves" array goes to UserState.parseJSONArray, which builds the result list.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.common.NetworkUtils;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUserStatesRequestData extends RequestData<JSONObject, ArrayList<UserState>> {
    public GameUserStatesRequestData(String serviceUrl, String appId, String userId) {
        final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "get_saves"));
        params.add(new BasicNameValuePair("game_id", appId));
        params.add(new BasicNameValuePair("uid", userId));
        setData(NetworkUtils.createURL(serviceUrl, params), null, RequestData.Method.GET, new JsonResponseProcessor());
    }

    @Override
    public ArrayList<UserState> getResult(JSONObject jsonObject) throws LibException {
        try {
            jsonObject = jsonObject.getJSONObject("response");
            // If the "saves" key is missing, this throws instead of producing an empty list.
            final JSONArray array = jsonObject.getJSONArray("saves");
            return UserState.parseJSONArray(array);
        } catch (JSONException e) {
            // JSON failures and parse failures both map to code 303. The LibException carries only
            // the code, without the underlying exception as its cause.
            throw new LibException(303);
        } catch (ParseException e) {
            throw new LibException(303);
        }
    }
}
