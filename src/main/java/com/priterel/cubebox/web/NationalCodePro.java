/*
 * Downloads the list of national names and codes without any token; the request carries only mode
 * and send time. Once the base check passes, the overridden parsing rebuilds nationalItems from
 * the data array inside Msg.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.NationalItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NationalCodePro extends BasePro {

    /**
     * Refilled on each successful base check, holding one NationalItem per data entry in server
     * order.
     */
    public ArrayList<NationalItem> nationalItems = new ArrayList<>();

    public NationalCodePro() {
        cmdEnum = CmdEnum.nationalCode;
    }

    public RequestParams makeJsonParams() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mode", getServerMode());
            jObj.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("DATA", jObj.toString());

        return params;
    }

    public RequestHandle postJson(Context context, ResultListener listener) {
        return super.postJson(context, getUrl(), makeJsonParams(), listener);
    }

    @Override
    WebError parsing(String result) {
        WebError baseError = super.parsing(result);
        if(baseError != WebError.SUCCESS) {
            return baseError;
        }
        nationalItems.clear();
        try {
            JSONObject res = new JSONObject(result);
            JSONObject Msg = new JSONObject(res.getString("Msg"));

            // Unlike the other list replies, data is required here: getJSONArray throws when it is
            // missing or not an array, and parsing returns fail_parsing with the list left empty.
            JSONArray jAry = Msg.getJSONArray("data");
            if(jAry != null) {
                for(int ix=0; ix<jAry.length(); ix++) {
                    JSONObject item = jAry.getJSONObject(ix);
                    NationalItem nationalItem = new NationalItem();

                    // Each entry needs both nname and ncode; one missing key aborts the loop with
                    // fail_parsing and keeps the entries added so far.
                    nationalItem.NName = item.getString("nname");
                    nationalItem.NCode = item.getString("ncode");

                    nationalItems.add(nationalItem);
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
