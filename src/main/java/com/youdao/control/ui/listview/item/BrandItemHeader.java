/*
 * Section header row for the brand list, inflated from city_list_select. It shows only the item's
 * name in the header_text view, the same view ID that configurePinnedHeader looks up.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.fragment.conect.SearchBrandBase;

@SuppressLint("ViewConstructor")
public class BrandItemHeader extends LocalRelativeLayout{
	private TextView header_text;
	public BrandItemHeader(Context context) {
		super(context);
		View view = inflate(context, R.layout.city_list_select, null);
		header_text=(TextView)view.findViewById(R.id.header_text);
		addView(view);
	}
	public void update(SearchBrandBase itemValue) {
		header_text.setText(itemValue.name);
	}
}
