/*
 * Plain holder pairing an ID string and a value string with a selection flag.
 */
package com.youdao.control.ui.listview.adapter;

public class HelpBase4By {
	public boolean isSelected;
	public String isTheID;
	public String isTheValue;
}
