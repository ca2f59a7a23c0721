/*
 * Builds list rows that each show a parking place name, an entry time and a leave time for one
 * AvailableTime. For each position getView inflates a fresh available_time_item row, stores it in
 * temp, and fills three text views from the entry at that position. The list is shared with the
 * caller, so later edits to it appear in rows built afterwards.
 */
package com.fenreren.ars.sharedcar.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenreren.ars.sharedcar.R;
import com.fenreren.ars.sharedcar.entity.AvailableTime;

import java.util.ArrayList;

public class AvailableTimeListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	public  ArrayList<View> temp=new ArrayList<View>();
	private ArrayList<AvailableTime> list = new ArrayList<AvailableTime>();
	
	
	
	public AvailableTimeListAdapter(LayoutInflater layoutInflater, ArrayList<AvailableTime> list){
		
		this.layoutInflater = layoutInflater;
		// A null list keeps the empty list made at the field, so getCount returns 0 instead of
		// failing.
		if(list != null)
			this.list = list;
	}
	
	/**
	 * Throws if the row has no TextView with resId, and getView's catch then handles it.
	 */
	private void InitTextView(View parent, int resId, String msg) {
        TextView tv = (TextView) parent.findViewById(resId);
        tv.setText(msg);
    }
	
	
	private void SetImageView(View parent, int resId) {
        ImageView iv = (ImageView) parent.findViewById(R.carlist_item.car_img);
        iv.setImageResource(resId);
	}
	
	
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<AvailableTime> getDataSource(){
		return list;
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			view = layoutInflater.inflate(R.layout.available_time_item,null);
			// temp keeps one view per position: the newest row replaces the one kept before.
			while (temp.size() <= position) temp.add(null);
			temp.set(position, view);
			AvailableTime availableTime = list.get(position);
			InitTextView(view, R.available_time_item.park_name,availableTime.getPark_name());
			InitTextView(view, R.available_time_item.enter_time, availableTime.getEnter_time());
			InitTextView(view, R.available_time_item.leave_time,availableTime.getLeave_time());
			return view;
		} catch (Exception e) {
			// Any failure here is logged under "listview" and the row comes back as far as it was
			// filled.
			Log.i("listview", "==================="+e.toString());
			return view;
		}
	}
}
