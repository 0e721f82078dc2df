/*
 * A list row view for a SqSecCarItemBase record. The constructor inflates the layout and gives the
 * same click listener to both buttons. update fills the nick and phone, and stores the row
 * position as a button tag. The validity value picks the state: 1 or 0 shows the status label and
 * hides the second button, and any other value shows that button instead.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.SqSecCarItemBase;

@SuppressLint("ViewConstructor")
public class SqListItem extends LocalRelativeLayout
{
	private TextView item_nc;
	private TextView item_title;
	private TextView thecallbtn;
	private TextView cxsqbtn;
	
	private TextView theisrz;
	
	public SqListItem(Context context, OnClickListener onlisten)
	{
		super(context);
		
		View view = View.inflate(context, R.layout.fragment_list_item_sq, null);
		
		item_nc = (TextView)view.findViewById(R.id.item_nc);
		item_title = (TextView)view.findViewById(R.id.item_title);
		thecallbtn = (TextView)view.findViewById(R.id.thecallbtn);
		thecallbtn.setOnClickListener(onlisten);
		
		theisrz = (TextView)view.findViewById(R.id.theisrz);
		
		cxsqbtn = (TextView)view.findViewById(R.id.cxsqbtn);
		cxsqbtn.setOnClickListener(onlisten);
		
		this.addView(view);
	}

	public void update(SqSecCarItemBase itemValue, int pos)
	{
		item_nc.setText(itemValue.nick);
		item_title.setText(itemValue.phone);
		
		// Set again on every update, so the tag holds this call's pos rather than one from an
		// earlier record.
		thecallbtn.setTag(Integer.valueOf(pos));
		
		if(itemValue.validity == 1)
		{
			//已认证
			cxsqbtn.setVisibility(View.GONE);
			theisrz.setVisibility(View.VISIBLE);
			theisrz.setText("已认证");
		}
		else if(itemValue.validity == 0)
		{
			//未认证
			cxsqbtn.setVisibility(View.GONE);
			theisrz.setVisibility(View.VISIBLE);
			theisrz.setText("未认证");
		}
		else {
			// This button gets its tag only in this branch, because the other two branches hide
			// it.
			cxsqbtn.setTag(Integer.valueOf(pos));
			cxsqbtn.setVisibility(View.VISIBLE);
			theisrz.setVisibility(View.GONE);
		}
	}
	
}
