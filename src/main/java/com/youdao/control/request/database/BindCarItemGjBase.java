package com.youdao.control.request.database;

/**
 * Plain holder for a trip's start and end coordinates, addresses, times and driver name. It has no
 * parsing logic.
 */
public class BindCarItemGjBase {
	
	public String x_start;
	public String y_start;
	public String x_end;
	public String y_end;
	public String adress_start;
	public String adress_end;
	public String addtime_start;
	public String addtime_end;
	public String customerName; // 司机名字
	public boolean isStartLocalName;
	public boolean isEndLocalName;

}
