/*
 * Requests a password lookup for a member id, sending token and mem_id in the DATA JSON. parsing
 * adds one check beyond BasePro.parsing: Msg must hold a JSON object, or the result is
 * fail_parsing. Nothing from the reply is kept.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 비밀번호 찾기 프로세서
 * 
 */
public class FindPwPro extends BasePro {
	public FindPwPro() {
		cmdEnum = CmdEnum.findPW;
	}

	public RequestParams makeJsonParams(String token, String mem_id) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mode", getServerMode());
			jsonObj.put("token", token);
			jsonObj.put("mem_id", mem_id);
			jsonObj.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, String mem_id, ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(token, mem_id), resultListener);
	}

	@Override
	WebError parsing(String body) {
		WebError error = super.parsing(body);
		if (error != WebError.SUCCESS) {
			return error;
		}

		try {
			JSONObject jsonObj = new JSONObject(body);
			// A missing Msg key throws here and also yields fail_parsing.
			String msg = jsonObj.getString("Msg");
			// Msg가 JSON 형식인지만 확인
			new JSONObject(msg);
			// The parsed object is discarded; only a thrown JSONException changes the result.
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
