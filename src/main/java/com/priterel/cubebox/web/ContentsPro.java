/*
 * Fetches image paths keyed by an integer gtype and collects them in imgMaps, exposed through
 * getMap. The request holds only mode and send time. After BasePro.parsing returns SUCCESS,
 * parsing puts one entry per element of the data array inside Msg.
 */
package com.priterel.cubebox.web;

import com.priterel.cubebox.service.Define;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentsPro extends BasePro
{
	/**
	 * Never cleared, so entries persist across calls; a repeated gtype, within one reply or across
	 * replies, replaces the earlier path.
	 */
	HashMap<Integer, String> imgMaps = new HashMap<Integer, String>();
	
	public ContentsPro()
	{
		cmdEnum = CmdEnum.contents;
	}

	public ContentsPro(CmdEnum cmdEnum)
	{
		this.cmdEnum = cmdEnum;
	}
	
	public RequestParams makeJsonParams()
	{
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

		try {
			JSONObject jsonObj = new JSONObject(body);
			String msg = jsonObj.getString("Msg");
			JSONObject msgObj = new JSONObject(msg);
			JSONArray array = msgObj.getJSONArray("data");
			for (int i = 0; i < array.length(); ++i) {
				JSONObject data = array.getJSONObject(i);
				// gtype must be readable as an int and gimgpath must exist, or the parse ends in
				// fail_parsing, keeping the entries already put.
				int type = data.getInt("gtype");
				String imgName = data.getString("gimgpath");
				imgMaps.put(type, imgName);
			}
			error = WebError.SUCCESS;
		} catch (JSONException e) {
			e.printStackTrace();
			error = WebError.fail_parsing;
		}
		return error;
	}
	
	/**
	 * Returns the live map itself, so later parses change what callers hold.
	 */
	public HashMap<Integer, String> getMap(){return imgMaps;}

	public String getUrl() {
		return Define.HOST;
	}	
}
