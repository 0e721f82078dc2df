/*
 * Data access for the ALBUMS table: the constructor opens writable and readable handles through
 * DatabaseHelper, and each method builds SQL, runs it on one handle and maps rows into
 * BlueAddressBase objects. Updates, deletes and single-row lookups match rows on the pair ID and
 * CUSTOMERID. Errors from the write methods are caught and printed, so a failed write does not
 * reach the caller.
 */
package com.youdao.control.locdatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**   
 * @ClassName: LocalBlueAddressDao
 * 
*/
public class LocalBlueAddressDao {
	/**
	 * Used by inserts, updates and deletes; readable serves the SELECT methods.
	 */
	private SQLiteDatabase writeable;
	private SQLiteDatabase readable;
	private DatabaseHelper helper;

	/**
	 * Closes both handles; no other method of this object can be used afterwards.
	 */
	public void destroy() {
		if (null != writeable)
			writeable.close();

		if (null != readable)
			readable.close();
	}

	/**
	 * Opening the handles runs DatabaseHelper onCreate or onUpgrade when needed, so ALBUMS and its
	 * DEVICEDID column exist before any query here.
	 */
	public LocalBlueAddressDao (Context context) {
		this.helper = new DatabaseHelper(context);
		this.writeable = this.helper.getWritableDatabase();
		this.readable = this.helper.getReadableDatabase();
	}

	// 转成转义后的SQL字面量，防止注入；null 仍写成 NULL
	private static String toSqlValue(String value) {
		// Example: O'Brien becomes 'O''Brien'. A null gives ID = NULL, which in SQL matches no
		// row, so a null id or customerid finds, updates or deletes nothing.
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}

	/**  
	 * (not-Javadoc)  
	 * @ desc:insertAlbum 
	 * @ func:插入一意蓝牙基础类BlueAddressBase 
	 * @param album  
	 */
	
