/*
 * Sends token, car_code and obd_sn for one car under the DATA form field, posting to Define.HOST
 * through the base class. The command is not fixed: the caller passes it to the constructor, so
 * this one class serves every command that shares this body.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OBDPro extends BasePro {

    /**
     * The command comes only from this argument; there is no no-argument constructor that sets a
     * default.
     */
    public OBDPro(CmdEnum cmdEnum) {
        this.cmdEnum = cmdEnum;
    }

    public RequestParams makeJsonParams(String token, String car_code, String obd_sn) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mode", getServerMode());
            jObj.put("token", token);
            jObj.put("car_code", car_code);
            jObj.put("obd_sn", obd_sn);
            jObj.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("DATA", jObj.toString());
        return params;
    }

    public RequestHandle postJson(Context context, String token, String car_code, String obd_sn, ResultListener listener) {
        return super.postJson(context, getUrl(), makeJsonParams(token, car_code, obd_sn), listener);
    }

    public String getUrl() {
        return Define.HOST;
    }
}
