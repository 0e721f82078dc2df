/*
 * List row that shows a start point and an end point from a group's track list, taking the first
 * entry as the start and the second as the end.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.BindCarItemGjcx4Base;

/**
 * function 轨迹查询2 有开始有结束
 */
@SuppressLint("ViewConstructor")
public class GjListItemI2 extends LocalRelativeLayout {

	private TextView thestarttime_v;
	private TextView thestartloc_v;
	private TextView theendtime_v;
	private TextView theendloc_v;
	private TextView theRightPersonal;

	/**
	 * onlisten is accepted but not attached to any view.
	 */
	public GjListItemI2(Context paramActivity, OnClickListener onlisten) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity,
				R.layout.fragment_list_item_gjcx_i2, null);

		this.thestarttime_v = ((TextView) convertView
				.findViewById(R.id.thestarttime_v));
		this.thestartloc_v = ((TextView) convertView
				.findViewById(R.id.thestartloc_v));
		this.theendtime_v = ((TextView) convertView
				.findViewById(R.id.theendtime_v));
		this.theendloc_v = ((TextView) convertView
				.findViewById(R.id.theendloc_v));
		this.theRightPersonal = ((TextView) convertView
				.findViewById(R.id.theRightPersonal));

		addView(convertView);
	}

	public void update(BindCarItemGjcx4Base itemValue, int pos) {

		// Each half is filled only when its entry exists, so a one-entry list sets the start
		// fields and leaves the end fields untouched. Entries past the second are ignored.
		if (itemValue.secList.size() > 0) {
			this.thestarttime_v.setText(itemValue.secList.get(0).addtime);
			this.thestartloc_v
					.setText(itemValue.secList.get(0).address_Value);
			this.theRightPersonal
					.setText(itemValue.secList.get(0).customerName);
		} 

		if (itemValue.secList.size() > 1) {
			this.theendtime_v.setText(itemValue.secList.get(1).addtime);
			this.theendloc_v.setText(itemValue.secList.get(1).address_Value);
		}
	}
}
