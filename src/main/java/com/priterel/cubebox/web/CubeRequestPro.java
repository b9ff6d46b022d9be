/*
 * Submits a cubebox request with the member's contact, address, car, consent and billing details,
 * then keeps the cubebox_code from the reply. makeJsonParams copies every field of the
 * CubeRequestItem into the DATA JSON together with mode and send time. After BasePro.parsing
 * returns SUCCESS, parsing reads the code from the object inside Msg.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.CubeRequestItem;
import com.priterel.cubebox.service.Define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 큐브박스 신청 프로세서
 * 
 */
public class CubeRequestPro extends BasePro {
	
	/**
	 * Null until the first successful parse.
	 */
	public String cubebox_code;
	
	
	public CubeRequestPro() {
		cmdEnum = CmdEnum.proposeCube;
	}

	public RequestParams makeJsonParams(CubeRequestItem item) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mode", getServerMode());
			// JSONObject.put removes the key when the value is null, so any unset item field is
			// left out of the request rather than sent as null.
			jsonObj.put("token", item.token);
			jsonObj.put("mem_name", item.mem_name);
			jsonObj.put("mem_hphoneno", item.mem_hphoneno);
			jsonObj.put("mem_zipcode", item.mem_zipcode);
			jsonObj.put("mem_address1", item.mem_address1);
			jsonObj.put("mem_address2", item.mem_address2);
			jsonObj.put("mem_remark", item.mem_remark);
			jsonObj.put("car_code", item.car_code);
			jsonObj.put("req_agree1", item.req_agree1);
			jsonObj.put("req_agree2", item.req_agree2);
			jsonObj.put("req_agree3", item.req_agree3);
			
			jsonObj.put("req_phone_no", item.req_phone_no);
			jsonObj.put("bill_amt", item.bill_amt);
			jsonObj.put("bill_tid", item.bill_tid);
			jsonObj.put("bill_approveno", item.bill_approveno);
			
			jsonObj.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, CubeRequestItem item, ResultListener resultListener) {
		return super.postJson(context, getUrl(), makeJsonParams(item), resultListener);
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
			
			// A reply without the key still counts as SUCCESS and stores an empty string here.
			cubebox_code = msgObj.optString("cubebox_code");
			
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
