/*
 * Reads car brands, brand models and a province, city and county hierarchy from a local SQLite
 * file, and keeps the results in list fields that callers read through the getters. Each loader
 * opens the database through getDatabaseHelp, runs one query, fills its lists and then closes the
 * connection, so no connection stays open between calls. initValue loads the brand lists once and
 * keeps them until clearAll. The model and region lists are rebuilt on every call. The three
 * region loaders form a cascade: each returns the code of its first row, which can be passed to
 * the next level's loader.
 */
package com.youdao.control.fragment.conect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youdao.control.config.ConstantsYD;
import com.youdao.control.request.database.Two_Base;
import com.youdao.control.request.utils.DBManager;

import java.util.ArrayList;

public class DataBaseSelected {  
	
	//市级
	public static String defalutBX = "不限";
	//品牌
	private ArrayList<SearchBrandBase> brand;
	/**
	 * Group names already seen while brand is built; used only to decide when a header entry must
	 * be inserted.
	 */
	private ArrayList<String> brand_;
	//品牌分类
	private ArrayList<String> brand_englishname;
	//品牌包含车型数量
	private ArrayList<String> brand_count;
	//品牌型号
	private ArrayList<Two_Base> brandName;
	//市
	private ArrayList<String> cityName;
	/**
	 * Each code list runs parallel to the matching name list below: index i of a code list belongs
	 * to index i of its name list.
	 */
	private ArrayList<String> cityNameFirst_Code; //省
	private ArrayList<String> cityNameSecond_Code;//市
	private ArrayList<String> cityNameThree_Code; //县
	
	private ArrayList<String> cityNameFirst;  //省
	private ArrayList<String> cityNameSecond; //市
	private ArrayList<String> cityNameThree;  //县

	/**
	 * Opened by getDatabaseHelp and closed again at the end of each loader.
	 */
	private SQLiteDatabase databaseHelp;
	private Context ctx;
	
	private String dataUrl;
	private String dataName;
	
	public DataBaseSelected(Context ctx) {
		this.ctx = ctx;
		dataUrl = ConstantsYD.Path.YD_DB;
		dataName = "ChinaCity.db";
	}

	/**
	 * 品牌型号名称及编号
	 * @return
	 */
	public ArrayList<Two_Base> getBrandName(){
		// Each getBrandNames4SQ call clears the previous list before replacing it, so a reference
		// taken earlier ends up empty; null before the first call.
		return brandName;
	}
	/**
	 * 获取某省的市级（首项为不限）
	 * @return
	 */
	public ArrayList<String> getCityName(){
		// Same clear-then-replace behaviour as brandName, applied by getCityNames4SQ.
		return cityName;
	}
	/**
	 * 获取省 NAME
	 * @return
	 */
	public ArrayList<String> getCityNameFirst(){
		// Returns the live list itself, not a copy; null until getCityNames4SQFirst has run.
		return cityNameFirst ==null?null:cityNameFirst;
	}
	/**
	 * 获取省 CODE
	 * @return
	 */
	public ArrayList<String> getCityNameFirst_Code(){
		return cityNameFirst_Code ==null?null:cityNameFirst_Code;
	}
	/**
	 * 获取市 NAME
	 * @return
	 */
	public ArrayList<String> getCityNameSecond(){
		return cityNameSecond ==null?null:cityNameSecond;
	}
	/**
	 * 获取市 CODE
	 * @return
	 */
	public ArrayList<String> getCityNameSecond_Code(){
		return cityNameSecond_Code ==null?null:cityNameSecond_Code;
	}
	/**
	 * 获取县 NAME
	 * @return
	 */
	public ArrayList<String> getCityNameThree(){
		return cityNameThree ==null?null:cityNameThree;
	}
	/**
	 * 获取县 CODE
	 * @return
	 */
	public ArrayList<String> getCityNameThree_Code(){
		return cityNameThree_Code ==null?null:cityNameThree_Code;
	}
	/**
	 * 品牌
	 * @return
	 */
	public ArrayList<SearchBrandBase> getBrand(){
		return brand;
	}
	/**
	 * 品牌分类
	 * @return
	 */
	public ArrayList<String> getEngLishName(){
		return brand_englishname;
	}
	/**
	 * 品牌分类数量
	 * @return
	 */
	public ArrayList<String> getBrandCount(){
		return brand_count;
	}
	
	/**
	 * Fills brand, brand_englishname and brand_count in that order; each loader skips itself when
	 * its list already exists, so repeated calls read the database only once until clearAll
	 * empties the lists.
	 */
	public void initValue(){
		getBrandName4SQ_All();
		getBrandName4SQ_EngListName();
		getBrandName4SQ_Count();
	}

	/**
	 * Opens and closes a DBManager first, then opens the file at dataUrl plus dataName directly;
	 * the two parts are joined with no separator, so dataUrl must end with one.
	 */
	private void getDatabaseHelp() {
		DBManager dbhelper =new DBManager(ctx); 
		dbhelper.openDateBase();
		dbhelper.closeDatabase();
		databaseHelp = SQLiteDatabase.openOrCreateDatabase(dataUrl+dataName, null);
	}
	
