package com.welberex.f2p.network;

/**
 * A failure of the services library with its code: an HTTP status the server answered, 303 for
 * an answer that cannot be parsed, 88 for missing settings, -1000 for a bad URL and -1001 when
 * the server cannot be reached.
 */
public class LibException extends Exception {
    private final int mCode;

    public LibException(Throwable cause, int code) {
        super(cause);
        mCode = code;
    }

    public LibException(int code) {
        mCode = code;
    }

    public LibException(String message, int code) {
        super(message);
        mCode = code;
    }

    public LibException(String message, Throwable cause, int code) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
