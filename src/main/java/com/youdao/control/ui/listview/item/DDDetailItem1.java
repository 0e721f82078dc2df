/*
 * Order detail line filled from a GetDDDetailItemBase. It shows the brand name, quantity, unit
 * price with a unit suffix, and order time, each after a fixed label.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.GetDDDetailItemBase;

@SuppressLint("ViewConstructor")
public class DDDetailItem1 extends LocalRelativeLayout{
	private TextView item_title,item_zt,item_zj,item_sj;
	public DDDetailItem1(Context context) {
		super(context);
		View view = inflate(context, R.layout.fragment_list_item_dditem1, null);
		item_title=(TextView)view.findViewById(R.id.item_title);
		item_zt=(TextView)view.findViewById(R.id.item_zt);
		item_zj=(TextView)view.findViewById(R.id.item_zj);
		item_sj=(TextView)view.findViewById(R.id.item_sj);
		addView(view);
	}
	public void update(GetDDDetailItemBase itemValue,int pos) {
		item_title.setText("车辆品牌："+itemValue.adaptationBrandName);
		item_zt.setText("数量："+itemValue.number);
		item_zj.setText("单价："+itemValue.unitPrice+"元");
		// Only the first 16 characters of addtime are shown, so a shorter or null value throws
		// here.
		item_sj.setText("下单时间："+itemValue.addtime.substring(0, 16));
	}
}
