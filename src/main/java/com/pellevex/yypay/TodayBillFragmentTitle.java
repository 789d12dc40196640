/*
 * Shows a pageable list of bill records for one day, fetched from the server with a signed JSON
 * POST, and lets the user copy an order number or open an order's detail screen. onCreateView
 * wires the views and first shows the shared TodayBillFragmentBean.listAllBean. onResume either
 * reuses that list once, when toDayBillFragmentAll is false, or clears it and refetches.
 * GetListDate builds the request from the "CibInfo" preferences and the query fields, then appends
 * or replaces dataList. onRefresh restarts from offset 0, onLoadMore requests the next page, and
 * MyAdapter renders dataList through ViewHolder.
 */
package com.pellevex.yypay;

import android.content.Context;
import android.content.Intent;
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

import com.pellevex.yypay.bean.ButtonBean;
import com.pellevex.yypay.bean.OrderDetailBean;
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

/**
 * 流水记录界面：今日流水记录ViewPage的Fragment。
 */
public class TodayBillFragmentTitle extends Fragment implements XListView.IXListViewListener,
        SwipeRefreshLayout.OnRefreshListener {

    private XListView xListView;
    private LinearLayout bill_empty;
    private LinearLayout bill_no_result;
    private TextView emptyText;
    private SwipeRefreshLayout mSwipeLayout;
    public Handler handler;
    private Runnable runnable;
    private SharedPreferences sp;
/**
 * 流水查询参数接收对象：
 */
    private String syy_id;
    private String store_id;
    /**
     * Both bounds hold today's "yyyy-MM-dd" string, taken when the fragment is built, so each
     * query covers that single day.
     */
    private String startdate = Utils.getCurDayStr();
    private String enddate = Utils.getCurDayStr();
    private int status = 0;
    private String pay_state;
    /**
     * Offset of the next page. It is reset to 0 in onCreateView, onResume and onRefresh, and
     * advances only after a full page arrives.
     */
    private int startnum_this = 0;
    /**
     * Page size sent to the server. A page shorter than this ends paging. The offset step in
     * GetListDate is the literal 20, so the two values must change together.
     */
    private int recordnum = 20;
    /**
     * May refer to the same object as TodayBillFragmentBean.listAllBean, so clear() and addAll()
     * here also change that shared list until GetListDate assigns a fresh page.
     */
    List<TitleBeanItemBean> dataList = null;
    /**
     * Set by the one-argument constructor, or from getActivity() in onCreateView. It is used for
     * preferences, the clipboard and toasts.
     */
    private Context context;
    public TodayBillFragmentTitle(Context context) {
        super();
		this.context = context;
	}

    /** For the system, when it recreates the fragment; the context is then its activity. */
    public TodayBillFragmentTitle() {
        super();
    }

    public static TodayBillFragmentTitle newInstance(Context context) {
        return new TodayBillFragmentTitle(context);
    }
    private String pay_type = "012";
    private MyAdapter myAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Utils.log("-----------111111");
        // The no-argument constructor leaves context null, so it is filled here before
        // getSharedPreferences needs it.
        if (context == null) {
            context = getActivity();
        }
        startnum_this = 0;
        View v = inflater.inflate(R.layout.fragment_today_title, container, false);

        emptyText = (TextView) v.findViewById(R.id.emptyText);
        bill_empty = (LinearLayout) v.findViewById(R.id.bill_empty);
        bill_no_result = (LinearLayout) v.findViewById(R.id.bill_no_result);
        xListView = (XListView) v.findViewById(R.id.fragment_today_title_listview);

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        //实例化对象
        sp = this.context.getSharedPreferences("CibInfo", Context.MODE_PRIVATE);
        //调起筛选界面
        ButtonBean.bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ButtonBean.bt is a static button, and setOnClickListener replaces any earlier
                // listener, so the fragment that most recently built its view handles the filter
                // click.
                startActivity(new Intent(getContext(), FilterOrder_Activity.class));
            }
        });

        // Refresh comes from the SwipeRefreshLayout, which calls onRefresh. The list itself only
        // offers load-more, which calls onLoadMore.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);

        xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // order_order1 holds getOut_trade_no() as set in getView, so the long press copies
                // the merchant order number, trimmed by Utils.copy.
                TextView order = (TextView) view.findViewById(R.id.order_order1);

                String text = (String) order.getText();
                Utils.copy(text, context);


                Toast.makeText(context, "订单号已复制", Toast.LENGTH_SHORT).show();

                return true;
            }
        });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView order=(TextView) view.findViewById(R.id.order); //支付方式
                TextView order2=(TextView) view.findViewById(R.id.order_tranid); //交易号码
                TextView fee=(TextView) view.findViewById(R.id.money); //订单金额
                TextView pay_state=(TextView) view.findViewById(R.id.note);//交易状态
                TextView pay_time=(TextView) view.findViewById(R.id.data); //时间
                TextView order1=(TextView) view.findViewById(R.id.order_order1); // 订单号

                // Values are passed through static OrderDetailBean fields as displayed text, so
                // fee carries the "￥" prefix, type is the payment-method label, and order and
                // order1 both receive the order number.
                OrderDetailBean.fee=fee.getText().toString();
                OrderDetailBean.order=order1.getText().toString();
                OrderDetailBean.order2=order2.getText().toString();
                OrderDetailBean.type=order.getText().toString();
                OrderDetailBean.state=pay_state.getText().toString();
                OrderDetailBean.time=pay_time.getText().toString();
                OrderDetailBean.order1=order1.getText().toString();
                Intent i=new Intent(getActivity(), Order_detail_Activity.class);
                startActivity(i);
            }
        });
        // getCount calls dataList.size(), so dataList must refer to a list before the list view
        // first asks for its rows.
        dataList = TodayBillFragmentBean.listAllBean;
        bill_empty.setVisibility(View.GONE);
        bill_no_result.setVisibility(View.GONE);
        myAdapter = new MyAdapter(getActivity().getBaseContext());
        xListView.setAdapter(myAdapter);
        return v;
    }

