/*
 * Sends a car registration or edit built from a UserCarInfoItem and, for registrations, stores the
 * car_code the server returns. The cmdEnum chosen by the constructor drives both ends: only
 * carEdit adds car_code to the request, and only carReg reads car_code back into userCarInfoItem.
 * The JSON goes out in one DATA form field through BasePro.postJson. parsing runs its own reads
 * only after BasePro.parsing reports SUCCESS.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.UserCarInfoItem;
import com.priterel.cubebox.service.Define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 차량 등록 / 수정 프로세서
 * 
 */
public class CarRegEditPro extends BasePro {
	
	/**
	 * Separate from the item passed to postJson; parsing writes only car_code here.
	 */
	public UserCarInfoItem userCarInfoItem = new UserCarInfoItem();
	
	public CarRegEditPro() {
		cmdEnum = CmdEnum.carReg;
	}
	
	/**
	 * Lets the same class serve carEdit; any value other than carReg or carEdit sends no car_code
	 * and reads nothing back.
	 */
	public CarRegEditPro(CmdEnum cmdEnum) {
		this.cmdEnum = cmdEnum;
	}
	
	public RequestParams makeJsonParams(UserCarInfoItem item) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mode", getServerMode());
			jsonObj.put("token", item.token);
			// A car being registered has no code yet, so car_code is sent only when editing.
			if(this.cmdEnum == CmdEnum.carEdit){
				jsonObj.put("car_code", item.car_code);
			}
			jsonObj.put("cmst_code", item.cmst_code);
			jsonObj.put("csub_code", item.csub_code);
			jsonObj.put("csub_name", item.csub_name); // the model typed by hand goes with an empty csub_code
			jsonObj.put("car_num", item.car_num);
			jsonObj.put("car_year", item.car_year);
			jsonObj.put("car_change_type", item.car_change_type);
			jsonObj.put("car_fuel_type", item.car_fuel_type);
			jsonObj.put("car_fuel_tank", item.car_fuel_tank);
			jsonObj.put("car_fuel_efficiency", item.car_fuel_efficiency);
			jsonObj.put("car_displacement", item.car_displacement);
			jsonObj.put("send_date", nowTimeToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, UserCarInfoItem item, ResultListener resultListener) {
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
			
			// For carEdit, success needs only Msg to be a JSON object; for carReg, a missing
			// car_code gives fail_parsing.
			if(cmdEnum == CmdEnum.carReg)
				userCarInfoItem.car_code = msgObj.getString("car_code");
			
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
