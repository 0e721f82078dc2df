/*
 * Second-level list row with a name label and a button whose text, background drawable and id tag
 * all come from the caller.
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
public class SetChildViewWithClick extends LocalRelativeLayout {

    private Button therighbtn;
    private TextView textValueWithName;

	public SetChildViewWithClick(Context paramActivity, OnClickListener lis) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity,
				R.layout.set_child_view_withclick, null);

		
		this.textValueWithName = ((TextView) convertView.findViewById(R.id.textValueWithName));
		this.therighbtn = ((Button) convertView.findViewById(R.id.therighbtn));

		this.therighbtn.setOnClickListener(lis);

		addView(convertView);
	}

	/**
	 * update list viewItem
	 */
	public void update(String showValue, String showVaueRight,String currentId, int currentBg) {
  
			this.textValueWithName.setText(showValue);
			this.therighbtn.setText(showVaueRight);
			// currentBg is used as a resource id; passing 0 removes the button's background.
			this.therighbtn.setBackgroundResource(currentBg);
			// 指定 id
			this.therighbtn.setTag(currentId);
	}
}
