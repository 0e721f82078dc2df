/*
 * Second-level list row showing one text value, with a clickable area that carries the caller's id
 * as its tag for the shared listener.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.control.R;

/**
 * function 列表二级目录view
 */
@SuppressLint("ViewConstructor")
public class SetChildView extends LocalRelativeLayout {

    private RelativeLayout selectedViewId;
    private TextView thectext;

	public SetChildView(Context paramActivity, OnClickListener lis) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity,
				R.layout.set_child_view, null);

		this.selectedViewId = ((RelativeLayout) convertView
				.findViewById(R.id.selectedViewId));
		this.thectext = ((TextView) convertView.findViewById(R.id.thectext));

		this.selectedViewId
				.setOnClickListener(lis);

		addView(convertView);
	}

	/**
	 * update list viewItem
	 */
	public void update(String showValue, String currentId, boolean isShow) {
		
			// The id tag is what the listener reads to identify the clicked row; the isShow
			// argument has no effect here.
			this.selectedViewId.setTag(currentId);
			this.thectext.setText(showValue);
	}
}
