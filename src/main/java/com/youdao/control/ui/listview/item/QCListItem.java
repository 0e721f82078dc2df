/*
 * A list row view for a BindCarItemBase record: the constructor inflates the layout once and keeps
 * its avatar and two text views. Each call to update then refills them from the record. The avatar
 * comes from the passed ImageFetcher, or a default drawable if there is no URL. The text shows the
 * plate name, and a count badge appears only for a nonzero value.
 */
package com.youdao.control.ui.listview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.request.database.BindCarItemBase;

@SuppressLint("ViewConstructor")
public class QCListItem extends LocalRelativeLayout
{
	private ImageView item_avatar;
	private TextView thecallbtn;
	private TextView therequestecount;
	
	public QCListItem(Context context)
	{
		super(context);
		
		View view = View.inflate(context, R.layout.fragment_list_item_qc, null);
		
		item_avatar = (ImageView)view.findViewById(R.id.item_avatar);
		
		thecallbtn = (TextView)view.findViewById(R.id.thecallbtn);
		
		therequestecount = (TextView)view.findViewById(R.id.therequestecount);
		
		this.addView(view);
	}

	public void update(BindCarItemBase itemValue, int pos, ImageFetcher mImageFetcher, int imageSize)
	{
		// An empty or null URL sets the default drawable, which replaces any avatar left from an
		// earlier record.
		if(!TextUtils.isEmpty(itemValue.pictureUrl))
		{
			mImageFetcher.loadImage(itemValue.pictureUrl, item_avatar, imageSize, imageSize, 0, true);
		}
		else {
			item_avatar.setImageResource(R.drawable.avatardefault);
		}
		thecallbtn.setText(itemValue.platename);
		// The badge hides for null, empty or exactly "0". A value like "3" is shown as is, and
		// "00" would still show.
		if(!TextUtils.isEmpty(itemValue.unRequestCount) && !itemValue.unRequestCount.equals("0"))
		{
			therequestecount.setText(itemValue.unRequestCount);
			therequestecount.setVisibility(View.VISIBLE);
		}
		else {
			therequestecount.setVisibility(View.GONE);
		}
	}
}
