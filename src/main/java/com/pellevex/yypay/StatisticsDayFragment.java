/*
 * Shows the current month's takings day by day: a line chart with one point per day up to today,
 * and below it a list of the trades for the selected day. onCreateView reads merchant settings
 * from the "CibInfo" preferences, then GetListDate posts a signed JSON query for the month and
 * hands the parsed day list to convertTimes. convertTimes turns that list into chart data stored
 * in chartItemBean and fills datas with one trade list per 0-based day index, which matches the
 * chart's x indexes. The data field holds the list being shown; it starts as today's and is
 * swapped when a chart point is selected, after which MyAdapter redraws from it.
 */
package com.pellevex.yypay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevex.yypay.bean.ChartItemBean;
import com.pellevex.yypay.bean.StatisticsDayBean;
import com.pellevex.yypay.bean.StatisticsDayRetlistBean;
import com.pellevex.yypay.bean.StatisticsDayRetlistBeanTradeListBean;
import com.pellevex.yypay.view.MyChartLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class StatisticsDayFragment  extends  Fragment{
	private View v;
    private int numberOfPoints = 31;	//Y轴数据源整数
    float[] randomNumbersTab = new float[numberOfPoints];		//数据源
    /**
     * Element 0 and element 1 of this pair are sent as start_date and end_date in the report
     * query.
     */
    private String startDay = Utils.getCurMonthStr()[0];	//获取本月开始时间
    private String endDay = Utils.getCurMonthStr()[1];		//获取本月结束时间的字符串
    /**
     * 1-based day of the month; it sets how many days convertTimes prefills, and after a chart tap
     * it holds the selected day instead.
     */
    private int DAY = Utils.getCurDayInt();				//获取当前日
    
    private MyAdapter myAdapter;
	private List<StatisticsDayRetlistBean> itemBean;
	private SharedPreferences sp;
	private List<StatisticsDayRetlistBeanTradeListBean> tradelist;
	/**
	 * Trades of the day currently listed; null when that day has none, which MyAdapter treats as
	 * an empty list.
	 */
	private List<StatisticsDayRetlistBeanTradeListBean> data ;
	/**
	 * One entry per day, index 0 for day 1, filled by convertTimes in the same order as the chart
	 * points.
	 */
	private List<List<StatisticsDayRetlistBeanTradeListBean>> datas  = null;
	private ChartItemBean chartItemBean;
	/**
	 * Set by the one-argument constructor; otherwise onCreateView takes it from the activity.
	 */
	private Context context;
	
    public StatisticsDayFragment(Context context) {
		super();
		this.context = context;
	}

	/** For the system, when it recreates the fragment; the context is then its activity. */
	public StatisticsDayFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		//看到的第一个界面
		v = inflater.inflate(R.layout.fragment_tatistics_day, container, false);
		MyChartLine chartline = (MyChartLine) v.findViewById(R.id.statistics_item_chartline);	//折线图(日)
		ListView listView = (ListView) v.findViewById(R.id.statistics_item_day_listview);
		
		sp = context.getSharedPreferences("CibInfo", android.content.Context.MODE_PRIVATE);
		
		chartItemBean = createChartItemBean();
		datas = new ArrayList<List<StatisticsDayRetlistBeanTradeListBean>>();
		// Runs the request right here and needs sp, chartItemBean and the inflated v already set:
		// it reads the request fields from sp, convertTimes writes into chartItemBean, and a
		// non-zero result writes into the empty view found in v.
		GetListDate();
		
		// datas stays empty when the request fails or returns a non-zero result, so data stays
		// null and the list shows its empty view; otherwise today's list is shown first, e.g. DAY
		// 5 reads datas index 4.
		if(datas.size()>0){
			data = datas.get(DAY-1);
		}
		myAdapter = new MyAdapter(context);
		listView.setEmptyView(v.findViewById(R.id.statistics_empty));
		listView.setAdapter(myAdapter);
		
		  // This is whatever convertTimes stored, which is null when the day list came back empty.
		  chartline.setCustomData(chartItemBean.getChartData());
		  chartline.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
				
				@Override
				public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
					// The 0-based chart index lines up with xVals and datas; DAY stays the
					// 1-based day.
					DAY = e.getXIndex() + 1;
					data = datas.get(DAY - 1);
					// Redraws the list from the new data field; a day without trades has a null
					// list, so getCount returns 0.
					myAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onNothingSelected() {
					
				}
			});
		
		return v;
	}

	private ChartItemBean createChartItemBean() {
	    //实例化bean类型
	    ChartItemBean chartItemBean = new ChartItemBean();
	    chartItemBean.setCenterText("");
	    chartItemBean.setRadioTimeType(2);
	    return chartItemBean;
	}
	
	
	/**
	 * 拼装图表数据
	 * 
	 * @param retlistBean
	 *            接口返回数据结构列表
	 * @param chartItemBean
	 *            数据对象：用于显示图表和，逻辑处理
	 */
	private   void convertTimes(List<StatisticsDayRetlistBean> retlistBean, ChartItemBean  chartItemBean) {
	    // Missing or empty input clears the chart data and leaves datas untouched.
	    if (retlistBean == null || retlistBean.size() <= 0) {
	        chartItemBean.setChartData(null);
	        return;
	    }

	    ArrayList<String> xVals ;
	    List<Float> YV;
	    
		List<StatisticsDayRetlistBeanTradeListBean> trade =null;
	    xVals = new ArrayList<String>();
	    Map<Integer,Float> map = new HashMap<Integer,Float>(); 
	    Map<Integer,List<StatisticsDayRetlistBeanTradeListBean>> mapTrade = new HashMap<Integer,List<StatisticsDayRetlistBeanTradeListBean>>(); 
	    Map<Integer,StatisticsDayRetlistBean> mapBean = new HashMap<Integer,StatisticsDayRetlistBean>(); 
	    // 先为本月已过的每一天填入空数据
	    for (int x = 0; x<DAY; x++) {
	        xVals.add((x+1)+"");
	        map.put(x, 0f);
	        StatisticsDayRetlistBean bean = new StatisticsDayRetlistBean();
	        bean.setTotal_count("0");
	        bean.setTotal_fee("0");
			mapBean.put(x, bean);
			mapTrade.put(x, trade);
	    }
	    
	    for (int i = 0; i < retlistBean.size(); i++) {
	    	StatisticsDayRetlistBean itemBean = retlistBean.get(i);
	    	String billdate = itemBean.getBilldate();
	    	
	    	// The third dash-separated part of billdate is the day of the month; e.g. a part "05"
	    	// becomes index 4, overwriting that day's prefilled entries.
	    	int day = Integer.parseInt(billdate.split("-")[2])-1;
	    	
			if(day<0)day=0;	//避免越界
	    	
			// total_fee must parse as a float; a malformed value throws out of convertTimes into
			// GetListDate's catch before datas or the chart data are set.
			float feeF = Float.parseFloat(itemBean.getTotal_fee());

	    	map.put(day, feeF);
	    	 
	    	StatisticsDayRetlistBean bean = new StatisticsDayRetlistBean();
	    	bean.setTotal_fee(itemBean.getTotal_fee());
	    	bean.setTotal_count(itemBean.getTotal_count());
			mapBean.put(day, bean);
			tradelist = itemBean.getTradelist();
			
	    	for (int x = 0; x<retlistBean.size(); x++) {
	    		mapTrade.put(day, tradelist);
	    	} 

	    }
	    
	//    排序
	   map = sortMapByKey(map);
	   mapBean = sortMapBeanByKey(mapBean);
	   mapTrade = sortTradeListBeanByKey(mapTrade);
	   
	   YV = new ArrayList<Float>();
	   Set<Integer> set = map.keySet();
	   Iterator<Integer> it = set.iterator();
	   while(it.hasNext()){
		   int key = it.next();
		   // Inserting at index key works only while keys arrive ascending and contiguous from 0,
		   // which the prefill provides for days 1 to DAY; YV and datas then hold the fee and
		   // trade list of day key+1 at position key.
		   YV.add(key,map.get(key));
		   List<StatisticsDayRetlistBeanTradeListBean> bean = mapTrade.get(key);
		   datas.add(key, bean);
	   }

	   List<Entry> yVals = new ArrayList<Entry>();
	    for (int x = 0; x < YV.size(); x++) {
	        float fee = YV.get(x);
	        // The fee is the y value, and x is the same index as the day label and the datas
	        // entry.
	        Entry entry = new Entry(fee, x);
	        yVals.add(entry);
	        
	        StatisticsDayRetlistBean bean = mapBean.get(x);
	        // The attached text joins the day's fee and trade count, e.g. total_fee "12.5" and
	        // total_count "3" give ￥12.5, a line break, then 3笔.
	        entry.setData("￥"+bean.getTotal_fee() + "\n" + bean.getTotal_count() +"笔");
	    }

	    // create a dataset and give it a type
	    LineDataSet set1 = new LineDataSet(yVals, "");

	    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
	    dataSets.add(set1); // add the datasets

	    // create a data object with the datasets
	    LineData data = new LineData(xVals, dataSets);

	    // The x labels are the day numbers built in the prefill loop, one per point.
	    chartItemBean.setChartData(data);

	}
	
	//请求后台接口
	protected void GetListDate() {
		
		try {
			JSONObject json = new JSONObject();
			json.put("appid",sp.getString("Appid", ""));
			json.put("mch_id",sp.getString("Mch_id", ""));
			json.put("store_appid",sp.getString("Store_appid", ""));
			json.put("syy_id", sp.getString("syy_id", ""));
			json.put("start_date",startDay);
			json.put("end_date", endDay);
			// type is 2 when an all-merchant JSON string has been stored, otherwise 1.
			if(!sp.getString("allMchJson", "").equals("")){
				json.put("type","2");
			}else
				json.put("type","1");
			// The signature covers the fields added so far, so sign has to be added afterwards and
			// no field may follow it.
			String signstr =Signature.getSign(sp.getString("Sign_key", ""), json);//签名
			json.put("sign",signstr);
			
			//	请求方式：POST
			String queryDayReportUrlSt = Utils.HTTP + "app/queryDayReport.action";
			Utils.log("------queryDayReportUrl："+queryDayReportUrlSt);
	
			URL queryDayReportUrl = new URL(queryDayReportUrlSt);
			
			HttpURLConnection queryDayReportConn = (HttpURLConnection) queryDayReportUrl.openConnection();
			queryDayReportConn.setRequestMethod("POST");
			// Connecting and reading each wait up to 30 seconds; a timeout throws into the catch
			// below.
			queryDayReportConn.setConnectTimeout(30000);
			queryDayReportConn.setReadTimeout(30000);
			queryDayReportConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			queryDayReportConn.setRequestProperty("Accept", "application/json");
			queryDayReportConn.setDoOutput(true);
			queryDayReportConn.getOutputStream().write(json.toString().getBytes());
			
			Utils.log("------queryDayReportReq："+json.toString());
			
			InputStream queryDayReportIn = queryDayReportConn.getInputStream();
			
			String queryDayReportRes = RestClient.convertStreamToString(queryDayReportIn);
			Utils.log("------queryDayReportRes:" + queryDayReportRes);
			//关闭链接
			if(queryDayReportConn != null && queryDayReportIn != null){
				queryDayReportConn.disconnect();
				queryDayReportIn.close();
			}
			
			// A null or empty body skips parsing and leaves datas empty.
			if (queryDayReportRes != null && queryDayReportRes.length()>0) {
				String result =  queryDayReportRes;
				
				StatisticsDayBean monthBean = new Gson().fromJson(result, StatisticsDayBean.class);
				
				int resultCode = monthBean.getResult();
				// Only result 0 carries usable data; any other code keeps datas empty and changes
				// the empty view's text.
				if(resultCode == 0)
				{
					itemBean = monthBean.getRetlist();
					convertTimes(itemBean, chartItemBean);
				 
				}else{
					TextView empty = (TextView) v.findViewById(R.id.statistics_empty);
					empty.setText("今天暂时还没有数据");
				}
				
			}
			
		} catch (Exception e) {

			// Network, parsing and number-format failures all end here with no data, so the
			// fragment shows the empty list.
			e.printStackTrace();
		}
	}
	
	//////////////////////////  数据排序 //////////////////////////////////////////////////////////////////////////////////////
	public Map<Integer, Float> sortMapByKey(Map<Integer, Float> map) {
        // Returns null rather than an empty map on empty input; the copy is a TreeMap, so
        // iteration follows ascending keys.
        if (map == null || map.isEmpty()) {
            return null;
        }
 
        Map<Integer, Float> sortMap = new TreeMap<Integer, Float>(new MapKeyComparator());
        sortMap.putAll(map);
 
        return sortMap;
    }
	
	public Map<Integer, StatisticsDayRetlistBean> sortMapBeanByKey(Map<Integer, StatisticsDayRetlistBean> map) {
        // Same ordering as sortMapByKey, applied to the per-day fee and count beans.
        if (map == null || map.isEmpty()) {
            return null;
        }
 
        Map<Integer, StatisticsDayRetlistBean> sortMap = new TreeMap<Integer, StatisticsDayRetlistBean>(new MapKeyComparator());
        sortMap.putAll(map);
 
        return sortMap;
    }
	
	public Map<Integer, List<StatisticsDayRetlistBeanTradeListBean>> sortTradeListBeanByKey(Map<Integer, List<StatisticsDayRetlistBeanTradeListBean>> map) {
        // Same ordering again, for the per-day trade lists; null lists are kept as values.
        if (map == null || map.isEmpty()) {
            return null;
        }
 
        Map<Integer, List<StatisticsDayRetlistBeanTradeListBean>> sortMap = new TreeMap<Integer, List<StatisticsDayRetlistBeanTradeListBean>>(new MapKeyComparator());
        sortMap.putAll(map);
 
        return sortMap;
    }
	
	class MapKeyComparator implements Comparator<Integer>{
	    @Override
	    public int compare(Integer key1, Integer key2) {

	        // Plain ascending Integer order, the same as the natural ordering.
	        return  key1.compareTo(key2);

	    }
	}

	//////////////////////////  数据适配器 //////////////////////////////////////////////////////////////////////////////////////
	
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public  MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list, from a day without trades or from a failed load, counts as empty.
			return data == null? 0 :data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids do not tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its child views are cached in a
			// ViewHolder tag, while a reused row gets its cached holder back.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.fragment_today_title_item, null);
				holder = new ViewHolder();
				holder.order = (TextView) convertView.findViewById(R.id.order);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.data = (TextView) convertView.findViewById(R.id.data);
				holder.note = (TextView) convertView.findViewById(R.id.note);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			if(data!=null && data.size() >0 ){
				StatisticsDayRetlistBeanTradeListBean bean = data.get(position);
				
				//交易类型
			String trade_type = bean.getTrade_type();
				// Known trade types get their own WeChat or Alipay label; any other value falls
				// back to the generic WeChat payment label.
				if(trade_type.equals("JSAPI")){
					holder.order.setText("微信公众号支付");
				}else if(trade_type.equals("MICROPAY")){
					holder.order.setText("微信刷卡支付");
				}else if(trade_type.equals("NATIVE")){
					holder.order.setText("微信扫码支付");
				}else if(trade_type.equals("ALI_NATIVE")){
					holder.order.setText("支付宝扫码支付");
				}else if(trade_type.equals("ALI_MICROPAY")){
					holder.order.setText("支付宝刷卡支付");
				}else{
					holder.order.setText("微信支付");
				}
					
				holder.money.setText("￥"+bean.getTotal_fee() );
				holder.data.setText("交易笔数："+bean.getTotal_count() +"笔");
				holder.note.setText("");
			}
			return convertView;
		}
		
	}
	/**
	 * Holds a row's child views so that getView looks them up only once per inflated row; img is
	 * looked up but never given content.
	 */
	public final class ViewHolder{
		public TextView order;
		public TextView money;
		public TextView data;
		public TextView note;
		public ImageView img;
	}

}
