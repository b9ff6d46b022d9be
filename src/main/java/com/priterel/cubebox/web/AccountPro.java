/*
 * Sends a full member record to the server and, for registration, keeps the token the server
 * returns. The default constructor targets registration. The other constructor sends the same
 * request body under another command's mode, and in that case parsing only reports the base
 * status. Every command posts to Define.HOST, and the mode field tells the server which operation
 * to run.
 */
package com.priterel.cubebox.web;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.Define;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPro extends BasePro {

    /**
     * Receives the token from a registration reply. It is not the object passed to makeJsonParams
     * or postJson, whose userInfo parameter shadows this field.
     */
    public UserInfo userInfo = new UserInfo();

    public AccountPro() {
        super();
        cmdEnum = CmdEnum.accountReg;
    }

    public AccountPro(CmdEnum cmdEnum) {
        super();
        this.cmdEnum = cmdEnum;
    }

    /**
     * Sends every member field, including password and referral code, whatever the command. The
     * mode comes from cmdEnum as set by the constructor.
     */
    public RequestParams makeJsonParams(UserInfo userInfo) {
        JSONObject o = new JSONObject();
        try {
            o.put("mode", getServerMode());

            o.put("token", userInfo.token);//인증 토큰
            o.put("mem_id", userInfo.mem_id);//회원 ID
            o.put("mem_pwd", userInfo.mem_pwd);//회원 패스워드
            o.put("mem_name", userInfo.mem_name);//이름
            o.put("mem_age", userInfo.mem_age);//생년월일
            o.put("mem_national", userInfo.mem_national);//국가
            o.put("mem_sex", userInfo.mem_sex);//성별
            o.put("mem_hphoneno", userInfo.mem_hphoneno);//폰 번호
            o.put("mem_oksms", userInfo.mem_oksms);//SMS수신 사용 허가여부
            o.put("mem_okmail", userInfo.mem_okmail);//메일수신 사용허가 여부
            o.put("mem_push", userInfo.mem_push);//푸시 수신 사용 허가여부
            o.put("mem_nickname", userInfo.mem_nickname);//닉네임
            o.put("mem_friend_code", userInfo.mem_friend_code);//추천 코드
            o.put("send_date", nowTimeToString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("DATA", o.toString());
        return  params;
    }

    public RequestHandle postJson(Context context, UserInfo userInfo, ResultListener resultListener) {
        RequestParams requestParams = makeJsonParams(userInfo);
        return postJson(context, getUrl(), requestParams, resultListener);
    }

    @Override
    WebError parsing(String json) {
        WebError erroCode = super.parsing(json);
        if (erroCode != WebError.SUCCESS)
            return erroCode;

        if (cmdEnum == CmdEnum.accountReg) {//회원 등록
            try {
                JSONObject _o = new JSONObject(json);
                JSONObject _data = new JSONObject(_o.getString("Msg"));
                // Msg is a JSON string nested inside the reply, so it is parsed a second time; a
                // missing token key gives fail_parsing.
                userInfo.token = _data.getString("token");

                erroCode = WebError.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
                erroCode = WebError.fail_parsing;
            }

        }


        return erroCode;
    }

    public String getUrl() {
        return Define.HOST;
    }


}
