/*
 * Plain holder of a title, codes, a background id, and click and selection flags for one list
 * entry.
 */
package com.youdao.control.request.database;

public class Set4ValueBase {

    public String   TitleName_First;
	
	public int cSecondType;
	
	public String   cerrentCode_Sec_2;
	
	public String   TimeName_Second;
	
	public int      currentCode_First;
	
	public String   currentCode_Sec;
	
	public int      cerrentCode_Sec_Bg;
	
	public boolean isClickBoo;
	
	public boolean  isSelected;
}
