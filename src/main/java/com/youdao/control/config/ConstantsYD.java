/*
 * Holds the app's shared constants, grouped in nested interfaces: storage paths, request codes,
 * intent and fragment tags, preference file and key names, and command keys. Every field in an
 * interface is implicitly public, static and final, so all values are fixed once the interface is
 * initialised.
 */
package com.youdao.control.config;

import android.os.Environment;

public interface ConstantsYD {
	public static int REQUEST_SIZE_NEWS = 3;
	public static int REQUEST_SIZE = 30;
	public static int REQUEST_SIZE_APP = 10;
	public static int SPLASH_DELAY = 1500;

	/*****************************
	 ** Path config
	 ******************************/
	public interface Path {
		/**
		 * Read once when Path is first loaded, so every derived path below keeps the storage root
		 * found at that moment.
		 */
		public static String SDCARD = Environment
				.getExternalStorageDirectory().getAbsolutePath();

		/**
		 * Unlike its siblings this path carries no storage root; callers must prepend SDCARD, as
		 * Configuration.clearsAll does.
		 */
		public static String YD_CACHE = "/YdControlCar/cache/";
		public static String YD_DOWNLOAD = SDCARD + "/YdControlCar/download/";
		public static String YD_PICS = SDCARD + "/YdControlCar/pics/";
		public static String YD_CAMERA = SDCARD + "/YdControlCar/camera/";

		// sqlie数据库存储路径
		public static String YD_DB = SDCARD + "/YdControlCar/db/";
	}

	/**
	 * Two distinct codes that let a result handler tell the two sources apart.
	 */
	public interface ACTION {
		public static int GALLERY = 1;

		public static int CAMERA = 2;
	}

	/*****************************
	 ** Interface config
	 ******************************/
	public static String COMMON_KEY_TAB = "common.key.tab";

	/**
	 * Key under which a generic type name is passed; COMMON_KEY_TAB above follows the same dotted
	 * naming.
	 */
	public interface KEY {
		public static String GENERIC_TYPE = "generic.type";
	}

	/**
	 * Names used with SharedPreferences: SharedStaticSetting is the preferences file that
	 * Configuration opens, and IsFinalFirst is the key holding its first-launch flag.
	 */
	public interface Shareds {
		public static String SharedStaticSetting = "SHARED_STATIC_SETTING";
		public static String IsFinalId = "IS_FINAL_ID";
		public static String IsFinalFirst = "IS_FINAL_FIRST";
	}

	/**
	 * Preference key names; lookups are case-sensitive, so mixed-case values such as Is_Final_IMEI
	 * must be used exactly as written.
	 */
	public static interface isLogin {
		public static String IsFinalIsArrayJson = "IS_FINAL_ISARRAYJSON";
		public static String IsFinalToken = "IS_FINAL_TOKEN";
		public static String IsFinalLogo = "IS_FINAL_Logo";
		public static String IsFinalAvatar = "IS_FINAL_AVATAR";
		public static String IsFinalMyType = "IS_FINAL_MYTYPE";
		public static String IsFinalRealName = "IS_FINAL_REALNAME";
		public static String IsFinalIsAgree = "IS_FINAL_ISAGREE";
		public static String IsFinalLoginName = "IS_FINAL_LOGINNAME";
		public static String IsFinalTel = "IS_FINAL_TEL";
		public static String IsFinalCompany = "IS_FINAL_COMPANY";
		public static String IsFinalContect = "IS_FINAL_CONTECT";
		public static String IsFinalLoginSuccess = "IS_FINAL_LOGINSUCCESS";
		public static String IsFinalIsCounts = "IS_FINAL_ISCOUNTS";
		public static String IsFinalCarId = "IS_FINAL_CARID";
		public static String IsFinalUnusedAmount = "IS_FINAL_UNUSEDAMOUNT";
		public static String IsFinalUsedAmount = "IS_FINAL_USEDAMOUNT";
		public static String IsFinalAmount = "IS_FINAL_AMOUNT";
		public static String IsFinalChanel = "IS_FINAL_CHANEL";
		public static String IsFinalWriteLoginCount = "IS_FINAL_WRITELOGINCOUNT";
		public static String IsFinalWriteLoginTime = "IS_FINAL_WRITELOGINTIME";

