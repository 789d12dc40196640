/*
 * Lists the current day's orders from the server's queryOrderByStatus action, queried with status
 * 2, in a list that supports pull-to-refresh and load-more. onResume and onRefresh reset the
 * paging offset and clear the rows, then GetListDate posts a signed JSON query built from stored
 * merchant settings and adds the returned page to dataList, which MyAdapter draws. dataList starts
 * as the list held by TodayBillFragmentBean, and that class's flag decides whether onResume
 * fetches or only rebinds to that list. The request runs on the calling thread, and its finally
 * block stops the swipe spinner.
 */
package com.pellevex.yypay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.bean.TitleBean;
import com.pellevex.yypay.bean.TitleBeanItemBean;
import com.pellevex.yypay.bean.TodayBillFragmentBean;
import com.pellevex.yypay.view.XListView;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

//当日账单记录退款fragment
public class TodayBillFragmentRefund extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener,XListView.IXListViewListener {

	/**
	 * Both panels are hidden whenever rows are bound; only bill_no_result is ever shown here, with
	 * emptyText, when the server returns a negative result and no rows are held.
	 */
	private LinearLayout bill_no_result,bill_empty; //没数据时显示
	private TextView emptyText;
	private SwipeRefreshLayout mSwipeLayout;	//下拉刷新
	private XListView xListView;
	private MyAdapter myAdapter;
	private SharedPreferences sp;
	/**
	 * Start and end are both today's date string, so each query covers a single day.
	 */
	private String enddate = Utils.getCurDayStr();
	private String startdate = Utils.getCurDayStr();
	private int status = 2;
	/**
	 * Paging offset sent as startnum: reset to 0 by onResume and onRefresh, and raised by 20 after
	 * each full page.
	 */
	private Long startnum = 0l;
	private int recordnum = 20;	//默认读取20条记录
	/**
	 * Starts as the same list object as TodayBillFragmentBean.listRefundBean, so clearing it also
	 * clears that shared list; it is replaced by the server's list when a page arrives while it is
	 * empty.
	 */
	List<TitleBeanItemBean> dataList = null;
	private Context context;
	
	public Handler handler;
	
	
	 /**
	  * The stored context is used for SharedPreferences and toasts; if none was given,
	  * onCreateView falls back to the activity.
	  */
	 public TodayBillFragmentRefund(Context context) {
	        this.context=context;
	 }

	 /** For the system, when it recreates the fragment; the context is then its activity. */
	 public TodayBillFragmentRefund() {
	 }
	 
