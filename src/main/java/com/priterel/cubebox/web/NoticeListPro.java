/*
 * Fetches the notice list for one car and turns each entry of Msg.data into an AlarmItem. postJson
 * sends token and car_code under DATA. After the base check, the overridden parsing clears
 * alarmItems and appends the entries in server order.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.AlarmItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListPro extends BasePro {

    /**
     * Cleared and refilled in place on each successful base check, so any holder of this list
     * reference sees the new contents.
     */
    public List<AlarmItem> alarmItems = new ArrayList<>();

    public NoticeListPro() {
        cmdEnum = CmdEnum.noticeList;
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
        alarmItems.clear();
        try {
            JSONObject res = new JSONObject(result);
            JSONObject Msg = new JSONObject(res.getString("Msg"));

            // An absent or null data key gives an empty list and the parse still succeeds.
            if(Msg.isNull("data") == false) {
                JSONArray jAry = Msg.getJSONArray("data");
                for(int ix=0; ix<jAry.length(); ix++) {
                    JSONObject item = jAry.getJSONObject(ix);
                    AlarmItem alarmItem = new AlarmItem();
                    // Every field is optional, with a missing alarm_type becoming 1 and
                    // alarm_status becoming 0, so no field can fail an entry. An element of data
                    // that is not an object still throws and returns fail_parsing.
                    alarmItem.alarm_type = item.optInt("alarm_type", 1);
                    alarmItem.alarm_status = item.optInt("alarm_status", 0);
                    alarmItem.alarm_dt = item.optString("alarm_dt");
                    alarmItem.alarm_title = item.optString("alarm_title");

                    alarmItems.add(alarmItem);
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
