/*
 * Builds order detail rows from TimeCostItem entries. For each position getView inflates a fresh
 * orderdetail_item row, stores it in temp, and shows each item's name and cost. Errors raised
 * while filling are logged, and the partly filled row is returned.
 */
package com.fenreren.ars.sharedcar.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenreren.ars.sharedcar.R;
import com.fenreren.ars.sharedcar.entity.TimeCostItem;

import java.util.ArrayList;

public class OrderDetailListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	public  ArrayList<View> temp=new ArrayList<View>();
	private ArrayList<TimeCostItem> list = new ArrayList<TimeCostItem>();
	public int login_status = 0;

	private Activity context;
	
	public OrderDetailListAdapter(Activity context,LayoutInflater layoutInflater, ArrayList<TimeCostItem> list){
		this.context = context;
		this.layoutInflater = layoutInflater;
		// A null list keeps the field's empty list, giving zero rows.
		if(list != null)
			this.list = list;
	}
	
	private void InitTextView(View parent, int resId, String msg) {
        TextView tv = (TextView) parent.findViewById(resId);
        tv.setText(msg);
    }
	
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the adapter's own list rather than a copy.
	 */
	public ArrayList<TimeCostItem> getDataSource(){
		return list;
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			view = layoutInflater.inflate(R.layout.orderdetail_item,null);
			// One view is kept per position: a row built again replaces the one kept before.
			while (temp.size() <= position) temp.add(null);
			temp.set(position, view);
			TimeCostItem costItem = list.get(position);
			// The ids come from R.costlist_item, so orderdetail_item must define views with these
			// ids. Otherwise the lookup fails and the row is returned unfilled.
			InitTextView(view, R.costlist_item.cost_type,costItem.getItemName());
			// The price view here shows getItemCost, the total, while CostListAdapter puts
			// getItemPrice in that view.
			InitTextView(view, R.costlist_item.price, costItem.getItemCost());
			return view;
		} catch (Exception e) {
			Log.i("listview", "==================="+e.toString());
			return view;
		}

	}
}
