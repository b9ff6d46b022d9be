package com.priterel.cubebox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priterel.cubebox.MyApplication;

public class MyBroadcastReceiver extends BroadcastReceiver {

	public final static String ACTION_ALARM = "com.priterel.cubebox.action.ALARM";
	final String TAG = "MyBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(ACTION_ALARM.equals(intent.getAction())) {
			//백그라운드 상태일 때만 처리한다.
			if(((MyApplication)context.getApplicationContext()).isBackground()) {
				//백그라운드 설정이 되어 있으면 BackgroundJob 을 시작한다.
				UserPref pref = new UserPref(context);
				if(pref.isRunBackground()) {
					// Background 실행
					TripJobIntentService.enqueueWork(context, intent);
				}else {
					//백그라운드 설정이 없으면 알람을 해제한다.
					((MyApplication)context.getApplicationContext()).cancelAlarm();
				}
			}
		}else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			//설정 확인해서 알람 다시 설정
			UserPref pref = new UserPref(context);
			if(pref.isRunBackground()) {
				//설정이 있으면 알람 시작
				((MyApplication)context.getApplicationContext()).setAlarm();
			}
		}
	}
}
