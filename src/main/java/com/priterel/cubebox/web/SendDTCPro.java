/*
 * Reports the vehicle's trouble codes. makeJsonParams sends the token, car code, versions, device
 * details, GPS and a list of codes, each flagged pending or not, and fills recordItem with those
 * codes locally. If any codes were sent, parsing rebuilds recordItem from the reply, which adds a
 * trouble name to each code. makeJsonParams must run before parsing, because the trouble_count it
 * sets decides whether the reply is read.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.DtcItem;
import com.priterel.cubebox.item.RecordItem;
import com.priterel.cubebox.obd.item.DtcInfo;
import com.priterel.cubebox.obd.item.LoginInfo;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDTCPro extends BasePro {

	/**
	 * Shared by the request and the reply. It holds the local codes after makeJsonParams and the
	 * server-named codes after a parse that had codes.
	 */
	public RecordItem recordItem = new RecordItem();

	public SendDTCPro() {
		cmdEnum = CmdEnum.sendDTC;
	}

	/**
	 * The number of codes sent in the last request. Zero means the reply body is skipped.
	 */
	public int trouble_count = 0;

	public RequestParams makeJsonParams(String token, String car_code, DtcInfo dtcInfo, LoginInfo loginInfo, String app_ver) {
		JSONObject dataJsonObject = new JSONObject();
		try {
			recordItem.init(new Date());
			// The two lists are read index by index, so isPendingCodes must be at least as long as
			// dtcs.
			ArrayList<String> dtcs = dtcInfo.getDtcStrings();
			ArrayList<Boolean> isPendingCodes = dtcInfo.getIsPendingCodes();

			dataJsonObject.put("mode", getServerMode());
			dataJsonObject.put("token", token);
			dataJsonObject.put("car_code", car_code);
			dataJsonObject.put("trouble_date", nowTimeToString());
			dataJsonObject.put("app_ver", app_ver);
			dataJsonObject.put("hw_ver", loginInfo.getFwVerToString());
			dataJsonObject.put("vehicle_numner", loginInfo.getCarNoToString());
			dataJsonObject.put("vehicle_serial", loginInfo.getSnToString());
			dataJsonObject.put("detach_count", loginInfo.getDetachCount());
			dataJsonObject.put("gps_lng", dtcInfo.longitude);
			dataJsonObject.put("gps_lat", dtcInfo.latitude);
			dataJsonObject.put("send_date", nowTimeToString());
			// This count always equals the number of entries put into trouble_data below.
			dataJsonObject.put("trouble_count", dtcs.size());

			trouble_count = dtcs.size();

			JSONArray dtcArray = new JSONArray();
			for (int i = 0; i < trouble_count; i++) {
				JSONObject dtcJsonObject = new JSONObject();
				// The pending flag goes out as 1 or 0.
				dtcJsonObject.put("pending", isPendingCodes.get(i) ? 1 : 0);
				dtcJsonObject.put("code", dtcs.get(i));
				dtcArray.put(dtcJsonObject);
				// Local entries get an empty name, because names come only from the server reply.
				recordItem.addDtcItem(new DtcItem(dtcs.get(i), "", isPendingCodes.get(i)));
			}
			dataJsonObject.put("trouble_data", dtcArray);
			// Called once all codes are added, the same way parsing does after rebuilding.
			recordItem.dicToArrayList();


		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("DATA", dataJsonObject.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, String car_code, DtcInfo dtcInfo, LoginInfo loginInfo,
			String app_ver, ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(token, car_code, dtcInfo, loginInfo, app_ver), resultListener);
	}

	@Override
	WebError parsing(String s) {
		WebError error = super.parsing(s);
		if (error != WebError.SUCCESS)
			return error;

		// error is SUCCESS at this point. An empty report therefore succeeds, and recordItem keeps
		// the empty record built in makeJsonParams.
		if (trouble_count == 0)
			return error;

		try {
			JSONObject rootJsonObject = new JSONObject(s);
			String res = rootJsonObject.getString("Msg");

			JSONObject msgJsonObject = new JSONObject(res);
			JSONArray msgArray = msgJsonObject.getJSONArray("data");

			if (msgArray != null) {
				// Reset with a fresh date so the reply's codes replace the local ones instead of
				// adding to them.
				recordItem.init(new Date());
				for (int i = 0; i < msgArray.length(); i++) {
					JSONObject item = msgArray.getJSONObject(i);
					DtcItem dtcItem = new DtcItem();
					// Missing code or name becomes an empty string, and a missing pending value
					// counts as not pending.
					dtcItem.code = item.optString("code", "");
					dtcItem.name = item.optString("trouble_name", "");
					dtcItem.isPendingCode = item.optInt("pending", 0) == 1;
					recordItem.addDtcItem(dtcItem);
				}
				recordItem.dicToArrayList();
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
