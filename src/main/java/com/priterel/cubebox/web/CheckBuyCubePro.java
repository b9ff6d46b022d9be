/*
 * Asks the server whether the member with the given token may buy the product and keeps the answer
 * in four public fields. postJson sends the token inside the DATA JSON. Once BasePro.parsing
 * returns SUCCESS, parsing reads the first element of the data array inside Msg.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 큐브박스 구매 가능 여부 조회 프로세서
 * 
 */
public class CheckBuyCubePro extends BasePro {
	
	/**
	 * Initial values match the optInt and optString fallbacks in parsing, so a missing key leaves
	 * a field at the value it started with.
	 */
	public int good_buy = 0;
	public String good_name = "큐브박스";
	public int good_amt = 30000;
	public int good_limit = 0;
	
	public CheckBuyCubePro() {
		cmdEnum = CmdEnum.checkBuyCube;
	}
	
	public RequestParams makeJsonParams(String token) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mode", getServerMode());
			jsonObj.put("token", token);
			jsonObj.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(token), resultListener);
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
			JSONObject msgObj = new JSONObject(msg);
			JSONArray	ary = msgObj.getJSONArray("data");
			
			if(ary != null){
				// Only the first element is read; an empty or absent data array throws and yields
				// fail_parsing, leaving all four fields unchanged.
				JSONObject data = ary.getJSONObject(0);
				
				good_buy = data.optInt("good_buy", 0);
				good_name = data.optString("good_name", "큐브박스");
				good_amt = data.optInt("good_amt", 30000);
				good_limit = data.optInt("good_limit", 0);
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
