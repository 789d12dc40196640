/*
 * Fetches one merchant's monthly payment report from a server, turns it into a line chart with one
 * point per month, and lists the chosen month's trade rows below the chart. onCreateView sets the
 * shared fields sp, chartItemBean and datas, then calls GetListDate, which sends a signed JSON
 * POST, parses the reply with Gson and passes the month list to convertTimes. convertTimes fills
 * datas and the chart data, and sortMapByKey and its two siblings order its maps by month index.
 * The fields data and MONTH are shared between the chart listener and MyAdapter: picking a point
 * swaps data for that month's list and refreshes the list.
 */
package com.pellevex.yypay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevex.yypay.bean.ChartItemBean;
import com.pellevex.yypay.bean.StatisticsMonthBean;
import com.pellevex.yypay.bean.StatisticsMonthRetlistBean;
import com.pellevex.yypay.bean.StatisticsMonthRetlistBeanTradeListBean;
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

public class StatisticsMonthFragment extends Fragment {

	private Context context;
	/**
	 * The trade rows of the month being shown, read by every MyAdapter method; null means the list
	 * shows its empty view.
	 */
	private List<StatisticsMonthRetlistBeanTradeListBean> data;
	private MyAdapter myAdapter;
	private View v;
	private ChartItemBean chartItemBean;
	private String startMonth = Utils.getCurYearStr() + "-01";
	private String endMonth = Utils.getCurYearMonthStr();
	private SharedPreferences sp;
	
	//设置默认选中月
	private int TIMEOUT_MILLISEC = 10000;
	/**
	 * Starts as the one-based current month, which convertTimes uses as the number of months to
	 * pre-fill; after a chart point is picked it holds that point's zero-based x index.
	 */
	private int MONTH = Utils.getCurMonthInt();

	private List<StatisticsMonthRetlistBean> itemBeanData;
	/**
	 * One trade list per month, at index month minus one, filled by convertTimes; an entry can be
	 * null for a month with no trades.
	 */
	private List<List<StatisticsMonthRetlistBeanTradeListBean>> datas;

	private List<StatisticsMonthRetlistBeanTradeListBean> tradelist;
	private Object key;

	private Runnable runnable;
	
	private Handler handler;

	/**
	 * Keeps the given context so onCreateView can reach shared preferences and inflate list rows.
	 */
	public StatisticsMonthFragment(Context context) {
		super();
		this.context = context;
	}

	/** For the system, when it recreates the fragment; the context is then its activity. */
	public StatisticsMonthFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fall back to the hosting activity when the no-argument constructor was used.
		if (context == null) {
			context = getActivity();
		}

		v = inflater.inflate(R.layout.fragment_tatistics_month, container, false);
		ListView listView = (ListView) v.findViewById(R.id.statistics_item_listview);
		MyChartLine chartline = (MyChartLine) v.findViewById(R.id.statistics_item_chartline);

		sp = context.getSharedPreferences("CibInfo",
				Context.MODE_PRIVATE);

		chartItemBean = createChartItemBean();

		datas = new ArrayList<List<StatisticsMonthRetlistBeanTradeListBean>>();
		
		// Runs only after sp, chartItemBean, datas and v are set, because the request reads sp,
		// convertTimes writes chartItemBean and datas, and the error path writes into v.
		GetListDate();
		
		// MONTH is one-based here, so for MONTH 3 the list opens on datas index 2, the last
		// pre-filled month; if the request failed datas is empty and data stays null.
		if (datas.size() > 0)
			data = datas.get(MONTH - 1);

		myAdapter = new MyAdapter(context);

		listView.setEmptyView(v.findViewById(R.id.statistics_month_empty));
		listView.setAdapter(myAdapter);
		
		chartline.setCustomData(chartItemBean.getChartData());

