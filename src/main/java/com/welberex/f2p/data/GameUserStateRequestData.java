/*
 * Fetches the bytes of a single save from a given URL by GET and returns them exactly as they
 * arrived, without parsing.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.network.BytesResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.net.URL;

public class GameUserStateRequestData extends RequestData<byte[], byte[]> {

    public GameUserStateRequestData(URL url) throws LibException {
        setData(url, null, RequestData.Method.GET, new BytesResponseProcessor());
    }

    @Override
    public byte[] getResult(byte[] bytes) throws LibException {
        return bytes;
    }

}
