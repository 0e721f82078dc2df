/*
 * Callback contract that hands back an address value together with its time string.
 */
package com.youdao.control.interfaceIml;

public interface IDwTestCallBack{
	/**
	 * callback 
	 */
	public void yJCallBack(String address_Value,String addtime);
}
