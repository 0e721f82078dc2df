/*
 * On startup it starts the JPush service, sets the backend host and image URL on BaseTask, and
 * fills arrays of option labels for selection lists. Several label arrays have a parallel code
 * array, and index i of the label matches index i of the code. Each getter builds its array on
 * first use if it is still null. That covers the arrays that ini does not fill. Getters return the
 * stored array itself, so a caller that changes an element changes it for every other caller.
 */
package com.youdao.control;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.youdao.control.request.utils.BaseTask;

public class ApplicationValue extends Application {
	
	/**
	 * Province names read from string resources, in the order listed in onSetCity.
	 */
	private String[] str_city;
	private String[] str_by;//保养
	/**
	 * Codes parallel to str_by: index 0 holds "1" and index 1 holds "2".
	 */
	private String[] str_by_;//保养
	private String[] str_th;
	private String[] str_th_;
	private String[] str_qx;
	private String[] str_qx_;
	private String[] str_wxlex;//维修类型
	private String[] str_wxlex_;//维修类型
	private String[] str_bllt;//玻璃、轮胎
	private String[] str_zfwx;//自费维修方式
	
	private String[] str_sfaj;//是否按揭
	private String[] str_sfaj_n;
	private String[] str_dsz;
	private String[] str_jsyzw;
	private String[] str_ckr;
	
	private String[] str_ckq;

	@Override
	public void onCreate() {
		JPushInterface.setDebugMode(true); 	// 	设置开启日志,发布时请关闭日志
		JPushInterface.init(this);            	// 	初始化 JPush
		// This must be set before ImageUrl, which the next line builds by appending "upload/" to
		// it. If the host resource does not end with a slash, the two parts run together.
		BaseTask.hostValue_YD = getString(R.string.yd_host); // 后台地址
		BaseTask.ImageUrl = BaseTask.hostValue_YD + "upload/";
		// Runs during onCreate, so the eagerly built arrays exist before any activity calls a
		// getter.
		ini();
		super.onCreate();
	}
	
	/**
	 * Fills eight groups. str_zfwx, str_sfaj_n, str_jsyzw, str_ckr and str_ckq are left null until
	 * their getters build them.
	 */
	private void ini(){
		onSetCity();
		onSetBy();
		onSetTh();
		onSetQx();
		onSetWx_Lx();
		onSetBlLt();
		onsetCx_sfaj();
		onsetCx_dsz();
	}
	
	private void onSetCity() {
		// getString needs the application's resources, so this runs from onCreate or a getter and
		// not from a field initializer.
		str_city = new String[] { 
				getString(R.string.city_loc_anhui),// 安徽
				getString(R.string.city_loc_beijing),// 北京
				getString(R.string.city_loc_chongqing),// 重庆
				getString(R.string.city_loc_fujian),// 福建
				getString(R.string.city_loc_guangdong),// 广东
				getString(R.string.city_loc_guangxi),// 广西
				getString(R.string.city_loc_guizhou),// 贵州
				getString(R.string.city_loc_gansu),// 甘肃
				getString(R.string.city_loc_hainan),// 海南
				getString(R.string.city_loc_henan),// 河南
				getString(R.string.city_loc_hebei),// 河北
				getString(R.string.city_loc_hunan),// 湖南
				getString(R.string.city_loc_hubei),// 湖北
				getString(R.string.city_loc_heilongjiang),// 黑龙江
				getString(R.string.city_loc_jiangsu),// 江苏
				getString(R.string.city_loc_jiangxi),// 江西
				getString(R.string.city_loc_jilin),// 吉林
				getString(R.string.city_loc_liaoning),// 辽宁
				getString(R.string.city_loc_neimenggu),// 内蒙古
				getString(R.string.city_loc_ningxia),// 宁夏
				getString(R.string.city_loc_qinghai),// 青海
				getString(R.string.city_loc_shangxi),// 陕西
				getString(R.string.city_loc_sichuan),// 四川
				getString(R.string.city_loc_shanghai),// 上海
				getString(R.string.city_loc_shanxi),// 山西
				getString(R.string.city_loc_shandong),// 山东
				getString(R.string.city_loc_tianjin),// 天津
				getString(R.string.city_loc_xinjiang),// 新疆
				getString(R.string.city_loc_xizang),// 西藏
				getString(R.string.city_loc_yunnan),// 云南
				getString(R.string.city_loc_zhejiang)};// 浙江
	}
	
	private void onSetBy(){//现在是APP的小保养 大保养
		str_by = new String[]{"小保养","大保养"};
		str_by_ = new String[]{"1","2"};
	}
	
