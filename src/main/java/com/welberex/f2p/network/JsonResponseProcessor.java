package com.welberex.f2p.network;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body is a JSON object in UTF-8; anything else fails with code 303.
 */
public class JsonResponseProcessor implements ResponseProcessor<JSONObject> {

    @Override
    public JSONObject process(byte[] response) throws LibException {
        try {
            return new JSONObject(new String(response, Charset.forName("UTF-8")));
        } catch (JSONException e) {
            throw new LibException(e, 303);
        }
    }
}
