/*
 * Receives the outcome of an ApiCall request: a normal reply, an "error" object, or an unreadable
 * reply.
 */
package com.dorrirel.cloudmoney.utils;

import org.json.JSONObject;

public interface ApiCallCallback {
    void success(JSONObject result);
    void error(JSONObject errorResult);
    void httpError();
}
