/*
 * Shows one day's payment records as a paged list, with the trade count and total in the header;
 * the user can pick another day or tap a record to open its details. A shared Runnable calls
 * GetListDate on a background thread and posts the resulting JSONArray, or null, to handler on the
 * main thread. handleMessage then either shows an empty state, or binds an adapter and calls
 * getList to append rows. startnum is the paging cursor: getList sets it to the ID of the last row
 * received, onRefresh resets it to 0, and onLoadMore keeps it so the next request continues after
 * that row.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.Pubfunc;
import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Jrls_Activity extends Activity implements XListView.IXListViewListener{

    /**
     * Assigned in onCreate, with this activity registered as its refresh and load-more listener;
     * getList turns load-more on or off after each page.
     */
    private XListView mListView;
    /**
     * Main-thread handler used only to delay refresh and load-more fetches by one second.
     */
    private Handler mHandler;
    /**
     * Reused for every row tap; each tap overwrites the same four trade keys before starting the
     * detail screen.
     */
    Bundle bundle = new Bundle();
    /**
     * One map per row with keys ID, trade_type, total_fee, out_trade_no, tradetime and
     * trade_state. Every adapter holds this same list by reference, so rows survive adapter
     * replacement and must be cleared explicitly for a new day.
     */
    ArrayList<HashMap<String, String>> listItem;  //创建一个List对象
    ListViewAdapter adapter;
    int TIMEOUT_MILLISEC = 10000; //// 连接超时
    JSONObject json;
    TextView emptyText;
    /**
     * Page size sent to the server; a page with fewer rows than this turns load-more off.
     */
    Integer recordnum=20;
    /**
     * 0 means the first page. handleMessage also uses it to choose between a "no more data" toast
     * (a page was already loaded) and the empty-state view.
     */
    Long startnum=0L;
    String show_trade_type;
    /**
     * ordernum and totalfee are set on the worker thread by GetListDate and read on the main
     * thread by getList for the header.
     */
    String ordernum;
    String totalfee;
    /**
     * Day being shown, as yyyy-MM-dd; sent as start_date and defaults to today.
     */
    String startdate;
    Date start_date;
    TextView tvTitle;
    SharedPreferences sp;
    private Handler handler = null;
    Runnable runnable;
    /**
     * "1" shows the return button; any other value hides it.
     */
    String act_tag="0";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode==4) {

                startdate = data.getExtras().getString("data_name");
                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    // If parsing fails, start_date keeps its previous value and the title's
                    // weekday is computed from that.
                    start_date =sdf1.parse(startdate);
                } catch (ParseException e) {
                    System.out.println(e.getMessage());
                }
                tvTitle.setText(startdate+" （"+Pubfunc.getWeek(start_date)+" ）");
                findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                findViewById(R.id.no_result).setVisibility(View.GONE);
                try {
                    // Rows must be cleared first because getList only appends. Notifying the
                    // adapter also stops the previous day's rows from staying on screen during the
                    // one-second refresh delay.
                    listItem.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // onRefresh resets startnum to 0, so the new day is fetched from its first
                    // page.
                    onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with SysApplication, whose exit() is what the double back press in onKeyDown
        // calls.
        SysApplication.getInstance().addActivity(this);
        Bundle bundle =getIntent().getExtras();
        if(bundle!=null){
            act_tag=bundle.getString("act_tag");
        }
        setContentView(R.layout.jrls);
        sp=getSharedPreferences("CibInfo", MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();//定义当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        startdate=sdf.format(calendar.getTime());
        // FLAG_SECURE keeps this window's contents out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
        tvTitle.setText("今日流水("+startdate+")");
        LinearLayout topbar_ll_return=(LinearLayout)findViewById(R.id.topbar_ll_return);
        topbar_ll_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout topbar_ll_find=(LinearLayout)findViewById(R.id.topbar_ll_find);
        topbar_ll_find.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Jrls_Activity.this,Ls_Activity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("data_name", startdate);
                bundle2.putString("datetag", "cxsj");
                // The activity actually started is Xzrq_Activity, given the current day and
                // datetag "cxsj". Its result is handled by onActivityResult, which checks only
                // resultCode, not the request code 1.
                intent=new Intent(Jrls_Activity.this,Xzrq_Activity.class);
                intent.putExtras(bundle2);
                startActivityForResult(intent, 1);
            }
        });
        if(act_tag.equals("1")){
            findViewById(R.id.topbar_ll_return).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.topbar_ll_return).setVisibility(View.GONE);
        }
        //列表
        findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        listItem = new ArrayList<HashMap<String, String>>();
        // Sleeps 100 ms, then runs the network fetch off the main thread. The array, or null on no
        // data or failure, is posted as message 0 for handleMessage.
        runnable = new Runnable(){

            @Override
            public void run() {
                JSONArray jArray;
                try {
                    Thread.sleep(100);
                    jArray = GetListDate();
                    handler.sendMessage(handler.obtainMessage(0, jArray));

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        };
        try {
            // Created on the main thread, so handleMessage runs there and may touch views.
            handler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    if (msg.what == 0) {
                        JSONArray jArray = (JSONArray)msg.obj;
                        if(jArray ==null){
                            // Example: after a first page ends with ID 57, startnum is 57, so an
                            // empty next page only shows the toast and the existing rows stay.
                            if(startnum>0l){
                                Toast.makeText(getApplicationContext(), "暂无更多数据！", Toast.LENGTH_SHORT).show();
                            }else{
                                findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                                emptyText=(TextView)findViewById(R.id.emptyText);
                                emptyText.setText("暂无流水记录");
                                findViewById(android.R.id.empty).setVisibility(View.GONE);
                            }
                        }else{
                            findViewById(R.id.no_result).setVisibility(View.GONE);
                            findViewById(android.R.id.empty).setVisibility(View.GONE);
                            // Every non-null response sets a new adapter over the same listItem,
                            // then getList appends to it.
                            adapter= new ListViewAdapter(Jrls_Activity.this, listItem); //创建adapter
                            mListView.setAdapter(adapter);
                            getList(jArray);
                        }


                    }

                }
            };
            // First fetch, for today, with startnum 0.
            new Thread(runnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mListView = (XListView) findViewById(R.id.xListView);
        // Pull-down refresh stays off; load-more is enabled later by getList according to page
        // size.
        mListView.setPullRefreshEnable(false);	//设置是否刷新
        mListView.setXListViewListener(this);     //添加监听器
        mHandler = new Handler();

    }

    public void onRefresh() {  //下拉刷新监听
        startnum=0l;
        // The list's refresh and load-more indicators are stopped as soon as the thread starts;
        // the rows arrive later through handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(runnable).start();
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }, 1000);
    }
    /**
     * startnum is left as is, so the server returns records after the last loaded ID.
     */
    public void onLoadMore() {	//上拉加载更多监听
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                new Thread(runnable).start();
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        }, 1000);
    }

    /**
     * Fetches the shown day's trades after startnum, recordnum at a time, and sets the header
     * totals. Returns null when there are none or the call fails.
     */
    public JSONArray GetListDate(){
        try {
            json = new JSONObject();
            // Merchant, store and cashier identifiers come from the "CibInfo" preferences; an
            // absent key is sent as an empty string.
            json.put("appid", sp.getString("Appid", ""));
            json.put("mch_id", sp.getString("Mch_id", ""));
            json.put("store_appid", sp.getString("Store_appid", ""));
            json.put("syy_id", sp.getString("syy_id", ""));
            json.put("start_date", startdate);
            json.put("startnum", startnum);
            json.put("recordnum", recordnum);
            // type is "2" when a non-empty allMchJson is stored, otherwise "1".
            if (!sp.getString("allMchJson", "").equals("")) {
                json.put("type", "2");
            } else {
                json.put("type", "1");
            }
            // sign is added last, after getSign has been given the object holding every other
            // request field.
            json.put("sign", Signature.getSign(sp.getString("Sign_key", ""), json));
            JSONObject res = Utils.GetDateFormHttp(json, Utils.HTTP + "app/queryTrans.action");
            // result 0 marks success; any other value, a null response or a missing key ends in
            // the null return.
            if (res != null && res.getInt("result") == 0) {
                ordernum = res.getString("ordernum");
                totalfee = res.getString("totalfee");
                return res.getJSONArray("retlist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the header from ordernum and totalfee, appends one map per record, advances startnum
     * and sets load-more. A record lacking any of the six keys ends the loop through the empty
     * catch: rows parsed so far remain in listItem, but the adapter is not notified.
     */
    public void getList(JSONArray jArray){
        try{
            TextView tv_ordernum = (TextView)findViewById(R.id.tv_ordernum);
            TextView tv_totalfee = (TextView)findViewById(R.id.tv_totalfee);
            tv_ordernum.setText("交易笔数："+ordernum+"笔");
            tv_totalfee.setText("交易总额："+totalfee+"元");
            for(int i=0;i<jArray.length();i++){
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject json_data = jArray.getJSONObject(i);

                map.put("ID", json_data.getString("ID"));
                map.put("trade_type", json_data.getString("TRADE_TYPE"));
                map.put("total_fee", json_data.getString("TOTAL_FEE"));
                map.put("out_trade_no", json_data.getString("OUT_TRADE_NO"));
                map.put("tradetime", json_data.getString("TRADETIME"));
                map.put("trade_state", json_data.getString("TRADE_STATE"));
                // Overwritten for each row, so after the loop it holds the ID of the last record
                // in the server's order.
                startnum=json_data.getLong("ID");
                listItem.add(map);
            }
            // Example: with recordnum 20, a page of 20 rows keeps load-more on, while a page of 7
            // turns it off.
            if(jArray.length()<recordnum)
                mListView.setPullLoadEnable(false);
            else
                mListView.setPullLoadEnable(true);

            adapter.notifyDataSetChanged();
        }  catch (Exception e) {
        }

    }

    /**
     * Reads the shared listItem directly. getItem returns null and getItemId returns 0, so nothing
     * here depends on those two methods.
     */
    class ListViewAdapter extends BaseAdapter{ //创建Adapter
        ArrayList<HashMap<String, String>> data;
        LayoutInflater inflater;
        Context context;

        public ListViewAdapter(Context context,
                               ArrayList<HashMap<String, String>> arraylist){
            this.context = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {
            // Inflates a new row view on every call; the passed-in itemView is not reused.
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.jylslist_text, parent, false);
            HashMap<String, String> resultp = new HashMap<String, String>();
            resultp.clear();

            resultp = data.get(position);
            // Known trade type codes get readable labels; any other code is shown as received.
            show_trade_type = resultp.get("trade_type");
            if(resultp.get("trade_type").equals("JSAPI")){
                show_trade_type="公众号支付";
            }else if(resultp.get("trade_type").equals("NATIVE")){
                show_trade_type="微信扫码支付";
            }else if(resultp.get("trade_type").equals("MICROPAY")){
                show_trade_type="微信刷卡支付";
            }else if(resultp.get("trade_type").equals("APP")){
                show_trade_type="APP支付";
            }
            TextView tv_body = (TextView) itemView .findViewById(R.id.tv_body);
            tv_body.setText(show_trade_type+"：");
            TextView tv_total_fee = (TextView) itemView .findViewById(R.id.tv_total_fee);
            tv_total_fee.setText("￥"+resultp.get("total_fee"));
            TextView tv_out_trade_no = (TextView) itemView .findViewById(R.id.tv_out_trade_no);
            tv_out_trade_no.setText("订单号："+resultp.get("out_trade_no"));
            TextView tv_tradetime = (TextView) itemView.findViewById(R.id.tv_tradetime);
            tv_tradetime.setText("交易时间："+resultp.get("tradetime"));
            TextView tv_trade_state = (TextView) itemView.findViewById(R.id.tv_trade_state);
            // Known state codes get readable labels; an unknown code shows an empty state.
            String show_trade_state="";
            if(resultp.get("trade_state").equals("SUCCESS")){
                show_trade_state="支付成功";
            }else if(resultp.get("trade_state").equals("REFUND")){
                show_trade_state= "转入退款";
            }else if(resultp.get("trade_state").equals("CLOSED")){
                show_trade_state= "已关闭";
            }else if(resultp.get("trade_state").equals("REVOKED")){
                show_trade_state= "已撤销";
            }else if(resultp.get("trade_state").equals("USERPAYING")){
                show_trade_state= "用户支付中";
            }else if(resultp.get("trade_state").equals("NOPAY")){
                show_trade_state= "支付超时";
            }else if(resultp.get("trade_state").equals("PAYERROR")){
                show_trade_state= "支付失败";
            }
            tv_trade_state.setText(show_trade_state);

            //查看交易详情
            itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    HashMap<String, String> resultp1 = new HashMap<String, String>();
                    resultp1.clear();
                    resultp1 = data.get(position);

                    String total_fee = resultp1.get("total_fee");
                    bundle.putString("total_fee", total_fee);

                    String out_trade_no = resultp1.get("out_trade_no");
                    bundle.putString("out_trade_no", out_trade_no);

                    String tradetime = resultp1.get("tradetime");
                    bundle.putString("tradetime", tradetime);

                    String trade_state = resultp1.get("trade_state");
                    bundle.putString("trade_state", trade_state);

                    Intent intent = new Intent(Jrls_Activity.this,JylsDetail_Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);


                }
            });
            return itemView;
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and records the time. A second press within 2000 ms
        // calls SysApplication.exit(). Returning true consumes the key either way, so this
        // activity is never simply finished by back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if((System.currentTimeMillis()-exitTime) > 2000){
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // 退出
                SysApplication.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long exitTime=0;
}
