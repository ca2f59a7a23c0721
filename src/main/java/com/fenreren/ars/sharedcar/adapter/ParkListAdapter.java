/*
 * Renders parking lots as list rows with name, address, an optional distance and one car icon per
 * free car, up to six. getView inflates a new row each time and fills it from the Park at that
 * position. It also records the row in temp under the same index, so code reading temp gets the
 * latest row built for each position. A null list given to the constructor is replaced by an empty
 * one, and getDataSource returns the held list itself.
 */
package com.fenreren.ars.sharedcar.adapter;

import android.app.Activity;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenreren.ars.sharedcar.R;
import com.fenreren.ars.sharedcar.entity.Park;

import java.util.ArrayList;

public class ParkListAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater layoutInflater;
	private ArrayList<Park> list = new ArrayList<Park>();

	public ParkListAdapter(Activity context, LayoutInflater layoutInflater,
			ArrayList<Park> list) {
		super();
		this.context = context;
		this.layoutInflater = layoutInflater;
		if (null != list) {
			this.list = list;
		}
	}

	/**
	 * Public and not read anywhere in this class.
	 */
	public int login_status = 0;
	
	/**
	 * Indexed by position. Entries for positions not yet drawn stay null, and a redraw replaces
	 * the stored row.
	 */
	public ArrayList<View> temp = new ArrayList<View>();
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public ArrayList<Park> getDataSource(){
		return this.list;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {      
        try {
        	
        	// convertView is ignored and a fresh row is inflated, so icons and the distance unit
        	// start hidden or shown exactly as the layout defines them.
        	convertView = layoutInflater.inflate(R.layout.park_item, null);
        	Park park = list.get(position);
        	
        	// Keeps one view per position: the newest row replaces the one kept before.
        	while (temp.size() <= position) temp.add(null);
        	temp.set(position, convertView);
    	
        	InitTextView(convertView, R.park_item.park_name, park.getPark_name());
            InitTextView(convertView, R.park_item.park_addr, park.getAddress());
        // An empty distance skips both views, leaving the distance text and its unit as the layout
        // sets them. Otherwise the value is filled in and the unit shown.
        if (!"".equals(park.getDistance())) {
            InitTextView(convertView,R.park_item.distance, park.getDistance());
            SetViewVisiable(convertView,R.park_item.distance_km);
        }
        // Shows one icon per free car: a count of 3 turns on pic_fir, pic_sec and pic_thi. A count
        // of 0, below 0 or above 6 falls to default and shows none.
        int cars_sum = park.getFree_car_num();
            switch (cars_sum) {
			case 1:
				SetViewVisiable(convertView, R.park_item.pic_fir);
				break;
			case 2:
				SetViewVisiable(convertView, R.park_item.pic_fir);
				SetViewVisiable(convertView,R.park_item.pic_sec);
				break;
			case 3:
				SetViewVisiable(convertView,R.park_item.pic_fir);
				SetViewVisiable(convertView,R.park_item.pic_sec);
				SetViewVisiable(convertView,R.park_item.pic_thi);
				break;
			case 4:
				SetViewVisiable(convertView,R.park_item.pic_fir);
				SetViewVisiable(convertView,R.park_item.pic_sec);
				SetViewVisiable(convertView,R.park_item.pic_thi);
				SetViewVisiable(convertView,R.park_item.pic_fou);
				break;
			case 5:
				SetViewVisiable(convertView,R.park_item.pic_fir);
				SetViewVisiable(convertView,R.park_item.pic_sec);
				SetViewVisiable(convertView,R.park_item.pic_thi);
				SetViewVisiable(convertView,R.park_item.pic_fou);
				SetViewVisiable(convertView,R.park_item.pic_fiv);
				break;
			case 6:
				SetViewVisiable(convertView,R.park_item.pic_fir);
				SetViewVisiable(convertView,R.park_item.pic_sec);
				SetViewVisiable(convertView,R.park_item.pic_thi);
				SetViewVisiable(convertView,R.park_item.pic_fou);
				SetViewVisiable(convertView,R.park_item.pic_fiv);
				SetViewVisiable(convertView,R.park_item.pic_six);
				break;
			default:
				break;
            }
            return convertView;
        } catch (Exception e) {
            Log.i("listview", "===================" + e.toString());
        }
        return convertView;
    }
	//show textview
    private void InitTextView(View convertView, int resId, Spanned string) {
        TextView tv = ((TextView) convertView.findViewById(resId));
        tv.setText(string);
    }
    private void InitTextView(View convertView, int resId, String string) {
        TextView tv = ((TextView) convertView.findViewById(resId));
        tv.setText(string);
    }

    /**
     * Only ever makes a view visible; nothing in this adapter hides the icons or the distance unit
     * again.
     */
    private void SetViewVisiable(View convertView, int resId) {
        convertView.findViewById(resId).setVisibility(View.VISIBLE);
    }
}
