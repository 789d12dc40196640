/*
 * Shows a paged list of per-day transaction totals for the start and end dates passed in the
 * launching intent. onCreate sets up the views and starts a worker thread that runs runnable;
 * runnable calls GetListDate, which posts a signed JSON query and returns the "retlist" array or
 * null. The result is sent to handler on the main thread, which either shows the empty-result view
 * with errmsg or appends rows through getList and binds a ListViewAdapter to them. startnum
 * carries the paging position: getList advances it after each page, onRefresh resets it, and
 * onLoadMore reruns runnable to fetch the next page.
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
import android.widget.Toast;

import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.view.XListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tj_Activity extends Activity  implements XListView.IXListViewListener  {
	Bundle bundle = new Bundle();
	ListViewAdapter adapter;
	ArrayList<HashMap<String, String>> listItem;	
	JSONObject json;
	String errmsg;
	int TIMEOUT_MILLISEC = 10000; // = 10 seconds
	/**
	 * Page size, sent as "recordnum"; getList compares the returned row count with it to decide
	 * whether more pages may exist.
	 */
	Integer recordnum = 20;
	/**
	 * One-based offset of the next page, read by GetListDate on the worker thread and advanced by
	 * getList on the main thread; a value of 1 also makes handler show the empty-result view
	 * instead of a toast.
	 */
	Integer startnum = 1;
	
	TextView tvTitle;//标题
	TextView emptyText;
	SharedPreferences sp;
	private XListView mListView;
	Runnable runnable;
	Date start_date;
	Date end_date;
	String startdate;  //起始日期
	String enddate;    //结束日期
    private Handler mHandler;
    private Handler handler = null;
    
	String act_tag = "0";
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this); 
        Bundle b = new Bundle();
        // The launching intent must carry extras with "startdate" and "enddate"; GetListDate sends
        // these strings unchanged as start_date and end_date.
        b = this.getIntent().getExtras();
        startdate = b.getString("startdate");
        enddate = b.getString("enddate");
        this.setContentView(R.layout.tj);
        // This store supplies the merchant ids and the Sign_key that GetListDate reads for each
        // request.
        sp = getSharedPreferences("CibInfo",MODE_PRIVATE);
        tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
        tvTitle.setText("交易统计");
        
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        
        
        
        final LinearLayout topbar_ll_return;		//返回控件
        
        
        topbar_ll_return = (LinearLayout) findViewById(R.id.topbar_ll_return);
        topbar_ll_return.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Tj_Activity.this.finish();
            }
        });        
        // The empty view serves as a loading indicator until the first response arrives; handler
        // hides it once a page or a first-page error comes back.
        Tj_Activity.this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
       
        
        listItem = new ArrayList<HashMap<String, String>>();
        
       
        
         // The same Runnable is reused by onCreate, onRefresh and onLoadMore, and each use starts
         // it on a new thread.
         runnable = new Runnable(){
            @Override
            public void run() {
                try {
                	// The 100 ms pause comes before handler is read; handler is assigned before
                	// this thread is started.
                	Thread.sleep(100);
                	JSONArray jArray1 = GetListDate();
                	handler.sendMessage(handler.obtainMessage(0,jArray1));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };        
        try {
            // The handler is created on the main thread, so handleMessage runs there after
            // onCreate has returned, and mListView, assigned below, is already set.
            handler = new Handler() {
            	@Override
                   public void handleMessage(Message msg) {

            		if(msg.what==0){
            			JSONArray jArray1 = (JSONArray)msg.obj;
                		// Null covers an error result, an empty response and any exception in
                		// GetListDate; errmsg is only assigned for a negative result.
                		if (jArray1==null)
                		{
                			if(startnum<=1)
                			{
                				Tj_Activity.this.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                				emptyText = (TextView) findViewById(R.id.emptyText);
                				emptyText.setText(errmsg);
                				Tj_Activity.this.findViewById(android.R.id.empty).setVisibility(View.GONE);
                			}else{
                				Toast.makeText(getApplicationContext(), "暂无更多数据！", Toast.LENGTH_SHORT).show();;
                			}
                		    
                		}
                		else
                		{
                			Tj_Activity.this.findViewById(R.id.no_result).setVisibility(View.GONE);
                			getList(jArray1);
                			Tj_Activity.this.findViewById(android.R.id.empty).setVisibility(View.GONE);
                			adapter = new ListViewAdapter(Tj_Activity.this, listItem);
                	        mListView.setAdapter(adapter);
                		}
                	}
                }

            };
        	new Thread(runnable).start();
          } catch (Exception e) {
            e.printStackTrace();
          }
        
        
        mListView = (XListView) findViewById(R.id.xListView);
        // Pull-to-refresh is off, so only load-more triggers further fetches; getList switches
        // load-more on or off after each page.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mHandler = new Handler();
    }

	@Override
	public void onRefresh() {
        // 设置为1，方便继续加载数据
        startnum = 1;       
        // After a 1 s delay a new fetch thread starts, and the refresh and load-more indicators
        // are stopped at once rather than when the data arrives.
        mHandler.postDelayed(new Runnable(){
        	
            @Override
            public void run() {
                new Thread(runnable).start();
                mListView.stopRefresh();
                mListView.stopLoadMore();
                
            }}, 1000);
	}
	
	@Override
	public void onLoadMore() {
		// The fetch uses startnum as left by the last getList call, so after one full page it
		// requests from offset 21.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new Thread(runnable).start();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		},1000);
	}

	/**
	 * Builds the request from stored merchant fields and the date range, signs it, POSTs it, and
	 * returns "retlist", or null on any failure or error result.
	 */
	public JSONArray GetListDate()
	{
		JSONArray jArray = null;
        try {
	         json = new JSONObject();
	         json.put("appid", sp.getString("Appid", ""));
	         json.put("mch_id", sp.getString("Mch_id", ""));
	         json.put("store_appid", sp.getString("Store_appid", ""));	         
		     json.put("syy_id",sp.getString("syy_id", ""));
		     json.put("start_date", startdate);
		     // The request type is "2" when allMchJson holds a non-empty string and "1" otherwise.
		     if (!sp.getString("allMchJson", "").equals("")){
		    	 json.put("type", "2");
		     }
		     else{
		    	 json.put("type", "1");
		     }
		     
		     
		     
			 json.put("end_date", enddate);
			 json.put("startnum", startnum);
			 json.put("recordnum", recordnum);
	         // The signature covers every field put so far; "sign" is added afterwards, so any
	         // field added after this line would not be signed.
	         String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
		     json.put("sign",signstr);
	         URL queryTransTJUrl = new URL(Utils.HTTP+"app/queryTransTJ.action");
		     Utils.log("------queryTransTJUrl："+queryTransTJUrl.toString());		
	         HttpURLConnection queryTransTJConn = (HttpURLConnection) queryTransTJUrl.openConnection();
	         queryTransTJConn.setRequestMethod("POST");
	         queryTransTJConn.setConnectTimeout(30 * 1000);
	         queryTransTJConn.setReadTimeout(30 * 1000);
	         queryTransTJConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
	         queryTransTJConn.setRequestProperty("Accept", "application/json");
	         queryTransTJConn.setDoOutput(true);
	         queryTransTJConn.getOutputStream().write(json.toString().getBytes()); //post data
	         Utils.log("------queryTransTJReq："+json.toString());
	         InputStream queryTransTJIn = queryTransTJConn.getInputStream();	                
	         String queryTransTJRes = RestClient.convertStreamToString(queryTransTJIn);
	         Utils.log("------queryTransTJRes:"+queryTransTJRes);
	         if (queryTransTJConn != null && queryTransTJIn != null) {
	             queryTransTJConn.disconnect();
	             queryTransTJIn.close();
	         }
      		if (null != queryTransTJRes && queryTransTJRes.length()>0){
				json = new JSONObject(queryTransTJRes);
				// A negative result stores errmsg and leaves jArray null; a missing "result" or
				// "retlist" key throws and is caught below, which also yields null.
				int result1 = json.getInt("result");
				if (result1 < 0){
					errmsg = json.getString("errmsg");            				
				}
				else {	
					jArray = json.getJSONArray("retlist");
				}
      		} 
        } catch (Throwable t) {
        	// Any Throwable, including connection and read timeouts, ends up here and the method
        	// returns null.
        	t.printStackTrace();
        } 
        return jArray;
	}
	
	 public void getList(JSONArray jArray) 
	 {   
		 try{
			 // Every element must have all six upper-case keys; if one is missing, getString
			 // throws, the loop stops with earlier rows already added, and startnum is not
			 // advanced.
			 for(int i = 0 ;i < jArray.length(); i ++){  
			     HashMap<String,String> map=new HashMap<String, String>();
			     JSONObject json_data = jArray.getJSONObject(i); 
			     map.put("billdate", json_data.getString("BILLDATE"));
			     // The currency suffix is added here, so the adapter shows it as part of the net
			     // amount.
			     map.put("total_trade_fee",json_data.getString("TOTAL_TRADE_FEE")+"(元)"); 
			     map.put("total_count",json_data.getString("TOTAL_COUNT"));
			     map.put("total_fee",json_data.getString("TOTAL_FEE"));
			     map.put("total_refund_count",json_data.getString("TOTAL_REFUND_COUNT"));
			     map.put("total_refund_fee",json_data.getString("TOTAL_REFUND_FEE"));
			     listItem.add(map); 
		    }
		    // The offset grows by 20 whatever the row count, e.g. from 1 to 21 after the first
		    // page.
		    startnum = startnum + 20;
			// A short page, e.g. 12 rows against 20, is taken as the last one and disables
			// load-more.
			if (jArray.length() < recordnum)
			{
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}
			adapter.notifyDataSetChanged();		         
	    }catch(Exception e){  
	     Log.e("log_tag", "Error parsing data "+e.toString());   
	    }  
	 }  
	 
	
	 /**
	  * Renders the activity's shared listItem rows; getItem returns null and getItemId returns 0,
	  * so callers can only reach the data through getView.
	  */
	 class ListViewAdapter extends BaseAdapter {

		    Context context;    
			LayoutInflater inflater; 
		    ArrayList<HashMap<String, String>> data;
			

		    public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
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
		    public View getView(int position, View convertView, ViewGroup parent) {
		        
	        // Each call inflates a new row view and ignores convertView.
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.tj_text, parent, false);
			
			// Get the data for this position
			HashMap<String, String> resultp = new HashMap<String, String>();
			resultp = data.get(position);

			// Locate the TextViews in tj_text.xml
			TextView tv_billdate = (TextView) itemView.findViewById(R.id.tv_billdate);
			// Only the first 10 characters of billdate are shown; a shorter value makes substring
			// throw.
			tv_billdate.setText(resultp.get("billdate").substring(0, 10));
			TextView tv_total_trade_fee = (TextView) itemView.findViewById(R.id.tv_total_trade_fee);
			tv_total_trade_fee.setText("净额："+resultp.get("total_trade_fee"));
			TextView tv_total_count = (TextView) itemView.findViewById(R.id.tv_total_count);
			tv_total_count.setText("交易单数："+resultp.get("total_count"));
			TextView tv_total_fee = (TextView) itemView.findViewById(R.id.tv_total_fee);
			tv_total_fee.setText("交易金额：￥"+resultp.get("total_fee"));
			TextView tv_total_refund_count = (TextView) itemView.findViewById(R.id.tv_total_refund_count);
			tv_total_refund_count.setText("退款单数："+resultp.get("total_refund_count"));
			TextView tv_total_refund_fee = (TextView) itemView.findViewById(R.id.tv_total_refund_fee);
			String show_total_refund_fee; 
			// An empty refund amount is shown as "0".
			if (resultp.get("total_refund_fee").equals("")){
				show_total_refund_fee = "0";
			}
			else{
				show_total_refund_fee = resultp.get("total_refund_fee");
			}
			tv_total_refund_fee.setText("退款金额：￥"+show_total_refund_fee);
            return itemView;		        
		    }
	 	 }
}
