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

			JSONObject msgJsonObject = new JSONObject(res);
			JSONArray msgArray = msgJsonObject.getJSONArray("data");
			JSONObject dtcArray = msgArray.getJSONObject(0);

			partnerDetailItem.agent_id = dtcArray.getString("agent_id");
			partnerDetailItem.agent_name = dtcArray.getString("agent_name");
			partnerDetailItem.agent_telno = dtcArray.getString("agent_telno");
			partnerDetailItem.agent_htelno = dtcArray.getString("agent_htelno");
			partnerDetailItem.agent_address = dtcArray.getString("agent_address");
			partnerDetailItem.agent_lng = dtcArray.getDouble("agent_lng");
			partnerDetailItem.agent_lat = dtcArray.getDouble("agent_lat");
			partnerDetailItem.agent_point = dtcArray.getString("agent_point");
			partnerDetailItem.agent_recnt = dtcArray.getString("agent_recnt");
			partnerDetailItem.agent_notice1 = dtcArray.getString("agent_notice1");
			partnerDetailItem.agent_notice2 = dtcArray.getString("agent_notice2");
			partnerDetailItem.agent_notice3 = dtcArray.getString("agent_notice3");
			partnerDetailItem.agent_image_0 = dtcArray.getString("agent_image_0");
			partnerDetailItem.agent_image_1 = dtcArray.optString("agent_image_1");
			partnerDetailItem.agent_image_2 = dtcArray.optString("agent_image_2");
			partnerDetailItem.agent_image_3 = dtcArray.optString("agent_image_3");
			partnerDetailItem.agent_image_4 = dtcArray.optString("agent_image_4");
			partnerDetailItem.agent_image_5 = dtcArray.optString("agent_image_5");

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
