package com.youdao.control.request.database;

/**
 * Dw查询记录
 */
public class CarDwLsItemBase {

	// 位置时间
	public String locTime;
	// Y
	public String deviced_Y;
	// deviced
	public String deviced;
	// 位置区域名
	public String locName;
	// X
	public String deviced_X;
	

}
