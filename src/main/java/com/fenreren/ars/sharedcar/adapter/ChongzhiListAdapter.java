/*
 * Shows recharge records, each held as a map of strings. getView inflates a fresh chongzhiitem row
 * and copies the values stored under "updateTime", "money", "categoryDetail" and "bianhao" into
 * four text views.
 */
package com.fenreren.ars.sharedcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenreren.ars.sharedcar.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChongzhiListAdapter extends BaseAdapter{

	private Activity context;
	private LayoutInflater layoutInflater;
	private List<HashMap<String, String>> data;
	
	public ChongzhiListAdapter(Activity context, LayoutInflater layoutInflater, List<HashMap<String, String>> data){
		
		this.context = context;
		this.layoutInflater = layoutInflater;
		// A null data leaves the field null, so a list must be given before getCount or getView
		// runs.
		if(data != null ) 
			this.data = data;
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.chongzhiitem, null);
		// Positions index data directly, in its own order.
		Map<String, String> item = data.get(position);
		
		TextView timeTv1 = (TextView) view.findViewById(R.id.timeTv1);
		TextView money = (TextView) view.findViewById(R.id.money);
		TextView typeTv = (TextView) view.findViewById(R.id.typeTv);
		TextView chongzhibianhaoTv = (TextView) view.findViewById(R.id.chongzhibianhaoTv);
		
		// A key missing from the map gives null from get, and that null is what is passed to
		// setText.
		timeTv1.setText(item.get("updateTime"));
		money.setText(item.get("money"));
		typeTv.setText(item.get("categoryDetail"));
		chongzhibianhaoTv.setText(item.get("bianhao"));
		return view;
	}
	
	

}
