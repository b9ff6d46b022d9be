/*
 * Fetches the list of car makers and rebuilds carMakerItems from the reply. The request carries
 * only the server mode and send time in the DATA field. Once BasePro.parsing reports SUCCESS,
 * parsing empties the list and adds one CarMakerItem per data element, in server order.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.CarMakerItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarMakersPro extends BasePro {
	public List<CarMakerItem> carMakerItems = new ArrayList<CarMakerItem>();

	public CarMakersPro() {
		cmdEnum = CmdEnum.carMakers;
	}

	public RequestParams makeJsonParams() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mode", getServerMode());
			jsonObj.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(), resultListener);
	}

	@Override
	WebError parsing(String body) {
		WebError error = super.parsing(body);
		if (error != WebError.SUCCESS) {
			return error;
		}
		// Cleared only after the base check succeeds, so a base-level error keeps the previous
		// list; a JSON failure partway through leaves the items added before it.
		carMakerItems.clear();
		try {
			JSONObject jsonObj = new JSONObject(body);
			String msg = jsonObj.getString("Msg");
			JSONObject msgObj = new JSONObject(msg);
			JSONArray array = msgObj.getJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					CarMakerItem item = new CarMakerItem();
					JSONObject data = array.getJSONObject(i);
					// Both fields use getString, so a single element missing either key fails the
					// whole parse with fail_parsing.
					item.cmst_code = data.getString("cmst_code");
					item.cmst_name = data.getString("cmst_name");
					carMakerItems.add(item);
				}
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
