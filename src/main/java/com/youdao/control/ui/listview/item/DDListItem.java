/*
 * Order list row filled from a GetDDItemBase. It shows id, orderStatus and aggregateAmount, each
 * after a fixed label, and addtime trimmed to its first 16 characters.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.request.database.GetDDItemBase;

@SuppressLint("ViewConstructor")
public class DDListItem extends LocalRelativeLayout{
	private TextView item_title,item_zt,item_zj,item_sj;
	public DDListItem(Context context) {
		super(context);
		View view = inflate(context, R.layout.fragment_list_item_dditem, null);
		item_title=(TextView)view.findViewById(R.id.item_title);
		item_zt=(TextView)view.findViewById(R.id.item_zt);
		item_zj=(TextView)view.findViewById(R.id.item_zj);
		item_sj=(TextView)view.findViewById(R.id.item_sj);
		addView(view);
	}
	public void update(GetDDItemBase itemValue,int pos,ImageFetcher mImageFetcher,int h) {
		item_title.setText("订单号："+itemValue.id);
		item_zt.setText("订单状态："+itemValue.orderStatus);
		item_zj.setText("总价："+itemValue.aggregateAmount+"元");
		// addtime must be non-null and at least 16 characters long, or this line throws.
		item_sj.setText("下单时间："+itemValue.addtime.substring(0, 16));
	}
}
