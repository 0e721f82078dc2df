/*
 * Single-method listener that receives one action string.
 */
package com.youdao.control.interfaceIml;

public interface ReceiverInterface4activity {
	/**
	 * 
	 * @ClassName: ReceiverInterface4activity
	 *
	 * @desc:广播activity刷新界面
	 */

	public void receiver4RefreshView(String action);
}