		chartline.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
		    public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
			{
				// The x index of a point equals its position in datas, so it can be used directly
				// as the list index.
				MONTH = e.getXIndex();
				data = datas.get(MONTH);
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected() {

			}
		});

		return v;
	}

	/**
	 * Orders Integer keys in ascending natural order, so the TreeMaps built with it iterate months
	 * from index 0 upward.
	 */
	class MapKeyComparator implements Comparator<Integer> {

		@Override
		public int compare(Integer lhs, Integer rhs) {
			return lhs.compareTo(rhs);
		}

	};

	/**
	 * Builds the chart and datas from the server's month list: each month up to MONTH gets a
	 * zero-fee default, then each returned month overwrites its slot. For example, a billmonth
	 * whose part after "-" is "03" becomes index 2, labelled "3月", with its total_fee as the y
	 * value. With a null or empty list, the chart data is set to null.
	 */
	private void convertTimes(List<StatisticsMonthRetlistBean> retlistBean,
			ChartItemBean chartItemBean) {
		if (retlistBean == null || retlistBean.size() <= 0) {

			chartItemBean.setChartData(null);
		} else {
			ArrayList<String> xVals = new ArrayList<String>();

			Map<Integer, Float> map = new HashMap<Integer, Float>();
			Map<Integer, StatisticsMonthRetlistBean> mapBean = new HashMap<Integer, StatisticsMonthRetlistBean>();
			Map<Integer, List<StatisticsMonthRetlistBeanTradeListBean>> mapTrade = new HashMap<Integer, List<StatisticsMonthRetlistBeanTradeListBean>>();

			// Fill every month up to the current one with empty defaults
			for (int i = 0; i < MONTH; i++) {
				xVals.add(i + 1 + "月");
				map.put(i, 0f);

				StatisticsMonthRetlistBean bean=new StatisticsMonthRetlistBean();
				
				bean.setTotal_count("0");
				bean.setTotal_fee("0");
				mapBean.put(i, bean);
				
				List<StatisticsMonthRetlistBeanTradeListBean> trade= null;
				mapTrade.put(i, trade);
			}

			for (int j = 0; j < retlistBean.size(); j++) {

				StatisticsMonthRetlistBean itemBean = retlistBean.get(j);
				String billmonth = itemBean.getBillmonth();

				// Takes the part after the first "-" as the month number and moves it to a
				// zero-based index, clamping a "00" month to 0.
				int month = Integer.parseInt(billmonth.split("-")[1]) - 1;
				if (month < 0)
					month = 0;
				float feeF = Float.parseFloat(itemBean.getTotal_fee());

				map.put(month, feeF);

				StatisticsMonthRetlistBean bean = new StatisticsMonthRetlistBean();
				bean.setTotal_fee(itemBean.getTotal_fee());
				bean.setTotal_count(itemBean.getTotal_count());

				mapBean.put(month, bean);

				tradelist = itemBean.getTradelist();

				// Each pass stores the same list under the same month, so the map ends holding
				// this item's trade list for that month.
				for (int i = 0; i < retlistBean.size(); i++) {

					mapTrade.put(month, tradelist);
				}

			}

			map = sortMapByKey(map);

			mapBean = sortMapBeanByKey(mapBean);

			mapTrade = sortTradeListBeanByKey(mapTrade);

			List<Float> YV = new ArrayList<Float>();

			Set<Integer> set = map.keySet();
			Iterator<Integer> it = set.iterator();

			while (it.hasNext()) {
				int key = it.next();

				float value = map.get(key);

				// Keys come out in ascending order, so inserting at each key places fees and trade
				// lists at matching positions when the keys start at 0 without gaps.
				YV.add(key, value);

				List<StatisticsMonthRetlistBeanTradeListBean> bean = mapTrade.get(key);

				datas.add(key, bean);
			}

			ArrayList<Entry> yVals = new ArrayList<Entry>();

			for (int j = 0; j < YV.size(); j++) {
				float fee = YV.get(j);

				// The entry holds the fee as its y value and j as its x index, which the selection
				// listener later reads back as the month.
				Entry entry = new Entry(fee, j);
				yVals.add(entry);

				// The entry carries a text with the month's total fee and trade count ("笔" is the
				// count unit), looked up by the same index from mapBean.
				StatisticsMonthRetlistBean bean = mapBean.get(j);
				entry.setData("￥" + bean.getTotal_fee() + "\n"
						+ bean.getTotal_count() + "笔");
			}

			LineDataSet set1 = new LineDataSet(yVals, "");
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1);

			LineData data = new LineData(xVals, dataSets);
			chartItemBean.setChartData(data);
		}
	}
	
	/**
	 * Builds the request from stored merchant ids and the month range, signs it, posts it and
	 * hands a successful result to convertTimes. Any exception is printed and swallowed, leaving
	 * datas and the chart data as they were.
	 */
	protected void GetListDate() {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", sp.getString("Appid", ""));
			json.put("mch_id", sp.getString("Mch_id", ""));
			json.put("store_appid", sp.getString("Store_appid", ""));
			json.put("syy_id", sp.getString("syy_id", ""));
			json.put("start_month", startMonth);
			json.put("end_month", endMonth);
			// type is "2" when stored allMchJson text exists, otherwise "1".
			if (!sp.getString("allMchJson", "").equals("")) {
				json.put("type", "2");
			} else {
				json.put("type", "1");
			}
			// The signature is computed over every field but sign itself, so sign must be added
			// after this call.
			String signstr = Signature.getSign(
					sp.getString("Sign_key", ""), json);
			json.put("sign", signstr);
			String queryMonthReportUrlSt = Utils.HTTP + "app/queryMonthReport.action";
			Utils.log("------queryMonthReportUrl："
					+ queryMonthReportUrlSt);
			URL queryMonthReportUrl = new URL(queryMonthReportUrlSt);
			HttpURLConnection queryMonthReportConn = (HttpURLConnection) queryMonthReportUrl
					.openConnection();
			queryMonthReportConn.setRequestMethod("POST");
			queryMonthReportConn.setConnectTimeout(30000);
			queryMonthReportConn.setReadTimeout(30000);
			queryMonthReportConn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			queryMonthReportConn.setRequestProperty("Accept",
					"application/json");
			queryMonthReportConn.setDoOutput(true);
			queryMonthReportConn.getOutputStream().write(
					json.toString().getBytes());
			Utils.log("------queryMonthReportReq："
					+ json.toString());
			InputStream queryMonthReportIn = queryMonthReportConn
					.getInputStream();
			String queryMonthReportRes = RestClient
					.convertStreamToString(queryMonthReportIn);
			Utils.log("------queryMonthReportRes:"
					+ queryMonthReportRes);
			if (queryMonthReportConn != null && queryMonthReportIn != null) {
				queryMonthReportConn.disconnect();
				queryMonthReportIn.close();
			}
			if (queryMonthReportRes != null
					&& queryMonthReportRes.length() > 0) {
				Utils.log("-------月账单返回：" + queryMonthReportRes);
				StatisticsMonthBean monthBean = new Gson()
						.fromJson(queryMonthReportRes, StatisticsMonthBean.class);
				int resultCode = monthBean.getResult();
				// Only result code 0 is treated as success; any other code puts a no-data message
				// ("本月暂时还没有数据", no data yet this month) into the list's empty view.
				if (resultCode == 0) {
					itemBeanData = monthBean.getRetlist();
					
					convertTimes(itemBeanData, chartItemBean);;
				} else {
					((TextView)v.findViewById(R.id.statistics_month_empty)).setText("本月暂时还没有数据");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private ChartItemBean createChartItemBean() {
		ChartItemBean bean = new ChartItemBean();
		bean.setCenterText("");
		bean.setRadioTimeType(2);
		return bean;
	}

	/**
	 * Returns a TreeMap copy ordered by ascending key, or null when the input is null or empty;
	 * the two methods below do the same for their value types.
	 */
	public Map<Integer, Float> sortMapByKey(Map<Integer, Float> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}

		Map<Integer, Float> sortMap = new TreeMap<Integer, Float>(
				new MapKeyComparator());

		sortMap.putAll(map);

		return sortMap;
	}

	public Map<Integer, StatisticsMonthRetlistBean> sortMapBeanByKey(
			Map<Integer, StatisticsMonthRetlistBean> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}

		Map<Integer, StatisticsMonthRetlistBean> sortMap = new TreeMap<Integer, StatisticsMonthRetlistBean>(
				new MapKeyComparator());

		sortMap.putAll(map);

		return sortMap;
	}

	public Map<Integer, List<StatisticsMonthRetlistBeanTradeListBean>> sortTradeListBeanByKey(
			Map<Integer, List<StatisticsMonthRetlistBeanTradeListBean>> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}

		Map<Integer, List<StatisticsMonthRetlistBeanTradeListBean>> sortMap = new TreeMap<Integer, List<StatisticsMonthRetlistBeanTradeListBean>>(
				new MapKeyComparator());

		sortMap.putAll(map);

		return sortMap;
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null data counts as zero rows, which lets the ListView show its empty view.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Reuses a recycled row and its cached ViewHolder when one is passed in, so
			// findViewById runs only for newly inflated rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_today_title_item, null);

				holder = new ViewHolder();

				holder.order = (TextView) convertView.findViewById(R.id.order);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.data = (TextView) convertView.findViewById(R.id.data);
				holder.note = (TextView) convertView.findViewById(R.id.note);
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (data == null||data.size()<=0) {

			} else {

				StatisticsMonthRetlistBeanTradeListBean bean = data.get(position);

				String trade_type = bean.getTrade_type();
				// Maps the trade_type code to a display label; a code not listed here gets the
				// generic "微信支付" label.
				if (trade_type.equals("JSAPI")) {
					holder.order.setText("微信公众号支付");
				} else if (trade_type.equals("MICROPAY")) {
					holder.order.setText("微信刷卡支付");
				} else if (trade_type.equals("NATIVE")) {
					holder.order.setText("微信扫码支付");
				} else if (trade_type.equals("ALI_NATIVE")) {
					holder.order.setText("支付宝扫码支付");
				} else if (trade_type.equals("ALI_MICROPAY")) {
					holder.order.setText("支付宝刷卡支付");
				}else{
					holder.order.setText("微信支付");
				}
				
				holder.money.setText("￥" + bean.getTotal_fee());

				holder.data.setText("交易笔数：" + bean.getTotal_count() + "笔");

				// Cleared on every bind so a recycled row never keeps text from an earlier
				// position.
				holder.note.setText("");

			}
			return convertView;
		}

	}

	/**
	 * Caches one row's views in its tag for reuse by MyAdapter.getView.
	 */
	public final class ViewHolder {
		public TextView order, money, data, note;

		public ImageView img;
	}
}
