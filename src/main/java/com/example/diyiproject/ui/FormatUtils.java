/*
 * Formatting helpers: two-decimal rounding, Base64 encoding of UTF-8 text, and date strings from
 * epoch times in the device's default time zone. formatDate takes milliseconds, while
 * formatDateTime and formatDateFromSeconds take seconds and multiply by 1000.
 */
package com.example.diyiproject.ui;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {

    /*
        double类型的数据保留两位小数
     */
    public static double roundToTwoDecimals(double value){
        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored just below that,
        // rounds to 2.67 rather than 2.68.
        BigDecimal b=new BigDecimal(value);
        double d=b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        return d;
    }

    /*
        时间格式化
     */
    public static String formatDate(long mil){
        Date date=new Date(mil);
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 添加base64加密
     */
    public static String encodeBase64(String str){
        try {
            // Base64.DEFAULT wraps lines every 76 characters; trim drops only the trailing
            // newline, so long input keeps its inner line breaks.
            str= Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }


    //时间戳格式的时间转为指定格式输出(到秒)
    public static String formatDateTime(long mil){
        Date date=new Date(mil*1000);
        SimpleDateFormat format=new SimpleDateFormat("MM月dd日 HH:mm:ss");
        return format.format(date);
    }


    /*
        时间戳格式化相关的方法,时间到日
     */
    public static String formatDateFromSeconds(String time){
        long mil=Long.parseLong(time)*1000;
        Date date=new Date(mil);
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /*
        将String 的数据除以1000后转成保留两位小数的double数据
     */
    public static double parseToRoundedDouble(String value){
        // E.g. "2346" becomes 2.346 and then 2.35; non-numeric text throws NumberFormatException.
        Double aDouble=Double.parseDouble(value)/1000;

        return roundToTwoDecimals(aDouble);
    }

}
