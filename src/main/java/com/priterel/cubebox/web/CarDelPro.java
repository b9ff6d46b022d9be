/*
 * Builds and posts the request that deletes one car. The token, car_code, mode and send time go
 * into one JSON object, which is sent as the form field DATA to Define.HOST. With no parsing
 * override, the listener receives only the base status and message for the reply.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDelPro extends BasePro {
    public CarDelPro() {
        super();
        cmdEnum = CmdEnum.carDel;
    }

    public RequestParams makeJsonParams(String token, String car_code) {
        JSONObject o = new JSONObject();
        try {
            o.put("mode", getServerMode());
            o.put("token", token);
            o.put("car_code", car_code);
            o.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("DATA", o.toString());
        return  params;

    }

    public RequestHandle postJson(Context context, String token, String car_code, ResultListener resultListener) {
        RequestParams requestParams = makeJsonParams(token, car_code);
        return postJson(context, getUrl(), requestParams, resultListener);
    }

    public String getUrl() {
        return Define.HOST;
    }


}
