/*
 * Builds the body of a POS sign-in request. The constructor puts the given request type into a
 * JSON object under the key requestType, keeps that object's text in message and logs it, and
 * getMessage returns that text.
 */
package com.welvatro.hxl.Sshua.entity;

import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POS签到
 */
public class PosDayRequest {

    String message = "";

    public PosDayRequest(String requestType) throws IllegalArgumentException,
            IllegalStateException, IOException,
            PackageManager.NameNotFoundException, NoSuchAlgorithmException,
            JSONException {
        JSONObject json = new JSONObject();
        json.put("requestType", requestType);
        message = json.toString();
        Log.i("requestType=", message);
    }

    public String getMessage() {
        return message;
    }

}
