/*
 * Fetches the friend code of the member identified by the token and stores it in mem_friend.
 * postJson sends the token inside the DATA JSON. Once BasePro.parsing returns SUCCESS, parsing
 * reads mem_friend from the object inside Msg.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 친구 코드 조회 프로세서
 * 
 */
public class FriendCodePro extends BasePro {
	/**
	 * Null until the first successful parse; a failed parse keeps whatever value it held before.
	 */
	public String mem_friend;

	public FriendCodePro() {
		cmdEnum = CmdEnum.friendCode;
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
			// getString makes the key mandatory: a reply without mem_friend becomes fail_parsing.
			mem_friend = msgObj.getString("mem_friend");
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
