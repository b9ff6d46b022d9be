/*
 * Pages through the fault-code (DTC) history of one car and builds up items, one RecordItem per
 * trouble date. makeJsonParams resets the list when page_no is "1" and asks for pages of five.
 * After BasePro.parsing returns SUCCESS, parsing reads Msg as a JSON array and appends records.
 * Later pages therefore extend the list built by earlier ones.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.DtcItem;
import com.priterel.cubebox.item.RecordItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 고장 코드(DTC) 이력 조회 프로세서
 * 
 */
public class DtcInfoPro extends BasePro
{
	public ArrayList<RecordItem> items = new ArrayList<RecordItem>();
	public int total_pages = 0;
	
	public DtcInfoPro(){ cmdEnum = CmdEnum.dtcInfo; }

	public RequestParams makeJsonParams(String token, String search_date, String car_code, String page_no)
	{
		// 첫 페이지 요청 시 기존 목록 초기화
		if(page_no.equals("1")){
			// The reset happens when the request is built, not when the reply arrives, so the list
			// is already empty while the first page is pending.
			items.clear();
		}

		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("mode", getServerMode());
			jsonObj.put("token", token);
			jsonObj.put("car_code", car_code);
			jsonObj.put("search_date", search_date);
			jsonObj.put("page_no", page_no);
			// Page size is fixed at five records; page_no is passed through unchanged.
			jsonObj.put("page_cnt", "5");
			jsonObj.put("send_date", nowTimeToString());
		}catch (JSONException e){
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("DATA", jsonObj.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, String search_date, String car_code, String page_no, ResultListener resultListener)
	{
		return super.postJson(context, getUrl(), makeJsonParams(token, search_date, car_code, page_no), resultListener);
	}
	
	@Override
	WebError parsing(String body)
	{
		WebError error = super.parsing(body);
		if (error != WebError.SUCCESS)
		{
			return error;
		}
			
		try
		{
			JSONObject jsonObj = new JSONObject(body);
			String msg = jsonObj.getString("Msg");
			// Here Msg is a top-level JSON array of per-date objects, not an object holding a data
			// array as in the other processors.
			JSONArray msgArr = new JSONArray(msg);
			
			for(int i = 0 ; i < msgArr.length() ; i++)
			{
				JSONObject jobj = msgArr.getJSONObject(i);
				
				RecordItem item = new RecordItem();
				item.date = jobj.getString("trouble_date");

				// A missing or zero trouble_count skips trouble_data entirely, so the record is
				// still added with only its date.
				if (jobj.optInt("trouble_count") > 0)
				{
					JSONArray array = jobj.getJSONArray("trouble_data");
					for (int j = 0; j < array.length(); ++j)
					{
						DtcItem dtcItem = new DtcItem();
						JSONObject data = array.getJSONObject(j);
						dtcItem.code = data.optString("code", "");
						dtcItem.name = data.optString("trouble_name", "");
						// Only pending equal to 1 marks a pending code; 0, other numbers or a
						// missing key all give false.
						dtcItem.isPendingCode = 1 == data.optInt("pending", 0);
						item.addDtcItem(dtcItem);
					}
					// Called once after every code for that date has been added.
					item.dicToArrayList();
				}
				items.add(item);
			}
			
			error = WebError.SUCCESS;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Records appended before the failing element stay in items.
			error = WebError.fail_parsing;
		}
	
		return error;
	}
	
	public String getUrl()
	{
		return Define.HOST;
	}
}
