/*
 * Saves a user's four notification settings. The token and the item's mem_ok_system,
 * mem_ok_service, mem_ok_carinfor and mem_ok_events values go into the DATA JSON with the mode and
 * send time, and are posted to Define.HOST. Nothing is read back from the reply beyond the base
 * status and message.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.AlarmSettingItem;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.Define;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSavePro extends BasePro {

    public UserInfo userInfo = new UserInfo();

    public AlarmSavePro() {
        super();
        cmdEnum = CmdEnum.alarmSettingSave;
    }


    /**
     * Sends the values exactly as they are in the item; the 1-or-2 rule that AlarmLoadPro applies
     * on load is not enforced here.
     */
    public RequestParams makeJsonParams(UserInfo userInfo, AlarmSettingItem alarmSettingItem) {
        JSONObject o = new JSONObject();
        try {
            o.put("mode", getServerMode());

            //기본값.
            o.put("token", userInfo.token);
            o.put("mem_ok_system", alarmSettingItem.mem_ok_system);
            o.put("mem_ok_service", alarmSettingItem.mem_ok_service);
            o.put("mem_ok_carinfor", alarmSettingItem.mem_ok_carinfor);
            o.put("mem_ok_events", alarmSettingItem.mem_ok_events);
            o.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("DATA", o.toString());
        return  params;
    }

    public RequestHandle postJson(Context context, UserInfo userInfo, AlarmSettingItem alarmSettingItem, ResultListener resultListener) {
        RequestParams requestParams = makeJsonParams(userInfo, alarmSettingItem);
        return postJson(context, getUrl(), requestParams, resultListener);
    }

    @Override
    WebError parsing(String json) {
        // Returns the base result unchanged, so success only means the server answered with code
        // 0000.
        WebError erroCode = super.parsing(json);
        if (erroCode != WebError.SUCCESS)
            return erroCode;

        return erroCode;
    }

    public String getUrl() {
        return Define.HOST;
    }


}
