/*
 * Stateless helpers: a yyyyMMddHHmmss timestamp of now, an MD5 hex digest wrapped in Base64, a
 * one-button alert dialog, and an installed-package check.
 */
package com.priterel.cubebox.userUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

    public static String getyyyyMMddHHmmss(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date());
    }
    public static String encrypt(String str){
        String returnVal="";
        try {
            MessageDigest md=MessageDigest.getInstance("MD5");
            md.reset();
            md.update(str.getBytes());
            byte[] digest=md.digest();
            StringBuffer sb=new StringBuffer();
            for(int i=0;i<digest.length;i++){
                // Masking with 0xff turns the signed byte into 0 to 255 and the padding keeps two
                // digits, so 10 becomes "0a", giving 32 hex characters.
                String stemp=Integer.toHexString(digest[i]&0xff);
                if(stemp.length()==1) stemp="0"+stemp;
                sb.append(stemp);
            }
            returnVal=sb.toString();
            // Base64.DEFAULT encodes the 32 ASCII hex characters as 44 characters and appends a
            // newline; if MD5 is unavailable the method returns an empty string.
            byte[] data = Base64.encode(returnVal.getBytes(),Base64.DEFAULT);
            returnVal = new String(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    public static void AlertDialog(String title ,String msg , Context mContext){
        AlertDialog.Builder adlg = new AlertDialog.Builder(mContext);
        adlg.setMessage(msg);
        // A null listener means OK only dismisses the dialog.
        adlg.setPositiveButton(android.R.string.ok,null);
        adlg.setTitle(title);
        adlg.show();
    }

    public static boolean isPackageInstalled(Context mContext,String packagename) {
        try {
            mContext.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
