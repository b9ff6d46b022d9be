/*
 * Fetches a weekly score summary. The token, car code and search date go out as DATA JSON. parsing
 * reads week_point, cur_point and seven daily point_dt values directly from the Msg object,
 * without a data array.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.WeekHabitItem;
import com.priterel.cubebox.service.Define;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekHabitPro extends BasePro {

	/**
	 * Null until a reply passes the base check. After that, each parse creates a new item.
	 */
	public WeekHabitItem weekHabitItem = null;

	public WeekHabitPro() {
		cmdEnum = CmdEnum.weekHabit;
	}

	public RequestParams makeJsonParams(String token, String car_code, String search_date) {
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

	public RequestHandle postJson(Context context, String token, String car_code, String search_date,
			ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(token, car_code, search_date), resultListener);
	}

	@Override
	WebError parsing(String s) {
		WebError error = super.parsing(s);
		if (error != WebError.SUCCESS)
			return error;

		weekHabitItem = new WeekHabitItem();

		try {
			JSONObject rootJsonObject = new JSONObject(s);
			String res = rootJsonObject.getString("Msg");

			// Msg holds JSON text, so it is parsed a second time.
			JSONObject msgJsonObject = new JSONObject(res);

			// optInt returns 0 for a missing or non-numeric key, so a reply lacking a day still
			// gives SUCCESS with 0 for that day. Only an absent or unparseable Msg leads to
			// fail_parsing.
			weekHabitItem.week_point = msgJsonObject.optInt("week_point");
			weekHabitItem.cur_point = msgJsonObject.optInt("cur_point");
			weekHabitItem.point_dt_1 = msgJsonObject.optInt("point_dt_1");
			weekHabitItem.point_dt_2 = msgJsonObject.optInt("point_dt_2");
			weekHabitItem.point_dt_3 = msgJsonObject.optInt("point_dt_3");
			weekHabitItem.point_dt_4 = msgJsonObject.optInt("point_dt_4");
			weekHabitItem.point_dt_5 = msgJsonObject.optInt("point_dt_5");
			weekHabitItem.point_dt_6 = msgJsonObject.optInt("point_dt_6");
			weekHabitItem.point_dt_7 = msgJsonObject.optInt("point_dt_7");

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
