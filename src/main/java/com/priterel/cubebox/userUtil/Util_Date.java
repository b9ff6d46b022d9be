/*
 * Static date helpers in the default locale and time zone that format a Date and, from today or a
 * yyyyMMdd string, find that week's Monday, its Sunday, a shifted day, or the days left until
 * Sunday.
 */
package com.priterel.cubebox.userUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util_Date {

    public static String getTimeToString(Date nowtime , String format) {
        SimpleDateFormat sdate = new SimpleDateFormat(format);
        return sdate.format(nowtime);
    }
    public static String getNowTimeToString(String format) {
        return getTimeToString(new Date(),format);
    }
    public static String getNowTimeToServerString() {
        return getTimeToString(new Date(),"yyyy-MM-dd HH:mm:ss");
    }

    /** 현재 기준, 이번주 월요일 날짜*/
    public static String getWeekStartDateForNow(){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        /** 오늘 요일이 일요일인경우*/
        if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Calendar resolves DAY_OF_WEEK within its current week; with weeks starting on Sunday,
        // stepping a Sunday back to Saturday first makes this pick the Monday six days earlier
        // rather than the next day.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return f.format(c.getTime());
    }
    /** 현재 기준, 이번주 일요일 날짜*/
    public static String getWeekEndDateForNow(){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        /** 오늘 요일이 일요일이 아닌경우*/
        if(c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
            // Adding a week before setting SUNDAY targets the coming Sunday when weeks start on
            // Sunday: a Wednesday moves to next Wednesday, whose week begins on the Sunday four
            // days after the original.
            c.add(Calendar.DAY_OF_MONTH, 7);
        }
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return f.format(c.getTime());
    }
    /** 파라메타 날짜 기준, 월요일 날짜*/
    public static String getWeekStartDate(String para){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        try {
            Date s = f.parse(para);
            Calendar c = Calendar.getInstance();
            c.setTime(s);
            /** 파라메타 날짜가 일요일인경우*/
            if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            return f.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
            return  para;
        }
    }
    /** 파라메타 날짜 기준, 일요일 날짜*/
    public static String getWeekEndDate(String para){

        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        try {
            Date s = f.parse(para);

            Calendar c = Calendar.getInstance();
            c.setTime(s);
            /** 파라메타 날짜가 일요일이 아닌경우*/
            if(c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
                c.add(Calendar.DAY_OF_MONTH, 7);
            }
            c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            return f.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
            return  para;
        }
    }

    /** 파라메타 날짜를 파라메타 일수 만큼 수정한후 반환*/
    public static String getMoveDate(String para,int day){
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        try {
            Date s = f.parse(para);
            Calendar c = Calendar.getInstance();
            c.setTime(s);
            // Negative day counts move backwards; month and year boundaries roll over through
            // Calendar.
            c.add(Calendar.DAY_OF_MONTH, day);
            return f.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
            return  para;
        }
    }


    public static String getDDay(){
        Date s = new Date();

        Calendar c = Calendar.getInstance();
        Calendar nc = Calendar.getInstance();
        c.setTime(s);
        /** 오늘 요일이 일요일이 아닌경우*/
        if(c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
            c.add(Calendar.DAY_OF_MONTH, 7);
        }
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        // Both ends share the current time of day, so the difference is whole days: from a
        // Wednesday it is 4, on a Sunday 0.
        long diff = c.getTimeInMillis()-s.getTime();
        // Milliseconds to seconds, then integer division by 86400 seconds per day, dropping any
        // remainder.
        long diffDays = diff / 1000 / (24 * 60 * 60);
        return String.format("%d",diffDays);
    }


}
