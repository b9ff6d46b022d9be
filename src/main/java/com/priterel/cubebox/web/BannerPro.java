/*
 * Requests the banner list, which needs no token, and rebuilds the public bannerItems list from
 * the reply. The request holds only the mode and the send time. Once the base parsing accepts the
 * response, each entry of the data array inside Msg becomes one BannerItem, kept in server order.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.BannerItem;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerPro extends BasePro {

    public ArrayList<BannerItem> bannerItems = new ArrayList<>();

    public BannerPro() {
        super();
        cmdEnum = CmdEnum.banner;
    }


    public RequestParams makeJsonParams() {
        JSONObject o = new JSONObject();
        try {
            o.put("mode", getServerMode());
            //기본값.
            o.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("DATA", o.toString());
        return  params;
    }

    public RequestHandle postJson(Context context, ResultListener resultListener) {
        RequestParams requestParams = makeJsonParams();
        return postJson(context, getUrl(), requestParams, resultListener);
    }

    @Override
    WebError parsing(String json) {
        WebError erroCode = super.parsing(json);
        if (erroCode != WebError.SUCCESS)
            return erroCode;

        // Cleared before parsing so repeated loads don't pile up entries. Because this happens
        // before the try, a reply that fails part way leaves an empty or partial list.
        bannerItems.clear();
        try {
            JSONObject _o = new JSONObject(json);
            JSONObject _data = new JSONObject(_o.getString("Msg"));
            // A null or absent data key means no banners; the result is still SUCCESS with an
            // empty list.
            if (!_data.isNull("data")) {
                JSONArray array = _data.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    BannerItem item = new BannerItem();
                    // optString gives an empty string for a missing key, so incomplete entries are
                    // kept rather than rejected.
                    item.banner_code = o.optString("banner_code");
                    item.banner_name = o.optString("banner_name");
                    item.banner_img_path = o.optString("banner_img_path");
                    item.banner_img_link = o.optString("banner_img_link");
                    bannerItems.add(item);
                }
            }

            erroCode = WebError.SUCCESS;
        } catch (JSONException e) {
            e.printStackTrace();
            erroCode = WebError.fail_parsing;
        }


        return erroCode;
    }

    public String getUrl() {
        return Define.HOST;
    }


}
