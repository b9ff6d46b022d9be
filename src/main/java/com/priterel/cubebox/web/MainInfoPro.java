/*
 * Fetches a summary for one car, with points, dates, counts and level, and copies it into a single
 * MainInfoItem. postJson sends token and car_code in the DATA field. After the base check
 * succeeds, the overridden parsing reads each value from the nested Msg object. The same item
 * instance is reused, so each successful parse overwrites its fields.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.MainInfoItem;
import com.priterel.cubebox.service.Define;

import org.json.JSONException;
import org.json.JSONObject;

public class MainInfoPro extends BasePro {

    public MainInfoItem mainInfoItem = new MainInfoItem();

    public MainInfoPro() {
        cmdEnum = CmdEnum.mainInfo;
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

            // Every field here is optional: a missing key yields its default, so the parse fails
            // only when the body or Msg cannot be read.
            mainInfoItem.car_num = Msg.optString("car_num", "");
            // Values are read as strings, so both a JSON number and a numeric string reach
            // StringToLong; an absent key passes "0".
            mainInfoItem.week_point = StringToLong(Msg.optString("week_point", "0"));
            mainInfoItem.cur_point = StringToLong(Msg.optString("cur_point", "0"));
            mainInfoItem.cur_date = Msg.optString("cur_date", "");

            mainInfoItem.cube_auto = StringToLong(Msg.optString("cube_auto", "0"));
            mainInfoItem.service_code1 = StringToLong(Msg.optString("service_code1", "0"));
            mainInfoItem.notice_count = StringToLong(Msg.optString("notice_count", "0"));
            mainInfoItem.gift_count = StringToLong(Msg.optString("gift_count", "0"));
            mainInfoItem.drive_level = StringToLong(Msg.optString("drive_level", "0"));
            // cash_cnt is read with optLong instead, which takes a number or numeric string
            // directly and gives 0 when the key is absent or not numeric.
            mainInfoItem.cashcnt = Msg.optLong("cash_cnt",0);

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
