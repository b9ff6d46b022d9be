/*
 * Loads a paged point history. makeJsonParams sends the token, use type and page number with a
 * fixed page size, and postJson posts it. parsing then appends each reply entry to alPointItem and
 * records total_pages. Only page "1" clears the list, so later pages build on earlier ones and
 * callers request pages in order starting from 1.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.PointItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointLoadPro extends BasePro {

	public ArrayList<PointItem> alPointItem=new ArrayList<PointItem>();
	/**
	 * Taken from the last entry parsed, so an empty reply leaves the previous value.
	 */
	public int total_pages=0;

	/**
	 * Sets another command tag for the same request. With any tag other than pointLoad, parsing
	 * skips reading the items.
	 */
	public PointLoadPro(CmdEnum cmdEnum) {
		this.cmdEnum = cmdEnum;
	}

	public PointLoadPro() {
		cmdEnum = CmdEnum.pointLoad;
	}

	/**
	 * page_no is compared as text, so only exactly "1" resets the list, and it does so before the
	 * request is sent.
	 */
	public RequestParams makeJsonParams(String token,String puse_type,String page_no) {
		// first page starts a fresh list
		if (page_no.equals("1")) {
			alPointItem.clear();
		}

		JSONObject dataJsonObject = new JSONObject();
		try {

			dataJsonObject.put("mode", getServerMode());
			dataJsonObject.put("token", token);
			dataJsonObject.put("puse_type", puse_type);
			dataJsonObject.put("page_no", page_no);
			// Every request asks for ten entries per page.
			dataJsonObject.put("page_cnt", "10");
			dataJsonObject.put("send_date", nowTimeToString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("DATA", dataJsonObject.toString());
		return params;
	}

	public RequestHandle postJson(Context context, String token, String puse_type,String page_no ,
								  ResultListener resultListener
								  ) {
		return super.postJson(context, getUrl(),
				makeJsonParams(token, puse_type,page_no),
				resultListener);
	}

	@Override
	WebError parsing(String s) {
		WebError error = super.parsing(s);
		if (error != WebError.SUCCESS)
			return error;

		// For other command tags, SUCCESS is returned after the base check and the body is not
		// read.
		if(cmdEnum == CmdEnum.pointLoad) {
			try {
				JSONObject rootJsonObject = new JSONObject(s);
				String res = rootJsonObject.getString("Msg");

				JSONObject msgJsonObject = new JSONObject(res);
				JSONArray msgArray = msgJsonObject.getJSONArray("data");

				for (int i = 0; i < msgArray.length(); i++) {
					JSONObject item = msgArray.getJSONObject(i);

					PointItem pitem = new PointItem();

					pitem.point_id = item.getString("point_id");
					pitem.puse_status = item.getInt("puse_status");
					pitem.puse_status_nm = item.getString("puse_status_nm");
					pitem.puse_type = item.getInt("puse_type");
					pitem.puse_type_nm = item.getString("puse_type_nm");
					pitem.reg_date = item.getString("reg_date");
					pitem.puse_name = item.getString("puse_name");
					pitem.puse_point = item.getInt("puse_point");
					pitem.nrow = item.getString("nrow");
					pitem.ncnt = item.getString("ncnt");
					pitem.total_pages = item.getString("total_pages");
					pitem.npage = item.getString("npage");

					// The same key is read again as an int for the shared field; the item keeps
					// its text form.
					total_pages = item.getInt("total_pages");

					// Entries are appended, not replaced. If a parse error happens partway, the
					// entries added before it remain.
					alPointItem.add(pitem);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return WebError.fail_parsing;
			}
		}

		return WebError.SUCCESS;
	}

	public String getUrl() {
			return Define.HOST;
	}

}
