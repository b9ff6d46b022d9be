/*
 * Sends a notice confirmation request that carries only a token. makeJsonParams puts mode, token
 * and send time into the DATA field, and postJson posts it to Define.HOST through the base class.
 * There is no parsing override, so no reply fields are stored on this object.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeConfirmPro extends BasePro {

    public NoticeConfirmPro() {
        cmdEnum = CmdEnum.noticeConfirm;
    }

    public RequestParams makeJsonParams(String token) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mode", getServerMode());
            jObj.put("token", token);
            jObj.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("DATA", jObj.toString());

        return params;
    }

    public RequestHandle postJson(Context context, String token, ResultListener listener) {
        return super.postJson(context, getUrl(), makeJsonParams(token), listener);
    }

    public String getUrl() {
        return Define.HOST;
    }
}
