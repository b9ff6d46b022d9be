/*
 * Searches for partners. makeJsonParams sends the type, order, name filter and GPS coordinates,
 * with the mode and send time, as DATA JSON. postJson posts it under sendPartnerList, and parsing
 * fills partnerSearchItems with one PartnerSearchItem per entry of the reply's data array. The
 * list is a public field that this instance reuses on every call.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.PartnerSearchItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerListPro extends BasePro {

	/**
	 * Created once per instance and emptied at the start of each parse that passes the base check.
	 */
	public ArrayList<PartnerSearchItem> partnerSearchItems = new ArrayList<PartnerSearchItem>();

	public PartnerListPro() {
		cmdEnum = CmdEnum.sendPartnerList;
	}

	/**
	 * The coordinates are passed through as the given strings and are not converted to numbers.
	 */
	public RequestParams makeJsonParams(String agent_type, String agent_order, String agent_name, String gps_lng, String gps_lat) {
		JSONObject dataJsonObject = new JSONObject();
		try {
			dataJsonObject.put("mode", getServerMode());
			dataJsonObject.put("agent_type", agent_type);
			dataJsonObject.put("agent_order", agent_order);
			dataJsonObject.put("agent_name", agent_name);
			dataJsonObject.put("gps_lng", gps_lng);
			dataJsonObject.put("gps_lat", gps_lat);
			dataJsonObject.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("DATA", dataJsonObject.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String agent_type, String agent_order, String agent_name, String gps_lng, String gps_lat,
			ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(agent_type, agent_order, agent_name, gps_lng, gps_lat), resultListener);
	}

	@Override
	WebError parsing(String s) {
		WebError error = super.parsing(s);
		if(error != WebError.SUCCESS)
			return error;
		// The list is cleared only after the base check, so a reply that fails that check leaves
		// the previous result in place.
		partnerSearchItems.clear();
		try {
			JSONObject rootJsonObject = new JSONObject(s);
			String res = rootJsonObject.getString("Msg");

			JSONObject msgJsonObject = new JSONObject(res);
			JSONArray msgArray = msgJsonObject.getJSONArray("data");

			if(msgArray != null) {
				// An empty data array yields an empty list and SUCCESS.
				for (int i = 0; i < msgArray.length(); i++) {
					PartnerSearchItem partnerSearchItem = new PartnerSearchItem();
					JSONObject partnerJsonObject = msgArray.getJSONObject(i);
					// Every field uses a get method, so one entry missing a key throws. Entries
					// added before it stay in the list, while the method returns fail_parsing.
					partnerSearchItem.agent_id = partnerJsonObject.getString("agent_id");
					partnerSearchItem.agent_name = partnerJsonObject.getString("agent_name");
					partnerSearchItem.agent_telno = partnerJsonObject.getString("agent_telno");
					partnerSearchItem.agent_htelno = partnerJsonObject.getString("agent_htelno");
					partnerSearchItem.agent_address = partnerJsonObject.getString("agent_address");
					// Coordinates are read as doubles, while point, review count and distance are
					// kept as strings.
					partnerSearchItem.agent_lng = partnerJsonObject.getDouble("agent_lng");
					partnerSearchItem.agent_lat = partnerJsonObject.getDouble("agent_lat");
					partnerSearchItem.agent_point = partnerJsonObject.getString("agent_point");
					partnerSearchItem.agent_recnt = partnerJsonObject.getString("agent_recnt");
					partnerSearchItem.agent_image_path = partnerJsonObject.getString("agent_image_path");
					partnerSearchItem.agent_distance = partnerJsonObject.getString("agent_distance");

					partnerSearchItems.add(partnerSearchItem);
				}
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
