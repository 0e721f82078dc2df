/*
 * Parses a list reply into SqCarItemBase items, tagging each with its position in the "data"
 * array.
 */
package com.youdao.control.request.adapter;

import com.youdao.control.request.database.SqCarItemBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSqListAdapter extends CommonResult
{
	public List<SqCarItemBase>albumList;
	//json格式解析
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		 boolean b=true;
		 // 创建列表集合对象
		 albumList = new ArrayList<SqCarItemBase>();
		 if(!super.fromJson(data))
			{
				b=false;
			}
			else
			{
				JSONObject 	object 		= new JSONObject(data);
				JSONArray 	jsonArray 	= object.optJSONArray("data");
				if(jsonArray == null||jsonArray.length() == 0) 
				{
					
				}
				else
				{
		    		for (int i = 0; i < jsonArray.length(); i++) 
		    		{
		    			JSONObject jsonData = jsonArray.getJSONObject(i);
		    			SqCarItemBase album =new SqCarItemBase();
		    			// Set before the item parses its own fields; every item is added, so with
		    			// four entries the tags are 0 to 3 in list order.
		    			album.tag=i;
		    			album.fromJson(jsonData);
		    			albumList.add(album);
		    		}
				}
			}
		 return b;
	}
}
