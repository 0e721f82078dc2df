/*
 * Drives the main car-control screen. It loads the selected car's status from the server and shows
 * the engine, door and window state. Commands go out either as RSA-encrypted SMS to the car's
 * device number or, once a Bluetooth LE link is up, as an encrypted payload split into chunks and
 * written to a GATT characteristic. Replies come back as push messages through
 * receiver4RefreshView, as BLE notifications through mGattUpdateReceiver, or as a reload through
 * onStartWork, and they end in isClickCz or toRefreshView. Every outgoing command shows a progress
 * dialog and starts a one-second countdown (20 s for SMS, 10 s for BLE) that reports a failure
 * when it runs out. The bottom tabs swap fragments into replace_layout or show the bound-car list,
 * whose entries are mirrored into a local Bluetooth-address table on a worker thread.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.BluetoothLeService;
import com.youdao.control.OutLine4BlueSearchService;
import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.activity.map.MyBaiduMapSomeActivity;
import com.youdao.control.config.ScreenInfo;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.CrcUtil;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.fragment.Fragment_Social;
import com.youdao.control.fragment.homepage.Fragment_BreakPage;
import com.youdao.control.fragment.homepage.Fragment_MesPage;
import com.youdao.control.fragment.homepage.Fragment_SetPage;
import com.youdao.control.img.read.ImageCache;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.locdatabase.BlueAddressBase;
import com.youdao.control.locdatabase.LocalBlueAddressDao;
import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.BoundCarMNaction_Request;
import com.youdao.control.request.CarMess_Request;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarItemBase;
import com.youdao.control.request.database.MyCar_DetailBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.item.QCListItem;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the home screen; it listens for its own clicks, request-task callbacks, push
 * refreshes from the message receiver and completed gesture-password input.
 */
