/*
 * History row showing the customer name, the time the entry was added after a fixed prefix and
 * trimmed to 16 characters, and the entry's content.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.BindCarHistroyItemBase;

@SuppressLint("ViewConstructor")
public class HistroyListItem extends LocalRelativeLayout{
	private TextView item_title,item_title2,item_title3;
	public HistroyListItem(Context context) {
		super(context);
		View view = inflate(context, R.layout.fragment_list_item_his, null);
		item_title=(TextView)view.findViewById(R.id.item_title);
		item_title2=(TextView)view.findViewById(R.id.item_title2);
		item_title3=(TextView)view.findViewById(R.id.item_title3);
		addView(view);
	}
	public void update(BindCarHistroyItemBase itemValue) {
		item_title.setText(itemValue.customerName);
		// addtime must have at least 16 characters, or substring throws here.
		item_title2.setText("在"+itemValue.addtime.substring(0, 16));
		item_title3.setText(itemValue.content);
	}
}
