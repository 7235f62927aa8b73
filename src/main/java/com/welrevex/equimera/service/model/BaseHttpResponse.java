package com.welrevex.equimera.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer: code 0 means done, anything else comes with a message.
 */
public class BaseHttpResponse {

    private int code;
    private String message;

    /**
     * Reads {"code":0,"message":"..."}; an answer without a code is not one of ours.
     */
    public BaseHttpResponse(JSONObject json) throws JSONException {
        code = json.getInt("code");
        message = json.optString("message", "");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
