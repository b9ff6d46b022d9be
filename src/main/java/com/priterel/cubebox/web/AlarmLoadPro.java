/*
 * Loads a user's four notification settings into the public alarmSettingItem. The request carries
 * only mode, token and send time. The base parsing checks the reply first, and then the first
 * entry of the data array inside Msg is read. After a non-empty reply, each of the four settings
 * holds either 1 or 2.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.AlarmSettingItem;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.Define;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmLoadPro extends BasePro {
    /**
     * Kept across calls, so an empty reply leaves the values from the previous load in place.
     */
    public AlarmSettingItem alarmSettingItem = new AlarmSettingItem();


    public AlarmLoadPro() {
        super();
        cmdEnum = CmdEnum.alarmSettingLoad;
    }


    public RequestParams makeJsonParams(UserInfo userInfo) {
        JSONObject o = new JSONObject();
        try {
            o.put("mode", getServerMode());

            //기본값.
            o.put("token", userInfo.token);
            o.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("DATA", o.toString());
        return  params;
    }

    public RequestHandle postJson(Context context, UserInfo userInfo, ResultListener resultListener) {
        RequestParams requestParams = makeJsonParams(userInfo);
        return postJson(context, getUrl(), requestParams, resultListener);
    }

    @Override
    WebError parsing(String json) {
        WebError erroCode = super.parsing(json);
        if (erroCode != WebError.SUCCESS)
            return erroCode;

        if (cmdEnum == CmdEnum.alarmSettingLoad) {
            try {
                JSONObject _o = new JSONObject(json);
                JSONObject _data = new JSONObject(_o.getString("Msg"));
                JSONArray array = _data.getJSONArray("data");
                // An empty data array is not an error: the item is left untouched and the result
                // is still SUCCESS.
                if (array.length() > 0) {

                    // any value other than 1 is stored as 2
                    JSONObject o = array.getJSONObject(0);
                    try {
                        // Each read has its own catch, so a missing or non-integer key keeps that
                        // field's previous value instead of failing the whole load.
                        alarmSettingItem.mem_ok_system = o.getInt("mem_ok_system");
                    } catch (Exception e) {}
                    // If the key was missing, the kept old value goes through the same rule: an
                    // old 0 is stored as 2 and an old 1 stays 1.
                    if (alarmSettingItem.mem_ok_system != 1) alarmSettingItem.mem_ok_system = 2;
                    try {
                        alarmSettingItem.mem_ok_service = o.getInt("mem_ok_service");
                    } catch (Exception e) {}
                    if (alarmSettingItem.mem_ok_service != 1) alarmSettingItem.mem_ok_service = 2;
                    try {
                        alarmSettingItem.mem_ok_carinfor = o.getInt("mem_ok_carinfor");
                    } catch (Exception e) {}
                    if (alarmSettingItem.mem_ok_carinfor != 1) alarmSettingItem.mem_ok_carinfor = 2;
                    try {
                        alarmSettingItem.mem_ok_events = o.getInt("mem_ok_events");
                    } catch (Exception e) {}
                    if (alarmSettingItem.mem_ok_events != 1) alarmSettingItem.mem_ok_events = 2;

                }
                erroCode = WebError.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
                erroCode = WebError.fail_parsing;
            }

        }


        return erroCode;
    }

    public String getUrl() {
        return Define.HOST;
    }


}