	public void insertAlbum(BlueAddressBase album) {
		if (null != this.writeable) {
			String fields = "NAME, BLUEADDRESS, CUSTOMERID, ID, PLATE, DEVICEDID";
			// Values bind in order to the six placeholders; null fields are stored as SQL NULL.
			// The table has no unique key, so inserting the same ID and CUSTOMERID twice gives two
			// rows.
			Object[] args = {album.nickname, album.blueaddress, album.customerid, album.id, album.plate, album.devicedId};
			try {
				String sql = "INSERT INTO ALBUMS (" + fields + ") VALUES (?, ?, ?, ?, ?, ?)";
				this.writeable.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 
     * @func:deleteAlbum
     * @dec:删除一物表的行  删除物号 用户号 蓝牙值，经典名字 
     * @param album
     */
	public void deleteAlbum(BlueAddressBase album) {
		if (null != this.writeable) {
			try {
				// Removes every row with both this ID and this CUSTOMERID, including duplicates.
				String sql = "DELETE FROM ALBUMS WHERE ID = " + toSqlValue(album.id)+" AND CUSTOMERID = "+toSqlValue(album.customerid);
				this.writeable.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public void deleteAlbumAllCustomer(BlueAddressBase album) {
		if (null != this.writeable) {
			try {
				// Only customerid is read from the argument; every row of that customer goes,
				// whatever its ID.
				String sql = "DELETE FROM ALBUMS WHERE CUSTOMERID = " + toSqlValue(album.customerid);
				this.writeable.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	
	/**  
	 * (not-Javadoc)  
	 * @ desc:updateAlbum 
	 * @ func:更新一个相册 
	 * @param album  
	 */
	public void updateAlbum(BlueAddressBase album) {

		if (null != this.writeable) {
			String fields = "NAME=?, BLUEADDRESS=?, CUSTOMERID=?, ID=?, PLATE=?, DEVICEDID=?";
			// The WHERE uses the same id and customerid that SET writes back, so this changes the
			// other columns but cannot move a row to a new key.
			String sql = "UPDATE ALBUMS SET " + fields + " WHERE ID = "+toSqlValue(album.id) +" AND CUSTOMERID = "+toSqlValue(album.customerid);
			Object[] args = {album.nickname, album.blueaddress, album.customerid, album.id, album.plate, album.devicedId};
			try {
				this.writeable.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**  
	 * (not-Javadoc)  
	 * @ desc:selectList 
	 * @ func:查询所有的串  
	 * @return  
	 */
	public List<BlueAddressBase> selectList() {
		// Stays null only without a readable handle or cursor; an empty table gives an empty list.
		List<BlueAddressBase> albums = null;
		if (null != this.readable) {
			String fields = "NAME, BLUEADDRESS, CUSTOMERID, ID, PLATE, DEVICEDID";
			String sql = "SELECT " + fields + " FROM ALBUMS";
			// ID is TEXT, so the order is by string: "9" sorts before "10".
			sql += " ORDER BY ID DESC";
			Cursor cursor = this.readable.rawQuery(sql, null);
			if (null != cursor) {
				albums = new ArrayList<BlueAddressBase>();
				while (cursor.moveToNext()) {
					BlueAddressBase album = new BlueAddressBase();
					album.parseFromCursor(cursor);
					albums.add(album);
				}
				cursor.close();
			}
		}
		return albums;
	}
	
	
	/**
	 * 
	 * @func:selectListSize 
	 * @dec:按客户分组，并统计每个客户下的条数
	 * @return
	 */

	public List<BlueAddressBase> selectListSize() {
		List<BlueAddressBase> albums = null;
		if (null != this.readable) {
			// One row per CUSTOMERID; count(*) is that customer's row count, and the other columns
			// come from one unspecified row of the group. Three rows for a customer yield one
			// object with currentSize 3.
			String sql = "SELECT NAME,BLUEADDRESS,CUSTOMERID,ID,PLATE,DEVICEDID,count(*) FROM ALBUMS GROUP BY CUSTOMERID";
			Cursor cursor = this.readable.rawQuery(sql, null);
			if (null != cursor) {
				albums = new ArrayList<BlueAddressBase>();
				while (cursor.moveToNext()) {
					BlueAddressBase album = new BlueAddressBase();
					album.parseFromCursor2(cursor);
					albums.add(album);
				}
				cursor.close();
			}
		}
		return albums;
	}

	
	
	
	/**  
	 * (not-Javadoc)  
	 * @ desc:selectList 
	 * @ func:查询某一个客户下的车列表  
	 * @param customerid
	 * @return  
	 */
	
	public List<BlueAddressBase> selectList(String customerid) {
		List<BlueAddressBase> albums = null;
		if (null != this.readable) {
			String fields = "NAME, BLUEADDRESS, CUSTOMERID, ID, PLATE, DEVICEDID";
			// A null customerid matches no rows here, giving an empty list.
			String sql = "SELECT " + fields + " FROM ALBUMS WHERE CUSTOMERID = "+toSqlValue(customerid);
			sql += " ORDER BY ID DESC";
			Cursor cursor = this.readable.rawQuery(sql, null);
			if (null != cursor) {
				albums = new ArrayList<BlueAddressBase>();
				while (cursor.moveToNext()) {
					BlueAddressBase album = new BlueAddressBase();
					album.parseFromCursor(cursor);
					albums.add(album);
				}
				cursor.close();
			}
		}
		return albums;
	}
	
	
	
	
	
	/**  
	 * (not-Javadoc)  
	 * @ desc:selectBy 
	 * @ func:通过id和customerid查询  
	 * @param id  
	 * @param customerid  
	 * @return  
	 */
	public  BlueAddressBase selectBy(String id, String customerid) {
		BlueAddressBase album = null;

		if (null != this.readable) {
			String fields = "NAME, BLUEADDRESS, CUSTOMERID, ID, PLATE, DEVICEDID";
			String sql = "SELECT " + fields + " FROM ALBUMS ";
			sql += " WHERE ID = "+toSqlValue(id) +" AND CUSTOMERID = "+toSqlValue(customerid);
			
			Cursor cursor = this.readable.rawQuery(sql, null);
			if (null != cursor) {
				// Only the first matching row is read, and with no ORDER BY, which duplicate comes
				// first is up to SQLite; no match leaves the result null.
				if (cursor.moveToNext()) {
					album = new BlueAddressBase();
					album.parseFromCursor(cursor);
				}
				cursor.close();
			}
		}
		return album;
	}

	/**  
	 * (not-Javadoc)  
	 * @ desc:selectUnRead 
	 * @ func:查询未读未读数量  
	 * @param id  
	 * @return  
	 */
	public boolean selectUnRead(String id) {
		 
		if (null != this.readable) {
			String fields = "UNREAD";
			String sql = "SELECT " + fields + " FROM ALBUMS WHERE USERID = " + toSqlValue(id);

			sql += " ORDER BY CREATETIME DESC";
			

			
			Cursor cursor = this.readable.rawQuery(sql, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					BlueAddressBase album = new BlueAddressBase();
					album.parseFromCursor(cursor);
				}			
				cursor.close();
			}
		}

		return false;
	}

}