		public static String IsFinalTokenTemporary = "IS_FINAL_TOKEN_TEMPORARY";

		public static String IsFinalSetKeyWords = "IS_FINAL_KEYWORDS";// 自定义关键词

		public static String IsFinalPubKey = "IS_FINAL_PUBKEY";// RSA公钥
		public static String IsFinalPointValue = "IS_FINAL_POINTVALUE";// 积分价值
												// yuan/point
		public static String IsFinalPubVersion4Help = "IS_FINAL_PUBVERSION4HELP";// 帮助支持
		// string版本号
		public static String IsFinalPubVersion4HelpBoo = "IS_FINAL_PUBVERSION4HELPBOO";// 帮助支持
		// boolean
		// 控制“加载更多“按钮
		public static String IsFinalPubVersion4HelpNet = "IS_FINAL_PUBVERSION4HELPNET";// 帮助支持
		// 网络返回的版本号
		public static String IsFinalHomeBack = "IS_FINAL_HOMEBACK";// 首页返回按钮的状态及内容

		public static String IsFinalBackRunTime = "IS_FINAL_BACKRUNTIME";// 首页后台计时器
		public static String IsFinalGsmRunTime = "IS_FINAL_GSMRUNTIME";// GSM计时器
		public static String IsFinalSendSound = "IS_FINAL_SENDSOUND";// 允许回叫语音播报
		public static String IsFinalSendBh = "IS_FINAL_SENDBH";// 允许回叫显示车辆编号
		public static String IsFinalSendZDKM = "IS_FINAL_SENDZDKM";// 允许自动开门
		public static String IsFinalSendZDQD = "IS_FINAL_SENDZDQD";// 允许自动启动
		public static String IsFinalSendGcSm = "IS_FINAL_SENDGCSM";// gsm cid 服务器查询

		public static String IsFinalBlueTooth = "Is_Final_BlueTooth";// 蓝牙MAC地址
		public static String IsFinalIMEI = "Is_Final_IMEI";// 手机IMEI号
		public static String IsFinalIsBleLogin = "Is_Final_ISBLELOGIN";// 蓝牙模块

		public static String IsFinalPassWorld = "IS_FINAL_PassWorld";// 密码
	}

	/**
	 * A single message code; any new code needs a value distinct from 0x01.
	 */
	public interface IntentEvent {
		int GO_TO_LEFT_FRAGMENT = 0x01;
	}

	/**
	 * Tag strings for four home-page fragments; each must stay unique so the fragments can be told
	 * apart.
	 */
	public interface Fragment {
		String FRAG_HOME_PAGE1 = "fragment.home.page1";
		String FRAG_HOME_PAGE2 = "fragment.home.page2";
		String FRAG_HOME_PAGE3 = "fragment.home.page3";
		String FRAG_HOME_PAGE4 = "fragment.home.page4";
	}

	/**
	 * 蓝牙模块配置信息
	 * 
	 */
	public static interface ReceiverValue {
		/**
		 * Short command keys; all are lower case except the upper-case BF, and matching against
		 * them depends on exact case.
		 */
		public static String ReceiverValue_Key_EP = "ep";// 获取蓝牙信息
		public static String ReceiverValue_Key_Bdcl = "bdcl";// 绑定车辆
		public static String ReceiverValue_Key_Yhrz = "yhrz";// 蓝牙开门
		// 以下均为手机网络
		public static String ReceiverValue_Key_WJMM = "wjmm";// 手机网络忘记密码
		public static String ReceiverValue_Key_UpdevBle = "BF";// 蓝牙透传
		public static String ReceiverValue_Key_Updevmobile = "updevmobile";// 手机云端实名验证;
		public static String ReceiverValue_Key_Updevpwd = "updevpwd";// 手机云端验证密码;
		public static String ReceiverValue_Key_Jcbd = "jcbd";// 蓝牙解除绑定
		public static String ReceiverValue_Key_PP_CP_CX = "upbrand";
		public static String ReceiverValue_Key_Mlxh = "mlxh";// 蓝牙模块型号查询
		public static String ReceiverValue_Key_Qxsq = "qxsq";// 蓝牙取消授权
		public static String ReceiverValue_Key_SGDLMM = "czmm";// Gsm修改登陆密码;
	}
}
