/*
 * Reads a picture list from data.picturelist after the base status check, turning each entry into
 * an ImageDataBase whose imageUrl1 is the BaseTask.ImageUrl prefix plus the entry's picurl.
 */
package com.youdao.control.request.adapter;

import com.youdao.control.interfaceIml.ImageDataBase;
import com.youdao.control.request.utils.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSult extends CommonResult
{
	/**
	 * Assigned only after a successful status check; on failure it keeps its earlier value, null
	 * on a new object.
	 */
	public List<ImageDataBase>picturelist;
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		boolean b=true;
		if(!super.fromJson(data))
		{
			b=false;
		}
		else
		{
			JSONObject dataObject=new JSONObject(data);
			JSONObject innerObject = dataObject.optJSONObject("data");
			// A missing data object or picturelist array leaves an empty list.
			JSONArray 	jsonArray 	= innerObject == null ? null : innerObject.optJSONArray("picturelist");
			picturelist=new ArrayList<ImageDataBase>();
			if(jsonArray!=null)
			{
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject tempObj = jsonArray.getJSONObject(i);
					String picurl=tempObj.optString("picurl");
					// A missing picurl gives "", leaving just the prefix; "a.jpg" becomes ImageUrl
					// + "a.jpg".
					picurl=BaseTask.ImageUrl+picurl;
					ImageDataBase dm=new ImageDataBase();
					dm.imageUrl1=picurl;
					picturelist.add(dm);
				}
			}
		}
		return b;
	}
}