/**
 * OnResume回调判断是否需要更新数据
 */
    @Override
    public void onResume() {

        startnum_this = 0;
        // Clearing before the refetch keeps page 0 from being appended to stale rows. Because
        // dataList may alias listAllBean, the shared list is emptied too.
        if (dataList != null && TodayBillFragmentBean.toDayBillFragmentAll) {
            dataList.clear();
        }
        // 未标记时直接使用已有的全部流水数据
        if (!TodayBillFragmentBean.toDayBillFragmentAll) {

            // Setting the flag means only the first resume after it is cleared shows the preloaded
            // list. Later resumes go to the refetch branch.
            TodayBillFragmentBean.toDayBillFragmentAll = true;

            dataList = TodayBillFragmentBean.listAllBean;

            bill_empty.setVisibility(View.GONE);
            bill_no_result.setVisibility(View.GONE);
            myAdapter = new MyAdapter(getActivity().getBaseContext());
            xListView.setAdapter(myAdapter);
        }
        // 否则重新查询流水
        else {

            // The request runs inside onResume, and super.onResume is called only after it
            // returns.
            GetListDate();
        }

        super.onResume();
    }

    // 流水记录查询参数
    protected void GetListDate() {

        // Merchant identifiers come from the "CibInfo" preferences and default to "". store_id is
        // not assigned in this class, and org.json's put with a null value stores no key.
        JSONObject json = new JSONObject();
        try {

            json.put("appid", sp.getString("Appid", ""));
            json.put("mch_id", sp.getString("Mch_id", ""));
            json.put("store_appid", sp.getString("Store_appid", ""));
            json.put("syy_id", sp.getString("syy_id", ""));
            json.put("start_date", startdate);
            json.put("end_date", enddate);
            json.put("store_id", store_id);
            json.put("status", status);
            json.put("startnum", startnum_this);
            json.put("recordnum", recordnum);
            // "type" is "2" when the preferences hold a non-empty "allMchJson", and "1" otherwise.
            if (!sp.getString("allMchJson", "").equals("")) {
                json.put("type", "2");
            } else {
                json.put("type", "1");
            }

            // 取得签名值
            String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);

            // The signature is computed from the JSON as it stands at this point, so any field
            // meant to be covered must be put before the getSign call.
            json.put("sign", signstr);

/**
 * 流水请求及返回回调处理
 */
            String queryOrderByStatusUrlSt = Utils.HTTP + "app/queryOrderByStatus.action";

            Utils.log("------queryOrderByStatusTitle：" + queryOrderByStatusUrlSt);

            URL queryOrderByStatusUrl = new URL(queryOrderByStatusUrlSt);
            HttpURLConnection queryOrderByStatusConn = (HttpURLConnection) queryOrderByStatusUrl.openConnection();
            queryOrderByStatusConn.setRequestMethod("POST");
            // Both timeouts are 30 s, longer than the 10 s that Utils.GetDateFormHttp uses.
            queryOrderByStatusConn.setConnectTimeout(30000);
            queryOrderByStatusConn.setReadTimeout(30000);

            queryOrderByStatusConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            queryOrderByStatusConn.setRequestProperty("Accept", "application/json");
            queryOrderByStatusConn.setDoOutput(true);

            queryOrderByStatusConn.getOutputStream().write(json.toString().getBytes());
            Utils.log("------queryOrderByStatusTitleReq：" + json.toString());
            // HttpURLConnection throws here for error status codes. The catch below then logs it,
            // the list stays as it was, and finally stops the spinner.
            InputStream queryOrderByStatusIn = queryOrderByStatusConn.getInputStream();
            String queryOrderByStatusRes = RestClient.convertStreamToString(queryOrderByStatusIn);

            Utils.log("------queryOrderByStatusTitleRes:" + queryOrderByStatusRes);



            if (queryOrderByStatusConn != null && queryOrderByStatusIn != null) {
                queryOrderByStatusConn.disconnect();
                queryOrderByStatusIn.close();
            }
            // An empty reply leaves the list and the footer untouched.
            if (queryOrderByStatusRes != null && queryOrderByStatusRes.length() > 0) {

                int resultCode;

                TitleBean monthBean = new Gson().fromJson(queryOrderByStatusRes, TitleBean.class);

                resultCode = monthBean.getResult();

                // 结果判断
                if (resultCode == -5) {
                    // Code -5 is handled as "no records". It shows the empty panel and turns off
                    // load-more so no further pages are requested.
                    bill_no_result.setVisibility(View.VISIBLE);
                    emptyText.setText( "暂无流水记录");
                    bill_empty.setVisibility(View.GONE);
                    xListView.setPullLoadEnable(false);
                } else if (resultCode >=0 ) {

                    // A non-negative result carries the page in retlist.
                    List<TitleBeanItemBean> data = monthBean.getRetlist();

                    // Rows already listed means a load-more, so the page is appended. Otherwise
                    // dataList becomes the page itself, ends any aliasing of listAllBean, and gets
                    // a new adapter.
                    if (dataList != null && dataList.size() > 0) {
                        bill_empty.setVisibility(View.GONE);
                        bill_no_result.setVisibility(View.GONE);
                        dataList.addAll(data);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        dataList = data;

                        bill_empty.setVisibility(View.GONE);
                        bill_no_result.setVisibility(View.GONE);
                        myAdapter = new MyAdapter(getActivity().getBaseContext());
                        xListView.setAdapter(myAdapter);
                    }

                    // Example: the first page returns 20 rows, so the offset becomes 20 and
                    // load-more stays on. A next page of 7 rows is appended for 27 in total, and
                    // load-more turns off.
                    if (data.size() < recordnum) {
                        xListView.setPullLoadEnable(false);
                    } else {
                        startnum_this = startnum_this + 20;
                        xListView.setPullLoadEnable(true);
                    }

                    myAdapter.notifyDataSetChanged();

                } else {

                    // For other negative codes, rows already shown are kept without notice. The
                    // empty panel appears only when nothing is listed. The return still runs
                    // finally.
                    if (dataList != null && dataList.size() > 0) {
                        return;
                    } else {
                        bill_no_result.setVisibility(View.VISIBLE);
                        emptyText.setText( "暂无流水记录");
                        bill_empty.setVisibility(View.GONE);
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        finally {
                // finally runs on every path, including the early return and caught errors, so the
                // swipe spinner always stops.
                if (mSwipeLayout != null) {
                    mSwipeLayout.setRefreshing(false);
                }
                if (xListView != null) {
                    xListView.setPullRefreshEnable(false);
                }
        }

    }

    @Override
    public void onRefresh() {
        // With the list emptied and the offset at 0, the next reply goes through the replace path,
        // because dataList.size() is 0.
        startnum_this = 0;
        if (dataList != null) {
            dataList.clear();
        }
        GetListDate();
    }

    @Override
    public void onLoadMore() {
        // Uses the current startnum_this, which advanced only if the previous page was full.
        GetListDate();

    }
    /**
     * Reads the outer dataList field on every call, so it always sees the list GetListDate last
     * assigned.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id argument in the click listeners carries no
            // information.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated once and its child views are cached in a ViewHolder in
            // the tag. A recycled view reuses that holder.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.fragment_today_title_item, null);

                holder = new ViewHolder();
                holder.order = (TextView) convertView.findViewById(R.id.order);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.data = (TextView) convertView.findViewById(R.id.data);
                holder.note = (TextView) convertView.findViewById(R.id.note);

                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.type = (TextView) convertView.findViewById(R.id.paytype_wxali);
                holder.order2 = (TextView) convertView.findViewById(R.id.order_tranid);
                holder.order1 = (TextView) convertView.findViewById(R.id.order_order1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
/**
 * 交易流水列表显示：若返回取值为空，则不显示
 */
            if (dataList != null && dataList.size() > 0) {

                TitleBeanItemBean itemBean = dataList.get(position);

                // Pay type "2" gets the Alipay icon and label, chosen by trade type: NATIVE,
                // MICROPAY, or anything else as a fixed QR code. Every other pay type takes the
                // WeChat path, where SCAN_PAY also swaps the icon. Each branch sets both the icon
                // and the label, so recycled rows keep no stale values.
                if (itemBean.getPay_type().equals("2")) {
                    holder.img.setBackgroundResource(R.drawable.icon_ali_min);
                    holder.type.setText("ali");
                    if (itemBean.getTrade_type().equals("NATIVE")) {
                        holder.order.setText("支付宝扫码支付");
                    }else if("MICROPAY".equals(itemBean.getTrade_type())){
                        holder.order.setText("支付宝刷卡支付");
                    } else {
                        holder.order.setText("支付宝固定二维码支付");
                    }

                } else {
                    holder.img.setBackgroundResource(R.drawable.weixin);
                    holder.type.setText("wx");
                    if (itemBean.getTrade_type().equals("NATIVE")) {
                        holder.order.setText("微信扫码支付");
                    }else if("MICROPAY".equals(itemBean.getTrade_type())){
                        holder.order.setText("微信刷卡支付");
                    }else if("SCAN_PAY".equals(itemBean.getTrade_type())){
                    	holder.order.setText("钱大扫码支付");
                    	holder.img.setBackgroundResource(R.drawable.ico_qianda);
                    }
                    else {
                        holder.order.setText("微信固定二维码支付");
                    }
                }
                // total_fee is shown as the server sent it, behind a "￥" prefix, and the detail
                // screen later copies this text.
                holder.money.setText("￥" + itemBean.getTotal_fee());
                holder.data.setText(itemBean.getTradetime());
                holder.order2.setText(itemBean.getTransaction_id());
                // Any state containing "SUCCESS" counts as success. A state matching none of these
                // branches shows no note.
                if (itemBean.getTrade_state().contains("SUCCESS")) {
                    holder.note.setText("交易成功");
                } else if (itemBean.getTrade_state().equals("TRADE_CLOSED") || "REFUND".equals(itemBean.getTrade_state())) {
                    holder.note.setText("已退款");
                } else if (itemBean.getTrade_state().equals("WAIT_BUYER_PAY") || itemBean.getTrade_state().equals("NOTPAY")) {
                    holder.note.setText("等待付款");
                } else if (itemBean.getTrade_state().equals("TRADE_FINISHED")) {
                    holder.note.setText("交易结束");
                } else {
                    holder.note.setText("");
                }
                // This overwrites the "ali"/"wx" text set above, so the type view ends up showing
                // the raw trade type.
                holder.type.setText(itemBean.getTrade_type());
                holder.order1.setText(itemBean.getOut_trade_no());
            }
            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView looks each one up only when the row view is first
     * inflated.
     */
    public final class ViewHolder {
        public TextView order;
        public TextView money;
        public TextView data;
        public TextView note;
        public ImageView img;
        public TextView type;
        public TextView order2;
        public TextView order1;

    }
}