	 public static TodayBillFragmentRefund newInstance(Context context) {
		 return new TodayBillFragmentRefund(context);
	 }
	 
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	           Bundle savedInstanceState) {
	      // Null when the system built the fragment through the no-argument constructor.
	      if (context == null) {
	          context = getActivity();
	      }
	      View v =  inflater.inflate(R.layout.fragment_today_title, container, false);
	
	      bill_no_result = (LinearLayout) v.findViewById(R.id.bill_no_result);
	      emptyText = (TextView) v.findViewById(R.id.emptyText);
	      bill_empty = (LinearLayout) v.findViewById(R.id.bill_empty);
	    
	      //今日退款记录
	      xListView = (XListView) v.findViewById(R.id.fragment_today_title_listview);
	      
	      mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.id_swipe_ly);
	      mSwipeLayout.setOnRefreshListener(this);
	      mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				  							android.R.color.holo_orange_light, android.R.color.holo_red_light);
	      // Every request field and the signing key are read from this "CibInfo" store.
	      sp = context.getSharedPreferences("CibInfo", Context.MODE_PRIVATE);
	      
	      xListView .setPullRefreshEnable(true);
	      xListView .setPullLoadEnable(true);
	      xListView.setXListViewListener(this);
	      xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    }
 			});

	    // This listener replaces the one set just above; both are empty, so tapping a row does
	    // nothing.
	    xListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	    
      // Setting the flag true here means the onResume that follows takes the fetch branch rather
      // than rebinding.
      TodayBillFragmentBean.toDayBillFragmentReund = true;
      dataList =  TodayBillFragmentBean.listRefundBean;
      bill_empty.setVisibility(View.GONE);
      bill_no_result.setVisibility(View.GONE);
      myAdapter = new MyAdapter(getActivity().getBaseContext());
	  xListView.setAdapter(myAdapter);
	 
	      return v;
	 }
	
	 @Override 
	 public void onResume() {
		 // Each resume restarts from the first page, so rows are never duplicated across resumes.
		 startnum = 0l;
			if(dataList != null){
				dataList.clear();
			}
	       // A false flag (set outside this class) makes this resume only rebind to the shared
	       // list and send no request.
	       if(!TodayBillFragmentBean.toDayBillFragmentReund){
	    	   TodayBillFragmentBean.toDayBillFragmentReund = true;
	           dataList =  TodayBillFragmentBean.listRefundBean;
	           bill_empty.setVisibility(View.GONE);
	           bill_no_result.setVisibility(View.GONE);
	           myAdapter = new MyAdapter(getActivity().getBaseContext());
	    	  xListView.setAdapter(myAdapter);
	       }else{	     
	    	     GetListDate();
	       }
		 
		super.onResume();
	}

   	protected void GetListDate(){  		
	   JSONObject json = new JSONObject();
	   String signstr = "";
	   try {
			// Missing settings are sent as empty strings rather than failing.
			json.put("appid", sp.getString("Appid",""));
			json.put("mch_id", sp.getString("Mch_id",""));
			json.put("store_appid", sp.getString("Store_appid",""));
			json.put("syy_id", sp.getString("syy_id",""));
			json.put("start_date", startdate);
			json.put("end_date", enddate);
			json.put("status", status);			
			json.put("startnum", startnum);
			json.put("recordnum", recordnum);	//默认读取20条记录
			
			// type is "2" when a stored allMchJson value is present and "1" otherwise.
			if(!sp.getString("allMchJson","").equals("")){
				json.put("type", "2");
			}else{
				json.put("type", "1");				
			}
        
            // The signature covers every field put so far, so sign must be added after all of them
            // and not be part of its own input.
            signstr = Signature.getSign(sp.getString("Sign_key",""),json);					
			json.put("sign", signstr);
			
			String sqlurl = Utils.HTTP+"app/queryOrderByStatus.action";
            try{                
                URL urlAddress = new URL(sqlurl);
                HttpURLConnection conn = (HttpURLConnection) urlAddress.openConnection();//根据URL生成HttpURLConnection   
                Utils.log("------------queryOrderByStatusRefund:"+sqlurl);
                conn.setRequestMethod("POST");//必须是大写字母
                conn.setConnectTimeout(30 * 1000); // 设置连接超时时间
                conn.setReadTimeout(30 * 1000); // 设置读取数据超时时间
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setDoOutput(true);
                conn.getOutputStream().write(json.toString().getBytes());
                Utils.log("----------queryOrderByStatusRefundReq："+json.toString());
                // Reading the response code is what forces the request to be sent; getInputStream
                // then throws on an error status, which lands in the catch below.
                conn.getResponseCode();				
                InputStream in = conn.getInputStream(); 	
                // Both list indicators stop once a response stream exists, before the body is
                // parsed.
                xListView.stopRefresh();
			    xListView.stopLoadMore();
                if (in != null) {	   	            	
                    InputStream instream = (InputStream) in;
                    String result = RestClient.convertStreamToString (instream);
                    Utils.log("----------queryOrderByStatusRefundRes："+result);
        			
        			TitleBean monthBean = new Gson().fromJson(result,TitleBean.class);
        					
        			int resultCode = monthBean.getResult();
        			// Any result of 0 or more counts as success; negative values take the "no
        			// data" path.
        			if(resultCode >= 0){
        				List<TitleBeanItemBean> data = monthBean.getRetlist();
        				
        				// Non-empty: append and redraw. Empty: adopt the server's list as dataList
        				// and build a fresh adapter for it.
        				if(dataList != null && dataList.size() > 0){
        					bill_empty.setVisibility(View.GONE);
        					bill_no_result.setVisibility(View.GONE);
        					dataList.addAll(data);
        					myAdapter.notifyDataSetChanged();        					        					
        				}else{
        					dataList = data;
        					bill_empty.setVisibility(View.GONE);
        					bill_no_result.setVisibility(View.GONE);
        					myAdapter = new MyAdapter(getActivity().getBaseContext());
        			    	xListView.setAdapter(myAdapter);        			    
        				}
        				// A short page ends paging. With recordnum 20: the first page of 20 moves
        				// startnum from 0 to 20; a next page of 7 turns load-more off and leaves
        				// startnum at 20.
        				if(data.size() < recordnum){//数据库没有那么多数据了，不再上拉加载
        					xListView.setPullLoadEnable(false);        					
        				}else{
        					xListView.setPullLoadEnable(true);
        					// The step is the literal 20, which matches recordnum's default.
        					startnum = startnum+20;
        				}
        				myAdapter.notifyDataSetChanged();
        				
        			}else{
        				// With rows already on screen, a negative result only shows a toast saying
        				// there is no more data; with none, the empty panel shows instead.
        				if(dataList != null && dataList.size() > 0){
        					Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();    					
        				}else{
        					bill_no_result.setVisibility(View.VISIBLE);
    		        		emptyText.setText("暂无流水记录");
    						bill_empty.setVisibility(View.GONE);    					
        				}
        			}        			
                }
            }catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "通讯失败，后台系统异常！", Toast.LENGTH_SHORT).show();
                myAdapter.notifyDataSetChanged();
            }
        }catch (Throwable t){
            t.printStackTrace();
            Toast.makeText(context, "通讯失败，后台系统异常！", Toast.LENGTH_SHORT).show();
            myAdapter.notifyDataSetChanged();
        } finally {
        	// Runs on every path, so the swipe spinner never stays on after a request.
        	if (mSwipeLayout!=null) {
        		mSwipeLayout.setRefreshing(false);
        	}
        }
    }
    

    @Override 
    public void onRefresh() {					            
        // Pull-down refresh restarts paging exactly like onResume, minus the flag check.
        startnum = 0l;
        if(dataList != null){
			dataList.clear();
		}
  	   GetListDate();
    }
    
    @Override
	public void onLoadMore() {
		// Fetches the next page at the current startnum; the offset only moves when a full page
		// comes back.
		GetListDate();
	}
    
  

	 /**
	  * Draws dataList rows; the rows come from the fragment's list, not from the adapter itself.
	  */
	 class MyAdapter extends BaseAdapter {
		  private LayoutInflater mInflater;
		  private Context context;
	      public MyAdapter(Context context){	     
	           this.context = context;
	           mInflater=LayoutInflater.from(context);	          
	      }        
                
	       @Override
	       public View getView(int position, View convertView, ViewGroup parent) {
	            // A ViewHolder keeps references to children views to avoid unneccessary calls
	            // to findViewById() on each row.
	            ViewHolder holder;
	            // When convertView is not null, we can reuse it directly, there is no need
	            // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
	            if (convertView == null) {
	                // Inflated with no parent, so the row layout's root layout parameters are not
	                // applied from the list.
	                convertView = mInflater.inflate(R.layout.fragment_today_title_item, null);	                        					
	                // Creates a ViewHolder and store references to the child views
	                holder = new ViewHolder();
	                holder.order = (TextView) convertView.findViewById(R.id.order);
	                holder.money = (TextView) convertView.findViewById(R.id.money);
	                holder.data = (TextView) convertView.findViewById(R.id.data);
	                holder.note = (TextView) convertView.findViewById(R.id.note);
	                holder.img = (ImageView) convertView.findViewById(R.id.img);
	                holder.type = (TextView) convertView.findViewById(R.id.paytype_wxali);


	                convertView.setTag(holder);
	            } else {
	                // Get the ViewHolder back to get fast access to the TextView
	                // and the ImageView.
	                holder = (ViewHolder) convertView.getTag();
	            }

	            // Rows are only filled while dataList holds items; otherwise the view is returned
	            // as it was inflated or recycled.
	            if(dataList != null && dataList.size() > 0){
	            	TitleBeanItemBean itemBean = dataList.get(position);
	            		holder.order.setText(itemBean.getOut_trade_no());
		           		holder.money.setText("￥"+itemBean.getTotal_fee());
						//支付宝
				   		if(itemBean.getPay_type().equals("2")){
		            		holder.img.setBackgroundResource(R.drawable.icon_ali_min);
		            		holder.type.setText("ali");
		            		if(itemBean.getTrade_type().equals("NATIVE")){
		            			holder.order.setText("支付宝扫码支付");
		            		}else if("MICROPAY".equals(itemBean.getTrade_type())){
								holder.order.setText("支付宝刷卡支付");
							}else{
		            			holder.order.setText("支付宝固定二维码支付");
		            		}
		            	}else{
		            		holder.img.setBackgroundResource(R.drawable.weixin);
		            		holder.type.setText("wx");
		            		if(itemBean.getTrade_type().equals("NATIVE")){
		            			holder.order.setText("微信扫码支付");
		            		}else if("MICROPAY".equals(itemBean.getTrade_type())){
								holder.order.setText("微信刷卡支付");
							}else if("SCAN_PAY".equals(itemBean.getTrade_type())){
								holder.order.setText("钱大扫码支付");
								holder.img.setBackgroundResource(R.drawable.ico_qianda);
							}else{
		            			holder.order.setText("微信固定二维码支付");
		            		}
		            	}
		        		// The data view shows the trade time.
		        		holder.data.setText(itemBean.getTradetime());
		              // States other than SUCCESS, TRADE_CLOSED and REFUND show no note.
		              if(itemBean.getTrade_state().equals("SUCCESS")){
		            	  holder.note.setText("交易成功");
		              }else if(itemBean.getTrade_state().equals("TRADE_CLOSED") || itemBean.getTrade_state().equals("REFUND")){
		            	  holder.note.setText("已退款");
		              }else{
		            	  holder.note.setText("");
		              }	              
		              itemBean.getTrade_type();
	            }
	          	

	            return convertView;
	        }
	        @Override
			public int getCount() {
				// The row count follows dataList directly, so clearing or replacing it changes the
				// count after the next notify.
				return dataList.size();
			}
			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}
			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so the id passed to click listeners does not identify a
				// row.
				return 0;
			}  
	    }

	    /**
	     * Holds one row's child views; it is stored as the row view's tag and read back when a row
	     * view is reused.
	     */
	    public final class ViewHolder {
	        public TextView order;
	        public TextView money;
	        public TextView data;
	        public TextView type;
	        public TextView note;
	        public ImageView img;


	    }

	    
}
