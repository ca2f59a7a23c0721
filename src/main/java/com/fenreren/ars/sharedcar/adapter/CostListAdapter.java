/*
 * Builds cost breakdown rows from TimeCostItem entries. For each position getView inflates a fresh
 * costlist_item row, stores it in temp, and fills five text views with the item's name, price,
 * time span, count and total cost. Exceptions raised while inflating or filling are caught in
 * getView.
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

public class CostListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	public  ArrayList<View> temp=new ArrayList<View>();
	private ArrayList<TimeCostItem> list = new ArrayList<TimeCostItem>();
	public int login_status = 0;

	private Activity context;
	
	public CostListAdapter(Activity context,LayoutInflater layoutInflater, ArrayList<TimeCostItem> list){
		this.context = context;
		this.layoutInflater = layoutInflater;
		// A null list keeps the field's empty list, so getCount returns 0.
		if(list != null)
			this.list = list;
	}
	
	/**
	 * The lookup by resId must find a TextView in this row, or the cast or the setText call throws
	 * into getView's catch.
	 */
	private void InitTextView(View parent, int resId, String msg) {
        TextView tv = (TextView) parent.findViewById(resId);
        tv.setText(msg);
    }
	
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the adapter's own list, so changes made through it feed rows built later.
	 */
	public ArrayList<TimeCostItem> getDataSource(){
		return list;
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		// Ids equal positions.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			view = layoutInflater.inflate(R.layout.costlist_item,null);
			// One view is kept per position: a row built again replaces the one kept before.
			while (temp.size() <= position) temp.add(null);
			temp.set(position, view);
			TimeCostItem costItem = list.get(position);
			InitTextView(view, R.costlist_item.cost_type,costItem.getItemName());
			InitTextView(view, R.costlist_item.price, costItem.getItemPrice());
			InitTextView(view, R.costlist_item.time_during, costItem.getItemTime());
			InitTextView(view, R.costlist_item.dration,costItem.getItemCount());
			InitTextView(view, R.costlist_item.total_tv, costItem.getItemCost());
			return view;
		} catch (Exception e) {
			// Errors are logged and swallowed, and the caller receives the row as far as it was filled.
			Log.i("listview", "==================="+e.toString());
			return view;
		}

	}
}
