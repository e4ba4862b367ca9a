package com.briritor.network;

import app.http.RequestParams;

/**
 * Base of the server managers: hands out the request parameters every call sends.
 */
public class BaseManager {

    public RequestParams getRequestParams() {
        return getRequestParams(new RequestParams());
    }

    public RequestParams getRequestParams(RequestParams params) {
        return params;
    }
}