	private void onSetTh(){
		str_th = new String[]{"更换前制动片","更换后制动片","更换前制动盘","更换后制动盘","更换防冻液","更换空调滤清器","更换火花塞","更换正时皮带","更换雨括","更换转向助力液","更换制动液","更换制冷剂","更换变速箱油","更换蓄电池","四轮定位"};
		// The codes are not in order. Index 1 (更换后制动片) maps to "5" and index 2 (更换前制动盘) maps to
		// "4", so editing one array means editing the same index in the other.
		str_th_ = new String[]{"3","5","4","6","8","9","10","11","12","13","14","15","16","17","18"};
	}
	private void onSetQx(){
		str_qx = new String[]{"清洗喷油嘴","清洗节气门"};
		// Codes continue after the str_th range, ending at "18".
		str_qx_ = new String[]{"19","20"};
	}
	
	private void onSetWx_Lx(){//现在是维修的类型
		str_wxlex = new String[]{"自费维修","保险代理赔"};
		// Index 0 (自费维修) maps to "0" and index 1 (保险代理赔) maps to "22".
		str_wxlex_ = new String[]{"0","22"};
	}
	
	private void onSetBlLt(){
		str_bllt = new String[]{"玻璃","轮胎"};
	}

	private void onsetWx_zfwx(){
		str_zfwx = new String[]{"包干维修","带件维修"};
	}
	
	/**
	 * 初始化是否按揭
	 */
	private void onsetCx_sfaj(){
		str_sfaj = new String[]{"是","否"};
	}
	/**
	 * 初始化是否按揭几年 2年 或者 3年
	 */
	private void onsetCx_sfaj_n(){
		str_sfaj_n = new String[]{"2年","3年"};
	}
	
	/**
	 * 初始化单时值
	 */
	private void onsetCx_dsz(){
		str_dsz = new String[]{"20W","50W","100W"};
	}
	
	/**
	 * 初始化交商意外险
	 */
	private void onsetCx_jsyzw(){
		str_jsyzw = new String[]{"1W","2W","5W"};
	}
	
	/**
	 * 初始化乘客人数
	 */
	private void onsetCx_ckr(){
		// Twenty entries, where index i stands for i+1 passengers.
		str_ckr = new String[]{"1人","2人","3人","4人","5人","6人","7人","8人","9人","10人","11人","12人","13人","14人","15人","16人","17人","18人","19人","20人"};
	}
	/**
	 * 初始化乘客险
	 */
	private void onsetCx_ckq(){
		str_ckq= new String[]{"2W","5W","10W"};
	}
	
	public String[] getAj(){
		// Each getter checks for null and builds the array once; later calls return the same
		// array.
		if(str_sfaj==null)onsetCx_sfaj();
		return str_sfaj;
	}
	
	public String[] getAjN(){
		if(str_sfaj_n==null)onsetCx_sfaj_n();
		return str_sfaj_n;
	}
	
	public String[] getDSZ(){
		if(str_dsz==null)onsetCx_dsz();
		return str_dsz;
	}
	
	public String[] getJSYZW(){
		if(str_jsyzw==null)onsetCx_jsyzw();
		return str_jsyzw;
	}
	
	public String[] getCKR(){
		if(str_ckr==null)onsetCx_ckr();
		return str_ckr;
	}
	
	public String[] getCKQ(){
		if(str_ckq==null)onsetCx_ckq();
		return str_ckq;
	}
	
	public String[] getCity() {
		if(str_city==null)onSetCity();
		return str_city;
	}
	
	public String[] getBY(){
		// onSetBy rebuilds both str_by and str_by_, so getBY and getBY_ always return a matching
		// pair.
		if(str_by==null){
			onSetBy();
		}
		return str_by;
	}
	
	public String[] getBY_(){
		if(str_by_==null){
			onSetBy();
		}
		return str_by_;
	}
	
	public String[] getTH(){
		if(str_th==null){
			onSetTh();
		}
		return str_th;
	}
	
	public String[] getTH_(){
		if(str_th_==null){
			onSetTh();
		}
		return str_th_;
	}
	
	public String[] getQX() {
		if(str_qx==null){
			onSetQx();
		}
		return str_qx;
	}
	
	public String[] getQX_() {
		if(str_qx_==null){
			onSetQx();
		}
		return str_qx_;
	}
	
	public String[] getWxLx(){
		if(str_wxlex==null){
			onSetWx_Lx();
		}
		return str_wxlex;
	}
	
	public String[] getBlLt(){
		if(str_bllt==null){
			onSetBlLt();
		}
		return str_bllt;
	}
	
	public String[] getWxLx_(){
		if(str_wxlex_==null){
			onSetWx_Lx();
		}
		return str_wxlex_;
	}
	
	public String[] getZfwx(){
		// str_zfwx is never built in ini, so the first call to this getter creates it.
		if(str_zfwx==null){
			onsetWx_zfwx();
		}
		return str_zfwx;
	}

}
