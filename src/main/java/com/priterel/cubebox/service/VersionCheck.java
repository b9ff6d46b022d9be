/*
 * Compares the installed version name with a given version string. When the given one is higher,
 * it shows a dialog that can't be cancelled; its OK button opens the app's store page and finishes
 * the calling Activity.
 */
package com.priterel.cubebox.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.userUtil.Util_Package;

public class VersionCheck {
	/**
	 * Static result of the last check, reset to false at the start of each call.
	 */
	public static boolean versionChecked = false;
	
	public static void check(final Context context, String checkText) {
		versionChecked = false;

		String versionNowString = Util_Package.getVersionName(context);
		/**
		 * 버전정보 체크
		 */
		try {
			String[] arrayVerNow = versionNowString.split("\\."); //Ex)  : 1.7.25
			String[] arrayVerNew = checkText.split("\\."); //Ex)  : 1.7.26
			// Only the leading parts both versions share are compared, and the first higher part
			// decides. Example: now 1.7.25 and new 1.7.26 give true at the third part; now 1.7 and
			// new 1.7.1 give false.
			int len = Math.min(arrayVerNow.length, arrayVerNew.length);
			for(int idx=0; idx< len; idx++) {
				int numNew = Integer.valueOf(arrayVerNew[idx]);
				int numNow = Integer.valueOf(arrayVerNow[idx]);
				if( numNew > numNow) {
					versionChecked = true;
					break;
				} else if(numNow > numNew) {
					break;
				}
			}
		} catch (Exception e) {
			// A part that is not a number throws here and leaves versionChecked false.
			e.printStackTrace();
		}
		/**
		 * 버전업 다이얼로그
		 */
		if(versionChecked) {
			SimpleDialog dlg = new SimpleDialog(context);
			dlg.setCancelable(false);
			dlg.setMessage(R.string.version);
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					final String appPackageName = context.getPackageName();
					// Falls back to the web store page when nothing handles the market scheme.
					// context must be an Activity for the finish call.
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
					}
					((Activity)context).finish();
				}
			});
			dlg.show();
		}
	}
}
