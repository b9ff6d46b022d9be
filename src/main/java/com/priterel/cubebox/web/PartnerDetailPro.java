/*
 * Fetches one partner's details. makeJsonParams packs the server mode, the agent id and a send
 * timestamp into JSON, which goes out as the single DATA form field. postJson posts it to
 * Define.HOST under the sendPartnerDetail command, and parsing turns the reply into
 * partnerDetailItem. The result is kept in a public field rather than returned, so callers read it
 * after a SUCCESS result.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.PartnerDetailItem;
import com.priterel.cubebox.service.Define;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerDetailPro extends BasePro {

	/**
	 * Stays null until a reply passes the base check. After that it is replaced on every parse,
	 * even one that ends in fail_parsing, so it may then hold only the fields read before the
	 * error.
	 */
	public PartnerDetailItem partnerDetailItem = null;

	public PartnerDetailPro() {
		cmdEnum = CmdEnum.sendPartnerDetail;
	}

	public RequestParams makeJsonParams(String agent_id) {
		JSONObject dataJsonObject = new JSONObject();
		try {
			dataJsonObject.put("mode", getServerMode());
			dataJsonObject.put("agent_id", agent_id);
			dataJsonObject.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("DATA", dataJsonObject.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String agent_id,
			ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(agent_id), resultListener);
	}

	@Override
	WebError parsing(String s) {
		WebError error = super.parsing(s);
		if(error != WebError.SUCCESS)
			return error;

		partnerDetailItem = new PartnerDetailItem();
		try {
			JSONObject rootJsonObject = new JSONObject(s);
			String res = rootJsonObject.getString("Msg");

			// The Msg value is itself JSON text, so it is parsed a second time to reach the data
			// array.
			JSONObject msgJsonObject = new JSONObject(res);
			JSONArray msgArray = msgJsonObject.getJSONArray("data");
			// Only the first entry is used. An empty data array throws here and the method returns
			// fail_parsing.
			JSONObject partnerJsonObject = msgArray.getJSONObject(0);

			// getString and getDouble throw on a missing key, so any absent required field fails
			// the whole parse.
			partnerDetailItem.agent_id = partnerJsonObject.getString("agent_id");
			partnerDetailItem.agent_name = partnerJsonObject.getString("agent_name");
			partnerDetailItem.agent_telno = partnerJsonObject.getString("agent_telno");
			partnerDetailItem.agent_htelno = partnerJsonObject.getString("agent_htelno");
			partnerDetailItem.agent_address = partnerJsonObject.getString("agent_address");
			partnerDetailItem.agent_lng = partnerJsonObject.getDouble("agent_lng");
			partnerDetailItem.agent_lat = partnerJsonObject.getDouble("agent_lat");
			partnerDetailItem.agent_point = partnerJsonObject.getString("agent_point");
			partnerDetailItem.agent_recnt = partnerJsonObject.getString("agent_recnt");
			partnerDetailItem.agent_notice1 = partnerJsonObject.getString("agent_notice1");
			partnerDetailItem.agent_notice2 = partnerJsonObject.getString("agent_notice2");
			partnerDetailItem.agent_notice3 = partnerJsonObject.getString("agent_notice3");
			partnerDetailItem.agent_image_0 = partnerJsonObject.getString("agent_image_0");
			// Images 1 to 5 are optional: optString leaves an empty string when the key is
			// missing, while image 0 is required.
			partnerDetailItem.agent_image_1 = partnerJsonObject.optString("agent_image_1");
			partnerDetailItem.agent_image_2 = partnerJsonObject.optString("agent_image_2");
			partnerDetailItem.agent_image_3 = partnerJsonObject.optString("agent_image_3");
			partnerDetailItem.agent_image_4 = partnerJsonObject.optString("agent_image_4");
			partnerDetailItem.agent_image_5 = partnerJsonObject.optString("agent_image_5");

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
