/*
 * Posts a password change, sending the token with the previous and new passwords in the DATA JSON.
 * parsing is not overridden, so the result comes entirely from the inherited BasePro.parsing, and
 * nothing from the reply is stored.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 비밀번호 변경 프로세서
 * 
 */
public class EditPWPro extends BasePro
{
	public EditPWPro(){ cmdEnum = CmdEnum.editPW; }

	public RequestParams makeJsonParams(String token, String pre_mem_pwd, String cur_mem_pwd)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("mode", getServerMode());
			jsonObj.put("token", token);
			// Both passwords go into the JSON as given; a null one is dropped from the request by
			// JSONObject.put.
			jsonObj.put("pre_mem_pwd", pre_mem_pwd);
			jsonObj.put("cur_mem_pwd", cur_mem_pwd);
			jsonObj.put("send_date", nowTimeToString());
		}catch (JSONException e){
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, String pre_mem_pwd, String cur_mem_pwd, ResultListener resultListener)
	{
		return super.postJson(context, getUrl(), makeJsonParams(token, pre_mem_pwd, cur_mem_pwd), resultListener);
	}
	
	public String getUrl()
	{
		return Define.HOST;
	}
}
