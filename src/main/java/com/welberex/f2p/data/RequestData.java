/*
 * Base for every request description. A subclass supplies the URL, an optional body, the HTTP
 * method and a response processor through setData, normally from its constructor. It then converts
 * the processor's output into its own result type in getResult. The first type parameter is the
 * processor's output and the second is the parsed result.
 */
package com.welberex.f2p.data;

import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.ResponseProcessor;

import java.net.URL;

public abstract class RequestData<RequestResult, ParseResult> {
    private URL mUrl;
    /**
     * Holds the request body text, or null when the request has no body.
     */
    private String mRequest;
    private Method mConnectionType;
    private ResponseProcessor<RequestResult> mResponseProcessor;
    private boolean mIgnoreResponseCode = false;

    public URL getUrl() {
        return mUrl;
    }

    public String getRequest() {
        return mRequest;
    }

    public boolean isIgnoreResponseCode() {
        return mIgnoreResponseCode;
    }

    public Method getConnectionType() {
        return mConnectionType;
    }

    public ResponseProcessor<RequestResult> getResponseProcessor() {
        return mResponseProcessor;
    }

    protected void setData(URL url, String request, Method connectionType, ResponseProcessor<RequestResult> responseProcessor) {
        this.mUrl = url;
        this.mRequest = request;
        this.mConnectionType = connectionType;
        this.mResponseProcessor = responseProcessor;
    }

    /**
     * This delegates first and then sets the flag. The four-argument form never touches the flag,
     * so it keeps its default of false.
     */
    protected void setData(URL url, String request, Method connectionType, ResponseProcessor<RequestResult> responseProcessor, boolean ignoreResponseCode) {
        setData(url, request, connectionType, responseProcessor);
        mIgnoreResponseCode = ignoreResponseCode;
    }

    public abstract ParseResult getResult(RequestResult requestResult) throws LibException;

    public static enum Method {
        GET("GET"), POST("POST");

        private final String mMethod;

        Method(String method) {
            mMethod = method;
        }

        /**
         * Returns the HTTP verb text, so the constant can stand wherever a method name string is
         * needed.
         */
        public String toString() {
            return mMethod;
        }
    }
}
