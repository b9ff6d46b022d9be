/*
 * Requests the car models for one maker code and rebuilds carModelItems from the reply.
 * makeJsonParams sends mode, cmst_code and send time as JSON in the DATA field. After
 * BasePro.parsing returns SUCCESS, parsing clears the list and appends one CarModelItem per
 * element of the data array inside Msg.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.CarModelItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarModelPro extends BasePro {
	public List<CarModelItem> carModelItems = new ArrayList<CarModelItem>();

	public CarModelPro() {
		cmdEnum = CmdEnum.carModel;
	}

	public RequestParams makeJsonParams(String cmst_code) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mode", getServerMode());
			jsonObj.put("cmst_code", cmst_code);
			jsonObj.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String cmst_code, ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(cmst_code), resultListener);
	}

	@Override
	WebError parsing(String body) {
		WebError error = super.parsing(body);
		if (error != WebError.SUCCESS) {
			return error;
		}
		// Emptied before reading, so a reply with an empty data array leaves the list empty while
		// still returning SUCCESS; a failure partway keeps only the items read before it.
		carModelItems.clear();
		try {
			JSONObject jsonObj = new JSONObject(body);
			String msg = jsonObj.getString("Msg");
			JSONObject msgObj = new JSONObject(msg);
			JSONArray array = msgObj.getJSONArray("data");
			for (int i = 0; i < array.length(); ++i) {
				CarModelItem item = new CarModelItem();
				JSONObject data = array.getJSONObject(i);
				// All five keys are read with getString, so a model lacking any of them,
				// csub_image included, turns the whole reply into fail_parsing.
				item.cmst_code = data.getString("cmst_code");
				item.csub_name = data.getString("csub_name");
				item.csub_code = data.getString("csub_code");
				item.csub_remark = data.getString("csub_remark");
				item.csub_image = data.getString("csub_image");
				carModelItems.add(item);
			}

			error = WebError.SUCCESS;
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
