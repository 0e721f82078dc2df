/*
 * Top header row built from its own layout with a title and two icons, filled the same way as the
 * other header row; the listener and position arguments are ignored.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.control.R;

/**
 * function 列表head顶部
 */
@SuppressLint("ViewConstructor")
public class SetHeaderView2Top extends LocalRelativeLayout {

    private TextView thectext;
    private ImageView thelicon;
    private ImageView thericon;

	public SetHeaderView2Top(Context paramActivity, OnClickListener lis) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity, R.layout.set_headertop_view, null);
	    this.thectext = ((TextView)convertView.findViewById(R.id.thectext));
	    this.thelicon = ((ImageView)convertView.findViewById(R.id.thelicon));
	    this.thericon = ((ImageView)convertView.findViewById(R.id.thericon));
	    
		addView(convertView);
	}

	public void update(int leftIconRsId, int rightIconRsId, String tv, int pos) {
		this.thectext.setText(tv);
		// Both icons are applied as background resources; an id of 0 removes that icon.
		this.thelicon.setBackgroundResource(leftIconRsId);
		this.thericon.setBackgroundResource(rightIconRsId);
	}
}
