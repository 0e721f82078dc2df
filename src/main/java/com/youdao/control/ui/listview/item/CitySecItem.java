/*
 * Single city row inflated from city_list_item. update only replaces the name text, so one
 * instance can be reused for any string.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;

@SuppressLint("ViewConstructor")
public class CitySecItem extends LocalRelativeLayout{
	private TextView name;
	public CitySecItem(Context context) {
		super(context);
		View view = inflate(context, R.layout.city_list_item, null);
		name=(TextView)view.findViewById(R.id.name);
		addView(view);
	}
	public void update(String itemValue) {
		 name.setText(itemValue);
	}
}
