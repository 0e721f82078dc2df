/*
 * Help section header showing a title and left icon from a HelpAllItemBase. It also has a right
 * icon that is hidden for items with isTheCallPhone set.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.HelpAllItemBase;

@SuppressLint("ViewConstructor")
public class HelpHeaderView extends LocalRelativeLayout{
	private TextView thectext;
	private ImageView thelicon;
	private ImageView thericon;
	public HelpHeaderView(Context context) {
		super(context);
		View view = inflate(context,R.layout.help_header_view, null);
		thectext=(TextView)view.findViewById(R.id.thectext);
		thelicon=(ImageView)view.findViewById(R.id.thelicon);
		thericon=(ImageView)view.findViewById(R.id.thericon);
		addView(view);
	}
	/**
	 * logoList and pos are both drawable resource IDs. pos becomes the right icon's background
	 * only when isTheCallPhone is false.
	 */
	public void update(HelpAllItemBase str,int pos) {
		thectext.setText(str.titleList);
		thelicon.setBackgroundResource(str.logoList);
		if(str.isTheCallPhone){
			thericon.setVisibility(View.GONE);
		}else{
			thericon.setBackgroundResource(pos);
			thericon.setVisibility(View.VISIBLE);
		}
	}
	
}
