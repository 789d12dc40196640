/*
 * Holds static helpers: the server base address, a log call, clipboard copy and paste, stream
 * copying, a JSON POST helper and date formatting. The date helpers accept timestamps in seconds
 * or milliseconds. toLongTimestamp scales any value below one year's worth of milliseconds up by
 * 1000, and getCalendar and getFormatTime apply it before use.
 */
package com.pellevex.yypay;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class Utils {

    //接口地址; the system property "yypay.http" points it elsewhere, e.g. at a local stand-in
    public static String HTTP = System.getProperty("yypay.http", "https://app.payservice.example/1.1/");


    public final static boolean isDebug = false;

    /**
     * Connect and read timeout for GetDateFormHttp, 10 s each.
     */
    private static int TIMEOUT_MILLISEC = 10000;


    /**
     * The body is empty, so every log call in the app produces no output.
     */
    public static void log(String log) {
    }
    @SuppressLint("NewApi")
	public static void copy(String content, Context context)
    {
        // 得到剪贴板管理器
        ClipboardManager cmb  = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // content must not be null, because trim is called on it before it reaches the clipboard.
        cmb.setText(content.trim());
    }

    @SuppressLint("NewApi")
	public static String paste( Context context)
    {
        //得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cmb.getText();
        // An empty clipboard gives "" instead of null, and any text is trimmed.
        return text == null ? "" : text.toString().trim();
    }
    /**
     * Copies in 1 KB chunks until read returns -1. Exceptions are swallowed, so a failure just
     * ends the copy early. Neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            while(true)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }

    /**
     * Posts the JSON request to the address and returns the parsed answer, or null when the call
     * fails.
     */
    public static JSONObject GetDateFormHttp(JSONObject js,String sqlurl){
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(sqlurl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MILLISEC);
            conn.setReadTimeout(TIMEOUT_MILLISEC);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.getOutputStream().write(js.toString().getBytes());
            log("------" + sqlurl + " req:" + js.toString());
            InputStream in = conn.getInputStream();
            String res = RestClient.convertStreamToString(in);
            log("------" + sqlurl + " res:" + res);
            in.close();
            conn.disconnect();
            // The reply must be a JSON object. An array or plain text throws, which the catch
            // turns into null.
            return new JSONObject(res);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 365 days in milliseconds, 31,536,000,000. For example, 1,700,000,000 is below it, so it is
     * read as seconds and becomes 1,700,000,000,000 ms.
     */
    private static long diffTime = 365 * 24 * 60 * 60 * 1000L;
    /**
     * Shifts the date by offDay days through DAY_OF_YEAR, which the lenient Calendar carries into
     * the next or previous year. HOUR sets the 12-hour field and keeps AM/PM, so callers rely only
     * on the date part.
     */
    private static long getDayTimestamp(int offDay){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + offDay);
        cal.set(Calendar.HOUR, 1); //12小时制 
        return cal.getTimeInMillis();
    }
    public static String[] getCurMonthTimestamps(long timestamp){
        // getCalendar calls toLongTimestamp again. A value already in milliseconds is at least
        // diffTime, so it is not scaled twice.
        Calendar cal = getCalendar(Utils.toLongTimestamp(timestamp));
        int month = cal.get(Calendar.MONTH);
        // Moving to day 1 first keeps the month+1 step from overflowing. Day 31 plus one month
        // could otherwise skip a short month.
        cal.set(Calendar.DATE, 1); //当月第一天
        String startMonth = getFormatTime(cal.getTimeInMillis(), "yyyy-MM-dd");

        cal.set(Calendar.MONTH, month+1);
        // One day before the first of the next month is this month's last day. For December, month
        // 12 rolls into January, and DAY_OF_YEAR 0 rolls back to December 31.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR)-1);
        String endMonth = getFormatTime(cal.getTimeInMillis(), "yyyy-MM-dd");
        return new String[]{startMonth, endMonth};
    }
    public static long toLongTimestamp(long timestamp){
        return timestamp < diffTime ? timestamp * 1000L : timestamp;
    }
    public static Calendar getCalendar(long timestamp){
        timestamp = toLongTimestamp(timestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal;
    }
    public static String getCurDayStr(){
        return getFormatTime(getDayTimestamp(0), "yyyy-MM-dd");
    }
    public static int getCurDayInt(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
    public static int getCurMonthInt(){
        // Calendar months run from 0, so adding 1 gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH)+1;
    }
    public static String[] getCurMonthStr(){
        long curTimestamp = System.currentTimeMillis();
        return getCurMonthTimestamps(curTimestamp);
    }
    public static String getCurYearMonthStr(){
        return getFormatTime(getDayTimestamp(0), "yyyy-MM");
    }
    public static String getCurYearStr(){
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return year+"";
    }
    public static String getFormatTime(long timestamp, String formatString){
        timestamp = toLongTimestamp(timestamp);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        return formatter.format(cal.getTime());
    }
}
