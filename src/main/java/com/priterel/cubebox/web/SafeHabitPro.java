/*
 * Fetches driving-habit figures for a car and a date. makeJsonParams sends the token, car code,
 * search date and send time as DATA JSON, and postJson posts it under safeHabit. parsing copies
 * the first data entry into habitItem, converting each value with StringToInt. It reads two groups
 * of figures, plain car_ ones and half_car_ ones, and then limits the score to 0 to 100.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.HabitItem;
import com.priterel.cubebox.service.Define;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeHabitPro extends BasePro {

	/**
	 * One instance is reused across calls. Each parse overwrites its fields in place, so a parse
	 * that stops partway leaves a mix of old and new values.
	 */
	public HabitItem habitItem = new HabitItem();

	public SafeHabitPro() {
		cmdEnum = CmdEnum.safeHabit;
	}

	public RequestParams makeJsonParams(String token, String search_date, String car_code) {
		JSONObject dataJsonObject = new JSONObject();
		try {
			dataJsonObject.put("mode", getServerMode());
			dataJsonObject.put("token", token);
			dataJsonObject.put("car_code", car_code);
			dataJsonObject.put("search_date", search_date);
			dataJsonObject.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("DATA", dataJsonObject.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, String search_date, String car_code,
			ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(token, search_date, car_code), resultListener);
	}

	@Override
	WebError parsing(String s) {
		WebError error = super.parsing(s);
		if(error != WebError.SUCCESS)
			return error;
		try {
			JSONObject rootJsonObject = new JSONObject(s);
			String res = rootJsonObject.getString("Msg");

			JSONObject msgJsonObject = new JSONObject(res);
			JSONArray msgArray = msgJsonObject.getJSONArray("data");
			// Only the first entry is used. An empty data array throws and gives fail_parsing.
			JSONObject data0 = msgArray.getJSONObject(0);

			// optString does not throw JSONException on a missing key, so from here on a missing
			// field does not cause fail_parsing.
			habitItem.car_code = data0.optString("car_code","");
			habitItem.car_num = data0.optString("car_num", "");
			// The score falls back to "0" when absent. The other keys below fall back to an empty
			// string before StringToInt converts them.
			habitItem.car_point = StringToInt(data0.optString("car_point","0"));
			habitItem.car_drivingdist = StringToInt(data0.optString("car_drivingdist"));
			habitItem.car_drivingtime = StringToInt(data0.optString("car_drivingtime"));
			habitItem.car_avgspeed = StringToInt(data0.optString("car_avgspeed"));
			habitItem.car_overspeedtime = StringToInt(data0.optString("car_overspeedtime"));
			habitItem.car_suddenstartcount = StringToInt(data0.optString("car_suddenstartcount"));
			// The key read is car_suddentstopcount, while the item field is car_suddenstopcount.
			// The half_ line below uses the same key form.
			habitItem.car_suddenstopcount = StringToInt(data0.optString("car_suddentstopcount"));
			habitItem.car_echotime = StringToInt(data0.optString("car_echotime"));
			habitItem.car_echoscore = StringToInt(data0.optString("car_echoscore"));
			habitItem.car_abrupttime = StringToInt(data0.optString("car_abrupttime"));
			habitItem.car_abruptscore = StringToInt(data0.optString("car_abruptscore"));

			// The half_car_ figures are read the same way into their own fields.
			habitItem.half_car_drivingdist = StringToInt(data0.optString("half_car_drivingdist"));
			habitItem.half_car_drivingtime = StringToInt(data0.optString("half_car_drivingtime"));
			habitItem.half_car_avgspeed = StringToInt(data0.optString("half_car_avgspeed"));
			habitItem.half_car_overspeedtime = StringToInt(data0.optString("half_car_overspeedtime"));
			habitItem.half_car_suddenstartcount = StringToInt(data0.optString("half_car_suddenstartcount"));
			habitItem.half_car_suddenstopcount = StringToInt(data0.optString("half_car_suddentstopcount"));
			habitItem.half_car_echotime = StringToInt(data0.optString("half_car_echotime"));
			habitItem.half_car_echoscore = StringToInt(data0.optString("half_car_echoscore"));
			habitItem.half_car_abrupttime = StringToInt(data0.optString("half_car_abrupttime"));
			habitItem.half_car_abruptscore = StringToInt(data0.optString("half_car_abruptscore"));

			// Clamps the score to the range 0 to 100. For example, 130 becomes 100, -5 becomes 0,
			// and values inside the range stay as they are.
			if(habitItem.car_point < 0) habitItem.car_point = 0;
			else if(habitItem.car_point > 100) habitItem.car_point = 100;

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
