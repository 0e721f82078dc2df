/*
 * Order summary row filled from four plain strings, each shown after a fixed label. The third
 * string gets a unit suffix and the fourth is cut to 16 characters.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;

@SuppressLint("ViewConstructor")
public class DDDetailItem2 extends LocalRelativeLayout{
	private TextView item_title,item_zt,item_zj,item_sj;
	public DDDetailItem2(Context context) {
		super(context);
		View view = inflate(context, R.layout.fragment_list_item_dditem2, null);
		item_title=(TextView)view.findViewById(R.id.item_title);
		item_zt=(TextView)view.findViewById(R.id.item_zt);
		item_zj=(TextView)view.findViewById(R.id.item_zj);
		item_sj=(TextView)view.findViewById(R.id.item_sj);
		addView(view);
	}
	public void update(String ddh,String ddzt,String zj,String xdsj) {
		item_title.setText("订单号："+ddh);
		item_zt.setText("订单状态："+ddzt);
		item_zj.setText("总价："+zj+"元");
		// xdsj must have at least 16 characters, or substring throws
		// StringIndexOutOfBoundsException.
		item_sj.setText("下单时间："+xdsj.substring(0, 16));
	}
}
