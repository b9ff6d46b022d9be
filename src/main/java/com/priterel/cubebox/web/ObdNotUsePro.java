/*
 * Sends token and car_code for one car as the obd_not_use command, with the JSON under the DATA
 * form field posted to Define.HOST through the base class. Unlike OBDPro, the command is fixed and
 * no obd_sn is sent, and the reply is left to the base parser.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ObdNotUsePro extends BasePro {

    public ObdNotUsePro() {
        cmdEnum = CmdEnum.obd_not_use;
    }

    public RequestParams makeJsonParams(String token, String car_code) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mode", getServerMode());
            jObj.put("token", token);
            jObj.put("car_code", car_code);
            jObj.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("DATA", jObj.toString());

        return params;
    }

    public RequestHandle postJson(Context context, String token, String car_code, ResultListener listener) {
        return super.postJson(context, getUrl(), makeJsonParams(token, car_code), listener);
    }

    public String getUrl() {
        return Define.HOST;
    }
}
