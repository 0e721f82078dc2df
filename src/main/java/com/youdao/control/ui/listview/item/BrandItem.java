/*
 * Brand row showing an optional logo, the brand name and a selection mark. The logo drawable is
 * looked up by the name held in the item, and the text color and mark depend on selecteType.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.fragment.conect.SearchBrandBase;

@SuppressLint("ViewConstructor")
public class BrandItem extends LocalRelativeLayout{
	private TextView name;
	private ImageView image_clicked;
	private ImageView carpicid;
	private Context ctx;
	public BrandItem(Context context) {
		super(context);
		ctx=context;
		View view = inflate(context, R.layout.brand_item, null);
		name=(TextView)view.findViewById(R.id.name);
		image_clicked=(ImageView)view.findViewById(R.id.image_clicked);
		carpicid=(ImageView)view.findViewById(R.id.carpicid);
		addView(view);
	}
	public void update(SearchBrandBase itemValue) {
		int resId;
		if(!TextUtils.isEmpty(itemValue.logo)){
			carpicid.setVisibility(View.VISIBLE);
			// getIdentifier returns 0 when no drawable with that name exists in package
			// com.youdao.control, and setBackgroundResource(0) then clears the background.
			resId=ctx.getResources().getIdentifier(itemValue.logo, "drawable", "com.youdao.control");
			carpicid.setBackgroundResource(resId);
		}else{
			carpicid.setVisibility(View.GONE);
		}
		name.setText(itemValue.name);
		// selecteType 1 marks the row as selected: the highlight text color is used and the check
		// image is shown. Any other value resets both, which matters because rows are recycled.
		if(itemValue.selecteType==1){
			name.setTextColor(Color.parseColor("#fc862f"));
			image_clicked.setVisibility(View.VISIBLE);
		}else{
			name.setTextColor(Color.parseColor("#333333"));
			image_clicked.setVisibility(View.GONE);
		}
	}
}
