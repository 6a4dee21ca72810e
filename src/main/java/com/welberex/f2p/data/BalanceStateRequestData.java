/*
 * Downloads raw bytes by GET from a URL that is already known, such as the one the balance service
 * returns, and passes them back unchanged as the result.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.network.BytesResponseProcessor;
import com.welberex.f2p.network.LibException;

import java.net.URL;

public class BalanceStateRequestData extends RequestData<byte[], byte[]> {

    public BalanceStateRequestData(URL url) {
        setData(url, null, RequestData.Method.GET, new BytesResponseProcessor());

    }

    @Override
    public byte[] getResult(byte[] response) throws LibException {
        return response;
    }
}