	private void toClearDataHelp(){
		databaseHelp.close();
	}
	/**
	 * 品牌
	 */
	private void getBrandName4SQ_All() {
		// Builds one flat list for a sectioned view. Rows come sorted by asc_name, and the first
		// time an english_name value appears, a header entry carrying that name and initType 1
		// goes in before the brand. Example: rows X1(A), X2(A), Y1(B) give [A, X1, X2, B, Y1].
		if(brand==null){
			getDatabaseHelp();
			brand = new ArrayList<SearchBrandBase>();
			brand_ = new ArrayList<String>();
			Cursor curContacts = databaseHelp.rawQuery("SELECT * from yodo_car_brand ORDER BY asc_name", null);
			for (int i = 0; i < curContacts.getCount(); i++) {
				SearchBrandBase dbase = new SearchBrandBase();
				curContacts.moveToPosition(i);
				dbase.name = curContacts.getString(curContacts.getColumnIndex("_brand"));
				dbase.id = curContacts.getString(curContacts.getColumnIndex("_id"));
				dbase.logo = curContacts.getString(curContacts.getColumnIndex("_sign"));
				String EngStr = curContacts.getString(curContacts.getColumnIndex("english_name"));
				// brand_ records which group names already have a header, so a group name that
				// shows up again gets no second header.
				if(!brand_.contains(EngStr)){
					brand_.add(EngStr);
					SearchBrandBase dbase3 = new SearchBrandBase();
					dbase3.name = EngStr;
			        dbase3.initType = 1;
					brand.add(dbase3);
				}
				brand.add(dbase);
			}
			curContacts.close();
			toClearDataHelp();
		}
	}
	/**
	 * 品牌分类_含车型名称
	 */
	private void getBrandName4SQ_EngListName() {
		// One entry per distinct english_name, because GROUP BY collapses each group's rows into
		// one.
		if(brand_englishname==null){
			getDatabaseHelp();
			brand_englishname = new ArrayList<String>();
			Cursor curContacts = databaseHelp.rawQuery("SELECT english_name FROM yodo_car_brand GROUP BY english_name",null);
			for (int i = 0; i < curContacts.getCount(); i++) {
				curContacts.moveToPosition(i);
				brand_englishname.add(curContacts.getString(curContacts.getColumnIndex("english_name")));
			}
			curContacts.close();
			databaseHelp.close();
		}
		
	}
	/**
	 * 品牌分类_车型数量
	 */
	private void getBrandName4SQ_Count() {
		if(brand_count==null){
			getDatabaseHelp();
			brand_count = new ArrayList<String>();
			// count(*)+1 is the number of brands in the group plus one for the header entry that
			// getBrandName4SQ_All adds per group. Example: a group of 3 brands yields "4", read
			// back as a string.
			Cursor curContacts = databaseHelp.rawQuery("SELECT english_name, count(*)+1 as cou FROM yodo_car_brand GROUP BY english_name", null);
			for (int i = 0; i < curContacts.getCount(); i++) {
				curContacts.moveToPosition(i);
				brand_count.add(curContacts.getString(curContacts.getColumnIndex("cou")));
			}
			curContacts.close();
			databaseHelp.close();
		}
		
	}
	/**
	 * 获取某省的全部市级
	 * @param brandCode 省份
	 */
	public void getCityNames4SQ(String brandCode) {
		// Rebuilds cityName with defalutBX first and then each distinct city of the given
		// province, so index 0 is always defalutBX and real cities start at index 1.
		getDatabaseHelp();
		if(cityName != null){
			cityName.clear();
			cityName = null;
		}
		cityName = new ArrayList<String>();
		cityName.add(defalutBX);
		Cursor curContacts = databaseHelp.rawQuery("select distinct city from china_city_code where province=?",
				new String[]{String.valueOf(brandCode)});
		for (int i = 0; i < curContacts.getCount(); i++) {  
		    curContacts.moveToPosition(i);
		    cityName.add(curContacts.getString(curContacts.getColumnIndex("city")));
		} 
		curContacts.close();
		databaseHelp.close();
	}
	/**
	 * 
	 * 获取型号
	 * @param brandCode 品牌编号
	 */
	public void getBrandNames4SQ(String brandCode) {
		// Rebuilds brandName with one Two_Base per model of the given brand: firstStr holds
		// _brand_model and secondStr holds the model's _id.
		getDatabaseHelp();
		if(brandName !=null){
			brandName.clear();
			brandName = null;
		}
		brandName = new ArrayList<Two_Base>();
		Cursor curContacts = databaseHelp.rawQuery("SELECT * FROM yodo_car_brand_library WHERE _owned_brand=?", 
				new String[]{String.valueOf(brandCode)});
		for (int i = 0; i < curContacts.getCount(); i++) {  
			curContacts.moveToPosition(i);
			Two_Base tb = new Two_Base();
			tb.firstStr = curContacts.getString(curContacts.getColumnIndex("_brand_model"));
			tb.secondStr = curContacts.getString(curContacts.getColumnIndex("_id"));
		    brandName.add(tb);
		} 
		curContacts.close();
		databaseHelp.close();
	}
	/**
	 * 获取省份，返回第一个省份编号
	 */
	public String getCityNames4SQFirst() {
		// Fills the province name and code lists in query order and returns the first province's
		// code. When the table has no rows it returns an empty string.
		getDatabaseHelp();
		if(cityNameFirst != null){
			cityNameFirst.clear();
			cityNameFirst = null;
		}
		cityNameFirst = new ArrayList<String>();
		// The code list is replaced without the clear step used for the name list, and both lists
		// start empty together.
		cityNameFirst_Code = new ArrayList<String>();
		Cursor curContacts = databaseHelp.rawQuery("SELECT _PROVINCEID,_CHINESE FROM yodo_province", null);
		String provCode = "";
		for (int i = 0; i < curContacts.getCount(); i++) {  
			curContacts.moveToPosition(i);
			String curStr = curContacts.getString(curContacts.getColumnIndex("_CHINESE"));
			String curStr_Code = curContacts.getString(curContacts.getColumnIndex("_PROVINCEID"));
			cityNameFirst.add(curStr);
			cityNameFirst_Code.add(curStr_Code);
			if(i==0){ //默认初始化
				provCode = curStr_Code;
			}
		} 
		curContacts.close();
		databaseHelp.close();
		return provCode;
	}
	/**
	 * 获取某省的市，名称最多保留4个字，返回第一个市编号
	 */
	public String getCityNames4SQSecond(String _ProvinceId) {
		// Lists the cities of one province, together with their codes, and returns the first city
		// code, or an empty string when there is none.
		getDatabaseHelp();
		if(cityNameSecond != null){
			cityNameSecond.clear();
			cityNameSecond = null;
		}
		cityNameSecond = new ArrayList<String>();
		cityNameSecond_Code = new ArrayList<String>();
		
		Cursor curContacts = databaseHelp.rawQuery("SELECT _CITYID,_CITYNAME FROM yodo_city_all WHERE _PROVID=?",
				new String[]{String.valueOf(_ProvinceId)});
		String cityCode = "";
		for (int i = 0; i < curContacts.getCount(); i++) {  
			curContacts.moveToPosition(i);
			String curStr = curContacts.getString(curContacts.getColumnIndex("_CITYNAME"));
			String curStr_Code = curContacts.getString(curContacts.getColumnIndex("_CITYID"));
			// Names longer than 4 characters keep only their first 4; for example, a 6-character
			// name is cut to 4. Codes are stored in full, so look a city up by its index, not by
			// the displayed name.
			cityNameSecond.add(curStr.length() > 4 ?curStr.substring(0, 4):curStr);
			cityNameSecond_Code.add(curStr_Code);
			if(i==0){ //默认初始化
				cityCode = curStr_Code;
			}
		} 
		curContacts.close();
		databaseHelp.close();
	    return cityCode;
	}
	/**
	 * 获取某市的县，名称最多保留4个字，返回第一个县编号
	 */
	public String getCityNames4SQThree(String _CityId) {
		// Same pattern one level down: the counties of the given city, with names cut to 4
		// characters, plus their codes. Returns the first county code, or an empty string when
		// there is none.
		getDatabaseHelp();
		if(cityNameThree != null){
			cityNameThree.clear();
			cityNameThree = null;
		}
		cityNameThree = new ArrayList<String>();
		cityNameThree_Code = new ArrayList<String>();
		
		Cursor curContacts = databaseHelp.rawQuery("SELECT _COUNTYID,_COUNTYNAME FROM yodo_county_all " +
				"WHERE _CITYID=?", new String[]{String.valueOf(_CityId)});
		String cityCode ="";
		for (int i = 0; i < curContacts.getCount(); i++) {  
			curContacts.moveToPosition(i); 
			String curStr = curContacts.getString(curContacts.getColumnIndex("_COUNTYNAME"));
			String curStr_Code = curContacts.getString(curContacts.getColumnIndex("_COUNTYID"));
			cityNameThree.add(curStr.length() > 4 ?curStr.substring(0, 4):curStr);
			cityNameThree_Code.add(curStr_Code);
			if(i==0){
				cityCode = curStr_Code;
			}
		} 
		curContacts.close();
		databaseHelp.close();
	    return cityCode;
	}
	//以下为清理数据
	public void clearAll(){
		// Drops the connection reference and the context, and empties the brand lists and
		// cityName; brandName and the province, city and county lists are left as they are.
		databaseHelp = null;
		ctx = null;
		if(brand!=null){
			brand.clear();
			brand = null;
		}
		if(brand_!=null){
			brand_.clear();
			brand_ = null;
		}
		if(brand_englishname!=null){
			brand_englishname.clear();
			brand_englishname = null;
		}
		if(brand_count!=null){
			brand_count.clear();
			brand_count = null;
		}
		if(cityName!=null){
			cityName.clear();
			cityName = null;
		}
	}
	
}
