/*
 * Builds and posts the account deletion request. The token, the send time and this command's mode
 * code go into one JSON object, which is sent as the form field DATA to Define.HOST. With no
 * parsing override, the listener receives only the base status and message for the reply.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDelPro extends BasePro {

    public AccountDelPro() {
        super();
        cmdEnum = CmdEnum.accountDel;
    }


    public RequestParams makeJsonParams(String token) {
        JSONObject o = new JSONObject();
        try {
            o.put("mode", getServerMode());
            o.put("token", token);
            o.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("DATA", o.toString());
        return  params;

    }

    public RequestHandle postJson(Context context, String token, ResultListener resultListener) {
        RequestParams requestParams = makeJsonParams(token);
        return postJson(context, getUrl(), requestParams, resultListener);
    }

    public String getUrl() {
        return Define.HOST;
    }


}
