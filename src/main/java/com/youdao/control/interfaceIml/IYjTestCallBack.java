/*
 * Callback contract that reports a single integer address value to its listener.
 */
package com.youdao.control.interfaceIml;

public interface IYjTestCallBack{
	/**
	 * callback 
	 */
	public void yJCallBack(int address_Value);
}
