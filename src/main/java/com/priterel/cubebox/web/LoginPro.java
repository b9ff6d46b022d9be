/*
 * Logs a member in with id, password and push token, then stores the returned session token, app
 * version and first car in public fields. postJson reads the installed version name from the
 * Context, and makeJsonParams packs it with the credentials into the DATA field. The overridden
 * parsing fills userInfo and app_version from the reply. userInfo is created once and reused, so a
 * later login overwrites its fields rather than starting fresh.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.userUtil.Util_Package;
import com.priterel.cubebox.service.Define;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPro extends BasePro {

    public UserInfo userInfo = new UserInfo();
    /**
     * Android app version reported by the server; stays "0" when the reply omits it.
     */
    public String app_version = "0";

    public LoginPro() {
        cmdEnum = CmdEnum.login;
    }

    public RequestParams makeJsonParams(String id, String pwd, String push_token, String app_ver) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mode", getServerMode());
            jObj.put("mem_id", id);
            jObj.put("mem_pwd", pwd);
            jObj.put("app_type", "android");
            jObj.put("push_token", push_token);
            jObj.put("app_ver", app_ver);
            jObj.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("DATA", jObj.toString());

        return params;
    }

    public RequestHandle postJson(Context ctx, String id, String pwd, String push_token, ResultListener listener) {
        // The version sent is the installed package's version name, not a value from the caller.
        String app_ver = Util_Package.getVersionName(ctx);
        return super.postJson(ctx, getUrl(), makeJsonParams(id, pwd, push_token, app_ver), listener);
    }

    @Override
    WebError parsing(String result) {
        WebError baseError = super.parsing(result);
        if(baseError != WebError.SUCCESS) {
            return baseError;
        }

        try {
            JSONObject res = new JSONObject(result);
            JSONObject Msg = new JSONObject(res.getString("Msg"));

            // Token is required: if it is missing, getString throws and parsing returns
            // fail_parsing, while the opt reads below fall back to their defaults instead.
            userInfo.token = Msg.getString("Token");
            userInfo.custid = Msg.optString("custid");
            app_version = Msg.optString("app_ver_android", "0");
            userInfo.hw_ver = Msg.optInt("hw_ver", 0);
            userInfo.binurl = Msg.optString("binurl");

            // Only the first car in data is taken. An empty or absent array leaves carInfo holding
            // its previous values, and missing car keys fall back to optString defaults rather
            // than failing.
            if(Msg.isNull("data") == false) {
                JSONArray jAry = Msg.getJSONArray("data");
                if(jAry.length() > 0) {
                    JSONObject item = jAry.getJSONObject(0);

                    userInfo.carInfo.car_code = item.optString("car_code");
                    userInfo.carInfo.car_num = item.optString("car_number");
                    userInfo.carInfo.cmst_name = item.optString("cmst_name");
                    userInfo.carInfo.csub_name = item.optString("csub_name");
                    userInfo.carInfo.obd_sn = item.optString("obd_sn");
                }
            }



        } catch (JSONException e) {
            e.printStackTrace();
            return WebError.fail_parsing;
        }

        return WebError.SUCCESS;
    }

    public String getUrl() {
        return Define.HOST;
    }
}