@SuppressLint("NewApi")
public class HomePageBlueActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, ReceiverInterface4activity,
		LocusPassWordView.OnCompleteListener {
	/**
	 * Request code for the system prompt that asks the user to switch Bluetooth on, raised from
	 * toOpenBlue.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Car-detail request, built on first use and reused through resetParam afterwards; onTaskDone
	 * and onTaskAbort read its result under task code 6.
	 */
	private CarMess_Request task;// 车辆数据获取
	/**
	 * Bound-car list request, reused the same way; its result is read under task code 7.
	 */
	private BindCarListRequest task_all;// 绑车数据获取
	/**
	 * These four sizes are written by initHeight from the screen density and are static so other
	 * screens can read them without a reference to this activity.
	 */
	public static int defaultSize_wheel_item_height;// 滚轮条目高度，值为50|40|30
	public static int defaultSize_wheel_textsize;// 滚轮textsize_small
	public static int defaultSize_wheel_textsize_center;// 滚轮textsize_large
	public static int defaultSize_request_slt;// 当前请求box大小
	/**** 声明业务逻辑管理器 ****/
	private BoundCarMNaction_Request sendRequest;// 短信发送请求

	/**** 声明自定义控件层 ****/

	private TextView titleName;// 标题层车型名称
	private ImageView thebrandlogo;// 显示车辆logo
	private TextView tilteBtnRight;// 显示分享
	private TextView theTopImg;// 显示地图
	private TextView theBottomImg;// 跟踪记录
	private TextView theTopValue;// 发动机启动|关闭状态显示，汽车引擎启动操作者|汽车引擎关闭操作者
	private TextView thexhvalue;// 信号强度
	private TextView thedlvalue;// 电量
	private TextView thedzwlvalue;// 电子围栏
	private ImageView theCenImg;// 当前车辆启动状态
	private TextView theLeftImg;// 当前车辆车门状态
	private TextView theRightImg;// 当前车辆车窗状态

	private Button radio_button0;// 主设置界面按钮
	private Button radio_button1;// 消息记录查看按钮
	private Button radio_button2;// 破拆断油按钮
	private Button radio_button3;// 车辆绑定汽车按钮

	private ListView changethelistview;// 车辆绑定listview
	private FrameLayout replace_layout;// 设置显示替换控件layout 0设置|1消息查看|2破拆断油

	private TextView theDoorText;
	private TextView theWindowsText;

	private TextView thelyicon;
	private TextView thelyiconRight;
	private TextView themetervalue;

	private RelativeLayout themmlayout;// 启动手势密码

	private LocusPassWordView lpwv;// 手势密码view
	private ImageView gonetheview;// 密码view隐藏
	private TextView thetopva;// 密码锁定

	private ImageButton titleBtnLeft;// 启动状态下显示返回按钮
	private RelativeLayout theFirstLayout;
	private RelativeLayout title_left_invisible;// 显示隐藏

	private AlertDialog myDialog;// 启动提示框

	private Fragment_Social social;// 分享

	// 音乐
	private SoundPool sp;
	private int music1;// 引擎
	private int music2;// 车门
	private int music3;// 车窗

	/**
	 * Launch extra. The value "1" shows the title-bar back button and makes the final back press
	 * leave through backPress instead of the double-press exit.
	 */
	private String isTheCurrent;// 当前状态，是否为切换状态 status=1获取

	private ImageFetcher mImageFetcher;// 图片加载类
	private int imageSize;// 当前图片的显示大小

	/**
	 * Wall-clock millis of the last unconsumed back press, compared against a 1500 ms window in
	 * onBackPressed.
	 */
	private long lastPressedBackTime;// 上次按返回键的时间

	/*
	 * 设置状态 手动
	 */
	private boolean isonclickVersion = false;
	/**
	 * True while a BLE command is in flight, so the countdown handler shows a generic failure
	 * toast and skips the data reload that follows an SMS timeout; the countdown clears it when it
	 * ends.
	 */
	private boolean currentSomeThing = false;// 当前是否有蓝牙操作

	/**** 声明逻辑上的变量 ****/

	private MyCar_DetailBase carDetail;
	/**
	 * Mirrors of the car status (status field 0 means closed, anything else open), refreshed from
	 * carDetail in toRefreshView and flipped locally by isClickCz and the work*_Sms methods.
	 */
	private boolean isFdjOpen;// 当前状态引擎是否打开
	private boolean isDoorOpen;// 当前状态车门是否打开
	private boolean isWindowsOpen;// 当前车窗状态是否打开

	/**
	 * Tells onComplete which control the gesture password unlocks; only value 1 leads to a command
	 * being sent.
	 */
	private int currentTy;// 1发动机|2车门|3车窗

	/**
	 * Seconds loaded into mlCount by the next goToGetCallBack: sendSms sets 20 and sendBlueMessage
	 * sets 10.
	 */
	private int currentDJS;// 超时秒数

	/**
	 * Picked out by displayGattServices once services are discovered; while they are null,
	 * writeParamsBlue and getParamsBlue do nothing.
	 */
	private BluetoothGattCharacteristic writeCharacteristic,readCharacteristic;
	/**
	 * Notify characteristic UUID, matched case-insensitively against discovered characteristics.
	 */
	public static final UUID UUID_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * Chunks of the encrypted BLE payload, produced by CrcUtil.getSomeGroupValue and consumed by
	 * the runnable below.
	 */
	private String[] allThings;
	private Handler handler = new Handler();
	// 分段依次写入蓝牙数据
	private Runnable runnable = new Runnable() {
		public void run() {
			// Writes one chunk per run and reposts itself 150 ms later until the index reaches the
			// count. With three chunks, the writes land at about 10, 160 and 310 ms after
			// sendBlueMessage, and the fourth run stops. Spacing the writes keeps one GATT write
			// from being issued while the previous one is still pending.
			if (currentGoRunPage != currentGoRunCount) {
				String currentThing = allThings[currentGoRunPage];
				writeParamsBlue(currentThing);
				currentGoRunPage++;
				handler.postDelayed(this, 150);
			}
		}
	};
	/**
	 * Index of the next chunk to write and the total number of chunks; both are reset by
	 * sendBlueMessage before the first post.
	 */
	private int currentGoRunPage,currentGoRunCount;
	
	/** 请求循环响应超时处理，events */
	private int mlCount = -1;
	/**
	 * mlCount is -1 before the first countdown and 0 after stopTimerRun. timer and task_action are
	 * non-null only while a countdown runs, while handler_Time is created once and then kept.
	 */
	private Timer timer = null;
	private TimerTask task_action = null;
	private Handler handler_Time = null;
	private Message msg_action = null;

	/**
	 * Maps message codes 1, 2 and 3 to the engine, door and window toggles. These are the same
	 * codes sendSms attaches as the "sendMess" extra of its sent-SMS broadcast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hdSendMes = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				workEngine_Sms();
				break;
			case 2:
				workDoor_Sms();
				break;
			case 3:
				workWindows_Sms();
				break;

			default:
				break;
			}
		};
	};

	/*
	 * 超时处理, 显示
	 */
	private class CurrentRun implements Runnable {
		/**
		 * Tag forwarded to hdrTimeOver when the delayed post fires; tag 1 is the only one acted on
		 * and reloads the car details.
		 */
		private int currentTag;

		private CurrentRun(int currentTag) {
			super();
			this.currentTag = currentTag;
		}

		@Override
		public void run() {
			hdrTimeOver.sendEmptyMessage(currentTag);
		}
	}

	/**
	 * Tag 1 reloads the current car through toLoadCurrentdate. It is posted 100 ms after an SMS
	 * timeout and 5 s after a failed detail request or a sendMnAction call.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				toLoadCurrentdate();
				break;

			default:
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	/**
	 * 处理设置界面发动机，车门，车窗按钮
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerChangeView = new Handler() {
		// Applies an operation code carried as msg.obj, such as "km" or "gc", through isClickCz; a
		// null or empty obj is ignored.
		public void dispatchMessage(android.os.Message msg) {
			String strValue = (String) msg.obj;
			if (!TextUtils.isEmpty(strValue)) {
				isClickCz(strValue);
			}
		};
	};

	/*********** 蓝牙 ********************/
	private boolean isCurrentBlueOrMes = false;// 是否连接蓝牙
	/**
	 * Holds the bytes of the last message written over BLE; the initial 20-byte array is replaced
	 * on the first write.
	 */
	byte[] WriteBytes = new byte[20];
	/**
	 * True between the service's connected and disconnected broadcasts. Control taps use BLE only
	 * when this and isCurrentBlueOrMes are both true.
	 */
	private boolean mConnected = false;// 当前发生状态是否是连接状态
	/**
	 * Set only by initBlueManager, which runs only on API 18 and above. It also decides whether
	 * onDestroy unbinds the BLE service, because binding happens in the same branch.
	 */
	private boolean canUseBlue = false;// 是否支持蓝牙

	private BluetoothLeService mBluetoothLeService;
	private String mDeviceAddress;// 蓝牙设备地址
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * One-shot flag armed by scanLeDevice, so only the first scan result stops the scan and starts
	 * a connection.
	 */
	private boolean isTheCallBackGoFind = false;

	/**
	 * Posts the 10-second scan cut-off.
	 */
	private Handler mHandler;
	/**
	 * Posts the delayed connect after a scan hit and the polling used when the adapter is
	 * restarted.
	 */
	private Handler hdrBlue = new Handler();
	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The service must initialize before use; on failure the activity finishes. Otherwise
			// a connect is tried at once with whatever device address is known at bind time.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
			// Automatically connects to the device upon successful start-up
			// initialization.
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the reference makes every BLE path that checks for null skip its call until
			// the service is bound again.
			mBluetoothLeService = null;
		}
	};

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read
	// or notification operations.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch handles one of the actions registered in makeGattUpdateIntentFilter; any
			// other action is ignored.
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				// Marks the link up and offers the "close Bluetooth mode" control.
				mConnected = true;
				thelyicon.setText("已连接");
				thelyiconRight.setText("关闭蓝牙模式");
				thelyiconRight.setVisibility(View.VISIBLE);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// Marks the link down and hides the close control and the meter text;
				// isCurrentBlueOrMes stays set, so onResume will try to reconnect.
				mConnected = false;
				thelyicon.setText("连接断开");
				thelyiconRight.setVisibility(View.GONE);
				themetervalue.setVisibility(View.GONE);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Show all the supported services and characteristics on the
				// user interface.
				displayGattServices(mBluetoothLeService.getSupportedGattServices());
				// Characteristics are chosen first, then notifications are enabled, so device
				// replies can arrive as DATA_AVAILABLE broadcasts.
				getParamsBlue();
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				String data_Blue = intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
				// Only the first line of the payload is used. "ok" hides the progress dialog, "fa"
				// hides it and shows a "request refused" toast, and any other line, such as "km",
				// is treated as an operation code and applied through isClickCz.
				String[] theLastBlue = data_Blue.split("\n");
				if (theLastBlue[0].equals("ok")) {
					setDialoadGone();
				} else if (theLastBlue[0].equals("fa")) {
					setDialoadGone();
					CustomToastUtils.makeText(HomePageBlueActivity.this,
							R.drawable.failtoast, "请求被拒绝", 200).show();
				} else {
					isClickCz(theLastBlue[0]);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_RSSI"
					.equals(action)) {
				intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_ERR"
					.equals(action)) {
				// On a discovery error the link is marked down and the adapter is switched off and
				// on again.
				mConnected = false;
				thelyicon.setText("连接断开");
				thelyiconRight.setVisibility(View.GONE);
				themetervalue.setVisibility(View.GONE);
				closedTheBlueBoothStrong();
				hdrBlue.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Polls every 50 ms while the adapter reports STATE_TURNING_OFF, then asks
						// it to enable. For example, if the adapter takes 120 ms to turn off,
						// enable is called on the third check at about 150 ms.
						if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
							hdrBlue.postDelayed(this, 50);
						} else {
							openTheBlueBoothStrong();
						}
					}
				}, 50);
			}
		}
	};
	
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry an extras bundle, because getExtras() is dereferenced
		// directly.
		isTheCurrent = getIntent().getExtras().getString("isTheCurrent");

		setContentView(R.layout.home_page);

		// The image fetcher is created before initCenterView builds the list adapter that passes
		// it to each row, and the views exist before any refresh or BLE callback touches them.
		initLogin();// 判断登录状态
		initImageViewCon();// 图片加载类
		initCenterView();// 初始化界面
		initHeight();// 初始化高度
		initMusic();// 音乐
		// 判断蓝牙是否可用，为收发蓝牙准备 4.3 之后才可用
		if (isCurrentSDK()) {
			initBlueManager();
			toOpenService();// 绑定蓝牙服务
		}

		toinitSmsValue();

		// NFC setup comes last, because toInitNFC may call isClickCz, which needs the views and
		// sound pool already created.
		initUFCValue(getClass());// nfc初始化
		toInitNFC();// 初始化nfc
	}

	private void toinitSmsValue() {
		// Registers sendMessage for the "SENT_SMS_ACTION" broadcast that sendSms attaches to each
		// outgoing SMS; onDestroy unregisters it.
		initSmsValue();
		IntentFilter sentIntent = new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(sendMessage, sentIntent);
	}

	private void onStartBlueSearchLog(boolean isStartService, String tValue) {
		/* 搜索离线使用 */
		Intent intent = new Intent(this, OutLine4BlueSearchService.class);
		// Starts the offline BLE search service with a title and a start/stop flag; the service
		// reads these extras by key.
		intent.putExtra("data", "sss");
		intent.putExtra("title", tValue);// TITLE
		intent.putExtra("isStartService", isStartService);
		startService(intent);// 服务启动
	}

	// 4.3 以后的
	private boolean isCurrentSDK() {
		// API level 18 is the first level with BluetoothManager and startLeScan, which
		// initBlueManager and scanLeDevice call.
		if (android.os.Build.VERSION.SDK_INT >= 18)
			return true;
		return false;
	}

	private void initMusic() {
		// The pool allows up to 10 simultaneous streams. Each load returns a sound id kept for
		// play(), and loading finishes asynchronously.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music1 = sp.load(this, R.raw.carstart, 1);// 引擎
		music2 = sp.load(this, R.raw.door, 1);// 车门
		music3 = sp.load(this, R.raw.window, 1);// 车窗
	}

	/**
	 * 按屏幕密度设置滚轮和请求框尺寸
	 */
	private void initHeight() {
		ScreenInfo info = new ScreenInfo(this);
		// The first tier matching the density wins. A 480 dpi screen gets 50/40/56/240, a 320 dpi
		// screen falls to the 40/30/46/160 tier because the test is strictly greater than 320, and
		// 240 dpi or below gets 30/20/36/120.
		if (info.getDensityDpi() > 320) {
			HomePageBlueActivity.defaultSize_wheel_item_height = 50;
			HomePageBlueActivity.defaultSize_wheel_textsize = 40;
			HomePageBlueActivity.defaultSize_wheel_textsize_center = 56;
			HomePageBlueActivity.defaultSize_request_slt = 240;
		} else if (info.getDensityDpi() > 240) {
			HomePageBlueActivity.defaultSize_wheel_item_height = 40;
			HomePageBlueActivity.defaultSize_wheel_textsize = 30;
			HomePageBlueActivity.defaultSize_wheel_textsize_center = 46;
			HomePageBlueActivity.defaultSize_request_slt = 160;
		} else {
			HomePageBlueActivity.defaultSize_wheel_item_height = 30;
			HomePageBlueActivity.defaultSize_wheel_textsize = 20;
			HomePageBlueActivity.defaultSize_wheel_textsize_center = 36;
			HomePageBlueActivity.defaultSize_request_slt = 120;
		}
	}

	/**
	 * 初始化图片加载类
	 */
	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "HomePageBlueActivity");
		// The memory cache is limited to 6% of the app's available memory.
		cacheParams.setMemCacheSizePercent(0.06f); // Set memory cache to 6%
													// of app memory
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		// One square pixel size is used for the brand logo and for every list row image.
		imageSize = getResources().getDimensionPixelSize(
				R.dimen.want_page_item_image_w_cq);
	}

	/**
	 * 初始化界面
	 */
	private void initCenterView() {
		theFirstLayout = (RelativeLayout) findViewById(R.id.theFirstLayout);
		titleName = (TextView) findViewById(R.id.titleName);
		thebrandlogo = (ImageView) findViewById(R.id.thebrandlogo);

		tilteBtnRight = (TextView) findViewById(R.id.tilteBtnRight);// 显示分享
		tilteBtnRight.setOnClickListener(this);

		theTopImg = (TextView) findViewById(R.id.theTopImg);
		theTopImg.setOnClickListener(this);

		theBottomImg = (TextView) findViewById(R.id.theBottomImg);
		theBottomImg.setOnClickListener(this);

		theTopValue = (TextView) findViewById(R.id.theTopValue);

		thexhvalue = (TextView) findViewById(R.id.thexhvalue);
		thexhvalue.setOnClickListener(this);

		thedlvalue = (TextView) findViewById(R.id.thedlvalue);
		thedlvalue.setOnClickListener(this);

		thedzwlvalue = (TextView) findViewById(R.id.thedzwlvalue);
		thedzwlvalue.setOnClickListener(this);

		theCenImg = (ImageView) findViewById(R.id.theCenImg);
		theCenImg.setOnClickListener(this);

		theLeftImg = (TextView) findViewById(R.id.theLeftImg);
		theLeftImg.setOnClickListener(this);

		theRightImg = (TextView) findViewById(R.id.theRightImg);
		theRightImg.setOnClickListener(this);

		radio_button0 = (Button) findViewById(R.id.radio_button0);
		radio_button1 = (Button) findViewById(R.id.radio_button1);
		radio_button2 = (Button) findViewById(R.id.radio_button2);
		radio_button3 = (Button) findViewById(R.id.radio_button3);

		radio_button1.setOnClickListener(this);
		radio_button2.setOnClickListener(this);
		radio_button3.setOnClickListener(this);
		radio_button0.setOnClickListener(this);

		changethelistview = (ListView) findViewById(R.id.changethelistview);
		// Removing the fading edge and dividers lets the list rows draw their own separators.
		changethelistview.setFadingEdgeLength(0);
		changethelistview.setDividerHeight(0);
		adapter = new ListViewAdapter();
		changethelistview.setAdapter(adapter);
		changethelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes straight into database, the list most recently returned
				// by the bound-car request.
				String cId = database.get(position).id;
				// The chosen car id is saved before loading, so later reloads through
				// lp.getCarId() follow the new selection.
				lp.saveCarId(cId);
				onStartWork(cId, false);// 选择车辆后加载

				changethelistview.setVisibility(View.GONE);
				radio_button3.setSelected(false);
			}
		});
		replace_layout = (FrameLayout) findViewById(R.id.replace_layout);

		theDoorText = (TextView) findViewById(R.id.theDoorText);
		theWindowsText = (TextView) findViewById(R.id.theWindowsText);

		thelyicon = (TextView) findViewById(R.id.thelyicon);// 打开蓝牙
		thelyicon.setOnClickListener(this);

		thelyiconRight = (TextView) findViewById(R.id.thelyiconRight);
		thelyiconRight.setOnClickListener(this);
		themetervalue = (TextView) findViewById(R.id.themetervalue);

		themmlayout = (RelativeLayout) findViewById(R.id.themmlayout);

		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(this);
		thetopva = (TextView) findViewById(R.id.thetopva);
		thetopva.setText("请输入手势密码");

		gonetheview = (ImageView) findViewById(R.id.gonetheview);
		gonetheview.setOnClickListener(this);

		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		// Only the exact value "1" enables the title-bar back controls; null, empty or any other
		// value leaves them hidden.
		if (!TextUtils.isEmpty(isTheCurrent)) {
			if (isTheCurrent.equals("1")) {
				titleBtnLeft.setVisibility(View.VISIBLE);
				titleBtnLeft.setOnClickListener(this);
				title_left_invisible.setVisibility(View.VISIBLE);
				title_left_invisible.setOnClickListener(this);
			}
		}
	}

	private void toRefreshView() {
		if (carDetail != null) {
			// Status 0 means closed or off; any other value, including unexpected codes, counts as
			// open or running.
			isFdjOpen = carDetail.engineStatus == 0 ? false : true;
			isDoorOpen = carDetail.doorStatus == 0 ? false : true;
			isWindowsOpen = carDetail.windowStatus == 0 ? false : true;

			titleName.setText(carDetail.platename);
			thexhvalue.setText("信号:" + carDetail.sign);
			thedlvalue.setText("电量:" + carDetail.battery);
			thedzwlvalue.setText("电子围栏:" + carDetail.fence);

			// 加载图片
			mImageFetcher.loadImage(carDetail.pictureUrl, thebrandlogo,
					imageSize, imageSize, 0, true);
			// 发动机
			if (isFdjOpen) {
				theCenImg.setSelected(true);
			} else {
				theCenImg.setSelected(false);
			}
			// 车门状态
			if (isDoorOpen) {
				theLeftImg.setSelected(true);
			} else {
				theLeftImg.setSelected(false);
			}

			// 车窗-->>>>>暂时只有一个车窗
			if (isWindowsOpen) {
				theRightImg.setSelected(true);
			} else {
				theRightImg.setSelected(false);
			}

			// 发动機第一次加載 啓動顯示：XXX启动发动机  关闭顯示：XX关闭发动机
			String defaultStr;
			String defaultColor;
			if (isFdjOpen) {
				// The engine nickname is shown only when the viewer (matched by token) owns the
				// car, a nickname exists, and someone else started the engine; otherwise the
				// current driver's name is shown.
				if (carDetail.customerId.equals(lp.getToken())
						&& !TextUtils.isEmpty(carDetail.engnick)
						&& !carDetail.usingid.equals(lp.getToken())) {
					defaultStr = carDetail.engnick + " 启动发动机";
				} else {
					defaultStr = carDetail.nowcustomername + " 启动发动机";
				}
				// Orange text marks a running engine and green a stopped one; isClickCz and
				// workEngine_Sms use the same two colours.
				defaultColor = "#fc862f";
			} else {
				if (carDetail.customerId.equals(lp.getToken())
						&& !TextUtils.isEmpty(carDetail.engnick)
						&& !carDetail.usingid.equals(lp.getToken())) {
					defaultStr = carDetail.engnick + " 关闭发动机";
				} else {
					defaultStr = carDetail.nowcustomername + " 关闭发动机";
				}
				defaultColor = "#449900";
			}

			setTheTopValue(defaultStr, defaultColor);

			// 车门显示
			if (isDoorOpen) {
				/** 车主 */
				String doorName = (carDetail.customerId.equals(lp.getToken())
						&& !TextUtils.isEmpty(carDetail.doornick)
						&& !carDetail.doorcustomername
								.equals(lp.getLoginName())) ? carDetail.doornick
						: carDetail.doorcustomername;
				// The door nickname follows the same owner rule, except the acting person is
				// compared by login name rather than token; the window text below does the same.
				theDoorText.setText(doorName);

				theDoorText.setVisibility(View.VISIBLE);
			} else {
				theDoorText.setVisibility(View.GONE);
			}

			// 车窗显示
			if (isWindowsOpen) {
				/** 车主 */
				String winName = (carDetail.customerId.equals(lp.getToken())
						&& !TextUtils.isEmpty(carDetail.winnick) && !carDetail.wincustomername
						.equals(lp.getLoginName())) ? carDetail.winnick
						: carDetail.wincustomername;
				theWindowsText.setText(winName);

				theWindowsText.setVisibility(View.VISIBLE);
			} else {
				theWindowsText.setVisibility(View.GONE);
			}
		}
	}

	private void setTheTopValue(String text, String strColor) {
		// Color.parseColor throws on a malformed string, and every caller passes one of two fixed
		// hex literals.
		theTopValue.setTextColor(Color.parseColor(strColor));
		theTopValue.setText(text);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 查询当前车辆的详细信息
	 * 
	 * @param carId
	 */
	private void onStartWork(String carId, boolean isRequest) {
		// The parameters carry the user token, public key and push registration id. For example,
		// thelast becomes ",T,,TIME,KEY": a leading comma, the token, an empty field, the current
		// time and the push id.
		Map<String, String> param = new HashMap<String, String>();
		param.put("carId", carId);
		param.put("buyerid", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		param.put("thelast", "," + lp.getToken() + ",,"
				+ TimeTools.initCurrentTm() + "," + controlkey);// 短信前缀
		String theCurrentTime = TimeTools.initCurrentTm();
		param.put("theCurrentTime", theCurrentTime);

		// The request object is created once. Later calls only swap in new parameters with
		// resetParam(param, false), so the isRequest flag takes effect only on the first call.
		if (task == null) {
			task = new CarMess_Request(this, isRequest, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, false);
		}
		task.exe();
	}

	/**
	 * 查询绑定车辆列表
	 */
	private void onWorkList() {
		// Builds the bound-car list request. offset "0" asks for the list from its first entry,
		// and the result arrives as task code 7.
		Map<String, String> param = new HashMap<String, String>();
		param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		param.put("thelast", "," + lp.getToken() + ",");// 短信前缀
		String theCurrentTime = TimeTools.initCurrentTm();
		param.put("theCurrentTime", theCurrentTime);
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);// 极光key

		param.put("offset", "0");

		if (task_all == null) {
			task_all = new BindCarListRequest(this, false, param);
			task_all.setCallBack(this);
		} else {
			task_all.resetParam(param, false);
		}
		task_all.exe();
	}

	/**
	 * 点击事件：游客本地演示，蓝牙连接时发蓝牙指令，否则发短信
	 */
	@Override
	public void onClick(View v) {
		// Engine control. Guests get a local simulation. Signed-in users need a network, then use
		// BLE when that mode is on and linked, and SMS otherwise.
		if (v.getId() == R.id.theCenImg) {
			// The guest account toggles the display only. A stopped engine cannot be started while
			// the door is open.
			if (lp.getLoginName().equals("游客")) {
				if (isFdjOpen) {
					isClickCz("xh");
				} else {
					if (isDoorOpen) {
						CustomToastUtils.makeText(this, R.drawable.failtoast,
								"请关闭车门", 200).show();
					} else {
						isClickCz("qd");
					}
				}
			} else {
				if (!isNetworkConnected()) {
					CustomToastUtils.makeText(getApplicationContext(),
							R.drawable.failtoast,
							getString(R.string.thenetunused), 200).show();
				} else {
					// In BLE mode the display is updated first and the encrypted command is sent
					// afterwards, so the screen already shows the requested state while the reply
					// is pending.
					if (isCurrentBlueOrMes && mConnected) {// 发短信或蓝牙(短信或蓝牙发送方式)
						if (isFdjOpen) {
							isClickCz("xh");
							sendBlueMessage("AT88xh");
						} else {
							isClickCz("qd");
							sendBlueMessage("AT88qd");
						}
					} else {
						// Tag 1 selects the engine branch of the SMS path.
						workSome_(1);
					}
				}
			}
		} else if (v.getId() == R.id.theLeftImg) {
			// Door control, with the mirror-image interlock: a door cannot be opened while the
			// engine runs.
			if (lp.getLoginName().equals("游客")) {
				if (isDoorOpen) {
					isClickCz("gm");
				} else {
					if (isFdjOpen) {
						CustomToastUtils.makeText(this, R.drawable.failtoast,
								"请先关闭发动机", 200).show();
					} else {
						isClickCz("km");
					}
				}
			} else {
				if (!isNetworkConnected()) {
					CustomToastUtils.makeText(getApplicationContext(),
							R.drawable.failtoast,
							getString(R.string.thenetunused), 200).show();
				} else {
					if (isCurrentBlueOrMes && mConnected) {// 发短信或蓝牙(短信或蓝牙发送方式)
						if (isDoorOpen) {
							isClickCz("gm");
							sendBlueMessage("AT88gm");
						} else {
							isClickCz("km");
							sendBlueMessage("AT88km");
						}
					} else {
						workSome_(2);
					}
				}
			}
		} else if (v.getId() == R.id.theRightImg) {
			// Windows have no interlock for guests; the tap just flips the state.
			if (lp.getLoginName().equals("游客")) {
				if (isWindowsOpen) {
					isClickCz("gc");
				} else {
					isClickCz("kc");
				}
			} else {
				if (!isNetworkConnected()) {
					CustomToastUtils.makeText(getApplicationContext(),
							R.drawable.failtoast,
							getString(R.string.thenetunused), 200).show();
				} else {
					if (isCurrentBlueOrMes && mConnected) {// 发短信或蓝牙(短信或蓝牙发送方式)
						if (isWindowsOpen) {
							isClickCz("gc");
							sendBlueMessage("AT88gc");
						} else {
							isClickCz("kc");
							sendBlueMessage("AT88kc");
						}
					} else if (carDetail != null) {
						if (isFdjOpen) {
							if (!carDetail.usingid.equals(lp.getToken())) {
								CustomToastUtils.makeText(
										HomePageBlueActivity.this,
										R.drawable.failtoast, "车辆已经启动\n暂时不能操作车辆",
										200).show();
							} else {
								// The command code depends on whether the window icon currently
								// shows open.
								sendSms((theRightImg.isSelected() ? "AT7167"
										: "AT7567"), 3);
							}
						} else {
							sendSms((theRightImg.isSelected() ? "AT7167"
									: "AT7567"), 3);
						}
					}
				}
			}
		} else if (v.getId() == R.id.tilteBtnRight) {// 分享
			// Shares the screen through the social fragment attached to this activity.
			social = Fragment_Social.getInstance(this);
			social.setFragment_Social_Acitivity(this);
			social.sharedShow();
		} else if (v.getId() == R.id.radio_button0) {
			// Tab taps are ignored while isonclickVersion is set, which lasts from sendSms until
			// hitDialoadGone.
			if (!isonclickVersion) {
				initSetVisible(0, radio_button0.isSelected());
			}
		} else if (v.getId() == R.id.radio_button1) {// 消息
			if (!isonclickVersion) {
				initSetVisible(1, radio_button1.isSelected());
			}
		} else if (v.getId() == R.id.radio_button2) {// 破拆
			if (!isonclickVersion) {
				initSetVisible(2, radio_button2.isSelected());
			}
		} else if (v.getId() == R.id.radio_button3) {// 绑车
			if (!isonclickVersion) {
				initSetVisible(3, radio_button3.isSelected());
			}
		} else if (v.getId() == R.id.theTopImg) {// 跳转到地图
			if (!isonclickVersion) {
				if (carDetail != null) {
					// The map and track screens both need the car's deviceId, so nothing happens
					// before the car details load.
					Intent intent = new Intent(HomePageBlueActivity.this,
							MyBaiduMapSomeActivity.class);
					intent.putExtra("deviceId", carDetail.deviceId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		} else if (v.getId() == R.id.theBottomImg) {// 跟踪记录
			if (!isonclickVersion) {
				if (carDetail != null) {
					Intent intent = new Intent(HomePageBlueActivity.this,
							MyCarGjListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("deviceId", carDetail.deviceId);
					intent.putExtra("currentCarUrl", carDetail.pictureUrl);
					intent.putExtra("currentCarValue", carDetail.platename);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		} else if (v.getId() == R.id.thelyicon) {// 打开蓝牙按钮--启动蓝牙模式
			// Guests cannot enter BLE mode, and devices below API 18 get a "not supported" toast
			// because canUseBlue is false there.
			if (lp.getLoginName().equals("游客")) {
				CustomToastUtils.makeText(this, R.drawable.failtoast,
						"游客用户无权操作", 200).show();
			} else {
				if (canUseBlue) {
					toOpenBlue();
				} else {
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"您的手机不支持此蓝牙操作", 200).show();
				}
			}
		} else if (v.getId() == R.id.thelyiconRight) {// 关闭蓝牙模式
			// Leaves BLE mode only when the service reports a live connection; the disconnected
			// broadcast then updates the labels.
			if (mBluetoothLeService != null
					&& mBluetoothLeService.getConnectedState()) {
				mBluetoothLeService.disconnect();
				isCurrentBlueOrMes = false;
			}
		} else if (v.getId() == R.id.gonetheview) {// 隐藏输入密码框
			setPwdLayoutGone();
		} else if (v.getId() == R.id.titleBtnLeft
				|| v.getId() == R.id.title_left_invisible) {
			backPress();
		} else if (v.getId() == R.id.thedzwlvalue) {// 断开蓝牙
			// The fence label also ends BLE mode when that mode is active and the service is
			// bound.
			if (isCurrentBlueOrMes) {
				if(mBluetoothLeService != null) {
					mBluetoothLeService.disconnect();
					isCurrentBlueOrMes = false;
				}
			}
		}
	}
	
	private void sendMessageHandle(String msg) {
		// Writes only when linked. The message goes out whole as one write, without the chunking
		// used by sendBlueMessage.
		if (mConnected) {
			writeParamsBlue(msg);
		}
	}

	private void workSome_(int tag) {
		// SMS command gate. Nothing happens until carDetail is loaded. While the engine runs, the
		// result depends on who started it and who owns the car; tag 1 is the engine, 2 the door
		// and 3 the windows.
		if (carDetail != null) {
			if (isFdjOpen) {
				// Someone other than this user started the engine.
				if (!carDetail.usingid.equals(lp.getToken())) {
					if (carDetail.usingid.equals(lp.getToken())
							|| carDetail.customerId.equals(lp.getToken())) {
						// Only the owner reaches this point, because usingid already differs from
						// the token. The owner gets a confirmation dialog for the engine and a
						// toast for the door.
						if (!carDetail.usingid.equals(lp.getToken())
								&& carDetail.customerId.equals(lp.getToken())) {
							if (tag == 1) {
								// The confirmation dialog passes the tag on, and its confirm
								// button opens the gesture pad with currentTy set to that tag.
								alertDialogLogin("警告",
										"\u8f66\u8f86\u5904\u4e8e\u884c\u9a76\u72b6\u6001\uff0c\u5141\u8bb8\u5f53\u524d\u72b6\u6001\u4e0b\u64cd\u4f5c\uff0c\u53ef\u80fd\u4f7f\u8f66\u5185\u5916\u4eba\u5458\u3001\u672c\u8f66\u53ca\u9644\u8fd1\u7684\u8d22\u4ea7\u9762\u4e34\u5b89\u5168\u98ce\u9669\uff01\u5982\u679c\u60a8\u7ec8\u6b62\u5f53\u524d\u64cd\u4f5c\uff0c\u8bf7\u9009\u62e9\u201c\u53d6\u6d88\u201d\u3002",
										"取消", "确定", tag);
							} else if (tag == 2) {
								CustomToastUtils.makeText(this,
										R.drawable.failtoast, "请先关闭发动机",
										200).show();
							}
						}
					} else {
						// A non-owner cannot operate a car that someone else started.
						CustomToastUtils.makeText(HomePageBlueActivity.this,
								R.drawable.failtoast, "车辆已经启动\n暂时不能操作车辆",
								200).show();
					}
				} else {// 代表自身启动，则进入发送状态
					// The engine was started by this user, so stopping it requires the gesture
					// password first; onComplete then sends the command.
					if (tag == 1) {
						if (isFdjOpen) {
							currentTy = 1;
							themmlayout.setVisibility(View.VISIBLE);
						} else {
							if (isDoorOpen) {
								CustomToastUtils.makeText(this,
										R.drawable.failtoast, "请先关闭车门", 200)
										.show();
							} else {
								// The code depends on whether the engine icon currently shows
								// running.
								sendSms((theCenImg.isSelected() ? "AT8872"
										: "AT8168"), 1);
							}
						}
					} else if (tag == 2) {
						if (isDoorOpen) {
							sendSms((theLeftImg.isSelected() ? "AT7177"
									: "AT7577"), 2);
						} else {
							if (isFdjOpen) {
								CustomToastUtils.makeText(this,
										R.drawable.failtoast, "请先关闭发动机",
										200).show();
							} else {
								sendSms((theLeftImg.isSelected() ? "AT7177"
										: "AT7577"), 2);
							}
						}
					} else if (tag == 3) {
						if (isFdjOpen) {
							if (carDetail.usingid.equals(lp.getToken())) {
								sendSms((theRightImg.isSelected() ? "AT7167"
										: "AT7567"), 3);
							} else {
								CustomToastUtils
										.makeText(HomePageBlueActivity.this,
												R.drawable.failtoast,
												"车辆已经启动\n暂时不能操作车辆", 200)
										.show();
							}
						} else {
							sendSms((theRightImg.isSelected() ? "AT7167"
									: "AT7567"), 3);
						}
					}
				}
			} else {
				// Engine is off. Starting it is blocked while the door is open, and door and
				// window commands go straight out by SMS.
				if (tag == 1) {
					if (isFdjOpen) {
						currentTy = 1;
						themmlayout.setVisibility(View.VISIBLE);
					} else {
						if (isDoorOpen) {
							CustomToastUtils.makeText(this,
									R.drawable.failtoast, "请先关闭车门", 200)
									.show();
						} else {
							sendSms((theCenImg.isSelected() ? "AT8872"
									: "AT8168"), 1);
						}
					}
				} else if (tag == 2) {
					if (isDoorOpen) {
						sendSms((theLeftImg.isSelected() ? "AT7177" : "AT7577"),
								2);
					} else {
						if (isFdjOpen) {
							CustomToastUtils.makeText(this,
									R.drawable.failtoast, "请先关闭发动机", 200)
									.show();
						} else {
							sendSms((theLeftImg.isSelected() ? "AT7177"
									: "AT7577"), 2);
						}
					}
				} else if (tag == 3) {
					if (isFdjOpen) {
						if (carDetail.usingid.equals(lp.getToken())) {
							sendSms((theRightImg.isSelected() ? "AT7167"
									: "AT7567"), 3);
						} else {
							CustomToastUtils.makeText(
									HomePageBlueActivity.this,
									R.drawable.failtoast, "车辆已经启动\n暂时不能操作车辆",
									200).show();
						}
					} else {
						sendSms((theRightImg.isSelected() ? "AT7167"
								: "AT7567"), 3);
					}
				}
			}
		}
	}

	/**
	 * 警告提示框，确定后显示手势密码
	 * 
	 * @param strTop
	 * @param strBody
	 * @param strBtnLeft
	 * @param strBtnRight
	 * @param type
	 *            ：1发动机|2车门|3车窗
	 */
	private void alertDialogLogin(String strTop, String strBody,
			String strBtnLeft, String strBtnRight, final int type) {
		// show() comes before setContentView, so the dialog's window exists when its content is
		// replaced with the custom layout.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialogdefaultlayout);

		TextView textViewTop = (TextView) myDialog.getWindow().findViewById(
				R.id.alertTopID);
		textViewTop.setText(strTop);

		TextView alertBodyID = (TextView) myDialog.getWindow().findViewById(
				R.id.alertBodyID);
		alertBodyID.setText(strBody);

		TextView btn_cancle = (TextView) myDialog.getWindow().findViewById(
				R.id.btn_cancle);
		btn_cancle.setText(strBtnLeft);
		TextView btn_submit = (TextView) myDialog.getWindow().findViewById(
				R.id.btn_submit);
		btn_submit.setText(strBtnRight);

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				// Confirming records which control is pending and reveals the gesture pad;
				// cancelling only closes the dialog.
				currentTy = type;
				themmlayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 操作解锁密码
	 */
	@Override
	public void onComplete(String password) {
		String strOldPwd = lp.getPassWord();
		// The pattern view reports points separated by commas, and they are stripped before
		// comparing with the stored password. For example, "1,4,7" matches a stored "147".
		if (!strOldPwd.equals(password.replaceAll(",", ""))) {
			thetopva.setText("密码不正确");
		} else {
			// Only an engine request sends a command; for any other pending control the pad just
			// closes.
			if (currentTy == 1) {// 发动机
				sendSms("AT8872", 1);
			}
			setPwdLayoutGone();
		}
	}

	/**
	 * 清除密码框设置
	 */
	private void setPwdLayoutGone() {
		// Hides the gesture pad and clears any partly drawn pattern, so the next attempt starts
		// empty.
		themmlayout.setVisibility(View.GONE);
		lpwv.clearPassword();
	}

	@Override
	public void onCompleteError() {
	}

	@Override
	public void ontouchListen() {
	}

	private void workEngine_Sms() {
		// Toggles from the icon's selected state rather than from isFdjOpen. Stopping the engine
		// also stops the engine sound through the stream id saved when it started.
		if (theCenImg.isSelected()) {
			sp.stop(currentplaym1);
			isFdjOpen = false;
			theCenImg.setSelected(false);
			setTheTopValue(lp.getLoginName() + " 关闭发动机", "#449900");
		} else {
			if (isDoorOpen) {
				CustomToastUtils.makeText(this, R.drawable.failtoast, "请关闭车门",
						200).show();
			} else {
				// Starting is refused while the door is open; the sound plays only when the user's
				// sound setting is on.
				isFdjOpen = true;
				// 指定播放池，音源，两个音量大小，优先级，循环播放，播放速度
				if (lp.getSoundValue()) {
					currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);
				}
				theCenImg.setSelected(true);
				setTheTopValue(lp.getLoginName() + " 启动发动机",
						"#fc862f");
			}
		}
	}

	private void workDoor_Sms() {
		// Same toggle for the door, refused while the engine runs.
		if (theLeftImg.isSelected()) {
			theLeftImg.setSelected(false);
			isDoorOpen = false;
			theDoorText.setVisibility(View.GONE);
		} else {
			if (isFdjOpen) {
				CustomToastUtils.makeText(this, R.drawable.failtoast, "请关闭发动机",
						200).show();
			} else {
				isDoorOpen = true;
				// 指定播放池，音源，两个音量大小，优先级，循环播放，播放速度
				if (lp.getSoundValue()) {
					sp.play(music2, 1, 1, 0, 0, 1);
				}
				theLeftImg.setSelected(true);
				theDoorText.setVisibility(View.VISIBLE);
				theDoorText.setText(lp.getLoginName());
			}
		}
	}

	private void workWindows_Sms() {
		// The window toggle has no interlock.
		if (theRightImg.isSelected()) {
			theRightImg.setSelected(false);
			isWindowsOpen = false;
			theWindowsText.setVisibility(View.GONE);
		} else {
			isWindowsOpen = true;
			// 指定播放池，音源，两个音量大小，优先级，循环播放，播放速度
			if (lp.getSoundValue()) {
				sp.play(music3, 1, 1, 0, 0, 1);
			}
			theRightImg.setSelected(true);
			theWindowsText.setVisibility(View.VISIBLE);
			theWindowsText.setText(lp.getLoginName());
		}
	}

	/******************************************** 敏感操作 ****************/
	private void sendSms(String textValue, int wheretype) {
		// Sends only while the main panel is showing, not a tab fragment, and carDetail must be
		// loaded because its deviceId and mobileD are used.
		if (replace_layout.getVisibility() != View.VISIBLE) {
			String controlkey = JPushInterface
					.getRegistrationID(getApplicationContext());

			// Plain payload: code, token, deviceId, current time and push id, joined by commas,
			// for example "CODE,T,DEV,TIME,KEY".
			String thelast = textValue + "," + lp.getToken() + ","
					+ carDetail.deviceId + "," + TimeTools.initCurrentTm()
					+ "," + controlkey;
			// The payload is encrypted with the user's public key and URL-encoded so the
			// ciphertext travels as SMS-safe text.
			String defaultKey = EncrypRSA.getKey(lp.getPubKey(), thelast);

			String lastMessage = "";
			try {
				lastMessage = URLEncoder.encode(defaultKey, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			Intent sentIntent = new Intent("SENT_SMS_ACTION");
			sentIntent.putExtra("sendMess", wheretype);
			// Request code 0 with FLAG_UPDATE_CURRENT means a newer send replaces the "sendMess"
			// extra of any earlier pending intent, so the sent broadcast carries the latest
			// control type.
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
					sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(carDetail.mobileD, null, lastMessage,
					sentPI, null);// 执行发送短信
			// After sending, the progress dialog shows, a 20-second countdown starts, and other
			// clicks are locked until the dialog is hidden.
			setDialoadShow();
			currentDJS = 20;// 20s超时
			goToGetCallBack();// 轮询控制
			isonclickVersion = true;
		}
	}

	private void sendBlueMessage(String textValue) {
		// Builds the same encrypted payload as sendSms but sends it over BLE. It does nothing
		// without car details, with an empty ciphertext, or when not linked.
		if (carDetail == null) {
			return;
		}
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		String thelast = textValue
				+ "," + lp.getToken() + "," + carDetail.deviceId + ","
				+ TimeTools.initCurrentTm() + "," + controlkey;
		String defaultKey = EncrypRSA.getKey(lp.getPubKey(), thelast);
		if(!TextUtils.isEmpty(defaultKey)) {
			if (mConnected) {
				currentSomeThing = true;
				setDialoadShow();
				// 10s超时
				currentDJS = 10;
				goToGetCallBack();// 轮询控制
				// The ciphertext is split into chunks that the runnable writes 150 ms apart. For
				// example, a payload split into 5 chunks takes about 610 ms to send in full.
				allThings = CrcUtil.getSomeGroupValue(defaultKey);
				currentGoRunPage = 0;
				currentGoRunCount = allThings.length;
				handler.postDelayed(runnable, 10);
			}
		}
	}

	/**
	 * 定时显示进度条，超时后提示
	 */
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack() {
		// The handler is created once on the main thread, so the timer's background ticks update
		// the UI safely.
		if (handler_Time == null) {
			handler_Time = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// One tick per second. When the count reaches zero the dialog is hidden
						// and a failure toast appears. After an SMS timeout the car details are
						// also reloaded 100 ms later to resync the screen.
						mlCount--;
						if (mlCount <= 0) {
							setDialoadGone();
							if (currentSomeThing) {
								CustomToastUtils.makeText(
										getApplicationContext(),
										R.drawable.failtoast,
										"请求失败", 200)
										.show();
							} else {
								CustomToastUtils.makeText(
										getApplicationContext(),
										R.drawable.failtoast,
										getString(R.string.sms_longtime), 200)
										.show();
								hdrTimeOver.postDelayed(new CurrentRun(1), 100);// 重新加载车辆数据
							}
							currentSomeThing = false;
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		// With no timer running, a fresh countdown starts from currentDJS, but only when the
		// previous count is spent (-1 or 0). A count left above zero resumes from where it is.
		if (timer == null) {
			if (mlCount == -1 || mlCount == 0) {
				mlCount = currentDJS;
			}
			if (mlCount > 0) {
				if (task_action == null) {
					task_action = new TimerTask() {
						@Override
						public void run() {
							if (msg_action == null) {
								msg_action = new Message();
							} else {
								msg_action = Message.obtain();
							}
							msg_action.what = 1;
							handler_Time.sendMessage(msg_action);
						}
					};
				}
				// A daemon timer firing first after 1 s and then every 1 s, so a countdown of 10
				// ends about 10 s after it starts.
				timer = new Timer(true);
				timer.schedule(task_action, 1000, 1000);
			}
		} else {
			// With a timer already running, the remaining count is simply reset to the new
			// duration.
			if (currentDJS != mlCount) {
				mlCount = currentDJS;
			}
		}
	}

	private void stopTimerRun() {
		// Cancels the timer and its task and sets mlCount to 0, so the next goToGetCallBack starts
		// a fresh countdown from currentDJS.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task_action.cancel();
			task_action = null;
			mlCount = 0;
		}
	}

	@Override
	protected void hitDialoadGone() {
		// Hiding the progress dialog also ends the countdown and unlocks the tab and navigation
		// clicks.
		stopTimerRun();
		isonclickVersion = false;
		super.hitDialoadGone();
	}

	/**
	 * Sends a control request through the server instead of SMS; thelastaction is
	 * "code,token,deviceId". The reply arrives as task code 22.
	 */
	private void sendMnAction(String requestCode) {
		if (carDetail != null) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("deviceId", carDetail.deviceId);
			param.put("mobileD", carDetail.mobileD);
			param.put("customerId", lp.getToken());
			param.put("currentPubKey", lp.getPubKey());
			param.put("thelastaction", requestCode + "," + lp.getToken() + ","
					+ carDetail.deviceId);// 短信前缀
			String theCurrentTime = TimeTools.initCurrentTm();
			param.put("theCurrentTime", theCurrentTime);
			String controlkey = JPushInterface
					.getRegistrationID(getApplicationContext());
			param.put("controlkey", controlkey);// 极光key

			if (sendRequest == null) {
				sendRequest = new BoundCarMNaction_Request(this, true, param);
				sendRequest.setCallBack(this);
			} else {
				sendRequest.resetParam(param, true);
			}
			// Regardless of the reply, the car details are reloaded 5 s after the request is
			// issued.
			sendRequest.exe();

			// 超时
			hdrTimeOver.postDelayed(new CurrentRun(1), 5000);
		}
	}

	private void initSetVisible(int tag, boolean isSelected) {
		// A tap on the selected tab closes its panel and returns to the main view. A tap on
		// another tab opens it: tabs 0-2 put a fragment into replace_layout, and tab 3 shows the
		// bound-car list and refreshes it.
		if (isSelected) {
			replace_layout.setVisibility(View.GONE);
			setFirstVisible();
			changethelistview.setVisibility(View.GONE);
			if (tag == 0) {
				radio_button0.setSelected(false);
			} else if (tag == 1) {
				radio_button1.setSelected(false);
			} else if (tag == 2) {
				radio_button2.setSelected(false);
			} else if (tag == 3) {
				radio_button3.setSelected(false);
			}
		} else {
			if (tag == 0) {
				// The gesture pad is cleared whenever a tab opens, so no unlock stays pending
				// behind a panel.
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);

				initViewSet();
				radio_button0.setSelected(true);
				radio_button1.setSelected(false);
				radio_button2.setSelected(false);
				radio_button3.setSelected(false);
			} else if (tag == 1) {
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);

				initViewMes();
				radio_button0.setSelected(false);
				radio_button1.setSelected(true);
				radio_button2.setSelected(false);
				radio_button3.setSelected(false);
			} else if (tag == 2) {
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);

				initViewBreak();
				radio_button0.setSelected(false);
				radio_button1.setSelected(false);
				radio_button2.setSelected(true);
				radio_button3.setSelected(false);
			} else if (tag == 3) {
				setPwdLayoutGone();
				replace_layout.setVisibility(View.GONE);
				setFirstVisible();
				changethelistview.setVisibility(View.VISIBLE);

				radio_button0.setSelected(false);
				radio_button1.setSelected(false);
				radio_button2.setSelected(false);
				radio_button3.setSelected(true);
				onWorkList();
			}
		}
	}

	private void initViewSet() {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();

		// Reuses a fragment already registered under the tag if there is one, otherwise creates a
		// new one, then replaces the container's content; the next two methods do the same for
		// their pages.
		Fragment_SetPage fragment_page = (Fragment_SetPage) mgr
				.findFragmentByTag("fragment.home.page1");
		if (fragment_page == null) {
			fragment_page = new Fragment_SetPage();
		}
		transaction.replace(R.id.main_replace_layout, fragment_page);
		transaction.commit();
	}

	private void initViewMes() {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();

		Fragment_MesPage fragment_page = (Fragment_MesPage) mgr
				.findFragmentByTag("fragment.home.page2");
		if (fragment_page == null) {
			fragment_page = new Fragment_MesPage();
		}
		transaction.replace(R.id.main_replace_layout, fragment_page);
		transaction.commit();
	}

	private void initViewBreak() {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();

		Fragment_BreakPage fragment_page = (Fragment_BreakPage) mgr
				.findFragmentByTag("fragment.home.page3");
		if (fragment_page == null) {
			fragment_page = new Fragment_BreakPage();
		}
		transaction.replace(R.id.main_replace_layout, fragment_page);
		transaction.commit();
	}

	/***************** 加载车辆数据 ******************/
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object data) {
		/***** 界面已经销毁 ****/
		if (isFinishing() || this == null) {
			return;
		}

		// A network failure only produces a toast, for any request.
		if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
			CustomToastUtils.makeText(getApplicationContext(),
					R.drawable.failtoast, getString(R.string.thenetunused), 200)
					.show();
		} else {
			CommonResult c = null;
			// A failed detail request with no result or error code 0 is retried through
			// CurrentRun(1) after 5 s. The early return skips the message handling below, so the
			// retries repeat quietly until one succeeds.
			if (taskCode == 6) {
				c = (CommonResult) task.getResult();
				if (c == null || c.errorCode == 0) {// 请求失败
					Log.e("会循环不？", "is The Load View Reset");
					hdrTimeOver.postDelayed(new CurrentRun(1), 5000);
					return;
				}
			} else if (taskCode == 7) {
				c = (CommonResult) task_all.getResult();
			} else if (taskCode == 22) {
				c = (CommonResult) sendRequest.getResult();
			}

			if (c != null) {
				// Error code 5555 means the session token expired: the login screen opens and a
				// broadcast goes out for other screens to react. Any other error shows the server
				// message when one is present.
				if (c.errorCode == 5555) {// 表示当前token失效了
					Intent intent = new Intent(getApplicationContext(),
							LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					Intent mIntent = new Intent("发送广播");
					mIntent.putExtra("gbvalue", "发送广播");
					sendBroadcast(mIntent);// 发送广播
				} else {
					if (!TextUtils.isEmpty(c.msg)) {
						Toast t = CustomToastUtils.makeText(this,
								R.drawable.failtoast, c.msg, 200);
						if (t != null) {
							t.show();
						}
					}
				}
			}
		}

	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		/***** 界面已经销毁 ****/
		if (isFinishing() || this == null) {
			return;
		}
		// Task codes match the request that produced them: 6 is car details, 7 the bound-car list
		// and 22 the server-side control request.
		if (taskCode == 6) {
			MyCar_DetailBase cItem = (MyCar_DetailBase) task.getResult();
			if (cItem != null) {
				carDetail = cItem;
				// A detail reply whose current-user name is empty or the literal "null" is not
				// shown; the details are requested again for the saved car id.
				if (TextUtils.isEmpty(carDetail.nowcustomername)
						|| carDetail.nowcustomername.equals("null")) {
					onStartWork(lp.getCarId(), true);
				} else {
					toRefreshView();
					lp.saveLogo(carDetail.pictureUrl_Big);// 保存大图地址，展示list背景
				}
			}
		} else if (taskCode == 7) {
			List<BindCarItemBase> albums = ((BindCarListAdapter) result).albumList;// 所有绑定车辆数据
			database = albums;
			adapter.notifyDataSetChanged();
			// A single car shows the list at half the standard height; more cars get the full
			// height.
			if (database.size() == 1) {
				RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) changethelistview
						.getLayoutParams();
				layoutParam.height = getResources().getDimensionPixelOffset(
						R.dimen.thefirstlsitviewheight) / 2;
				changethelistview.setLayoutParams(layoutParam);
			} else {
				RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) changethelistview
						.getLayoutParams();
				layoutParam.height = getResources().getDimensionPixelOffset(
						R.dimen.thefirstlsitviewheight);
				changethelistview.setLayoutParams(layoutParam);
			}
			// For signed-in users the new list is mirrored into the local Bluetooth-address table
			// on a background thread.
			if (!lp.getLoginName().equals("游客")) {
				localthread = new LocbaseThread();
				localthread.start();
			}
		} else if (taskCode == 22) {// 发送短信
			CustomToastUtils.makeText(HomePageBlueActivity.this,
					R.drawable.failtoast, "请求发送成功", 200).show();
		}
	}

	private ListViewAdapter adapter;
	private List<BindCarItemBase> database;// 绑定车辆数据

	/**
	 * 适配器
	 */
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Both methods tolerate a null list; getCount reports zero and getItem returns a boxed
			// 0 instead of an item.
			return database == null ? 0 : database.size();
		}

		@Override
		public Object getItem(int position) {
			return database == null ? 0 : database.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cache, ViewGroup parent) {
			QCListItem item;
			// Recycled rows are reused when the list offers them, so each QCListItem is refilled
			// by update for its new position.
			if (cache == null) {
				item = new QCListItem(HomePageBlueActivity.this);
			} else {
				item = (QCListItem) cache;
			}
			item.update(database.get(position), position, mImageFetcher,
					imageSize);
			return item;
		}
	}

	/********** 将数据库数据写入local数据库 *************/
	private LocbaseThread localthread;

	private class LocbaseThread extends Thread {
		@Override
		public void run() {
			// Reads this user's saved entries, closes the DAO and then compares them against the
			// latest server list. All of this runs off the main thread.
			LocalBlueAddressDao db = new LocalBlueAddressDao(
					getApplicationContext());
			List<BlueAddressBase> locAlbums = db.selectList(lp.getToken());
			db.destroy();

			selectById(database, locAlbums);
		}
	}

	/**
	 * 比较
	 */
	private void selectById(List<BindCarItemBase> albums,
			List<BlueAddressBase> locAlbums) {
		// 遍历当前列表，本地库中存在则更新，不存在则添加
		for (int i = 0; i < albums.size(); i++) {
			// Server cars found locally for the same user are updated and marked, unmatched server
			// cars are inserted, and unmarked local rows are deleted. For example, server [A, B]
			// with local [B, C] updates B, inserts A and deletes C.
			BindCarItemBase albumItem = albums.get(i);
			boolean istheHasUpdate = false;
			int j = 0;
			BlueAddressBase blueitem;
			for (; j < locAlbums.size(); j++) {
				blueitem = locAlbums.get(j);
				if (blueitem.id.equals(albumItem.id)
						&& lp.getToken().equals(blueitem.customerid)) {// 当前表中有，说明有人的授权没有过期
					istheHasUpdate = true;
					// isDelete is used as a "seen" mark, so the second loop keeps this row.
					blueitem.isDelete = true;
					blueitem.blueaddress = albumItem.bluetoothAddress;
					blueitem.nickname = lp.getLoginName();// 当前用户名
					blueitem.plate = albumItem.platename;
					operateAlbum(2, blueitem);// 更新
					break;
				}
			}

			if (!istheHasUpdate) {// 说明库中没有,存在list
				BlueAddressBase newBase = new BlueAddressBase();
				newBase.id = albumItem.id;
				newBase.blueaddress = albumItem.bluetoothAddress;
				newBase.customerid = lp.getToken();
				newBase.nickname = lp.getLoginName();
				newBase.plate = albumItem.platename;
				operateAlbum(1, newBase);// 新添加
			}
		}

		// Any local row left unmarked has no matching car in the server list and is removed.
		for (int m = 0; m < locAlbums.size(); m++) {
			BlueAddressBase blueItem = locAlbums.get(m);
			if (!blueItem.isDelete) {// 库中有，list中没有
				operateAlbum(3, blueItem);// 删除
			}
		}
	}

	/**
	 * @param operate
	 *            1 添加|2 更新|其他 删除
	 * @param bluebase
	 */
	private void operateAlbum(int operate, BlueAddressBase bluebase) {
		// Each call opens and closes its own DAO. Operation 1 inserts, 2 updates, and any other
		// value deletes.
		LocalBlueAddressDao db = new LocalBlueAddressDao(getApplicationContext());
		if (operate == 1) {
			db.insertAlbum(bluebase);
		} else if (operate == 2) {
			db.updateAlbum(bluebase);
		} else {
			db.deleteAlbum(bluebase);
		}
		db.destroy();
	}



	@Override
	public void onBackPressed() {
		// Back closes layers in order: the gesture pad, then an open tab panel, then the car list,
		// and only then leaves the screen.
		if (themmlayout.getVisibility() == View.VISIBLE) {
			setPwdLayoutGone();
		} else {
			if (replace_layout.getVisibility() == View.VISIBLE) {
				replace_layout.setVisibility(View.GONE);
				setFirstVisible();
				radio_button0.setSelected(false);
				radio_button1.setSelected(false);
				radio_button2.setSelected(false);
			} else if (changethelistview.getVisibility() == View.VISIBLE) {
				changethelistview.setVisibility(View.GONE);
				radio_button3.setSelected(false);
			} else {
				if (!TextUtils.isEmpty(isTheCurrent) && isTheCurrent.equals("1")) {
					backPress();
				} else {
					long time = System.currentTimeMillis();
					// Outside the "1" launch mode, a second back press within 1500 ms exits;
					// otherwise the time is stored and a hint toast appears.
					if (time - lastPressedBackTime < 1500) {
						super.onBackPressed();
					} else {
						lastPressedBackTime = time;
						Toast toast = Toast.makeText(this, "再按一次退出程序",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
		}
	}

	private void setFirstVisible() {
		theFirstLayout.setVisibility(View.VISIBLE);
		// Returning to the main view reloads the car once if a new push arrived while a panel was
		// open, and clears the flag.
		if (YouDaoMsgReceiver.hasNew) {
			YouDaoMsgReceiver.hasNew = false;
			toLoadCurrentdate();// 刷新
		}
	}

	/**
	 * 设置当前view为隐藏，在销毁fragment之后继续操作的
	 */
	public void onSetGoneView() {
		// Called from the tab fragments to close their panel; it does nothing when no panel is
		// showing.
		if (replace_layout.getVisibility() == View.VISIBLE) {
			replace_layout.setVisibility(View.GONE);
			setFirstVisible();
			radio_button0.setSelected(false);
			radio_button1.setSelected(false);
			radio_button2.setSelected(false);
		}
	}

	/**
	 * Reloads the details of the saved car id, showing no loading dialog on the first request.
	 */
	public void toLoadCurrentdate() {
		onStartWork(lp.getCarId(), false);
	}

	/**
	 * Gives the fragments the latest car details; it is null until the first detail reply.
	 */
	public MyCar_DetailBase getBodyValue() {
		return carDetail;
	}

	/**
	 * 注册当前broad
	 */
	@Override
	protected void onResume() {
		// Registers this screen as the current push target while it is in the foreground; onPause
		// clears it.
		YouDaoMsgReceiver.invite = this;
		// 无车辆数据或有新消息时重新请求车辆数据
		if (carDetail == null || YouDaoMsgReceiver.hasNew) {
			onStartWork(lp.getCarId(), false);
			YouDaoMsgReceiver.hasNew = false;
		}
		// The bound-car list is refreshed on every resume.
		onWorkList();

		// The GATT receiver is registered here and unregistered in onPause, so BLE broadcasts are
		// handled only while the screen is in the foreground.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		// Returning to the screen in BLE mode with a known address but no link starts a reconnect.
		if (mBluetoothLeService != null && !TextUtils.isEmpty(mDeviceAddress)) {
			if(isCurrentBlueOrMes) {
				if(!mConnected) {
					mBluetoothLeService.connect(mDeviceAddress);
				}
			}
		}
		// Foreground NFC dispatch routes tags to this activity while it is resumed.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					mNfcTagFilters, mTechLists);
		}
		super.onResume();
	}

	/**
	 * onCreate()--->>>>初始化NFC使用
	 */
	private void toInitNFC() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A tag that launched the activity shows the engine as started locally, the same as the
		// "qd" operation code.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			CustomToastUtils.makeText(getApplicationContext(),
					R.drawable.failtoast, "oncreate!!!tech\n toDo blue", 200)
					.show();

			isClickCz("qd");
		} else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			CustomToastUtils.makeText(getApplicationContext(),
					R.drawable.failtoast, "oncreate!!!ndef\n toDo blue", 200)
					.show();

			isClickCz("qd");
		}
	}

	/**
	 * onNewIntent()--->>>>处理本程序在前台运行时收到的NFC
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// A tag arriving while the screen is in front only shows a toast.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			CustomToastUtils.makeText(getApplicationContext(),
					R.drawable.failtoast, "onNewIntent~~~~~\n toDo blue", 200)
					.show();
		}
	}

	@Override
	protected void onPause() {
		YouDaoMsgReceiver.invite = null;
		unregisterReceiver(mGattUpdateReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The service was bound only where canUseBlue was set, so the unbind is guarded by the
		// same flag.
		if (canUseBlue) {
			unbindService(mServiceConnection);
			mBluetoothLeService = null;
		}
		if (sendMessage != null) {
			unregisterReceiver(sendMessage);
		}
		stopTimerRun();
		// Releasing the pool frees the loaded sounds; no sound plays after this.
		sp.release();
		super.onDestroy();
	}

	/**** HomePageBlueActivity 接收消息通知和操作 ****/

	/**
	 * YouDaoMesReceiver接收到广播，获取当前的车辆消息，并进行相应的处理
	 */
	@Override
	public void receiver4RefreshView(String bunldate) {
		JSONObject obj = null;
		try {
			// Malformed JSON becomes an empty object, so resultCode is empty and only the dialog
			// is hidden.
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {
			obj = new JSONObject();
		}
		setDialoadGone();
		String resultCode = obj.optString("resultCode");
		if (!TextUtils.isEmpty(resultCode)) {
			// A non-zero result shows a failure toast with the text mapped from the code, when a
			// mapping exists.
			if (!resultCode.equals("0")) {// 请求失败
				String strdefault = getErrorCodeValue(resultCode);
				if (!TextUtils.isEmpty(strdefault)) {
					CustomToastUtils.makeText(HomePageBlueActivity.this,
							R.drawable.failtoast, "操作失败\n" + strdefault, 200)
							.show();
				}
			} else {// 成功,重新加载当前页面

				boolean cancleauthorization = obj
						.optBoolean("cancleauthorization");
				// When access to the car on screen is revoked, the screen switches to the car in
				// hascarId. If no car remains (empty or the literal "null"), the binding screen
				// opens and this one closes.
				if (cancleauthorization) {
					String cancleCarId = obj.optString("canclecarId");
					String hascarId = obj.optString("hascarId");
					if (lp.getCarId().equals(cancleCarId)) {
						if (TextUtils.isEmpty(hascarId)) {
							initFinishTheCurent();
						} else {
							if (hascarId.equals("null")) {
								initFinishTheCurent();
							} else {
								lp.saveCarId(hascarId);// 切换到下一个车
								toLoadCurrentdate();// 刷新
							}
						}
					}
				} else {
					toLoadCurrentdate();// 刷新
					// The sound is decided from the local flags before the reload reply arrives,
					// so only states that were closed until now make a sound.
					toLetTheSoundOpen(obj);
				}
			}
		}
	}

	private void toLetTheSoundOpen(JSONObject obj) {
		int doorStatus = obj.optInt("doorStatus");
		int engineStatus = obj.optInt("engineStatus");
		int windowStatus = obj.optInt("windowStatus");
		// At most one sound plays, checked in the order door, engine, window. For example,
		// doorStatus 1 and engineStatus 1 with the door shown closed play only the door sound.
		if (doorStatus == 1 && lp.getSoundValue() && !isDoorOpen) {
			sp.play(music2, 1, 1, 0, 0, 1);// 车门
		} else if (engineStatus == 1 && lp.getSoundValue() && !isFdjOpen) {
			currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);// 引擎
		} else if (windowStatus == 1 && lp.getSoundValue() && !isWindowsOpen) {
			sp.play(music3, 1, 1, 0, 0, 1);// 车窗
		}
	}

	private void initFinishTheCurent() {
		// Opens the binding screen with CLEAR_TOP and finishes this one.
		Intent intent = new Intent(this, TheBoundSomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Stream id of the engine sound, kept so stopping the engine can stop the sound.
	 */
	private int currentplaym1;// 引擎声音的播放id

	/**
	 * 按操作码更新发动机、车门、车窗的显示状态
	 */
	private void isClickCz(String action) {
		// Applies an operation code to the display and the local flags: km/gm open and close the
		// door, qd/xh start and stop the engine, kc/gc open and close the window. Unknown codes
		// are ignored, and no interlocks are checked here.
		if (action.equals("km")) {
			isDoorOpen = true;
			// 指定播放池，音源，两个音量大小，优先级，循环播放，播放速度
			if (lp.getSoundValue()) {
				sp.play(music2, 1, 1, 0, 0, 1);
			}
			theLeftImg.setSelected(true);
			theDoorText.setVisibility(View.VISIBLE);
			theDoorText.setText(lp.getLoginName());
		} else if (action.equals("gm")) {
			theLeftImg.setSelected(false);
			isDoorOpen = false;
			theDoorText.setVisibility(View.GONE);
		} else if (action.equals("qd")) {
			isFdjOpen = true;
			// 指定播放池，音源，两个音量大小，优先级，循环播放，播放速度
			if (lp.getSoundValue()) {
				currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);
			}
			theCenImg.setSelected(true);
			setTheTopValue(lp.getLoginName() + " 启动发动机",
					"#fc862f");
		} else if (action.equals("xh")) {
			// Stopping shows a fixed message instead of the user's name and stops the engine
			// sound.
			isFdjOpen = false;
			theCenImg.setSelected(false);
			setTheTopValue("发动机已关闭", "#449900");
			sp.stop(currentplaym1);
		} else if (action.equals("kc")) {
			isWindowsOpen = true;
			// 指定播放池，音源，两个音量大小，优先级，循环播放，播放速度
			if (lp.getSoundValue()) {
				sp.play(music3, 1, 1, 0, 0, 1);
			}
			theRightImg.setSelected(true);
			theWindowsText.setVisibility(View.VISIBLE);
			theWindowsText.setText(lp.getLoginName());
		} else if (action.equals("gc")) {
			theRightImg.setSelected(false);
			isWindowsOpen = false;
			theWindowsText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}

	/**
	 * 蓝牙的初始化，以及扫描回调
	 */
	@SuppressLint("NewApi")
	private void initBlueManager() {
		// Marks BLE as usable and builds the scan callback.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		mHandler = new Handler();
		canUseBlue = true;
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			public void onLeScan(final BluetoothDevice device, int rssi,
					final byte[] scanRecord) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (device != null) {
							// The callback hops to the UI thread and takes the address of
							// whichever device the scan reports.
							mDeviceAddress = device.getAddress();
							thelyiconRight.setText("蓝牙地址可用");
							Log.e("", " >>>>> mLeScanCallback >>>>> "
									+ mDeviceAddress);

							// Only the first hit after scanLeDevice armed the flag stops the scan.
							// It then connects 100 ms later, giving the stop time to take effect
							// before connecting.
							if (isTheCallBackGoFind) {
								isTheCallBackGoFind = false;
								mBluetoothAdapter.stopLeScan(mLeScanCallback);// 获得设备地址，再进行连接
								hdrBlue.postDelayed(new Runnable() {
									public void run() {
										toSetResumeConnectBlue();// 连接
									}
								}, 100);
							}
						}
					}
				});
			}
		};
	}

	private void toOpenBlue() {
		if (!mConnected) {// 蓝牙没有连接的情况下才进行搜索、登录
			isCurrentBlueOrMes = true;
			// If the adapter is off, the user is asked to enable it, and the code below still
			// runs.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
			thelyiconRight.setVisibility(View.VISIBLE);
			themetervalue.setVisibility(View.VISIBLE);
			// Without a known address a scan runs first; with one, the connection starts directly.
			if (TextUtils.isEmpty(mDeviceAddress)) {
				thelyiconRight.setText("启动中...");
				scanLeDevice(true);
			} else {
				Log.e("", " >>>>> OpenBlue ");
				toSetResumeConnectBlue();
			}
		}
	}

	private void scanLeDevice(final boolean enable) {
		// A scan always ends after 10 s. If no address was found by then, the labels show the
		// device as unavailable and offer a restart.
		if (enable) {
			// Stops scanning after 10 seconds.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);

					if (TextUtils.isEmpty(mDeviceAddress)) {
						thelyiconRight.setText("蓝牙设备不可用");
						thelyicon.setText("重新启动");
					}
				}
			}, 10000);
			thelyicon.setText("搜索蓝牙...");
			isTheCallBackGoFind = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private void toOpenService() {
		// BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected then
		// finishes setup.
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	private void toSetResumeConnectBlue() {
		thelyicon.setText("建立连接...");
		thelyiconRight.setText("蓝牙地址可用");
		// Connecting needs both a bound service and a known address; otherwise only the labels
		// change.
		if (mBluetoothLeService != null) {
			if (!TextUtils.isEmpty(mDeviceAddress)) {
				mBluetoothLeService.connect(mDeviceAddress);
			}
		}
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		// Lists the six service broadcasts that mGattUpdateReceiver handles.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_ERR");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_RSSI");
		return intentFilter;
	}

	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		// Walks every characteristic of every service: fcf1 becomes the write target and the
		// notify UUID the read target. If several services contain them, the last one found wins.
		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (gattCharacteristic.getUuid().toString()
						.equals("0000fcf1-0000-1000-8000-00805f9b34fb")) {// 写
					writeCharacteristic = gattCharacteristic;
				} else if (gattCharacteristic.getUuid().toString()
						.equals("0000fcf2-0000-1000-8000-00805f9b34fb")) {
				} else if (gattCharacteristic.getUuid().toString()
						.equals("0000fcf3-0000-1000-8000-00805f9b34fb")) {
				} else if (gattCharacteristic.getUuid().toString()
						.equals("0000fcf4-0000-1000-8000-00805f9b34fb")) {
				} else if (gattCharacteristic.getUuid().toString()
						.equalsIgnoreCase(UUID_NOTIFY.toString())) {
					readCharacteristic = gattCharacteristic;
				}
			}
		}
	}

	private void writeParamsBlue(String msg) {
		if (writeCharacteristic != null) {
			int charaProp = writeCharacteristic.getProperties();
			// The write goes out only when the characteristic allows writes with or without a
			// response.
			if ((charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) > 0) {

				byte[] value = new byte[20];
				value[0] = (byte) (0x00 & 0xFF);
				// The characteristic's final value is the message bytes in the platform default
				// charset, because the second setValue replaces the single byte set just before
				// it.
				WriteBytes = msg.getBytes();
				writeCharacteristic.setValue(value[0],
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				writeCharacteristic.setValue(WriteBytes);
				mBluetoothLeService.writeCharacteristic(writeCharacteristic);
			}
			Log.e("", " >>> " + msg);
		}
	}
	
	private void getParamsBlue() {
		if (readCharacteristic != null) {
			int charaProp = readCharacteristic.getProperties();
			// Notifications are turned on only if the characteristic supports them.
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mBluetoothLeService.setCharacteristicNotification(
						readCharacteristic, true);
			}
		}
	}
	
	private void getParamRssi() {
		// Asks the bound service to read the link's signal strength; it does nothing while
		// unbound.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.readRssiValue();
		}
	}

	/**
	 * 打開藍牙接口功能
	 */
	private void openTheBlueBoothStrong() {
		// Enables the adapter directly, without a user prompt, and only if it is off.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	private void closedTheBlueBoothStrong() {
		// Switches the adapter off directly; the error branch of the GATT receiver follows this
		// with openTheBlueBoothStrong.
		mBluetoothAdapter.disable();
	}
}
