/*
 * Footer row holding a single submit button wired to the caller's click listener; it has no update
 * method, so its content comes only from its layout.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.youdao.control.R;

/**
 * function 列表head2 尾部
 */
@SuppressLint("ViewConstructor")
public class SetHeaderView2 extends LocalRelativeLayout {

   
	private Button submit_btn;

	public SetHeaderView2(Context paramActivity, OnClickListener lis) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity, R.layout.set_header_view2, null);
		this.submit_btn = ((Button) convertView.findViewById(R.id.submit_btn)); 
		this.submit_btn.setOnClickListener(lis);
		addView(convertView);
	}

}
