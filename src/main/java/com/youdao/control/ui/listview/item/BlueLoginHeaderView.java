/*
 * Header row inflated from help_header_view. It shows a label, left and right icons, and a delete
 * area that can be shown or hidden. Clicks on that area go to the listener given at construction.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.control.R;

@SuppressLint("ViewConstructor")
public class BlueLoginHeaderView extends LocalRelativeLayout{
	private TextView thectext;
	private ImageView thelicon;
	private ImageView thericon;
	private RelativeLayout thedeletelayout;
	public BlueLoginHeaderView(Context context,OnClickListener lis) {
		super(context);
		View view = inflate(context,R.layout.help_header_view, null);
		thectext=(TextView)view.findViewById(R.id.thectext);
		thelicon=(ImageView)view.findViewById(R.id.thelicon);
		thericon=(ImageView)view.findViewById(R.id.thericon);
		thedeletelayout=(RelativeLayout)view.findViewById(R.id.thedeletelayout);
		thedeletelayout.setOnClickListener(lis);
		addView(view);
	}
	/**
	 * itemValue and pos2 are drawable resource IDs for the left and right icons. pos is stored as
	 * the delete area's tag so the shared listener can tell which row was clicked. isBj decides
	 * whether that area is visible.
	 */
	public void update(int itemValue,int pos2,String str,boolean isBj,int pos) {
		thectext.setText(str);
		thelicon.setBackgroundResource(itemValue);
		thericon.setBackgroundResource(pos2);
		thedeletelayout.setTag(pos);
		if(isBj){
			thedeletelayout.setVisibility(View.VISIBLE);
		}else{
			thedeletelayout.setVisibility(View.GONE);
		}
	}
	
}
