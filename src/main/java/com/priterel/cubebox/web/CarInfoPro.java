/*
 * Builds and posts a car-info request for one car_code and fills the shared userCarInfoItem from
 * the reply. postJson wraps the JSON from makeJsonParams in a single DATA form field and hands it
 * to BasePro.postJson. When the response arrives, parsing first defers to BasePro.parsing and
 * reads fields only when that returns SUCCESS. The item is reused across calls, so each successful
 * parse overwrites its fields.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.UserCarInfoItem;
import com.priterel.cubebox.service.Define;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 차량 정보 조회 프로세서
 * 
 */
public class CarInfoPro extends BasePro {

	/**
	 * Overwritten field by field on each parse; a parse that throws midway keeps the fields
	 * already assigned from the new reply.
	 */
	public UserCarInfoItem userCarInfoItem = new UserCarInfoItem();

	public CarInfoPro() {
		cmdEnum = CmdEnum.carInfo;
	}

	public RequestParams makeJsonParams(String token, String car_code) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mode", getServerMode());
			jsonObj.put("token", token);
			jsonObj.put("car_code", car_code);
			jsonObj.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			// A put failure is only logged, so the request still goes out with whatever keys were
			// added before it.
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text travels as one form parameter named DATA.
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, String car_code,
			ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(token, car_code), resultListener);
	}

	@Override
	WebError parsing(String body) {
		WebError error = super.parsing(body);
		if (error != WebError.SUCCESS) {
			return error;
		}

		try {
			JSONObject jsonObj = new JSONObject(body);
			String msg = jsonObj.getString("Msg");
			// Msg carries JSON text, so it is parsed a second time to reach the data array.
			JSONObject msgObj = new JSONObject(msg);
			JSONArray array = msgObj.getJSONArray("data");

			// Only the first element is read; a missing or empty data array makes getJSONArray or
			// getJSONObject throw, giving fail_parsing.
			JSONObject data = array.getJSONObject(0);
			// car_code is required through getString, while every later field uses optString and
			// becomes an empty string when absent.
			userCarInfoItem.car_code = data.getString("car_code");
			userCarInfoItem.cmst_code = data.optString("cmst_code");
			userCarInfoItem.cmst_name = data.optString("cmst_name");
			userCarInfoItem.csub_code = data.optString("csub_code");
			userCarInfoItem.csub_name = data.optString("csub_name");
			userCarInfoItem.car_num = data.optString("car_num");
			userCarInfoItem.car_year = data.optString("car_year");
			userCarInfoItem.car_change_type = data.optString("car_change_type");
			// Runs right after car_change_type is set and before the fuel, displacement and obd_sn
			// fields are refreshed from this reply.
			userCarInfoItem.check_change_type();
			userCarInfoItem.car_fuel_type = data.optString("car_fuel_type");
			userCarInfoItem.car_fuel_tank = data.optString("car_fuel_tank");
			userCarInfoItem.car_fuel_efficiency = data.optString("car_fuel_efficiency");
			userCarInfoItem.car_displacement = data.optString("car_displacement");
			userCarInfoItem.obd_sn = data.optString("obd_sn");
		} catch (JSONException e) {
			e.printStackTrace();
			error = WebError.fail_parsing;
		}

		return error;
	}

	public String getUrl() {
		return Define.HOST;
	}
}
