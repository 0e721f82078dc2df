/*
 * Groups an ordered list of track points with a flag that list rows read to choose between showing
 * every middle point or only the first one.
 */
package com.youdao.control.request.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹查询2
 */

public class BindCarItemGjcx4Base {
 
    public boolean isShowCurrentItem = false;
	public List<BindCarItemGjcx5Base> secList = new ArrayList<BindCarItemGjcx5Base>();
	
}
