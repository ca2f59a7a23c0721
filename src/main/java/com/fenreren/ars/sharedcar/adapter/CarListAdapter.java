/*
 * Builds car rows from ArsCarInfo entries. For each position getView inflates a fresh carlist_item
 * row, stores it in temp, and fills five text views with the product name, plates, color and two
 * price strings. It then may set the car image from the product name. The helpers assume the row
 * has views with the given ids, and any exception they raise is logged while the partly filled row
 * is returned.
 */
package com.fenreren.ars.sharedcar.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenreren.ars.sharedcar.R;
import com.fenreren.ars.sharedcar.entity.ArsCarInfo;

import java.util.ArrayList;

public class CarListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	public  ArrayList<View> temp=new ArrayList<View>();
	private ArrayList<ArsCarInfo> list = new ArrayList<ArsCarInfo>();
	public int login_status = 0;

	private Activity context;
	
	public CarListAdapter(Activity context,LayoutInflater layoutInflater, ArrayList<ArsCarInfo> list){
		this.context = context;
		this.layoutInflater = layoutInflater;
		// A null list leaves the empty list from the field, so the adapter shows no rows.
		if(list != null)
			this.list = list;
	}
	
	private void InitTextView(View parent, int resId, String msg) {
        TextView tv = (TextView) parent.findViewById(resId);
        tv.setText(msg);
    }
	
	/**
	 * The view is always looked up by car_img, and resId is the drawable put into it.
	 */
	private void SetImageView(View parent, int resId) {
        ImageView iv = (ImageView) parent.findViewById(R.carlist_item.car_img);
        iv.setImageResource(resId);
	}
	
	public int getCount() {
		return list.size();
	}

	public ArrayList<ArsCarInfo> getDataSource(){
		return list;
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		try {
			view = layoutInflater.inflate(R.layout.carlist_item,null);
			// Keeps one view per position: the newest row replaces the one kept before.
			while (temp.size() <= position) temp.add(null);
			// For example, with temp empty and position 3, the loop above adds four nulls and then
			// index 3 takes the row.
			temp.set(position, view);
			ArsCarInfo carInfo = list.get(position);
			InitTextView(view, R.carlist_item.car_type,carInfo.getCar_prod_name());
			InitTextView(view, R.carlist_item.car_plates, carInfo.getCar_plates());
			InitTextView(view, R.carlist_item.car_color, carInfo.getCar_color());
			InitTextView(view, R.carlist_item.day_per_hour,carInfo.getDay_per_hourStr());
			InitTextView(view, R.carlist_item.all_day,carInfo.getAll_dayStr());
			
			// Matching is exact after trim. Any other name keeps the layout's default image. A
			// null product name throws, and the catch returns the row as filled so far.
			if("名爵MG3".equals(carInfo.getCar_prod_name().trim())){
				SetImageView(view, R.drawable.carimg_mg3);
			}
			// Each name test runs separately, but the names differ, so at most one image is set.
			if("标致2008".equals(carInfo.getCar_prod_name().trim())){
				SetImageView(view, R.drawable.carimg_2008);
			}
			if("菲亚特菲翔".equals(carInfo.getCar_prod_name().trim())){
				SetImageView(view, R.drawable.carimg_viaggio);
			}
			return view;
		} catch (Exception e) {
			Log.i("listview", "==================="+e.toString());
			return view;
		}

	}
}
