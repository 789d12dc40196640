/*
 * Binds TitleBeanItemBean records to rows of the today's bills list, reusing each row's views
 * through a ViewHolder stored as the row's tag. For each row, the payment type and trade type pick
 * an icon and a channel label, the trade state is turned into a status text, and the amount, time
 * and order numbers are copied in as given.
 */
package com.pellevex.yypay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevex.yypay.bean.TitleBeanItemBean;

import java.util.List;

public class TodayBillFragmentAdapter extends BaseAdapter{	
	
	private LayoutInflater mInflater;
	/**
	 * The caller's list is stored as is, so changes to it show up the next time getView runs.
	 */
	private List<TitleBeanItemBean> dataList;
	private Context context;
	
	/**
	 * The raw List is not checked; an element that is not a TitleBeanItemBean throws
	 * ClassCastException when its row is bound.
	 */
	public TodayBillFragmentAdapter(Context context,List titleList) {
		this.context=context;
		this.mInflater=(LayoutInflater) LayoutInflater.from(context);
		dataList=titleList;
	     
	}   
	@Override
	public int getCount() {
		return 0;
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Holds the views looked up once per inflated row, so recycled rows skip the findViewById
	 * calls.
	 */
	public final class ViewHolder {  
        public TextView order=null;  
        public TextView money=null;
        public TextView data=null;
        public TextView note=null;
        public ImageView img=null;  
        public TextView type=null;
        public TextView order2=null;
        public TextView order1=null;
    }  
	
	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder saved in
		// its tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_today_title_item,null);
			holder = new ViewHolder();
			holder.order=(TextView)convertView.findViewById(R.id.order);
			holder.money=(TextView)convertView.findViewById(R.id.money);
			holder.data=(TextView)convertView.findViewById(R.id.data);
			holder.note=(TextView)convertView.findViewById(R.id.note);
			holder.img=(ImageView)convertView.findViewById(R.id.img);
			holder.type=(TextView)convertView.findViewById(R.id.paytype_wxali);
			holder.order2=(TextView)convertView.findViewById(R.id.order_tranid);
			holder.order1=(TextView)convertView.findViewById(R.id.order_order1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The position must be below the list size, or get throws.
		if (dataList != null && dataList.size() > 0) {
			TitleBeanItemBean itemBean= dataList.get(arg0);
			
			// Pay type "2" means Alipay; every other value takes the WeChat branch. For example,
			// pay type "1" with trade type "SCAN_PAY" shows "钱大扫码支付" and swaps the icon to
			// ico_qianda.
			if(itemBean.getPay_type().equals("2")){
				holder.img.setBackgroundResource(R.drawable.icon_ali_min);
				// This label is replaced below by the raw trade type, so the row ends up showing
				// the trade type.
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
			holder.money.setText("￥" + itemBean.getTotal_fee());
			holder.data.setText(itemBean.getTradetime());
			holder.order2.setText(itemBean.getTransaction_id());
			//判断状态
			if(itemBean.getTrade_state().contains("SUCCESS")){
				holder.note.setText("交易成功");
			}else if(itemBean.getTrade_state().equals("TRADE_CLOSED") || "REFUND".equals(itemBean.getTrade_state())){
				holder.note.setText("已退款");
			}else if(itemBean.getTrade_state().equals("WAIT_BUYER_PAY") || itemBean.getTrade_state().equals("NOTPAY")){
				holder.note.setText("等待付款");
			}else if(itemBean.getTrade_state().equals("TRADE_FINISHED")){
				holder.note.setText("交易结束");
			}else{
				holder.note.setText("");
			}
			//判断类型
			holder.type.setText(itemBean.getTrade_type());
			// order1 shows the merchant order number and order2 the platform transaction id.
			holder.order1.setText(itemBean.getOut_trade_no());
		}
		return convertView;
	}
}
