/*
 * A list row view for a BindCarItemBase record, built once in the constructor and refilled by
 * update. update loads the avatar through the given ImageFetcher at imageSize by imageSize, or
 * uses a default drawable when the URL is empty. It then shows the plate name as the title and
 * sets the text and colour of the status label from status1.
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
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.request.database.BindCarItemBase;

@SuppressLint("ViewConstructor")
public class ZxsxListItem extends LocalRelativeLayout 
{
	private ImageView item_avatar;
	private TextView item_title;
	private TextView thecallbtn;
	
	public ZxsxListItem(Context context)
	{
		super(context);
		
		View view = View.inflate(context, R.layout.fragment_list_item_zxsx, null);
		
		item_avatar = (ImageView)view.findViewById(R.id.item_avatar);
		
		item_title = (TextView)view.findViewById(R.id.item_title);
		
		thecallbtn = (TextView)view.findViewById(R.id.thecallbtn);
		
		this.addView(view);
	}

	public void update(BindCarItemBase itemValue, int pos, ImageFetcher mImageFetcher, int imageSize)
	{
		if(!TextUtils.isEmpty(itemValue.pictureUrl))
		{
			mImageFetcher.loadImage(itemValue.pictureUrl, item_avatar, imageSize, imageSize, 0, true);
		}
		else {
			item_avatar.setImageResource(R.drawable.avatardefault);
		}
		item_title.setText(itemValue.platename);
		
		// Only the exact string "0" gives the green label, and any other value, such as "1", gives
		// the orange one. status1 must not be null, since equals is called on it.
		if(itemValue.status1.equals("0"))
		{
			//green
			thecallbtn.setTextColor(Color.parseColor("#449900"));
			thecallbtn.setText("认证车辆");
		}
		else {
			//orange
			thecallbtn.setTextColor(Color.parseColor("#fc862f"));
			thecallbtn.setText("绑定车辆");
		}
	}
}
