/*
 * Track row variant showing the same start and end times, start and end addresses and customer
 * name as GjListItem, without the section of secondary entries.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.BindCarItemGjcxBase;

@SuppressLint("ViewConstructor")
public class GjNoSecListItem extends LocalRelativeLayout{
	private TextView thestarttime_v,thestartloc_v,theendtime_v,theendloc_v,theRightPersonal;
	public GjNoSecListItem(Context context,OnClickListener onlisten) {
		super(context);
		View view = inflate(context, R.layout.fragment_list_item_gjcx2, null);
		thestarttime_v=(TextView)view.findViewById(R.id.thestarttime_v);
		thestartloc_v=(TextView)view.findViewById(R.id.thestartloc_v);
		theendtime_v=(TextView)view.findViewById(R.id.theendtime_v);
		theendloc_v=(TextView)view.findViewById(R.id.theendloc_v);
		theRightPersonal=(TextView)view.findViewById(R.id.theRightPersonal);
		addView(view);
	}
	/**
	 * Every text field is set on each call, so a recycled row never keeps text from its previous
	 * item.
	 */
	public void update(BindCarItemGjcxBase itemValue,int pos) {
		thestarttime_v.setText(itemValue.addtime_start);
		theendtime_v.setText(itemValue.addtime_end);
		theendloc_v.setText(itemValue.adress_end);
		thestartloc_v.setText(itemValue.adress_start);
		theRightPersonal.setText(itemValue.customername);
	}
	
}
