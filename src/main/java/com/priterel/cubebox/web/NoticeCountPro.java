/*
 * Asks for the notice count of one car and stores it in alarmcount. postJson sends token and
 * car_code under DATA. Once the base check passes, the overridden parsing reads the count from the
 * nested Msg object.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeCountPro extends BasePro {


    /**
     * Keeps its last value when a parse fails, since it is assigned only after the key has been
     * read successfully.
     */
    public long alarmcount = 0;

    public NoticeCountPro() {
        cmdEnum = CmdEnum.noticeCount;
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

    @Override
    WebError parsing(String result) {
        WebError baseError = super.parsing(result);
        if(baseError != WebError.SUCCESS) {
            return baseError;
        }


        try {
            JSONObject res = new JSONObject(result);
            JSONObject Msg = new JSONObject(res.getString("Msg"));

            // alarmcount is required: getString throws when the key is missing, so parsing returns
            // fail_parsing instead of using zero. A number such as 4 is turned into the string "4"
            // before StringToLong.
            alarmcount = StringToLong(Msg.getString("alarmcount"));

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
