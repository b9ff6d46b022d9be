/*
 * Fetches the account profile for a token and copies it into the public userInfo field. The
 * request carries mode, token and send time in the DATA field. On reply, the base parsing checks
 * the response code first; only on success is the Msg string parsed again, and the first entry of
 * its data array is read.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.Define;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoPro extends BasePro {

    /**
     * Filled in place by parsing, so read it only after the listener reports SUCCESS. A parse that
     * fails part way can leave some fields new and others stale.
     */
    public UserInfo userInfo = new UserInfo();

    public AccountInfoPro() {
        super();
        cmdEnum = CmdEnum.accountInfo;
    }

    public RequestParams makeJsonParams(String token) {
        JSONObject o = new JSONObject();
        try {
            o.put("mode", getServerMode());
            o.put("token", token);
            o.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("DATA", o.toString());
        return  params;
    }

    public RequestHandle postJson(Context context, String  token, ResultListener resultListener) {
        RequestParams requestParams = makeJsonParams(token);
        return postJson(context, getUrl(), requestParams, resultListener);
    }

    @Override
    WebError parsing(String json) {
        WebError erroCode = super.parsing(json);
        if (erroCode != WebError.SUCCESS)
            return erroCode;

        try {
            JSONObject _o = new JSONObject(json);
            JSONObject _data = new JSONObject(_o.getString("Msg"));
            JSONArray array = _data.getJSONArray("data");

            // An empty data array, or any missing key below, throws JSONException here, which
            // turns the result into fail_parsing.
            JSONObject o = array.getJSONObject(0);
            userInfo.mem_name = o.getString("mem_name");//이름
            userInfo.mem_age = o.getString("mem_age");//생년월일
            userInfo.mem_national = o.getString("mem_national");//국가
            userInfo.mem_sex = o.getString("mem_sex");//성별
            userInfo.mem_hphoneno = o.getString("mem_hphoneno");//폰 번호
            userInfo.mem_oksms = o.getString("mem_oksms");//SMS수신 사용 허가여부
            userInfo.mem_okmail = o.getString("mem_okmail");//메일수신 사용허가 여부
            userInfo.mem_push = o.getString("mem_push");//푸시 수신 사용 허가여부
            userInfo.mem_nickname = o.getString("mem_nickname");//닉네임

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
