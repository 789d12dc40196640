/*
 * Shows one trade's amount, order number, state and time taken from the Intent extras, and below
 * them that order's refund records fetched from the server. A Runnable calls GetListDate on a
 * background thread and posts the array, or null, to handler on the main thread. A null result
 * hides the refund section fl2; otherwise a new adapter over listItem is set and getList fills it.
 * There is one fetch only: getList turns load-more off, and the refresh and load-more callbacks
 * post empty Runnables.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JylsDetail_Activity extends Activity implements XListView.IXListViewListener{

    private XListView mListView;
    private Handler mHandler;
    Bundle bundle = new Bundle();
    ArrayList<HashMap<String, String>> listItem;  //创建一个List对象
    ListViewAdapter adapter;
    int TIMEOUT_MILLISEC = 10000; //// 连接超时
    JSONObject json;
    TextView emptyText;
    /**
     * Holds the amount with the currency sign already prepended.
     */
    String total_fee;
    String out_trade_no;
    /**
     * Raw state code; mapped to a label below.
     */
    String trade_state;
    String tradetime;
    TextView tvTitle;
    SharedPreferences sp;
    private Handler handler = null;
    Runnable runnable;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.jylsdetail);
        sp=getSharedPreferences("CibInfo", MODE_PRIVATE);
        // The extras must carry total_fee, out_trade_no, trade_state and tradetime, as put by the
        // trade list's row click.
        Bundle bundle =getIntent().getExtras();
        // Keeps this window's contents out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        total_fee = "￥"+bundle.getString("total_fee");
        out_trade_no = bundle.getString("out_trade_no");
        trade_state = bundle.getString("trade_state");
        tradetime = bundle.getString("tradetime");
        tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
        tvTitle.setText("交易详情");
        TextView tv_total_fee = (TextView)findViewById(R.id.tv_total_fee);
        tv_total_fee.setText(total_fee);
        TextView tv_out_trade_no = (TextView)findViewById(R.id.tv_out_trade_no);
        tv_out_trade_no.setText("订单编号："+out_trade_no);
        TextView tv_trade_state = (TextView)findViewById(R.id.tv_trade_state);
        String show_trade_state="";
        // Same mapping as the trade list; an unknown code leaves only the label prefix.
        if(trade_state.equals("SUCCESS")){
            show_trade_state="支付成功";
        }else if(trade_state.equals("REFUND")){
            show_trade_state= "转入退款";
        }else if(trade_state.equals("CLOSED")){
            show_trade_state= "已关闭";
        }else if(trade_state.equals("REVOKED")){
            show_trade_state= "已撤销";
        }else if(trade_state.equals("USERPAYING")){
            show_trade_state= "用户支付中";
        }else if(trade_state.equals("NOPAY")){
            show_trade_state= "支付超时";
        }else if(trade_state.equals("PAYERROR")){
            show_trade_state= "支付失败";
        }
        tv_trade_state.setText("交易状态："+show_trade_state);

        TextView tv_tradetime = (TextView)findViewById(R.id.tv_tradetime);
        tv_tradetime.setText("交易时间："+tradetime);
        LinearLayout topbar_ll_return=(LinearLayout)findViewById(R.id.topbar_ll_return);
        topbar_ll_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //列表
        listItem = new ArrayList<HashMap<String, String>>();
        // Sleeps 100 ms, fetches refunds off the main thread, then posts the array or null as
        // message 0.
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
            // Created on the main thread, so handleMessage may update views.
            handler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    if (msg.what == 0) {
                        JSONArray jArray = (JSONArray)msg.obj;
                        if(jArray ==null){

                            // No refunds, or a failed call, hides the whole refund section.
                            findViewById(R.id.fl2).setVisibility(View.GONE);
                        }else{
                            findViewById(R.id.fl2).setVisibility(View.VISIBLE);
                            findViewById(android.R.id.empty).setVisibility(View.GONE);
                            adapter= new ListViewAdapter(JylsDetail_Activity.this, listItem); //创建adapter
                            mListView.setAdapter(adapter);
                            getList(jArray);
                        }
                        // The loading view is hidden after every response, whether null or not.
                        findViewById(android.R.id.empty).setVisibility(View.GONE);

                    }

                }
            };
            // Starts the single refund fetch.
            new Thread(runnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mListView = (XListView) findViewById(R.id.xListView);
        mListView.setPullRefreshEnable(false);	//设置是否刷新
        mListView.setXListViewListener(this);     //添加监听器
        mHandler = new Handler();
    }

    /**
     * Does nothing when it runs; this screen never refetches.
     */
    public void onRefresh() {  //下拉刷新监听
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
    }
    public void onLoadMore() {	//上拉加载更多监听
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 1000);
    }

    /**
     * Fetches the refunds of out_trade_no. Returns null when there are none or the call fails.
     */
    public JSONArray GetListDate(){
        try {
            json = new JSONObject();
            json.put("appid", sp.getString("Appid", ""));
            json.put("mch_id", sp.getString("Mch_id", ""));
            json.put("store_appid", sp.getString("Store_appid", ""));
            json.put("syy_id", sp.getString("syy_id", ""));
            // Selects which order's refunds the server returns.
            json.put("out_trade_no", out_trade_no);
            // type is "2" when a non-empty allMchJson is stored, otherwise "1", the same rule as
            // the trade list.
            if (!sp.getString("allMchJson", "").equals("")) {
                json.put("type", "2");
            } else {
                json.put("type", "1");
            }
            // sign is put last, after getSign has been given the object holding every other field.
            json.put("sign", Signature.getSign(sp.getString("Sign_key", ""), json));
            JSONObject res = Utils.GetDateFormHttp(json, Utils.HTTP + "app/queryRefund.action");
            if (res != null && res.getInt("result") == 0) {
                return res.getJSONArray("retlist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends one map per refund and then disables load-more. REFUND_TIME is stored under
     * "tradetime". If a record lacks any of the four keys, the error is logged, the loop stops,
     * and the adapter is not notified.
     */
    public void getList(JSONArray jArray){
        try{
            for(int i=0;i<jArray.length();i++){
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject json_data = jArray.getJSONObject(i);

                map.put("refund_fee", json_data.getString("REFUND_FEE"));
                map.put("out_refund_no", json_data.getString("OUT_REFUND_NO"));
                map.put("tradetime", json_data.getString("REFUND_TIME"));
                map.put("refund_status", json_data.getString("REFUND_STATUS"));
                listItem.add(map);
            }
            mListView.setPullLoadEnable(false);
            adapter.notifyDataSetChanged();
        }  catch (Exception e) {
            Log.e("log_tag", "Error parsing data "+e.toString());
        }

    }

    /**
     * Reads listItem directly. getItem returns null and getItemId returns 0.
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
            // Inflates a new row view on every call rather than reusing itemView.
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.jylshis_list_text, parent, false);
            HashMap<String, String> resultp = new HashMap<String, String>();
            resultp.clear();

            resultp = data.get(position);

            TextView tv_refund_fee = (TextView) itemView .findViewById(R.id.tv_refund_fee);
            tv_refund_fee.setText("退款金额：￥"+resultp.get("refund_fee"));
            TextView tv_out_refund_no = (TextView) itemView .findViewById(R.id.tv_out_refund_no);
            tv_out_refund_no.setText("退款单号："+resultp.get("out_refund_no"));
            TextView tv_tradetime = (TextView) itemView.findViewById(R.id.tv_tradetime);
            tv_tradetime.setText("退款时间："+resultp.get("tradetime"));
            TextView tv_refund_status = (TextView) itemView.findViewById(R.id.tv_refund_status);
            String show_refund_state="";
            // SUCCESS shows success. FAIL or CHANGE shows failure. PROCESSING, NOTSURE or an empty
            // status shows in-progress. Any other value shows an empty status after the label.
            if(resultp.get("refund_status").equals("SUCCESS")){
                show_refund_state="退款成功";
            }else if(resultp.get("refund_status").equals("FAIL") || resultp.get("refund_status").equals("CHANGE")){
                show_refund_state= "退款失败";
            }else if(resultp.get("refund_status").equals("PROCESSING") || resultp.get("refund_status").equals("")
                    || resultp.get("refund_status").equals("NOTSURE")){
                show_refund_state= "退款处理中";
            }

            tv_refund_status.setText("交易状态："+show_refund_state);

            return itemView;
        }

    }

}
