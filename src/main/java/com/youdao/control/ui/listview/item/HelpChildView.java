/*
 * Help answer row with a title line and a detail line that is shown only when there is detail text
 * and the caller allows it.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;

@SuppressLint("ViewConstructor")
public class HelpChildView extends LocalRelativeLayout{
	private TextView thectext,thectextvalue;
	public HelpChildView(Context context) {
		super(context);
		View view = inflate(context,R.layout.help_child_view, null);
		thectext=(TextView)view.findViewById(R.id.thectext);
		thectextvalue=(TextView)view.findViewById(R.id.thectextvalue);
		addView(view);
	}
	public void update(String str,String str2,boolean isShow) {
		thectext.setText(str);
		// Both conditions are needed. For example, ("Q", "", true) hides the detail line, and the
		// hidden view keeps whatever text it had before.
		if(!TextUtils.isEmpty(str2)&&isShow){
			thectextvalue.setText(str2);
			thectextvalue.setVisibility(View.VISIBLE);
		}else{
			thectextvalue.setVisibility(View.GONE);
		}
	}
	
}
