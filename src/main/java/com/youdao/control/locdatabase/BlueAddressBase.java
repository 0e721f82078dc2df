/*
 * Row model for the ALBUMS table, filled from a database cursor by column position; titleName,
 * isDelete, isDeleteName and isShowSec are not touched by either parse method.
 */
package com.youdao.control.locdatabase;

import android.database.Cursor;

/**  
 * @desc:blueaddressBase
 * @ClassName: BlueAddressBase
 * 
*/
public class BlueAddressBase {

	public String nickname;
	public String blueaddress;
	public String customerid;
	public String id;
	public String plate;
	public String devicedId;
	
	public String titleName;
	public boolean isDelete;
	public boolean isDeleteName;
	public boolean isShowSec;
	public int currentSize;
	
	/**
	 * Reads columns 0 to 5 by position, so the query must select NAME, BLUEADDRESS, CUSTOMERID,
	 * ID, PLATE, DEVICEDID in exactly that order.
	 */
	public void parseFromCursor(Cursor cursor) {
		this.nickname = cursor.getString(0);
		this.blueaddress = cursor.getString(1);
		this.customerid = cursor.getString(2);
		this.id = cursor.getString(3);
		this.plate = cursor.getString(4);
		this.devicedId = cursor.getString(5);
	}
	/**
	 * Same as parseFromCursor plus column 6 read as an int into currentSize, matching the count(*)
	 * column of the grouped query in selectListSize.
	 */
	public void parseFromCursor2 (Cursor cursor) {
		this.nickname = cursor.getString(0);
		this.blueaddress = cursor.getString(1);
		this.customerid = cursor.getString(2);
		this.id = cursor.getString(3);
		this.plate = cursor.getString(4);
		this.devicedId = cursor.getString(5);
		this.currentSize = cursor.getInt(6);
	}

}
