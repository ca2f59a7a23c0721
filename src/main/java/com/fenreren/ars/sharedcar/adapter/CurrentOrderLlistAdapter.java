/*
 * Shows the user's current orders. For each OrderInfoVo, getView inflates a fresh
 * current_order_item row, finds its text views and two buttons, and writes labelled order fields
 * into the text views. The order's status string then decides whether the row shows the cancel
 * button or a status line. Both buttons only show toasts, and the context supplies both the
 * inflater and the toast context.
 */
package com.fenreren.ars.sharedcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.R;
import com.fenreren.ars.sharedcar.entity.OrderInfoVo;

import java.util.ArrayList;

public class CurrentOrderLlistAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<OrderInfoVo> list = new ArrayList<OrderInfoVo>();
	
	
	public CurrentOrderLlistAdapter(Context context, ArrayList<OrderInfoVo> list){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// The list is stored as passed, with no null check, so it must not be null for getCount to
		// work.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<OrderInfoVo> getDataSource(){
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		OrderInfoVo currentOi = list.get(position);
		
		// A new holder is made on each call and serves only to hold the views found while this row
		// is filled.
		final ViewHolder vh = new ViewHolder();
		
		View view = layoutInflater.inflate(R.layout.current_order_item, null);
		
		vh.tvCurrentOrderId = (TextView)view.findViewById(R.external_2_id.tv_order_num);
		vh.tvCurrentCarType = (TextView)view.findViewById(R.external_2_id.tv_car_type);
		vh.tvCurrentCarNo = (TextView)view.findViewById(R.external_2_id.tv_car_no);
		vh.tvCurrentStartTime = (TextView)view.findViewById(R.external_2_id.tv_start_time);
		vh.tvCurrentEndTime = (TextView)view.findViewById(R.external_2_id.tv_end_time);
		vh.tvCurrentGetCarPark = (TextView)view.findViewById(R.external_2_id.tv_get_car_park);
		vh.tvCurrentPay = (TextView)view.findViewById(R.external_2_id.tv_pay);
		vh.tv_current_status = (TextView) view.findViewById(R.external_2_id.tv_current_status);
		
		vh.btnShowCurrentOrder = (Button)view.findViewById(R.external_2_id.btn_detail);
		vh.btnShowCurrentOrder.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "显示详细信息！", Toast.LENGTH_SHORT).show();
				
			}
		});
		
		
		vh.btnCancleCurrentOrder = (Button)view.findViewById(R.external_2_id.btn_cancle);
		vh.btnCancleCurrentOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "取消信息！", Toast.LENGTH_SHORT).show();
			}
		});
		
		// Each label is joined to its value by string concatenation, so a null field shows as the
		// text null.
		vh.tvCurrentOrderId.setText("当前订单："+currentOi.getOrderId());
		vh.tvCurrentCarType.setText("厂牌："+currentOi.getCarType());
		vh.tvCurrentCarNo.setText("车牌号："+currentOi.getCarPlates());
		vh.tvCurrentStartTime.setText("预计取车时间："+currentOi.getStartTime());
		vh.tvCurrentEndTime.setText("预计还车时间："+currentOi.getEndTime());
		vh.tvCurrentGetCarPark.setText("取车停车点："+currentOi.getGetCarPark());
		vh.tvCurrentPay.setText("预付："+currentOi.getPayTotal()+"元");
		
		// Status "0" hides the status line and leaves the cancel button as the layout sets it. Any
		// other status, null included, hides the cancel button and shows the status line.
		if(!"0".equals(currentOi.getStatus())){
			vh.btnCancleCurrentOrder.setVisibility(View.GONE);
			vh.tv_current_status.setVisibility(View.VISIBLE);
			// Only "1" and "2" have texts, so any other non-"0" status keeps the layout's text in
			// the visible line.
			if("1".equals(currentOi.getStatus())){
				vh.tv_current_status.setText("订单状态：已取车");
			} else if ("2".equals(currentOi.getStatus())){
				vh.tv_current_status.setText("订单状态：已还车");
			}
		} else {
			vh.tv_current_status.setVisibility(View.GONE);
			
		}
		
		
		
		
		return view;
	}
	
	
	public final class ViewHolder {
        public TextView tvCurrentOrderId;
        public TextView tvCurrentCarType;
        public TextView tvCurrentCarNo;
        public TextView tvCurrentStartTime;
        public TextView tvCurrentEndTime;
        public TextView tvCurrentGetCarPark;
        public TextView tvCurrentPay;
        public TextView tv_current_status;
        public Button btnShowCurrentOrder;
        public Button btnCancleCurrentOrder;
	}
}
