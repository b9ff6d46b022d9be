/*
 * Asks the server for one car's scores over a start and end date and stores the reply in
 * weekInfoItem. makeJsonParams builds the request as a single DATA form field and copies the
 * request keys into weekInfoItem. postJson hands that request to the base class with the caller's
 * listener. parsing runs after the base check and unwraps a JSON string nested under "Msg" to fill
 * the week total, the running total and seven numbered point fields. The public weekInfoItem is
 * reused, so it holds the values from the most recent request and reply.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.WeekInfoItem;
import com.priterel.cubebox.service.Define;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekInfoPro extends BasePro {

    // Output Param
    public WeekInfoItem weekInfoItem = new WeekInfoItem();

    public WeekInfoPro() {
        super();
        cmdEnum = CmdEnum.weekInfo;
    }

    /**
     * The car code and dates are copied into the output item so that readers of weekInfoItem can
     * tell which car and range the scores belong to; the token is sent but not kept.
     */
    public RequestParams makeJsonParams(WeekInfoItem item) {
        weekInfoItem.car_code = item.car_code;
        weekInfoItem.start_dt = item.start_dt;
        weekInfoItem.end_dt = item.end_dt;

        JSONObject senddata = new JSONObject();

        // A JSONException here is only printed, so the request still goes out with whatever keys
        // were added before it.
        try {
            senddata.put("mode",getServerMode());
            senddata.put("token", item.token);
            senddata.put("car_code", item.car_code);
            senddata.put("start_dt", item.start_dt);
            senddata.put("end_dt", item.end_dt);
            senddata.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("DATA", senddata.toString());

        return params;
    }

    public RequestHandle postJson(Context context, WeekInfoItem item, ResultListener listener) {
        return super.postJson(context, getUrl(), makeJsonParams(item), listener);
    }

    @Override
    WebError parsing(String json) {
        // Any result other than SUCCESS from the base check is returned as is, and weekInfoItem
        // keeps its earlier scores.
        WebError ret = super.parsing(json);

        if( ret != WebError.SUCCESS )
            return ret;

        try {
            JSONObject jObjRes = new JSONObject(json);
            // "Msg" holds JSON encoded as a string, so it is read as text and parsed a second
            // time.
            String strResMsg = jObjRes.getString("Msg");
            JSONObject data = new JSONObject(strResMsg);

            // getString throws when a key is missing, and parsing then returns fail_parsing;
            // fields assigned before that key keep their new values.
            weekInfoItem.week_point = StringToLong( data.getString("week_point") ); // return 받은 일주일 점수
            weekInfoItem.cur_point = StringToLong( data.getString("cur_point") ); // 전주누적 점수

            weekInfoItem.point_dt_1 = StringToLong( data.getString("point_dt_1") ); // 주차1 점수
            weekInfoItem.point_dt_2 = StringToLong( data.getString("point_dt_2") ); // 주차2 점수
            weekInfoItem.point_dt_3 = StringToLong( data.getString("point_dt_3") ); // 주차3 점수
            weekInfoItem.point_dt_4 = StringToLong( data.getString("point_dt_4") ); // 주차4 점수

            weekInfoItem.point_dt_5 = StringToLong( data.getString("point_dt_5") ); // 주차5 점수
            weekInfoItem.point_dt_6 = StringToLong( data.getString("point_dt_6") ); // 주차6 점수
            weekInfoItem.point_dt_7 = StringToLong( data.getString("point_dt_7") ); // 주차7 점수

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
