/*
 * List row that shows a location name and time from a CarDwLsItemBase, and sends clicks on its
 * thedeletelayout area to a listener shared by the caller.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.CarDwLsItemBase;

/**
 * function DW查询记录
 */
@SuppressLint("ViewConstructor")
public class DwlsListItem extends LocalRelativeLayout {

	private TextView item_title_title;
	private TextView item_title_time;
	private RelativeLayout thedeletelayout;

	public DwlsListItem(Context paramActivity, OnClickListener onclickcurrent) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity, R.layout.fragment_list_item_dwls, null);
		this.thedeletelayout = ((RelativeLayout) convertView.findViewById(R.id.thedeletelayout));
	    this.item_title_title = ((TextView) convertView.findViewById(R.id.item_title_title));
	    this.item_title_time = ((TextView) convertView.findViewById(R.id.item_title_time));
		
	    this.thedeletelayout.setOnClickListener(onclickcurrent);
		addView(convertView);
	}

	public void update(CarDwLsItemBase itemValue, int pos) {
		
		   // The position tag lets the shared listener tell which entry was clicked; it is reset
		   // on each update call, so it always matches the entry currently shown.
		   this.thedeletelayout.setTag(Integer.valueOf(pos));
		   this.item_title_title.setText(itemValue.locName);
		   this.item_title_time.setText(itemValue.locTime);
		
	}
}
