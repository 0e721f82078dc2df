/*
 * Track row showing start and end times, start and end addresses and a customer name. Below these
 * it shows either all secList entries in one text or just the first entry, chosen by isShow. Four
 * controls, two for each state, share the listener given at construction. Each control carries the
 * row position as its tag so the listener can tell which row was clicked.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.request.database.BindCarItemGjcxBase;

@SuppressLint("ViewConstructor")
public class GjListItem extends LocalRelativeLayout{
	private TextView thestarttime_v,thestartloc_v,theendtime_v,theendloc_v,theRightPersonal,thetest_tj_value;
	private ImageView thericon_right_xia;
	private TextView thetest_tjzs_value;
	private ImageView thericon_right;
	public GjListItem(Context context,OnClickListener onlisten) {
		super(context);
		View view = inflate(context, R.layout.fragment_list_item_gjcx1, null);
		thestarttime_v=(TextView)view.findViewById(R.id.thestarttime_v);
		thestartloc_v=(TextView)view.findViewById(R.id.thestartloc_v);
		theendtime_v=(TextView)view.findViewById(R.id.theendtime_v);
		theendloc_v=(TextView)view.findViewById(R.id.theendloc_v);
		theRightPersonal=(TextView)view.findViewById(R.id.theRightPersonal);
		thetest_tj_value=(TextView)view.findViewById(R.id.thetest_tj_value);
		thericon_right_xia=(ImageView)view.findViewById(R.id.thericon_right_xia);
		thetest_tjzs_value=(TextView)view.findViewById(R.id.thetest_tjzs_value);
		thericon_right=(ImageView)view.findViewById(R.id.thericon_right);
		thetest_tj_value.setOnClickListener(onlisten);
		thericon_right_xia.setOnClickListener(onlisten);
		thetest_tjzs_value.setOnClickListener(onlisten);
		thericon_right.setOnClickListener(onlisten);
		addView(view);
	}
	public void update(BindCarItemGjcxBase itemValue,int pos) {
		thestarttime_v.setText(itemValue.addtime_start);
		theendtime_v.setText(itemValue.addtime_end);
		theendloc_v.setText(itemValue.adress_end);
		thestartloc_v.setText(itemValue.adress_start);
		theRightPersonal.setText(itemValue.customername);
		// Tags are rewritten on every update because a recycled row can now stand for a different
		// position.
		thetest_tj_value.setTag(pos);
		thericon_right_xia.setTag(pos);
		thetest_tjzs_value.setTag(pos);
		thericon_right.setTag(pos);
		// Exactly one pair of controls is visible: the full-list text and its icon when isShow is
		// true, and the first-entry text and its icon otherwise.
		if(itemValue.isShow){
			thetest_tj_value.setVisibility(View.VISIBLE);
			thericon_right_xia.setVisibility(View.VISIBLE);
			thetest_tjzs_value.setVisibility(View.GONE);
			thericon_right.setVisibility(View.GONE);
			String sbuffer="";
			// Each entry adds its time and name on separate lines, with a newline separator only
			// once sbuffer is non-empty. For example, two entries give "t1\nn1\nt2\nn2", and an
			// empty secList leaves the text empty.
			for(int i=0;i<itemValue.secList.size();i++){
				if(TextUtils.isEmpty(sbuffer)){
					sbuffer+=itemValue.secList.get(i).addtime+"\n"+itemValue.secList.get(i).tjName;
				}else{
					sbuffer+="\n"+itemValue.secList.get(i).addtime+"\n"+itemValue.secList.get(i).tjName;
				}
			}
			thetest_tj_value.setText(sbuffer);
		}else{
			thetest_tj_value.setVisibility(View.GONE);
			thericon_right_xia.setVisibility(View.GONE);
			thetest_tjzs_value.setVisibility(View.VISIBLE);
			thericon_right.setVisibility(View.VISIBLE);
			// The first-entry text shows firstTime and firstName on two lines.
			thetest_tjzs_value.setText(itemValue.firstTime+"\n"+itemValue.firstName);
		}
	}
	
}
