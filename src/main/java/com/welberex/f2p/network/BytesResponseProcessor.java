/*
 * Hands the answer's body back unchanged, for requests that read raw bytes.
 */
package com.welberex.f2p.network;

public class BytesResponseProcessor implements ResponseProcessor<byte[]> {

    @Override
    public byte[] process(byte[] response) throws LibException {
        return response;
    }
}
