/*
 * Uploads one trip summary. makeJsonParams copies TripInfo's distance, time, speed, sudden start
 * and stop, RPM, idle, fuel-cut, eco and abrupt figures plus seven speed-band values. It adds
 * device details from LoginInfo and the trip's GPS position, and postJson posts everything as the
 * DATA field. Only the base check is applied to the reply; nothing else is read from it.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.obd.item.LoginInfo;
import com.priterel.cubebox.obd.item.TripInfo;
import com.priterel.cubebox.service.Define;

import org.json.JSONException;
import org.json.JSONObject;

public class SendObdPro extends BasePro {

	/**
	 * Sets a different command tag for the same payload.
	 */
	public SendObdPro(CmdEnum cmdEnum) {
		this.cmdEnum = cmdEnum;
	}

	public SendObdPro() {
		cmdEnum = CmdEnum.sendObdInfo;
	}

	public RequestParams makeJsonParams(String token, String car_code, TripInfo tripInfo, LoginInfo loginInfo, String app_ver) {
		JSONObject dataJsonObject = new JSONObject();
		try {

			dataJsonObject.put("mode", getServerMode());
			dataJsonObject.put("token", token);
			dataJsonObject.put("car_code", car_code);

			// Key names are sent exactly as written, including suddentStopCount and fristIdleTime,
			// so renaming one changes the key in the payload.
			dataJsonObject.put("accumulateDist", tripInfo.accumulateDist);
			dataJsonObject.put("onTime", tripInfo.getOnTimeToString());
			dataJsonObject.put("drivingTime", tripInfo.drivingTime);
			dataJsonObject.put("drivingDist", tripInfo.drivingDist);
			dataJsonObject.put("highSpeed", tripInfo.highSpeed);
			dataJsonObject.put("avgSpeed", tripInfo.avgSpeed);
			dataJsonObject.put("suddenStartCount", tripInfo.suddenStartCount);
			dataJsonObject.put("suddentStopCount", tripInfo.suddentStopCount);
			dataJsonObject.put("overRPMTime", tripInfo.overRPMTime);
			dataJsonObject.put("overSpeedTime", tripInfo.overSpeedTime);
			dataJsonObject.put("idleTime", tripInfo.idleTime);
			dataJsonObject.put("fristIdleTime", tripInfo.fristIdleTime);
			dataJsonObject.put("fuelCut", tripInfo.fuelCut);
			dataJsonObject.put("echoTime", tripInfo.echoTime);
			dataJsonObject.put("echoScore", tripInfo.echoScore);
			dataJsonObject.put("abruptTime", tripInfo.abruptTime);
			dataJsonObject.put("abruptScore", tripInfo.abruptScore);
			// Seven speed bands, from 0 to 20 up to 120 and over, each taken from the TripInfo
			// field of the same name.
			dataJsonObject.put("speed_00_20", tripInfo.speed_00_20);
			dataJsonObject.put("speed_20_40", tripInfo.speed_20_40);
			dataJsonObject.put("speed_40_60", tripInfo.speed_40_60);
			dataJsonObject.put("speed_60_80", tripInfo.speed_60_80);
			dataJsonObject.put("speed_80_100", tripInfo.speed_80_100);
			dataJsonObject.put("speed_100_120", tripInfo.speed_100_120);
			dataJsonObject.put("speed_120_", tripInfo.speed_120_);
			// The trip number is sent under the key sendcount_index.
			dataJsonObject.put("sendcount_index", tripInfo.trip_no);

			// One timestamp is used for both send_date and obd_date, so the two always match.
			String now = nowTimeToString();
			dataJsonObject.put("send_date", now);
			dataJsonObject.put("obd_date", now);

			dataJsonObject.put("app_ver", app_ver);
			dataJsonObject.put("hw_ver", loginInfo.getFwVerToString());
			dataJsonObject.put("vehicle_numner", loginInfo.getCarNoToString());
			dataJsonObject.put("vehicle_serial", loginInfo.getSnToString());
			dataJsonObject.put("detach_count", loginInfo.getDetachCount());
			dataJsonObject.put("gps_lng", tripInfo.longitude);
			dataJsonObject.put("gps_lat", tripInfo.latitude);

		} catch (JSONException e) {
			// A JSON error is only logged, and the partly filled object is still sent.
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("DATA", dataJsonObject.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, String car_code, TripInfo tripInfo, LoginInfo loginInfo, String app_ver,
			ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(token, car_code, tripInfo, loginInfo, app_ver), resultListener);
	}

	/**
	 * Success depends only on the base check.
	 */
	@Override
	WebError parsing(String s) {
		WebError error = super.parsing(s);
		if (error != WebError.SUCCESS)
			return error;
		return WebError.SUCCESS;
	}

	public String getUrl() {
			return Define.HOST;
	}

}
