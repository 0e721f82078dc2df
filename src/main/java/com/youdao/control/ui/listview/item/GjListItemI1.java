/*
 * List row that shows only the first track point of a group: its time, location and customer name.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.BindCarItemGjcx4Base;

/**
 * function 轨迹查询1
 */
@SuppressLint("ViewConstructor")
public class GjListItemI1  extends LocalRelativeLayout{

	 
	 private TextView theendtime_v;
	 private TextView theendloc_v;
	 private TextView theRightPersonal;
	 
	/**
	 * The listener argument is not attached to any view here.
	 */
	public GjListItemI1(Context paramActivity, OnClickListener onlisten) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity,
				R.layout.fragment_list_item_gjcx_i1, null);
		
		
		 this.theendtime_v = ((TextView)  convertView.findViewById(R.id.theendtime_v));
		 this.theendloc_v = ((TextView)  convertView.findViewById(R.id.theendloc_v));
		 this.theRightPersonal = ((TextView)  convertView.findViewById(R.id.theRightPersonal));
		 
		addView(convertView);
	}

	public void update(BindCarItemGjcx4Base itemValue, int pos) {
		// secList must hold at least one entry, because get(0) throws IndexOutOfBoundsException on
		// an empty list.
		this.theendtime_v.setText(itemValue.secList.get(0).addtime);
		this.theendloc_v.setText(itemValue.secList.get(0).address_Value);
		this.theRightPersonal.setText(itemValue.secList.get(0).customerName); 
		
	}
}
