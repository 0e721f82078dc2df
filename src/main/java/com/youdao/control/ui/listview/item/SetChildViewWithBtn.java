/*
 * Second-level list row with a text label and a button whose selected state and id tag are set for
 * each entry.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.youdao.control.R;

/**
 * function 列表二级目录是一个按钮
 */
@SuppressLint("ViewConstructor")
public class SetChildViewWithBtn extends LocalRelativeLayout {

    private Button therightbtn;
    private TextView theTextValue_Sec;

	public SetChildViewWithBtn(Context paramActivity, OnClickListener lis) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity,
				R.layout.set_child_view_withebtn, null);

		this.theTextValue_Sec = ((TextView) convertView.findViewById(R.id.theTextValue_Sec));
		this.therightbtn = ((Button) convertView.findViewById(R.id.therightbtn));

		this.therightbtn.setOnClickListener(lis);

		addView(convertView);
	}
  
	 public void update(String cenValue, String currentId, boolean booleanIsSelected)
	  {
	    this.theTextValue_Sec.setText(cenValue);
	    // Setting the selected state on every update makes the button reflect only the current
	    // entry, and the tag gives the shared listener that entry's id.
	    this.therightbtn.setSelected(booleanIsSelected);
	    this.therightbtn.setTag(currentId);
	   
	  }
}
