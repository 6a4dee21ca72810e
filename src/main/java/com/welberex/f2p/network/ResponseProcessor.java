package com.welberex.f2p.network;

/**
 * Turns the body of a server's answer into the type a request reads.
 */
public interface ResponseProcessor<T> {
    T process(byte[] response) throws LibException;
}
