/*
 * Renders each order as a list row and turns its two buttons into Handler messages for the owning
 * screen. getView reads the order at a position, inflates a fresh row, fills a local ViewHolder,
 * and picks one of two layouts by status. Statuses "0", "1" and "2" show as the current order,
 * with expected times, prepayment and pickup park. Every other status shows as a history order
 * with the actual payment. The list given to the constructor is held and returned by reference, so
 * getCount and getView see any change made to it.
 */
package com.fenreren.ars.sharedcar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.ars.sharedcar.R;
import com.fenreren.ars.sharedcar.entity.OrderInfoVo;
import com.fenreren.ars.sharedcar.util.LogUtil;

import java.util.ArrayList;

/**
 * Backs the order list. Row buttons never act on their own; they post Messages to the handler
 * supplied by the caller: what 7 opens details and carries "orderId", and what 6 requests
 * cancellation and carries the row's "position".
 */
public class OrderListAdapter extends BaseAdapter {

	/**
	 * Tag for the LogUtil call in getView.
	 */
	private static final String TAG = "OrderLlistAdapter";

	/**
	 * The constructor replaces this empty list with its argument, so the caller must pass a
	 * non-null list.
	 */
	private ArrayList<OrderInfoVo> list = new ArrayList<OrderInfoVo>();
	private LayoutInflater layoutInflater;
	private Context context;
	private Handler handler;

	public OrderListAdapter(Context context, ArrayList<OrderInfoVo> list,
			Handler mhandler) {

		this.context = context;
		// Built once from the constructor's context and reused by every getView call.
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.handler = mhandler;

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so the same id names a different order once the list
		// changes.
		return position;
	}

	/**
	 * Returns the adapter's own list, the same object the constructor received, not a copy.
	 */
	public ArrayList<OrderInfoVo> getDataSource() {
		return list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final OrderInfoVo oi = list.get(position);

		ViewHolder viewHolder = new ViewHolder();

		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's default visibility. The branches below only hide or show views on top
		// of that.
		convertView = layoutInflater.inflate(R.layout.order_item, null);
		viewHolder.tvOrderId = (TextView) convertView
				.findViewById(R.order_item_id.tv_order_num);
		viewHolder.btnShowCurrentOrder = (Button) convertView
				.findViewById(R.order_item_id.btn_detail);
		viewHolder.btnCancleCurrentOrder = (Button) convertView
				.findViewById(R.order_item_id.btn_cancle);
		viewHolder.tv_current_status = (TextView) convertView
				.findViewById(R.order_item_id.tv_current_status);
		viewHolder.tvCartype = (TextView) convertView
				.findViewById(R.order_item_id.tv_car_type);
		viewHolder.tvCarno = (TextView) convertView
				.findViewById(R.order_item_id.tv_car_no);
		viewHolder.tvStartTime = (TextView) convertView
				.findViewById(R.order_item_id.tv_start_time);
		viewHolder.tvEndTime = (TextView) convertView
				.findViewById(R.order_item_id.tv_end_time);
		viewHolder.tvPay = (TextView) convertView
				.findViewById(R.order_item_id.tv_pay);
		viewHolder.tvCurrentGetCarPark = (TextView) convertView
				.findViewById(R.order_item_id.tvCurrentGetCarPark);

		viewHolder.quchedidianll = (LinearLayout) convertView
				.findViewById(R.order_item_id.quchedidianll);
		// Copied into a final local so the detail listener carries the id of the order bound to
		// this row.
		final int orderId = oi.getOrderId();
		viewHolder.btnShowCurrentOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message msg = new Message();
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putInt("orderId", orderId);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		viewHolder.btnCancleCurrentOrder
			.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					// The dialog is built on the constructor's context. Nothing is sent unless the
					// user confirms; the negative button only dismisses.
					new AlertDialog.Builder(context).setTitle("提示信息")
							.setMessage("确定要取消订单么？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
	
										public void onClick(
												DialogInterface dialog,
												int which) {
	
											// Sent only after the user confirms the dialog, with
											// the tapped row's position.
											Message msg = new Message();
											msg.what = 6;
											Bundle bundle = new Bundle();
											bundle.putInt("position", position);
											msg.setData(bundle);
											handler.sendMessage(msg);
											dialog.dismiss();
										}
										
	
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
	
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
	
										}
									}).show();
	
				}
	
			});

		viewHolder.tvCartype.setText("品牌型号：" + oi.getCarType());
		viewHolder.tvCarno.setText("车牌号：" + oi.getCarPlates());
		// Statuses "0", "1" and "2" take the current-order layout. For example, status "1" hides
		// the cancel button, shows the status line and sets it to the picked-up text. Status "0"
		// leaves both as the layout has them, so that order can still be cancelled.
		if ("0".equals(oi.getStatus()) || "1".equals(oi.getStatus())
				|| "2".equals(oi.getStatus()))// 1-已取车, 2-已还车
		{
			viewHolder.tvOrderId.setText("当前订单：" + oi.getOrderId());
			viewHolder.tvStartTime.setText("预计取车时间：" + oi.getStartTime());
			viewHolder.tvEndTime.setText("预计还车时间：" + oi.getEndTime());
			viewHolder.tvPay.setText("预付：" + oi.getPayTotal() + "元");
			viewHolder.quchedidianll.setVisibility(View.VISIBLE);

			LogUtil.e(TAG, "取车停车点" + oi.getGetCarPark());

			viewHolder.tvCurrentGetCarPark.setText("取车停车点：" + oi.getGetCarPark());
			if ("0".equals(oi.getStatus())) {// 没取车的情况只能取消订单

			} else {
				viewHolder.btnCancleCurrentOrder.setVisibility(View.GONE);
				viewHolder.tv_current_status.setVisibility(View.VISIBLE);
				if ("1".equals(oi.getStatus())) {// 已领车
					viewHolder.tv_current_status.setText("订单状态：已取车");
				}

				else if ("2".equals(oi.getStatus())) {
					viewHolder.tv_current_status.setText("订单状态：已还车");
				}
			}
		} else {
			// Any other status takes the history layout, including null, since equals on a literal
			// is false for null. The times become start and end, the payment becomes actual, and
			// the park row, status line and cancel button are hidden.
			viewHolder.tvOrderId.setText("历史订单号：" + oi.getOrderId());
			viewHolder.tvStartTime.setText("开始时间：" + oi.getStartTime());
			viewHolder.tvEndTime.setText("结束时间：" + oi.getEndTime());
			viewHolder.tvPay.setText("实付：" + oi.getPayTotal() + "元");
			viewHolder.quchedidianll.setVisibility(View.GONE);
			viewHolder.tv_current_status.setVisibility(View.GONE);
			viewHolder.btnCancleCurrentOrder.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * Filled and read only within a single getView call. It is not stored on the row, so nothing
	 * looks it up later.
	 */
	public final class ViewHolder {
		public TextView tvOrderId;
		public Button btnDetail;
		public Button btnCancleCurrentOrder;
		public Button btnShowCurrentOrder;
		public TextView tv_current_status;
		public TextView tvCartype, tvCarno, tvStartTime, tvEndTime, tvPay,
				tvCurrentGetCarPark;
		public LinearLayout quchedidianll;
	}



}
