/*
 * List row for a track group that shows its first point as the start, its last as the end, and the
 * points between them in one of two modes chosen by the group's isShowCurrentItem flag. Expanded
 * mode lists every middle point in one text view; collapsed mode shows only the second point. The
 * four toggle views share one click listener and carry the row position as their tag, so the
 * listener can tell which group was clicked.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.BindCarItemGjcx4Base;
import com.youdao.control.request.database.BindCarItemGjcx5Base;

/**
 * function 轨迹查询3 有开始有结束有轨迹信息
 */
@SuppressLint("ViewConstructor")
public class GjListItemI3 extends LocalRelativeLayout {

	private TextView thestarttime_v;
	private TextView thestartloc_v;
	private TextView theendtime_v;
	private TextView theendloc_v;
	private TextView theRightPersonal;
	private TextView thetest_tj_value;
	private ImageView thericon_right_xia;
	private TextView thetest_tjzs_value;
	private ImageView thericon_right;
	public GjListItemI3(Context paramActivity, OnClickListener onlisten) {
		super(paramActivity);
		View convertView = View.inflate(paramActivity,R.layout.fragment_list_item_gjcx_i3, null);

		
		this.thestarttime_v = ((TextView) convertView
				.findViewById(R.id.thestarttime_v));
		this.thestartloc_v = ((TextView) convertView
				.findViewById(R.id.thestartloc_v));
		this.theendtime_v = ((TextView) convertView
				.findViewById(R.id.theendtime_v));
		this.theendloc_v = ((TextView) convertView
				.findViewById(R.id.theendloc_v));
		this.theRightPersonal = ((TextView) convertView
				.findViewById(R.id.theRightPersonal));
		
		this.thetest_tj_value = ((TextView) convertView.findViewById(R.id.thetest_tj_value));
		this.thericon_right_xia = ((ImageView) convertView.findViewById(R.id.thericon_right_xia));
		this.thetest_tjzs_value = ((TextView) convertView.findViewById(R.id.thetest_tjzs_value));
		this.thericon_right = ((ImageView) convertView.findViewById(R.id.thericon_right));
		
		this.thetest_tj_value.setOnClickListener(onlisten);
		this.thericon_right_xia.setOnClickListener(onlisten);
		this.thetest_tjzs_value.setOnClickListener(onlisten);
		this.thericon_right.setOnClickListener(onlisten);
		
		addView(convertView);
	}

	public void update(BindCarItemGjcx4Base itemValue, int pos) {
		 
			// All four toggle views get the position on every update, because only one pair is
			// visible at a time and either pair may be clicked.
			this.thetest_tj_value.setTag(Integer.valueOf(pos));
			this.thericon_right_xia.setTag(Integer.valueOf(pos));
			this.thetest_tjzs_value.setTag(Integer.valueOf(pos));
			this.thericon_right.setTag(Integer.valueOf(pos));
			
			// Expanded: the full middle list and its indicator are shown, and the single-entry
			// summary pair is hidden.
			if(itemValue.isShowCurrentItem){
				this.thetest_tj_value.setVisibility(View.VISIBLE);
				this.thericon_right_xia.setVisibility(View.VISIBLE);
				this.thetest_tjzs_value.setVisibility(View.GONE);
				this.thericon_right.setVisibility(View.GONE);
				
				//开始
				BindCarItemGjcx5Base baseFirst = itemValue.secList.get(0);
				this.theRightPersonal.setText(baseFirst.customerName);
				this.thestarttime_v.setText(baseFirst.addtime);
				this.thestartloc_v.setText(baseFirst.address_Value);
				//结束
				BindCarItemGjcx5Base baseEnd = itemValue.secList.get(itemValue.secList.size() - 1);
				this.theendtime_v.setText(baseEnd.addtime);
				this.theendloc_v.setText(baseEnd.address_Value);
				
				// 轨迹展示
				String sbuffer = "";
				// Skips the first and last entries and joins each remaining entry's time and
				// location with newlines; with five entries the text holds entries 1 to 3, six
				// lines in all. With two or fewer entries the text stays empty.
				for (int i = 0 ; i < itemValue.secList.size() ; i ++) {
					if(i != 0 && i != (itemValue.secList.size() - 1)){
						 if(TextUtils.isEmpty(sbuffer)){
							 sbuffer = sbuffer + itemValue.secList.get(i).addtime + "\n" + itemValue.secList.get(i).address_Value;
						 }else{
							 sbuffer = sbuffer + "\n" + itemValue.secList.get(i).addtime + "\n" + itemValue.secList.get(i).address_Value;
						 }
						
					}
				}
				this.thetest_tj_value.setText(sbuffer);
				
			}else{
				// Collapsed: only the summary of the first middle point and its indicator are
				// shown.
				this.thetest_tj_value.setVisibility(View.GONE);
				this.thericon_right_xia.setVisibility(View.GONE);
				this.thetest_tjzs_value.setVisibility(View.VISIBLE);
				this.thericon_right.setVisibility(View.VISIBLE);
	             // 开始
				BindCarItemGjcx5Base base1 = itemValue.secList.get(0);
				this.theRightPersonal.setText(base1.customerName);
				//开始时间
				this.thestarttime_v.setText(base1.addtime);
				//开始地点
				this.thestartloc_v.setText(base1.address_Value);
				//结束
				BindCarItemGjcx5Base baseend = itemValue.secList.get(itemValue.secList.size() - 1);
				//结束时间
				this.theendtime_v.setText(baseend.addtime);
				//结束地点
				this.theendloc_v.setText(baseend.address_Value);
				
				//中间第一条记录
				BindCarItemGjcx5Base base2 = itemValue.secList.get(1);
				this.thetest_tjzs_value.setText(base2.addtime + "\n" + base2.address_Value);
				
			}
		  
	}
}
