/*
 * Exercises the app's two local SQLite stores. LocalBlueAddressDao keeps Bluetooth-address rows
 * per customer, and it must also open over an older database file. DataBaseSelected serves brand
 * and region lookups from the shipped ChinaCity.db.
 */
package com.youdao.control.locdatabase;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.control.fragment.conect.DataBaseSelected;
import com.youdao.control.fragment.conect.SearchBrandBase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDatabasesTest {

	/** The Bluetooth-address rows, written and read as HomePageMainActivity syncs its car list. */
	@Test
	public void blueAddressRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		LocalBlueAddressDao db = new LocalBlueAddressDao(ctx);
		db.insertAlbum(row("5", "token1", "AA:BB:CC:DD:EE:01"));
		db.insertAlbum(row("6", "token1", "AA:BB:CC:DD:EE:02"));
		db.insertAlbum(row("7", "token2", "AA:BB:CC:DD:EE:03"));
		// Closing and reopening checks that the rows persist across DAO instances.
		db.destroy();

		db = new LocalBlueAddressDao(ctx);
		List<BlueAddressBase> mine = db.selectList("token1");
		assertEquals(2, mine.size());
		// Rows come back last-inserted first: id 6, then id 5, for token1.
		assertEquals("6", mine.get(0).id);
		assertEquals("苏A12345", mine.get(0).plate);
		assertEquals("dev6", mine.get(0).devicedId);

		// mine.get(1) is the id 5 row, so the update lands on it and is read back through
		// selectBy.
		BlueAddressBase changed = mine.get(1);
		changed.blueaddress = "11:22:33:44:55:66";
		db.updateAlbum(changed);
		assertEquals("11:22:33:44:55:66", db.selectBy("5", "token1").blueaddress);

		// Deleting id 6 leaves id 5 for token1, and ids 5 and 7 across all customers.
		db.deleteAlbum(mine.get(0));
		assertEquals(1, db.selectList("token1").size());
		assertEquals(2, db.selectListSize().size());
		db.destroy();
	}

	/** An install from before the upgrade whose table already has the device column still opens. */
	@Test
	public void upgradeOverATableWithTheDeviceColumn() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Writes a file under the DAO's database name at version 13, with a table that already has
		// DEVICEDID, so opening the DAO must cope with the column being present.
		SQLiteDatabase old = ctx.openOrCreateDatabase("controlcarlocal.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE ALBUMS (NAME TEXT, BLUEADDRESS TEXT, CUSTOMERID TEXT, ID TEXT, PLATE TEXT, DEVICEDID TEXT)");
		old.setVersion(13);
		old.close();
		LocalBlueAddressDao db = new LocalBlueAddressDao(ctx);
		db.insertAlbum(row("5", "token1", "AA:BB:CC:DD:EE:01"));
		// row derives the device id as "dev" plus the id, so id 5 reads back as dev5.
		assertEquals("dev5", db.selectBy("5", "token1").devicedId);
		db.destroy();
	}

	/** DataBaseSelected reads the shipped ChinaCity.db, which DBManager installs. */
	@Test
	public void brandAndRegionTables() {
		DataBaseSelected sel = new DataBaseSelected(RuntimeEnvironment.getApplication());
		sel.initValue();
		List<SearchBrandBase> brands = sel.getBrand();
		assertEquals("A", brands.get(0).name);
		// Letter headings sit in the brand list itself, marked by initType 1, each before its
		// brands.
		assertEquals(1, brands.get(0).initType);
		assertEquals("奥迪", brands.get(1).name);
		int rows = 0;
		// Each letter's count includes its heading row, so the counts sum to the length of the
		// whole brand list.
		for (String c : sel.getBrandCount()) rows += Integer.parseInt(c);
		assertEquals(brands.size(), rows);
		// There is one count per English letter.
		assertEquals(sel.getEngLishName().size(), sel.getBrandCount().size());

		// Loads the models of brand 82 into getBrandName.
		sel.getBrandNames4SQ("82");
		assertEquals("911", sel.getBrandName().get(0).firstStr);

		assertEquals("110000", sel.getCityNames4SQFirst());
		// getCityNames4SQSecond returns the first child code of the given code and fills
		// getCityNameSecond; passing that child to getCityNames4SQThree fills getCityNameThree.
		assertEquals("320100", sel.getCityNames4SQSecond("320000"));
		assertEquals(Arrays.asList("南京市", "苏州市"), sel.getCityNameSecond());
		sel.getCityNames4SQThree("320100");
		assertEquals(Arrays.asList("玄武区", "秦淮区"), sel.getCityNameThree());
	}

	private static BlueAddressBase row(String id, String customer, String address) {
		BlueAddressBase b = new BlueAddressBase();
		b.id = id;
		b.customerid = customer;
		b.blueaddress = address;
		b.nickname = "张三";
		b.plate = "苏A12345";
		b.devicedId = "dev" + id;
		return b;
	}
}
