/*
 * Fetches a car's activity records for a date range one page at a time and gathers them in
 * activeItems. Pages are requested by number with a fixed size of ten. Requesting page "1" clears
 * the list, and every later page is appended to it, so callers must start at page 1 to get a fresh
 * list. parsing unwraps the JSON string under "Msg" and turns each element of its "data" array
 * into an ActiveItem. It also records the paging counters that tell the caller whether more pages
 * remain.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.ActiveItem;
import com.priterel.cubebox.item.WeekInfoItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekListPro extends BasePro{

    // Result Param
    public ArrayList<ActiveItem> activeItems = new ArrayList<ActiveItem>();
    /**
     * total_pages and cur_page are overwritten by each row, so they hold the last row's values and
     * stay unchanged when the array is empty.
     */
    public int total_pages = 0;
    public int cur_page = 0;

    String now ="1";

    public WeekListPro() {
        super();
        cmdEnum = CmdEnum.weekList;
    }

    public RequestParams makeJsonParams(WeekInfoItem weekInfoItem, String page_no) {
        // 첫 페이지 요청 시 목록 초기화
        if (page_no.equals("1"))
            activeItems.clear();

        JSONObject senddata = new JSONObject();

        try {
            senddata.put("mode",getServerMode());
            senddata.put("token", weekInfoItem.token);
            senddata.put("car_code", weekInfoItem.car_code);
            senddata.put("start_dt", weekInfoItem.start_dt);
            senddata.put("end_dt", weekInfoItem.end_dt);
            senddata.put("page_no", page_no);
            // The page size is fixed at ten rows per request.
            senddata.put("page_cnt", "10");
            senddata.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("DATA", senddata.toString());

        return params;
    }

    public RequestHandle postJson(Context context, WeekInfoItem weekInfoItem, String page_no, ResultListener listener) {
        return super.postJson(context, getUrl(), makeJsonParams(weekInfoItem, page_no), listener);
    }

    @Override
    WebError parsing(String json) {
        WebError ret = super.parsing(json);

        if( ret != WebError.SUCCESS )
            return ret;

        try {
            JSONObject jObjRes = new JSONObject(json);
            String strResMsg = jObjRes.getString("Msg");
            JSONObject data = new JSONObject(strResMsg);

            // getJSONArray throws when "data" is missing or not an array, which ends in
            // fail_parsing.
            JSONArray jsonArray = data.getJSONArray("data");

            if (jsonArray != null) {
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    ActiveItem item = new ActiveItem();
                    // work_type, work_date, total_pages and cur_page are required. work_content
                    // falls back to an empty string, and work_point and cur_point fall back to 0.
                    item.work_type = StringToInt( jsonObject.getString("work_type") );
                    item.work_date = jsonObject.getString("work_date"); // yyyymmddhhmmss 형식으로 넘어옴.
                    item.work_content = jsonObject.optString("work_content","");
                    item.work_point = jsonObject.optInt("work_point",0);
                    total_pages = jsonObject.getInt("total_pages");
                    cur_page = jsonObject.getInt("cur_page");
                    item.cur_point = jsonObject.optInt("cur_point");

                    // If a later row fails to parse, the rows already added stay in activeItems
                    // even though fail_parsing is returned.
                    activeItems.add(item);
                }

            }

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
