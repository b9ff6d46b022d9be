/*
 * Requests the gift list for a session token and turns the reply into a count, a yes/no flag and a
 * list of GiftItem objects. postJson builds the body with makeJsonParams and hands it to the base
 * class. The overridden parsing then fills the public fields from the nested Msg object, but only
 * after the base check succeeds.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.GiftItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPro extends BasePro {
    /**
     * Derived from gift_cnt on each successful parse: true only when the count is above zero.
     */
    public boolean gift_yn = false;
    public int gift_cnt = 0;

    public ArrayList<GiftItem> giftItems = new ArrayList<>();

    public GiftPro() {
        cmdEnum = CmdEnum.gift;
    }

    /**
     * Packs mode, token and send time into one JSON object and sends it as the single form field
     * DATA; a failed put is only logged, so the partial object still goes out.
     */
    public RequestParams makeJsonParams(String token) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mode", getServerMode());
            jObj.put("token", token);
            jObj.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("DATA", jObj.toString());

        return params;
    }

    public RequestHandle postJson(Context context, String token, ResultListener listener) {
        return super.postJson(context, getUrl(), makeJsonParams(token), listener);
    }

    @Override
    WebError parsing(String result) {
        WebError baseError = super.parsing(result);
        if(baseError != WebError.SUCCESS) {
            return baseError;
        }
        // Cleared only after the base check passes, so a base error keeps the previous list; a
        // JSONException partway through leaves the items already added in place.
        giftItems.clear();
        try {
            JSONObject res = new JSONObject(result);
            // Msg is read as a string and parsed again, so it works whether it arrives as a nested
            // object or as JSON text inside a string.
            JSONObject Msg = new JSONObject(res.getString("Msg"));

            // A missing gift_cnt counts as 0; for example gift_cnt 3 sets gift_yn true, and 0 sets
            // it false.
            gift_cnt = StringToInt(Msg.optString("gift_cnt", "0"));
            gift_yn = gift_cnt > 0;

            // An absent or null data key leaves the list empty but still succeeds; an entry
            // missing any of the five keys below throws, and the whole parse returns fail_parsing.
            if(Msg.isNull("data") == false) {
                JSONArray jAry = Msg.getJSONArray("data");

                for(int ix=0;ix<jAry.length(); ix++) {
                    JSONObject item = jAry.getJSONObject(ix);
                    GiftItem giftItem = new GiftItem();
                    giftItem.cust_gift_id = item.getString("cust_gift_id");
                    giftItem.place = item.getString("gift_type_nm");
                    giftItem.gift_name = item.getString("gift_name");
                    giftItem.gift_edt = item.getString("gift_edt");
                    // The image path is read from the key gift_iamge exactly as written here,
                    // while place comes from gift_type_nm above.
                    giftItem.path = item.getString("gift_iamge");

                    giftItems.add(giftItem);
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
