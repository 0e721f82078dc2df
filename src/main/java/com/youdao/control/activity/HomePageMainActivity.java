/*
 * Drives the main screen of a vehicle remote-control client: it loads the selected car's status
 * from the server, shows engine, door, window, battery, temperature and fence state, and sends
 * control commands either over a Bluetooth link or by SMS. A tap goes through onClick, workSome_
 * or the gesture-password check. Network-mode commands first request a time stamp through
 * onWorkGetTime, and onTaskDone passes that result to sendSms; Bluetooth-mode commands are built
 * and split into chunks by sendBlueMessage, then written 150 ms apart by runnable. Replies from
 * mGattUpdateReceiver or receiver4RefreshView update the shared flags isFdjOpen, isDoorOpen and
 * isWindowsOpen, which the button handlers consult. A countdown timer and dialog cover each
 * pending command, and a bound 20-minute service can prompt to switch the engine off. The bottom
 * buttons swap fragments into replace_layout or show the bound-car list, whose entries are copied
 * into a local Bluetooth address database on a worker thread.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.Zc20MinToolsService;
import com.youdao.control.ZcOtherToolsService;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.activity.map.MyBaiduMapDismantleActivity;
import com.youdao.control.activity.map.MyBaiduMapSomeActivity;
import com.youdao.control.config.HomepageListen4Ble;
import com.youdao.control.config.ScreenInfo;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.CrcUtil;
import com.youdao.control.encryption.InDes;
import com.youdao.control.fragment.Fragment_Social;
import com.youdao.control.fragment.homepage.Fragment_BreakPage;
import com.youdao.control.fragment.homepage.Fragment_MesPage;
import com.youdao.control.fragment.homepage.Fragment_SetPage;
import com.youdao.control.img.read.ImageCache;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.interfaceIml.IDwTestCallBack;
import com.youdao.control.interfaceIml.SetFragmentCallBackIml;
import com.youdao.control.locdatabase.BlueAddressBase;
import com.youdao.control.locdatabase.LocalBlueAddressDao;
import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.BoundCarStatus_Request;
import com.youdao.control.request.BoundGetTime_Request;
import com.youdao.control.request.CarMess_Request;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarItemBase;
import com.youdao.control.request.database.Car_LocalBase;
import com.youdao.control.request.database.GetTimeBase;
import com.youdao.control.request.database.MyCar_DetailBase;
import com.youdao.control.request.utils.BaseTask;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.item.QCListItem;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页主活动
 * 
 *  可以切换到 首页|设置|消息|故障|车辆列表
 */
@SuppressLint("NewApi")
public class HomePageMainActivity extends DefaultActivity implements View.OnClickListener,
														TaskCallBack,ReceiverInterface4activity,LocusPassWordView.OnCompleteListener{

	/**
	 * Home status panel; it is hidden while a fragment page fills replace_layout, and
	 * setFirstVisible shows it again.
	 */
	private RelativeLayout theFirstLayout; //第一次显示的View
	
	/**
	 * Static sizes chosen by initHeight from screen density; being static, they are shared by
	 * every instance and overwritten on each onCreate.
	 */
	public static int defaultSize_wheel_item_height;
	public static int defaultSize_wheel_textsize;
	
	/**
	 * Shown over the home panel by radio_button3; tapping an entry saves that car id and reloads
	 * its details.
	 */
	private ListView changethelistview; //切换车辆列表
	
	private TextView titleName;
	private ImageView thebrandlogo;
	private TextView tilteBtnRight;
	private TextView theTopImg;
	private TextView theBottomImg;
	private TextView theTopValue;  //显示当前状态
	private TextView thexhvalue;   //显示当前电量
	private TextView thedlvalue;   //当前温度
	private TextView thedzwlvalue; //当前电子围栏状态
	
	private ImageView theCenImg; //启动发动机
	private TextView theLeftImg;  //门
	private TextView theDoorText; //门操作人
	private TextView theRightImg; //窗

	private TextView theWindowsText; //窗操作人

	
	private TextView thelyicon;
	private ImageView thebleimageshow; //蓝牙状态
	private TextView thelyiconRight;
	private TextView themetervalue; //车的里程
	
	
	private ImageButton titleBtnLeft; //左边的按钮
	private RelativeLayout title_left_invisible; //左边的按钮
	
	private SoundPool sp; //播放音频文件
	/**
	 * True while the Bluetooth link is connected and its services are discovered. Every command
	 * handler uses it to choose between Bluetooth commands and SMS or network commands.
	 * onServiceConnected and ACTION_GATT_SERVICES_DISCOVERED set it; a disconnect broadcast clears
	 * it, and so does onTaskDone when setServiceValue reports the link unusable.
	 */
	private boolean isCurrentBlueOrMes; //当前是否是蓝牙连接即 true|false
	
	private FrameLayout replace_layout;
	 
	public static int defaultSize_wheel_textsize_center;
	public static  int defaultSize_request_slt;   /** 需要切图 **/
	
	private int imageWidth; //图片默认大小
	
	private Button radio_button0;
	private Button radio_button1;
	private Button radio_button2;
	private Button radio_button3;

	private BindCarListRequest task_all; //车辆列表
	
	private AlertDialog myDialog;
	private LocusPassWordView lpwv;
	private TextView thetopva;
	private ImageView gonetheview;
	private RelativeLayout themmlayout;
		
	/**
	 * Chunks returned by CrcUtil.getSomeGroupValue; runnable writes them in order, from
	 * currentGoRunPage up to currentGoRunCount.
	 */
	private String[] allThings; //分包后等待写入蓝牙的数据
	
	/**
	 * Set when a Bluetooth command starts and cleared when its countdown reaches zero.
	 */
	private boolean currentSomeThing = false;
	
	/**
	 * Set after an SMS command is sent and cleared in hitDialoadGone; while it is true, the tab,
	 * locate and track buttons ignore taps.
	 */
	private boolean isonclickVersion = false;
		
	private Handler handler = new Handler();
	/**
	 * Each run writes one chunk and reposts itself 150 ms later until every chunk is written; with
	 * three chunks, writes happen about 10, 160 and 310 ms after sendBlueMessage posts it.
	 */
	private Runnable runnable = new Runnable(){

		@Override
		public void run() {
			
			// The stop test uses != on the page index, so sendBlueMessage sets the count and
			// resets the page to 0 before it posts this runnable.
			if(currentGoRunPage!=currentGoRunCount){
								
				String strd_ = allThings[currentGoRunPage];
				toWriteSomeDevice(strd_);
				
				currentGoRunPage++;
				
				handler.postDelayed(this, 150); 
			}
			
		}
		
	};
	private int currentGoRunPage; //再执行
	private int currentGoRunCount; //共执行多少页
	
	/**
	 * Time of the previous back press; a second press within 1500 ms exits.
	 */
	private long lastPressedBackTime;//按返回键时的时间
	
	/**
	 * Bluetooth status values passed in by the launching screen in STATE_SELECT_CAR mode;
	 * toRefresh4Ble shows them once in onCreate.
	 */
	private String ble_temperature;//从上一个页面返回过来的值 温度
	private String ble_fence;
	private String ble_doorStatus;
	private String ble_engineStatus;
	private String ble_windowStatus;
	
	/**
	 * Screen mode taken from the intent: STATE_BIND_CAR shows sample data and a back arrow,
	 * STATE_SELECT_CAR arrives with Bluetooth status, and STATE_LINKED is the default. A Bluetooth
	 * disconnect turns STATE_SELECT_CAR back into STATE_LINKED.
	 */
	private String isTheCurrent = STATE_LINKED; //当前是否为通过查看已经绑定，选择车辆的连接查看
	/**
	 * Replaced by carDetail.bluetoothAddress after each detail load, and passed to the service to
	 * check whether the link may be used.
	 */
	private String isTheCurrentBlue; //当前连接的蓝牙地址
	private String isTheCurrentDevicedId; //当前的deviceId
		
	//--------------------声音
	private int music1 ;
	private int music2 ;
	private int music3 ;
	
	/**
	 * Stream ID returned when the engine sound starts, so that switching the engine off can stop
	 * that exact stream.
	 */
	private int currentplaym1; //启动音频ID
        
	//************************************  判断当前车门窗或者发动机的状态
	private boolean isDoorOpen;
	private boolean isFdjOpen;
	private boolean isWindowsOpen;
	//**************************************** 末 *************************
	//车辆列表
	private List<BindCarItemBase> database;
	private ListViewAdapter adapter;
	
	private LocbaseThread localthread;
	
	/**
	 * Stays null until the first car detail arrives; the network command paths check it before
	 * they use it.
	 */
	private MyCar_DetailBase carDetail ; //从网络上获取的数据

	/**
	 * Tells onComplete what to send after a correct gesture password: 1 sends XH and 120 sends QX.
	 * workSome_ and the warning dialog set it.
	 */
	private int currentTy; //密码登录结束  120
	
	private Fragment_Social social; //分享
	
	private IsListenBleImp iBleImp;
	
	/**
	 * Mode values compared against isTheCurrent.
	 */
	private final static String STATE_LINKED = "2";

	private final static String STATE_SELECT_CAR = "3";

	private final static String STATE_BIND_CAR = "1";
	
	/**
	 * Broadcast actions from the Bluetooth service; makeGattUpdateIntentFilter registers all six,
	 * and mGattUpdateReceiver compares against them.
	 */
	private final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED_ERR = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_ERR";
	private final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	private final static String ACTION_GATT_SERVICES_RSSI = "com.example.bluetooth.le.ACTION_GATT_SERVICES_RSSI";
	
	private final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	
	/**
	 * Reads the mode and Bluetooth extras before building views, because initCenterView uses
	 * isTheCurrent to decide whether to show the back arrow. The views and image fetcher must
	 * exist before the mode-specific refresh at the end.
	 */
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_page);
		// Static handle to the current home screen; onDestroy clears it only if it still points at
		// this instance.
		homePageMainStatusCurrent = this;
		
		initLogin();
				
		Intent intent = getIntent();
		
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				
				isTheCurrent = bundle.getString("isTheCurrent");
				isTheCurrentBlue = bundle.getString("isTheCurrentBlue");
				isTheCurrentDevicedId = bundle.getString("isTheCurrentDevicedId");
				
				// A missing mode falls back to STATE_LINKED, so the later equals calls never run
				// on null.
				if(TextUtils.isEmpty(isTheCurrent)){
					isTheCurrent = STATE_LINKED;
				}
				if(isTheCurrent.equals(STATE_SELECT_CAR)){
					// This Y/N flag is appended to every request string; onTaskDone resets it to N
					// after any request completes.
					lp.setIsBleLogin("Y");
					ble_temperature = bundle.getString("ble_temperature");
					ble_fence = bundle.getString("ble_fence");
					ble_doorStatus = bundle.getString("ble_doorStatus");
					ble_engineStatus = bundle.getString("ble_engineStatus");
					ble_windowStatus = bundle.getString("ble_windowStatus");
				}else{
					lp.setIsBleLogin("N");
				}							
			}
		}	
		
		initImageViewCon();		
		initCenterView();		
		initHeight();
		
		initMusic();
		
		toinitSmsValue();
		
		// The Bluetooth service is started only on API 18 and above; onDestroy uses the same check
		// before it unregisters and unbinds.
		if(isCurrentSDK()){
			startMainService();
		}

		if(isTheCurrent.equals(STATE_BIND_CAR)){
			toRefreshView4YK(); //显示固定的示例数据
		}else if(isTheCurrent.equals(STATE_SELECT_CAR)){
			toRefresh4Ble(); //使用传入的蓝牙状态刷新界面
		}
		
		// The 20-minute service is started in every mode, which is why onDestroy unbinds it
		// without a check.
		start20MinService();
		
	}
	
	private void toinitSmsValue() {
		// initSmsValue and sendMessage come from the base activity. The receiver listens for the
		// same SENT_SMS_ACTION that sendSms puts in its PendingIntent, and onDestroy unregisters
		// it.
		initSmsValue();
		IntentFilter sentIntent = new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(sendMessage, sentIntent);
	}
	
	
	//  =====================蓝牙管理===========================
	
	private boolean isCurrentSDK(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			return true;
		}else{
			return false;
		}
	}
	
	//----------------------------initMusic

	private void initMusic() {
		sp = new SoundPool(10,AudioManager.STREAM_SYSTEM, 5);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		music1 = sp.load(this, R.raw.carstart, 1); // 把你的音频文件装入
		music2 = sp.load(this, R.raw.door, 1); // 把你的音频文件装入
		music3 = sp.load(this, R.raw.window, 1); // 把你的音频文件装入
	}
	

	/**
	 * Picks wheel and thumbnail sizes from screen density; the comparisons are strict. For
	 * example, 480 dpi gives 50/40/56/240, exactly 320 dpi falls to the middle branch with
	 * 40/30/46/160, and 240 dpi falls to the last branch with 30/20/36/120.
	 */
	private void initHeight(){
		
		ScreenInfo screenInfo = new ScreenInfo(this);
		
		if(screenInfo.getDensityDpi()>320){
			defaultSize_wheel_item_height = 50;
			defaultSize_wheel_textsize = 40;
			defaultSize_wheel_textsize_center = 56;
			defaultSize_request_slt = 240;

		}else if(screenInfo.getDensityDpi()>240){ 
			defaultSize_wheel_item_height = 40;
			defaultSize_wheel_textsize = 30;
			defaultSize_wheel_textsize_center = 46;
			defaultSize_request_slt = 160;
		}else{
			defaultSize_wheel_item_height = 30;
			defaultSize_wheel_textsize = 20;
			defaultSize_wheel_textsize_center = 36;
			defaultSize_request_slt = 120;

		}

	}
	
	private void initImageViewCon(){
		
		// The memory cache gets 6% of the app's memory; imageWidth is the square size used for the
		// brand logo and for list thumbnails.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,"HomePageMainActivity");
		cacheParams.setMemCacheSizePercent(0.06f);
		
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(getSupportFragmentManager(),cacheParams );
		
		imageWidth = getResources().getDimensionPixelSize(R.dimen.want_page_item_image_w_cq);
	}
	
	
	
	
	private void initCenterView(){
		
		// Every clickable control registers this activity as its listener, so all taps arrive in
		// onClick.
		theFirstLayout = (RelativeLayout) findViewById(R.id.theFirstLayout);;
/********************************** 初始化 控件融合配置 ***********************************************************/
		/**头部**/
		titleName = (TextView) findViewById(R.id.titleName);
		thebrandlogo = (ImageView) findViewById(R.id.thebrandlogo);
		tilteBtnRight = (TextView) findViewById(R.id.tilteBtnRight);
		tilteBtnRight.setOnClickListener(this);
		
		/**中部**/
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
		
		/**尾部**/
		radio_button0 = (Button) findViewById(R.id.radio_button0);
		radio_button1 = (Button) findViewById(R.id.radio_button1);
		radio_button2 = (Button) findViewById(R.id.radio_button2);
		radio_button3 = (Button) findViewById(R.id.radio_button3);
		radio_button1.setOnClickListener(this);
		radio_button2.setOnClickListener(this);
		radio_button3.setOnClickListener(this);
		radio_button0.setOnClickListener(this);
		
		/**车辆切换列表**/
		changethelistview = (ListView) findViewById(R.id.changethelistview);
		changethelistview.setFadingEdgeLength(0);
		changethelistview.setDividerHeight(0);
		
		adapter = new ListViewAdapter();
		changethelistview.setAdapter(adapter);
		changethelistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
				
				// The position indexes the same list that the adapter displays. The id is saved so
				// later reloads from onResume and toLoadCurrentdate use the chosen car.
				BindCarItemBase bBase_ = database.get(arg2);
				String cId = bBase_.id;
				
				lp.saveCarId(cId);
				
				onStartWork(cId,false);
				
				changethelistview.setVisibility(View.GONE);
				radio_button3.setSelected(false);
				
			}});
		
		
		/**将要转移的**/
		replace_layout = (FrameLayout) findViewById(R.id.replace_layout);
				
		theDoorText = (TextView) findViewById(R.id.theDoorText);
		theWindowsText = (TextView) findViewById(R.id.theWindowsText);
		
		thelyicon = (TextView) findViewById(R.id.thelyicon);
		thelyicon.setOnClickListener(this);
		thebleimageshow = (ImageView) findViewById(R.id.thebleimageshow);
		thelyiconRight = (TextView) findViewById(R.id.thelyiconRight);
		thelyiconRight.setOnClickListener(this);
		themetervalue = (TextView) findViewById(R.id.themetervalue);
		
		/**密码**/
		themmlayout = (RelativeLayout) findViewById(R.id.themmlayout);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(this);
		thetopva = (TextView) findViewById(R.id.thetopva);
		thetopva.setText("请输入手势密码");
		gonetheview = (ImageView) findViewById(R.id.gonetheview);
		gonetheview.setOnClickListener(this);
		
		
		/*****左上角返回***********/
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		
		// The back arrow and its larger touch area are shown only in bind mode.
		if(!TextUtils.isEmpty(isTheCurrent)&&isTheCurrent.equals(STATE_BIND_CAR)){
			titleBtnLeft.setVisibility(View.VISIBLE);
			titleBtnLeft.setOnClickListener(this);
			
			title_left_invisible.setVisibility(View.VISIBLE);
			title_left_invisible.setOnClickListener(this);

		}
		
	}
	
	//--------------------------------蓝牙信息显示-----------------------------------------------
	private void toRefreshView4YK(){
		
		// Fills fixed sample values and a single sample list entry, so bind mode shows a screen
		// without any server call.
		thexhvalue.setText("电量:" + "12" + "v"); // 	  电量 
		setSomeTemperature("23"); 			  //      温度
		thedzwlvalue.setText("电子围栏:" + "安全"); //        电子栏
		
		titleName.setText("保时捷");
		
		mImageFetcher.loadImage(BaseTask.ImageUrl + "brand/m_82_100.jpg", thebrandlogo,imageWidth,imageWidth,0,true);
		
		database = new ArrayList<BindCarItemBase>();
		BindCarItemBase ba_ = new BindCarItemBase();
		ba_.brand = "保时捷";
		ba_.platename = "沪N82928";
		ba_.pictureUrl = BaseTask.ImageUrl + "brand/m_82_100.jpg";
		database.add(ba_);
		adapter.notifyDataSetChanged();  
		
		// A list with one entry gets half of the configured height and any other size gets the
		// full height; onTaskDone applies the same rule to list results.
		if(database.size()==1){
			
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) changethelistview.getLayoutParams();
			layoutParam.height = getResources().getDimensionPixelOffset(R.dimen.thefirstlsitviewheight)/2;
			changethelistview.setLayoutParams(layoutParam);
			
		}else{
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) changethelistview.getLayoutParams();
			layoutParam.height = getResources().getDimensionPixelOffset(R.dimen.thefirstlsitviewheight);
			changethelistview.setLayoutParams(layoutParam);
		}
		
		
	}
	
	private void toRefresh4Ble(){
		// A status string counts as open only when it equals "1"; null, empty or any other value
		// counts as closed.
		setSomeTemperature(ble_temperature);
		thedzwlvalue.setText("电子围栏:" + ble_fence);
		
		isDoorOpen = !TextUtils.isEmpty(ble_doorStatus)&&"1".equals(ble_doorStatus);
		theLeftImg.setSelected(isDoorOpen);		
		
		isFdjOpen = !TextUtils.isEmpty(ble_engineStatus)&&"1".equals(ble_engineStatus);;
		theCenImg.setSelected(!TextUtils.isEmpty(ble_engineStatus)&&"1".equals(ble_engineStatus));
		
		isWindowsOpen = !TextUtils.isEmpty(ble_windowStatus)&&"1".equals(ble_windowStatus);
		theRightImg.setSelected(isWindowsOpen);
		
	}

	/**
	 * Colors the temperature by range: above 25 is red, below 18 is blue, and otherwise green. For
	 * example, "30" is red, "18" green and "17" blue. Empty input is shown as 0, and the value
	 * must be an integer string for Integer.parseInt.
	 */
	private void setSomeTemperature(String currentTem){
		
		if(TextUtils.isEmpty(currentTem)){
			currentTem = "0";
		}
		
		int temture = Integer.parseInt(currentTem);
		
		if(temture>25){
			
			thedlvalue.setTextColor(Color.parseColor("#FF0000"));
			
		}else if(temture<18){
			
			thedlvalue.setTextColor(Color.parseColor("#0000FF"));
			
		}else{
			
			thedlvalue.setTextColor(Color.parseColor("#008B00"));
			
		}
		
		thedlvalue.setText(new StringBuilder(String.valueOf(currentTem)).append("℃").toString());
		
	}

	/**
	 * Needs a non-null carDetail; an empty battery value is shown as 12. Below 9, only the part
	 * after the label is colored red. For example, "8" gives "电源电量: 8v" with "8v" red.
	 */
	private void toSetBattery() {
		
		String str_dydl = "电源电量: ";
		
		int i ;
		if(TextUtils.isEmpty(carDetail.battery)){
			i = 12;
		}else{
			
			i = Integer.parseInt(carDetail.battery);
			
		}
		
		String str_dl = new StringBuilder(String.valueOf(str_dydl)).append(i).append("v").toString();
		
		SpannableStringBuilder stylepay = new SpannableStringBuilder(str_dl);  
		if (i<9) {  
		    stylepay.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), str_dydl.length(),  
		    		str_dl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		}  
	    
		thexhvalue.setText(stylepay);
	}
	/********************************** 蓝牙信息显示 末 ***********************************************************/
	
	//-------------------------------display the car message------------------------------------------
	private void toRefreshViewWithLCR(){
				
		// Applies the three shared flags to the buttons. In Bluetooth mode the top text shows a
		// fixed engine message and the operator labels stay hidden; in network mode the labels
		// show who opened the door or window.
		if(isFdjOpen){
			theCenImg.setSelected(true);
			if(isCurrentBlueOrMes){
				theTopValue.setText("发动机已启动");
			}
		}else{
			theCenImg.setSelected(false);
			if(isCurrentBlueOrMes){
				theTopValue.setText("发动机已关闭");
			}
		}
		
		if(isDoorOpen){
			theLeftImg.setSelected(true);
			if(isCurrentBlueOrMes){
				theDoorText.setVisibility(View.GONE);
			}else{
				// Shows the door nickname only when the current user owns the car, a nickname
				// exists, and the door operator is not the logged-in user; otherwise shows the
				// operator name. The window label below follows the same rule.
				theDoorText.setText(!TextUtils.isEmpty(carDetail.customerId)&&!TextUtils.isEmpty(carDetail.doorcustomername)&&carDetail.customerId.equals(lp.getToken())
						&&!TextUtils.isEmpty(carDetail.doornick)&&!carDetail.doorcustomername.equals(lp.getLoginName())?carDetail.doornick:carDetail.doorcustomername);
				theDoorText.setVisibility(View.VISIBLE);
			}
		}else{
			theLeftImg.setSelected(false);
			theDoorText.setVisibility(View.GONE);
		}
		
		if(isWindowsOpen){
			theRightImg.setSelected(true);
			if(isCurrentBlueOrMes){
				theWindowsText.setVisibility(View.GONE);
			}else{
				theWindowsText.setText(!TextUtils.isEmpty(carDetail.customerId)&&!TextUtils.isEmpty(carDetail.wincustomername)&&carDetail.customerId.equals(lp.getToken())&&!TextUtils.isEmpty(carDetail.winnick)
						&&!carDetail.wincustomername.equals(lp.getLoginName())?carDetail.winnick:carDetail.wincustomername);
				theWindowsText.setVisibility(View.VISIBLE);
			}
		}else{
			theRightImg.setSelected(false);
			theWindowsText.setVisibility(View.GONE);
		}
	
	}
	
	
	private void toRefreshView(){
		
			if(carDetail!=null){
				
				initLogin();  //刷新From登录信息
				
				// In network mode, and when not arriving from car selection, each flag comes from
				// the server status, where any nonzero value means on (for example, engineStatus 2
				// gives true). Otherwise each flag keeps the button's current selected state, so
				// server data does not overwrite Bluetooth-reported state.
				isFdjOpen = !isCurrentBlueOrMes&&(TextUtils.isEmpty(isTheCurrent)||!isTheCurrent.equals(STATE_SELECT_CAR))?(carDetail.engineStatus==0?false:true):theCenImg.isSelected();
				isDoorOpen = !isCurrentBlueOrMes&&(TextUtils.isEmpty(isTheCurrent)||!isTheCurrent.equals(STATE_SELECT_CAR))?(carDetail.doorStatus==0?false:true):theLeftImg.isSelected();
				isWindowsOpen = !isCurrentBlueOrMes&&(TextUtils.isEmpty(isTheCurrent)||!isTheCurrent.equals(STATE_SELECT_CAR))?(carDetail.windowStatus==0?false:true):theRightImg.isSelected();
				
				titleName.setText(carDetail.platename);
				
				toSetBattery();  //代表电量
				
				String wdValue_;
				if(carDetail!=null){
					wdValue_ = carDetail.temperature;
				}else{
					if(!TextUtils.isEmpty(ble_temperature)){
						wdValue_ = ble_temperature;
					}else{
						wdValue_ = "0";
					}
				}

				setSomeTemperature(wdValue_);
	
				thedzwlvalue.setText("电子围栏:" + carDetail.fence);
				
				mImageFetcher.loadImage(carDetail.pictureUrl, thebrandlogo, imageWidth, imageWidth, 0,true);
				
				String defaultStr; //显示当前的标准内容
				String defaultColor ;
				int defaultFDJsty; //可以是启动，关闭
				
				// The engine operator's nickname is used only when the current user owns the car
				// and someone else (usingid) is operating it; otherwise nowcustomername is shown.
				// Code 1 with orange marks the engine on, and code 2 with green marks it off.
				if(isFdjOpen){
					
					if(!TextUtils.isEmpty(carDetail.customerId)&&!TextUtils.isEmpty(carDetail.usingid)&&carDetail.customerId.equals(lp.getToken())&&!TextUtils.isEmpty(carDetail.engnick)&&!carDetail.usingid.equals(lp.getToken())){
						
						defaultStr = new StringBuilder(String.valueOf(carDetail.engnick)).append(" 启动发动机").toString();// 发动机操作者名称
						
					}else{
						
						defaultStr = new StringBuilder(String.valueOf(carDetail.nowcustomername)).append(" 启动发动机").toString();// 发动机操作者名称
					}													
					defaultColor = "#fc862f";
					defaultFDJsty = 1;
					
				}else{
					
					if(!TextUtils.isEmpty(carDetail.customerId)&&!TextUtils.isEmpty(carDetail.usingid)&&carDetail.customerId.equals(lp.getToken())&&!TextUtils.isEmpty(carDetail.engnick)&&!carDetail.usingid.equals(lp.getToken())){
						
						defaultStr = new StringBuilder(String.valueOf(carDetail.engnick)).append(" 关闭发动机").toString();// 发动机操作者名称
						
					}else{
						
						defaultStr = new StringBuilder(String.valueOf(carDetail.nowcustomername)).append(" 关闭发动机").toString();// 发动机操作者名称
					}	
					defaultColor = "#449900";
					defaultFDJsty = 2;
				}
				
				setTheTopValue(defaultStr,defaultFDJsty,defaultColor);
				
				toRefreshViewWithLCR();				
				
			}
	}
		

	/**
	 * Applies the color in both modes. In Bluetooth mode, str_ is replaced by a fixed started or
	 * stopped message chosen by strCode_.
	 */
	private void setTheTopValue(String str_,int strCode_,String strColor){
		
		theTopValue.setTextColor(Color.parseColor(strColor));
		
		if(isCurrentBlueOrMes){ //如果是蓝牙
			
			 if(strCode_==1){//---------启动发动机
				 
				 theTopValue.setText("发动机已启动");				 
				 
			 }else{
				 
				 theTopValue.setText("发动机已关闭");				 
				 
			 }
			
		}else{
			theTopValue.setText(str_);
		}
		
	
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
	}
	
	/**
	 * Created on the first call and reused afterwards with resetParam; onTaskDone and onTaskAbort
	 * read its result under task code 6.
	 */
	private CarMess_Request task; //车辆信息返回
	/**
	 * Allows at most one repeat detail request when the operator name arrives empty or as the text
	 * "null".
	 */
	private boolean isNameRetried; //已补发一次车辆信息请求
	private void onStartWork(String carId,boolean isRequest){
		
		// The guest login name skips all server requests; guest taps change the screen only
		// locally.
		if(!TextUtils.isEmpty(lp.getLoginName())&&lp.getLoginName().equals("游客")){
			
			return;
		}
		
		Map<String,String> param = new HashMap<String,String>();
		param.put("carId", carId);
		param.put("buyerid", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		
		// Comma-joined fields: an empty first field, token, an empty field, current time, push
		// registration ID and the BLE login flag, for example ",T,,time,K,N". The string then
		// passes through InDes.formatOriginalText.
		String thelast = "," + lp.getToken() + ",," + TimeTools.initCurrentTm() + "," + controlkey + "," + lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
			
		
		if(task==null){
			task = new CarMess_Request(this,isRequest,param);
			task.setCallBack(this);
		}else {
			task.resetParam(param, false);
		}
		task.exe();
	}
	
	
	
	
	
	
	//------------------------------车辆列表查询----------------------------
	private void onWorkList(){
		
		// Requests the bound-car list from offset 0; onTaskDone handles the result under task code
		// 7. Guests are skipped as in onStartWork.
		if(!TextUtils.isEmpty(lp.getLoginName())&&lp.getLoginName().equals("游客")){
			return;
		}
		
		Map<String,String> param = new HashMap<String,String>();
		param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
	
		
		String theCurrentTime = TimeTools.initCurrentTm();

		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		
		String thelast = "," + lp.getToken()+ ",," + theCurrentTime + "," + controlkey + "," + lp.getIsBleLogin();
		
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		
		param.put("controlkey", controlkey);
		
		param.put("offset", "0");
		
		if(task_all==null){
			task_all = new BindCarListRequest(this,false,param);
			task_all.setCallBack(this);
		}else {
			task_all.resetParam(param, false);
		}
		
		task_all.exe();
		
	}

	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.theCenImg){ //启动|熄火
			
			// For a guest, the engine, door and window buttons only change state locally through
			// isClickCz. The same rules still apply: the door must be closed before a start, and
			// the engine must be off before the door opens.
			if(!TextUtils.isEmpty(lp.getLoginName())&&lp.getLoginName().equals("游客")){
				
				if(isFdjOpen){
					isClickCz("xh");
					
				}else{
					
					
					if(isDoorOpen){
						
						CustomToastUtils.makeText(this, R.drawable.failtoast, "请关闭车门", 200).show();
						
					}else{
					
						isClickCz("qd");
					}
					
				}
				
				
			}else{
			
				if(isCurrentBlueOrMes){ //蓝牙
					
					if(isFdjOpen){ //熄火
						// In Bluetooth mode, switching the engine off first needs the gesture
						// password; onComplete then sends XH over the link. Starting is sent at
						// once.
						themmlayout.setVisibility(View.VISIBLE);
					}else{
						sendBlueMessage("QD","QD");						
					}
					
				}else{
					
					if(!isNetworkConnected()){
						CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
								getString(R.string.thenetunused),
								200).show();
						
					}else{					
						workSome_(1);
					}
					
				}
			
			}
			

		}else if(v.getId() == R.id.theLeftImg){ //开关大门--------------------------------theLeftImg
			
			if(!TextUtils.isEmpty(lp.getLoginName())&&lp.getLoginName().equals("游客")){
				
				if(isDoorOpen){
					isClickCz("gm");
				}else{
					
					if(isFdjOpen){
						CustomToastUtils.makeText(this, R.drawable.failtoast, "请先关闭发动机", 200).show();
					}else{
						isClickCz("km");
					}
					
				}
				
				
			}else{
			
			
				if(isCurrentBlueOrMes){ //蓝牙
									
					if(isDoorOpen){
						
						sendBlueMessage("GM","GM");
						
					}else{
						
						sendBlueMessage("QK","QK");
						
					}
					
				}else{
					
					if(!isNetworkConnected()){
						
						CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
								getString(R.string.thenetunused),
								200).show();
						
					}else{
						
						workSome_(2);
						
					}
					
				}
			
			}
			
		}else if(v.getId() == R.id.theRightImg){ //开关窗
			
			
			if(!TextUtils.isEmpty(lp.getLoginName())&&lp.getLoginName().equals("游客")){
				
				if(isWindowsOpen){
					isClickCz("gc");
					
					
				}else{
					
					isClickCz("kc");
				}
				
				
			}else{

			
				if(isCurrentBlueOrMes){ //蓝牙
					
					if(isWindowsOpen){
						sendBlueMessage("GC","GC");
					}else{
						sendBlueMessage("KC","KC");
					}
					
				}else{
					
					if(!isNetworkConnected()){
						
						CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
								getString(R.string.thenetunused),
								200).show();
						
					}else{
						
						// Window taps in network mode skip workSome_. They are blocked only when
						// the engine runs under another user; the button's selected state picks GC
						// or KC.
						if(isFdjOpen&&carDetail!=null&&!carDetail.usingid.equals(lp.getToken())){							
							
							CustomToastUtils.makeText(this, R.drawable.failtoast, "车辆已经启动\n暂时不能操作车辆", 200).show();

						}else{ 
							onWorkGetTime(theRightImg.isSelected()?"GC":"KC", "3", true); //开关窗
						}
						
					}
					
				}
			
			}
			
		}else if(v.getId() == R.id.tilteBtnRight){
			social = Fragment_Social.getInstance(this);
			social.setFragment_Social_Acitivity(this);
			social.sharedShow();
			
		}
		else if(v.getId() == R.id.radio_button0){
			
			if(isonclickVersion){
				return;
			}
			// The tab's current selected state is passed, so tapping an open tab again closes it.
			initSetVisible(0,radio_button0.isSelected());
			
		}
		
		
		else if(v.getId() == R.id.radio_button1){
			
			if(isonclickVersion){
				return;
			}
			initSetVisible(1,radio_button1.isSelected());
			
		}else if(v.getId() == R.id.radio_button2){
			
			if(isonclickVersion){
				return;
			}
			initSetVisible(2,radio_button2.isSelected());
			
		}else if(v.getId() == R.id.radio_button3){
			
			if(isonclickVersion){
				return;
			}
			initSetVisible(3,radio_button3.isSelected());
			
		}else if(v.getId() == R.id.theTopImg){ //定位车辆
			
			if(isonclickVersion){
				return;
			}
			
			if(carDetail!=null){
				// Locating requests a server time with DW and code 8; onTaskDone then passes that
				// reply to sendSms.
				onWorkGetTime("DW", "8", true); //车辆定位
			}
			
		} else if(v.getId() == R.id.theBottomImg){ //跳转车辆轨迹
			
			if(isonclickVersion){
				return;
			}
			
			if(carDetail!=null){
				Intent intent = new Intent(this, MyCarGjListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				intent.putExtra("deviceId", carDetail.deviceId);
				intent.putExtra("currentCarUrl", carDetail.pictureUrl);
				intent.putExtra("currentCarValue", carDetail.platename);
				intent.putExtra("device4CustomerId", carDetail.customerId);
				startActivity(intent);	
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
			
			
		}else if(v.getId() == R.id.thelyicon){ //断开蓝牙连接
			
			// Drops the link through the service. This handler leaves isCurrentBlueOrMes
			// unchanged; only the ACTION_GATT_DISCONNECTED branch of mGattUpdateReceiver clears
			// it.
			if(mBluetoothLeService!=null){
				mBluetoothLeService.disconnect();
				mBluetoothLeService.setCurrUseAddressNone(); //设置当前页面为空
			}
			
		}else if(v.getId() == R.id.thelyiconRight){
			
		}else if(v.getId() == R.id.gonetheview){
			
			setPwdLayoutGone();
			
		}else if(v.getId() == R.id.titleBtnLeft||v.getId() == R.id.title_left_invisible){
			
			backPress();
			
		}
		
	}

	
	/**
	 * Network-mode checks for tag 1 engine, 2 door and 3 window. Each path ends in onWorkGetTime,
	 * a warning dialog, the gesture-password panel or a toast.
	 */
	private void workSome_(int tag){
		
		if(carDetail!=null){
			
			// The engine is running and someone else is operating it. If the current user owns the
			// car, an engine tap opens the warning dialog with type 120 and a door tap shows a
			// toast; non-owners get the "car started" toast. Both cases return.
			if(isFdjOpen&&!carDetail.usingid.equals(lp.getToken())){
				
				// Inside this block usingid never equals the token, so only the ownership test
				// decides the branch.
				if(carDetail.usingid.equals(lp.getToken())||carDetail.customerId.equals(lp.getToken())){
					
					if(!carDetail.usingid.equals(lp.getToken())&&carDetail.customerId.equals(lp.getToken())){
						
						if(tag==1){
							alertDialogLogin("警告","车辆处于行驶状态，允许当前状态下操作，可能使车内外人员、本车及附近的财产面临安全风险！如果您终止当前操作，请选择“取消”。","取消","确定",120);
						}else if(tag == 2){
							CustomToastUtils.makeText(this, R.drawable.failtoast, "请先关闭发动机", 200).show();
						}
						
					}	
				}else{
					CustomToastUtils.makeText(this, R.drawable.failtoast, "车辆已经启动\n暂时不能操作车辆", 200).show();
				}

				return;
			}
			
			// Order of engine checks: a running engine not owned or named for this user is
			// refused; a running engine asks for the password with currentTy 1; an open door
			// blocks starting. Only then is XH or QD requested, and QD also starts the 20-minute
			// watch.
			if(tag == 1){ //发动机启动/熄火
				
				if(isFdjOpen&&!carDetail.customerId.equals(lp.getToken())&&!carDetail.nowcustomername.equals(lp.getLoginName())){
					CustomToastUtils.makeText(this, R.drawable.failtoast, "请先关闭车门", 200).show();
					return;
				}

				if(isFdjOpen){ //熄火
					
					currentTy = 1;
					
					themmlayout.setVisibility(View.VISIBLE);
					
					return;
				}
		
				if(isDoorOpen){
					
					CustomToastUtils.makeText(this, R.drawable.failtoast, "请先关闭车门", 200).show();
					return;	
				}
					
				if(theCenImg.isSelected()){
					
					/////////////////////////////熄火///////////////////////
					onWorkGetTime("XH", "1", true); //发动机启动/熄火

				}else{
							
					onWorkGetTime("QD", "1", true); //发动机启动/熄火		
					setThe20MinMess();	
							
				}
				
				
			}else if(tag==2){ //开关门 
				
				// Closing an open door is always allowed; opening a closed door needs the engine
				// off.
				if(isDoorOpen){
					onWorkGetTime(theLeftImg.isSelected()?"GM":"KM", "2", true); //开关门
				}else{
					
					if(isFdjOpen){
						CustomToastUtils.makeText(this, R.drawable.failtoast, "请先关闭发动机", 200).show();
					}else{
						onWorkGetTime(theLeftImg.isSelected()?"GM":"KM", "2", true); //开关门						
					}
					
				}
				
				
			}else if(tag==3){ //操作窗
				// While the engine runs, only the current operator (usingid) may move the windows.
				if(isFdjOpen){
					
					if(carDetail.usingid.equals(lp.getToken())){
						onWorkGetTime(theRightImg.isSelected()?"GC":"KC", "3", true); //操作窗
					}else{
						CustomToastUtils.makeText(this, R.drawable.failtoast, "车辆已经启动\n暂时不能操作车辆", 200).show();
					}
					
				}else{
					onWorkGetTime(theRightImg.isSelected()?"GC":"KC", "3", true); //操作窗
				}			
				
			}
			
		}
	}
	
	//---------------actionDialog
	
	private void alertDialogLogin(String strTop,String strBody,String strBtnLeft,String strBtnRight,final int type){
		// The type selects the confirm action. 911 hides cancel and opens the dismantle map, and
		// 110 requests XH at once. Any other value, such as 120, is stored in currentTy and opens
		// the gesture-password panel.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialogdefaultlayout);
				
		TextView textViewTop = (TextView) myDialog.getWindow().findViewById(R.id.alertTopID);
		textViewTop.setText(strTop);
		
		TextView alertBodyID = (TextView) myDialog.getWindow().findViewById(R.id.alertBodyID);
		alertBodyID.setText(strBody);
		

		
		TextView btn_cancle = (TextView) myDialog.getWindow().findViewById(R.id.btn_cancle);
		btn_cancle.setText(strBtnLeft);
		if(type == 911){
			btn_cancle.setVisibility(View.GONE);
		}else{
			btn_cancle.setVisibility(View.VISIBLE);
		}
		
		
		TextView btn_submit = (TextView) myDialog.getWindow().findViewById(R.id.btn_submit);
		btn_submit.setText(strBtnRight);
		
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				myDialog.dismiss();				
					
				
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				myDialog.dismiss();			
				
				if(type == 911){
					toGoMapDismantle();
				}else if(type == 110){
					
					onWorkGetTime("XH", "1", true);
					
					
				}else{
					
					currentTy = type;
					
					themmlayout.setVisibility(View.VISIBLE);
					
					
				}
			}
		});	
	}
	
	
	private void toGoMapDismantle(){
		
		// An empty device id is sent when no car detail has loaded yet.
		Intent intent = new Intent(this, MyBaiduMapDismantleActivity.class);
		intent.putExtra("deviceId", carDetail==null?"":carDetail.deviceId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);	
		
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}


	/**
	 * The drawn pattern arrives comma-separated and is compared with the stored password after the
	 * commas are removed; for example, "1,2,5" matches "125". A wrong pattern keeps the panel open
	 * with a message. A correct one hides and clears the panel, then sends XH over Bluetooth, or
	 * in network mode sends XH for currentTy 1 and QX for currentTy 120.
	 */
	@Override
	public void onComplete(String password) {//密码登录结束 
		
		String strOldPwd = lp.getPassWord();
		
		if(!(strOldPwd.equals(password.replaceAll(",", "")))){
			thetopva.setText("密码不正确");
			
		}else{
			
			setPwdLayoutGone();
			
			if(isCurrentBlueOrMes){
				sendBlueMessage("XH","XH");
			}else{
				
				if(currentTy == 1){
					
					// The network XH request is refused when the engine was started by another
					// user who is also not the owner.
					if(isFdjOpen&&carDetail!=null&&!carDetail.usingid.equals(lp.getToken())&&!carDetail.customerId.equals(lp.getToken())){
						CustomToastUtils.makeText(this, R.drawable.failtoast, "车辆已经被其它用户启动", 200).show();
						
					}else{
						
						onWorkGetTime("XH", "1", true); //发动机启动/熄火
						
					}
										
					
				}else if(currentTy == 120){  //发动机启动/熄火
					
					onWorkGetTime("QX", "1", true); //发动机启动/熄火
				}
				
			}			
			
		}
		
	}	
	
	private void setPwdLayoutGone(){
		// The pattern is cleared so the panel starts empty the next time it opens.
		themmlayout.setVisibility(View.GONE);
		lpwv.clearPassword();
	}


	@Override
	public void ontouchListen() {
		
	}




	@Override
	public void onCompleteError() {
		
	}
	
	
	/******************************Message Work&&Blue Work********************************************************************************************************************************************/
	//============================================短信息方式切换发动机|门|窗
	private void workEngine_Sms(){
		
		// Toggles the engine display from the button's selected state. Switching off stops the
		// stored engine sound; starting is refused while the door is open and plays the start
		// sound if enabled. Each toggle labels the change with the logged-in name.
		if(theCenImg.isSelected()){
			
			sp.stop(currentplaym1);
			
			isFdjOpen = false;
			
			theCenImg.setSelected(false);

			setTheTopValue(new StringBuilder(String.valueOf(lp.getLoginName())).append(" 关闭发动机").toString(),2,"#449900");

				
		}else{
			
			if(isDoorOpen){
				CustomToastUtils.makeText(this, R.drawable.failtoast, "请关闭车门", 200).show();
				return;
			}
			
			isFdjOpen = true;
			
			if(lp.getSoundValue()){
				currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);
			}
			
			theCenImg.setSelected(true);			
			
			setTheTopValue(new StringBuilder(String.valueOf(lp.getLoginName())).append(" 启动发动机").toString(),1,"#fc862f");
			
		}
		
	}

	/**
	 * Toggles the door display; opening is refused while the engine runs, and the opener's name is
	 * shown under the door.
	 */
	private void workDoor_Sms(){
		
		if(theLeftImg.isSelected()) {
			
			theLeftImg.setSelected(false);
			
			isDoorOpen = false;
			
			theDoorText.setVisibility(View.GONE);
		
		}else{ //开门
			
			if(isFdjOpen){
				CustomToastUtils.makeText(this, R.drawable.failtoast, "请关闭发动机", 200).show();
				return;
			}
			
			isDoorOpen = true;
			
			if(lp.getSoundValue()){
				sp.play(music2, 1, 1, 0, 0, 1);
			}
			
			theLeftImg.setSelected(true);
			
			theDoorText.setVisibility(View.VISIBLE);

			theDoorText.setText(lp.getLoginName());
			
			
			
		}
		
	}
	
	/**
	 * Toggles the window display; unlike the door, opening has no engine check.
	 */
	private void workWindows_Sms(){
		
		if(theRightImg.isSelected()){
			
			theRightImg.setSelected(false);
			
			isWindowsOpen = false;
			
			theWindowsText.setVisibility(View.GONE);
			
		}else{
			
			isWindowsOpen = true;
			
			if(lp.getSoundValue()){
				sp.play(music3, 1, 1, 0, 0, 1);
			}
			
			theRightImg.setSelected(true);
			
			theWindowsText.setVisibility(View.VISIBLE);
			
			theWindowsText.setText(lp.getLoginName());
			
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler hdSendMes = new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			
			switch(msg.what){ //当前内容
			
			case 1: //------------------------serviceEngine-----------------启动|熄火
				workEngine_Sms();
				
				break;
			case 2: //--------------------------door---------------------开关门
				workDoor_Sms();
				
				break;
			case 3: //--------------------------windows--------------------开关窗
				workWindows_Sms();
				break;
			}
			
		}
	};
	

	/**
	 * Used by onResume to request the car list 2 seconds later.
	 */
	private Handler handerWorkList = new Handler();
	
	private BoundCarStatus_Request carGps_request;
	
	
	private void sendSms(String textValue,int wheretype,String reqTime,String devicedId_){
		
		// Nothing is sent while a fragment page covers the home panel or before any car detail has
		// loaded.
		if(replace_layout.getVisibility()==View.VISIBLE){
			return;
		}
		
		//拼接
		if(carDetail==null){
			return;
		}
		
		String thelast;
		
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		
		// Type 13 matches the code sent by onWorkGetTimeUpdateCar. This format uses the device id
		// argument instead of carDetail.deviceId, adds a "-1" field, and ends with the BLE login
		// flag.
		if(wheretype==13){
			thelast = new StringBuilder(String.valueOf(textValue)).append(",")  //指令
					.append(lp.getToken()).append(",")  //用户
					.append(devicedId_).append(",")  //设备
					.append("-1").append(",")
					.append(reqTime).append(",")  //时间
					.append(controlkey)
					.append(",") //key
					.append(lp.getIsBleLogin())
					.toString();
			
		}else if(wheretype == 1 || wheretype==2 || wheretype==3){
			
			// Engine, door and window commands end with a trailing comma and no BLE flag; for
			// example, QD gives "QD,token,device,time,key,".
			thelast = new StringBuilder(String.valueOf(textValue)).append(",")  //指令
			.append(lp.getToken()).append(",")  //用户
			.append(carDetail.deviceId).append(",")  //设备
			.append(reqTime).append(",")  //时间
			.append(controlkey).append(",")  //key
			.toString();
			
		}else{
			
			thelast = new StringBuilder(String.valueOf(textValue)).append(",")  //指令
					.append(lp.getToken()).append(",")  //用户
					.append(carDetail.deviceId).append(",")  //设备
					.append(reqTime)  //时间
					.append(",").append(controlkey)
					.append(",").append(lp.getIsBleLogin())
					.toString();
		}
		
		// The joined text passes through InDes.formatOriginalText, then Base64 and URL encoding,
		// before it is sent as the SMS body.
		String defaultKey = Base64.encode(InDes.formatOriginalText(thelast).getBytes());
	
        String lastMessage = "" ;
        
		try {
			lastMessage = URLEncoder.encode(defaultKey.trim(), "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			
		}
		
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", wheretype);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so each send
		// replaces the "sendMess" extra with the newest type.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(carDetail.mobileD, null, lastMessage, sentPI, null);
        
        setDialoadShow();
        // A 22-second countdown; when it reaches zero, CurrentRun reloads the car status for types
        // 1 to 3.
        currentDJS = 22;
		goToGetCallBack(wheretype); //开始倒计时
	
		
		isonclickVersion = true;
		
	}
	
	private void sendSms4ResetGsm(String textValue){ //发送的是短信息 提示重启gsm
		
		//拼接
		if(carDetail==null){
			return;
		}
		
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		
		
		String thelast = new StringBuilder(String.valueOf(textValue)).append(",")  //指令
				.append(lp.getToken()).append(",")  //用户
				.append(carDetail.deviceId).append(",")  //设备
				.append(TimeTools.initCurrentTm())  //时间
				.append(",").append(controlkey)
				.append(",").append(lp.getIsBleLogin())
				.toString();
			
		String defaultKey = Base64.encode(InDes.formatOriginalText(thelast).getBytes());
	
        String lastMessage = "" ;
        
		try {
			lastMessage = URLEncoder.encode(defaultKey.trim(), "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			
		}
		
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", 15);
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		SmsManager smsManager = SmsManager.getDefault();
	    smsManager.sendTextMessage(carDetail.mobileD, null, lastMessage, sentPI, null);
		
	}
	
	private void sendBlueMessage(String textValue,String sendMes){
		
		
		// In STATE_SELECT_CAR mode the device id from the intent is used unless the loaded car
		// detail names a different non-empty one. In other modes the detail's device id is used,
		// or an empty string if none has loaded.
		String devicedVal_ = "";
		if(!TextUtils.isEmpty(isTheCurrent)&&isTheCurrent.equals(STATE_SELECT_CAR)){
			devicedVal_ = isTheCurrentDevicedId;
			
			if(carDetail!=null&&!TextUtils.isEmpty(carDetail.deviceId)&&!carDetail.deviceId.equals(isTheCurrentDevicedId)){
				devicedVal_ = carDetail.deviceId;
			}
			
		}else{
			if(carDetail != null){
				devicedVal_ = carDetail.deviceId;
			}
		}
		
		
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		
		String thelast;  //拼接
		
		int agSetV_ ;
		// The last field comes from the stored setting and is inverted for AG: with the setting
		// true, AG sends 0 and every other command sends 1.
		if(!TextUtils.isEmpty(sendMes)&&sendMes.equals("AG")){
			if(lp.getGcSmValue()){
				agSetV_ = 0;
			}else{
				agSetV_ = 1;
			}
			
		}else{
			if(lp.getGcSmValue()){
				agSetV_ = 1;
			}else{
				agSetV_ = 0;
			}
		}
		
		thelast = new StringBuilder(String.valueOf(textValue)).append(",")  //指令
				.append(lp.getToken()).append(",")  //用户
				.append(devicedVal_).append(",")  //设备
				.append(TimeTools.initCurrentTm())  //时间
				.append(",").append(controlkey)
				.append(",").append(agSetV_)
				.toString();
			
		String defaultKey = Base64.encode(InDes.formatOriginalText(thelast).getBytes());
	
        String lastMessage = "" ;
        
		try {
			lastMessage = URLEncoder.encode(defaultKey.trim(), "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			
		}
		
		// Only a connected link sends anything. It then shows the dialog, starts a 10-second
		// countdown with type 1, and schedules the chunk writer.
		if(isCurrentBlueOrMes){
			
			currentSomeThing = true;
			
			setDialoadShow();
	        currentDJS = 10;
			goToGetCallBack(1); //开始倒计时
			
			allThings = CrcUtil.getSomeGroupValue(lastMessage) ;
			
			currentGoRunPage = 0;
			
			currentGoRunCount = allThings.length;
			
			handler.removeCallbacks(runnable); // the previous command's sender stops: one sender, one counter
			handler.postDelayed(runnable, 10);
			
		}

		
	}
	
	
	
	//供SetFragement类操作
	public void sendBlueMessageBh(SetFragmentCallBackIml setFragmentIml) { //供SetFragement类操作
		
		if(isCurrentBlueOrMes){
			this.setFragmentIml = setFragmentIml;
			
			sendBlueMessage("AG","AG");
		}
		
		
	}
	
	//供SetFragement类操作
	public void sendMsgMessageFromSetFragment(SetFragmentCallBackIml setFragmentIml) {
		
		// The callback is stored in either mode. CQ goes over the link when connected, and by SMS
		// otherwise.
		this.setFragmentIml = setFragmentIml;
		
		if(isCurrentBlueOrMes){
			sendBlueMessage("CQ","CQ");
		}else{
			sendSms4ResetGsm("CQ");
		}
		
	}
	
	//供Set_SecPage类操作: 记下回调, 连着蓝牙时发出指令
	public void sendBlueMessageBh(SetFragmentCallBackIml setFragmentIml, String sendMes) {
		this.setFragmentIml = setFragmentIml;
		if(isCurrentBlueOrMes&&!TextUtils.isEmpty(sendMes)){
			sendBlueMessage(sendMes,sendMes);
		}
	}
	
	/** 当前的首页, 供地图页查询连接方式 */
	public static HomePageMainActivity homePageMainStatusCurrent;
	
	public boolean getIsCurrentBleOrMes(){ //供地图页操作
		return isCurrentBlueOrMes;
	}
	
	//供地图页操作: 蓝牙连接时由蓝牙发出定位
	public void setDwRebackMethod(IDwTestCallBack dwTestCallBack){
		// Sends DW over the link; when not connected, sendBlueMessage writes nothing.
		sendBlueMessage("DW","DW");
	}
	
	private SetFragmentCallBackIml setFragmentIml;
	
	
	public boolean getBlueIsConnecte(){ //供SetFragement类操作
		return isCurrentBlueOrMes;
	}
	
	public class IsListenBleImp extends HomepageListen4Ble{
		
	}
	
	/**
	 * Seconds left in the command countdown; zero or less means no countdown is running.
	 */
	private int mlCount = -1;              //倒计时间 
	private int currentDJS; //短信发送进行读取计时 S
	private Timer timer = null; // 计时器
	private TimerTask task_action = null; // 计时器任务
	private Handler handler_Time = null;
	private Message msg_action = null;
	/**
	 * The command type that CurrentRun hands to hdrTimeOver when the countdown ends.
	 */
	private int currentWhereType; //当前倒计时对应的指令类型
	
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack(final int wheretype){
		// The handler is created once. Each timer tick decrements mlCount; when it reaches zero,
		// the dialog is hidden and a status reload is posted 100 ms later. With no timer running,
		// a new one ticks every second starting from currentDJS. If a timer is already running,
		// only the remaining time is reset to currentDJS.
		currentWhereType = wheretype;
		
		if (handler_Time == null) {
			handler_Time = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					switch (msg.what) {
						case 1:
							
							mlCount--;
							
							if(mlCount<=0){
								
								setDialoadGone();
								currentSomeThing = false; //防止多次在那里不间断的发送消息
								
								// Ticks after zero push mlCount below zero, and only the tick that
								// lands exactly on zero schedules the reload, so it fires once per
								// countdown.
								if(mlCount==0){
									hdrTimeOver.postDelayed(new CurrentRun(currentWhereType), 100);
								}
								

							}
							
							break;
					}
					
					super.handleMessage(msg);
				};
			};
		}
		
		if (timer == null) {
			
			if(mlCount<=0){
				mlCount = currentDJS;
			}
			
			if(mlCount>0){			
			
			if (task_action == null) {
				task_action = new TimerTask() {
					@Override
					public void run() {
						
						// TimerTask runs on the timer's thread, so it only posts a message; the
						// countdown itself runs on handler_Time's thread.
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
			
			// A daemon timer; the first tick comes after one second.
			timer = new Timer(true);
			timer.schedule(task_action, 1000, 1000);
			
			}
			
		}else {
			if(currentDJS!=mlCount){
				mlCount = currentDJS;
			}
		}
		
	}
	
	private void stopTimerRun(){
		// The timer and task are nulled so the next goToGetCallBack builds new ones; mlCount 0
		// makes that start load currentDJS again.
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
		// Stops the countdown and re-enables the tabs before the base class hides the dialog.
		stopTimerRun();
		isonclickVersion = false;
		super.hitDialoadGone();
	}

	
	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			
			// Types 1 to 3 reload car status after a countdown; other types, such as 13 or 8, do
			// nothing.
			switch(msg.what){ //当前内容
			
			case 1:
			case 2:
			case 3:
				
				toLoadCurrentdate();    //刷新车辆状态
				break;
			}

			super.dispatchMessage(msg);
		}

	};
	
	/********************车辆切换回调*****************************/
	private void initSetVisible(int type,boolean isSelected){
			
		// Tapping an already selected tab closes it and shows the home panel again. Otherwise tabs
		// 0, 1 and 2 load the settings, messages and fault fragments into replace_layout, and tab
		// 3 shows the car list over the home panel and requests a fresh list. Every open first
		// hides the password panel.
		if(isSelected){
			replace_layout.setVisibility(View.GONE);
			setFirstVisible();
			changethelistview.setVisibility(View.GONE);
			
			if(type==0){
				radio_button0.setSelected(false);
			}else if(type==1){
				radio_button1.setSelected(false);
			}else if(type==2){
				radio_button2.setSelected(false);
			}else if(type==3){
				radio_button3.setSelected(false);
			}
		}else{
			
			if(type==0){  //设置
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);
				initViewSet();
				radio_button0.setSelected(true);
				radio_button1.setSelected(false);
				radio_button2.setSelected(false);
				radio_button3.setSelected(false);
				
			}else if(type==1){  //短信
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);
				initViewMes();
				radio_button0.setSelected(false);
				radio_button1.setSelected(true);
				radio_button2.setSelected(false);
				radio_button3.setSelected(false);
			}else if(type==2){ //故障
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);
				initViewBreak();
				radio_button0.setSelected(false);
				radio_button1.setSelected(false);
				radio_button2.setSelected(true);
				radio_button3.setSelected(false);
			}else if(type==3){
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
	
	private void initViewSet(){
		
		// Replaces whatever fills main_replace_layout with the settings fragment, creating one
		// when the tag lookup finds none; initViewMes and initViewBreak work the same way.
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		Fragment_SetPage fragment_page = (Fragment_SetPage) mgr.findFragmentByTag("fragment.home.page1");
		if (fragment_page == null) {
			fragment_page = new Fragment_SetPage();
		}
		transaction.replace(R.id.main_replace_layout, fragment_page);
		transaction.commit();
	}
	
	
	private void initViewMes(){
		
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		Fragment_MesPage fragment_page = (Fragment_MesPage) mgr.findFragmentByTag("fragment.home.page2");
		if (fragment_page == null) {
			fragment_page = new Fragment_MesPage();
		}
		transaction.replace(R.id.main_replace_layout, fragment_page);
		transaction.commit();
	}
	
	private void initViewBreak(){
		
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		Fragment_BreakPage fragment_page = (Fragment_BreakPage) mgr.findFragmentByTag("fragment.home.page3");
		if (fragment_page == null) {
			fragment_page = new Fragment_BreakPage();
		}
		transaction.replace(R.id.main_replace_layout, fragment_page);
		transaction.commit();
	}
	
	
	
	private void onWorkGetTime(String reqMessage,String reqMessCode,boolean isHasLoad){
		
		// Each call builds a new request. onTaskDone handles its reply under code 52 and sends
		// reqMessage's formatted SMS; onTaskAbort shows a toast on failure.
		Map<String,String> param = new HashMap<String,String>();
		param.put("reqMessage", reqMessage);
		param.put("reqMessCode", reqMessCode);
		
		BoundGetTime_Request task_getTime = new BoundGetTime_Request(this,isHasLoad,param);
		task_getTime.setCallBack(this);		
		
		task_getTime.exe();	
	}
	
	private void onWorkGetTimeUpdateCar(String reqMessage,String reqMessCode,String reqMessDevCode,boolean isHasLoad){
		
		Map<String,String> param = new HashMap<String,String>();
		param.put("reqMessage", reqMessage);
		param.put("reqMessCode", reqMessCode);
		// Also sends the device code so the reply can carry it to sendSms as reqMessDevCode.
		param.put("reqMessDevCode", reqMessDevCode);
		
		BoundGetTime_Request task_getTime = new BoundGetTime_Request(this,isHasLoad,param);
		task_getTime.setCallBack(this);		
		
		task_getTime.exe();	
	}
	
	
	private void onStartWorkGPS(String deviceId_){
		
		// onTaskDone handles this request's reply under code 35 and opens the map with the
		// returned coordinates.
		Map<String,String> param = new HashMap<String,String>();
		param.put("deviceId", deviceId_);
		param.put("customerId", lp.getToken());
		
		if(carGps_request==null){
			carGps_request = new BoundCarStatus_Request(this,true,param);
			carGps_request.setCallBack(this);
		}else{
			carGps_request.resetParam(param, false);
		}

		carGps_request.exe();	
		
	}
	
	
	
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object data) {
		
		if(isFinishing()||this == null){
			return;
		}
		
		// Connection errors get a generic toast. Otherwise the CommonResult of the request
		// matching the task code is read: errorCode 5555 opens the login page and sends the "发送广播"
		// broadcast, and any other code shows the server message.
		if(errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
					getString(R.string.thenetunused),
					200).show();
		}else{
		
			CommonResult c = null;
			if(taskCode == 6 ){
				
				c = (CommonResult) task.getResult();
				
			}else if(taskCode == 7 ){
				
				c = (CommonResult) task_all.getResult();
				
			}else if(taskCode == 52 ){
				
				CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
						"获取时间失败",
						200).show();
				return;
				
			}else if(taskCode==35){
				
				c = (CommonResult) carGps_request.getResult();
				
			}
			
			if (c != null) {
				if (c.errorCode == 5555) { //未登录状态
					
					Intent intent = new Intent(getApplicationContext(), LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					Intent mIntent = new Intent("发送广播");
					mIntent.putExtra("gbvalue", "发送广播");
					sendBroadcast(mIntent);
					
				}else{
					if (!TextUtils.isEmpty(c.msg)) {
						Toast t = CustomToastUtils.makeText(HomePageMainActivity.this, R.drawable.failtoast,
								c.msg, 200);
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
		
		if(isFinishing()||this == null){
			return;
		}
		
		// Every completed request resets the BLE login flag to N, so later request strings carry
		// N.
		if(lp!=null){
			lp.setIsBleLogin("N");
		}
		
		if(taskCode == 6){
			MyCar_DetailBase cItem = (MyCar_DetailBase) task.getResult();
			if(cItem!=null){
				carDetail = cItem;
				
				isTheCurrentBlue = carDetail.bluetoothAddress;
				
				// setServiceValue returns true when no service is bound or the link was just
				// dropped; in both cases, commands go through the network.
				boolean isSerVa_ = setServiceValue();
				if(isSerVa_){
					isCurrentBlueOrMes = false ;		
				}
				
				// Repeats the detail request once when the operator name is empty or "null". The
				// flag makes the following reply clear it instead of asking again; for example, an
				// empty name leads to one re-request, and the second reply only resets the flag.
				if(isNameRetried){
					isNameRetried = false;
				}else if(TextUtils.isEmpty(carDetail.nowcustomername)){
					isNameRetried = true;
					onStartWork(lp.getCarId(), true);
				}else if(carDetail.nowcustomername.equals("null")){
					isNameRetried = true;
					onStartWork(lp.getCarId(), true);
				}
				
				toRefreshView();   //刷新查看界面
				
				lp.saveLogo(carDetail.pictureUrl_Big);
				
				// An unread power-cut notice for the owner opens the type-911 dialog, unless
				// another dialog is already showing.
				if(!TextUtils.isEmpty(carDetail.cisread)&&carDetail.cisread.equals("N")&&carDetail.customerId.equals(lp.getToken())){	
					
					goToDoShowCarUnInsert();
					
				}
			}
			
		}else if(taskCode == 7){
			
			List<BindCarItemBase> albums = ((BindCarListAdapter)result).albumList;
			database = albums;
			
			// An empty list with no fallback car id sends the user to the binding page and
			// finishes this screen.
			if(database.size()==0&&TextUtils.isEmpty(((BindCarListAdapter)result).hascarId)){
				
				initFinishTheCurent();
				
			}else{
				
				adapter.notifyDataSetChanged();
				
				if(database.size()==1){
					
					RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) changethelistview.getLayoutParams();
					layoutParam.height = getResources().getDimensionPixelOffset(R.dimen.thefirstlsitviewheight)/2;
					changethelistview.setLayoutParams(layoutParam);
					
				}else{
					RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) changethelistview.getLayoutParams();
					layoutParam.height = getResources().getDimensionPixelOffset(R.dimen.thefirstlsitviewheight);
					changethelistview.setLayoutParams(layoutParam);
				}
				
				//当前用户得到CarId 结束  保存蓝牙到本地－－------------------------------蓝牙开始------------------------------------------------------------------------------------------------
				if(!TextUtils.isEmpty(lp.getLoginName())&&!(TextUtils.isEmpty(lp.getLoginName())||lp.getLoginName().equals("游客"))){
					localthread = new LocbaseThread();
					localthread.start();
				}
				
				//当前用户得到CarId 结束 保存蓝牙到本地 蓝牙保存------------------------------------------------------------------------------------------------
			}
			
		}else if(taskCode==52){ //获取车辆时间
			
			GetTimeBase getBase = (GetTimeBase) result;
				
			// Both the time and the request string must be present before an SMS is built.
			if(TextUtils.isEmpty(getBase.dataTime)||TextUtils.isEmpty(getBase.requestStr)){				
				return ;				
			}else{
				sendSms(getBase.requestStr,getBase.requestMesCode,getBase.dataTime,getBase.reqMessDevCode);				
			}
			
		}else if(taskCode==35){ //车辆GPS
			
			Car_LocalBase cItem = (Car_LocalBase) carGps_request.getResult();
			if(cItem!=null){
				toGoGpsPage(new StringBuilder(String.valueOf(cItem.x)).toString(),new StringBuilder(String.valueOf(cItem.y)).toString());
			}else{
				CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
						"GPS信息获取失败",
						200).show();
			}
		}
	}
	
	private void toGoGpsPage(String x,String y){

		Intent intent = new Intent(this, MyBaiduMapSomeActivity.class);
		intent.putExtra("deviceId", carDetail==null?"":carDetail.deviceId);
		intent.putExtra("deviced_x", x);
		intent.putExtra("deviced_y", y);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);	
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		
	}
	
	//================================保存本地蓝牙
	 /**
	  * 将车辆列表同步到本地蓝牙地址库
	  * 
	  */
	
	 private void selectById(List<BindCarItemBase> albums,List<BlueAddressBase> locAlbums) {
		 
		 // Runs on LocbaseThread and copies the server car list into the local address table for
		 // this user. A matching local row (same id and customer) is updated and flagged isDelete
		 // true; an unmatched server car is inserted. Rows left unflagged are then deleted. For
		 // example, server [A,B] against local [A,C] updates A, inserts B and deletes C. Each
		 // insert and delete notifies the Bluetooth service.
		 for (int i = 0; i < albums.size(); i++) {
			 
			 BindCarItemBase cao = albums.get(i);
			
			 boolean istheHasUpdate = false ;
			 
			 for(int j=0; j<locAlbums.size(); j++){
				 
				 BlueAddressBase blueitem = locAlbums.get(j);
				 
				 if(blueitem.id.equals(cao.id)&&lp.getToken().equals(blueitem.customerid)){
					 
					 istheHasUpdate = true;
					 blueitem.isDelete = true;
					 blueitem.blueaddress = cao.bluetoothAddress;
					 blueitem.nickname = lp.getLoginName();
					 blueitem.plate = cao.platename;
					 blueitem.devicedId = cao.deviceId;
					 
					 operateAlbum(2, blueitem);//更新
					 break;
				 }				 
			 }
			 	
			 if(!istheHasUpdate){
				 BlueAddressBase newBase = new BlueAddressBase();
				 newBase.id = cao.id;
				 newBase.blueaddress = cao.bluetoothAddress;
				 newBase.customerid = lp.getToken();
				 newBase.nickname = lp.getLoginName();
				 newBase.plate = cao.platename;
				 newBase.devicedId = cao.deviceId;
				 
				 operateAlbum(1, newBase); //插入
				 
				 if(mBluetoothLeService!=null){
					 mBluetoothLeService.setHasNewLocVal_();
				 }
			 }
		}
		 
		for(int m = 0; m<locAlbums.size(); m++){
			BlueAddressBase blueItem =  locAlbums.get(m);
			if(!blueItem.isDelete){
				operateAlbum(3, blueItem);    //删除
				 
				 if(mBluetoothLeService!=null){
					 mBluetoothLeService.setHasNewLocVal_();
				 }
			}
		}
				
	}
	 

     /**
      * 对本地蓝牙地址进行增删改操作
      * @param operate 1 插入，2 更新，其它 删除
      * @param bluebase
      */
     private void operateAlbum(int operate,BlueAddressBase bluebase) {

		 // Opens a DAO for one operation and destroys it right after; 1 inserts, 2 updates and any
		 // other value deletes.
		 LocalBlueAddressDao db = new LocalBlueAddressDao(getApplicationContext());
		 
		 if (operate == 1) {// 插入
		
			db.insertAlbum(bluebase);
			
		 } else if (operate == 2) {
			
			db.updateAlbum(bluebase);
			
		 } else {
			
			db.deleteAlbum(bluebase);
			
		 }
		 db.destroy();
	  }
	
	private class CurrentRun implements Runnable{
		/**
		 * Carries the command type so that hdrTimeOver receives it as the message what.
		 */
		private int currentTag ;
		
		private CurrentRun(int currentTag){
			this.currentTag = currentTag;
		}
		@Override
		public void run() {
			hdrTimeOver.sendEmptyMessage(currentTag);
		}

	}
	
	@Override
	public void onBackPressed() {
		
		// Back closes layers in order: password panel, fragment page, car list. In bind mode it
		// then goes back; otherwise two presses within 1500 ms exit. For example, presses at 0 and
		// 1.2 s exit, while presses at 0 and 2 s only show the toast again.
		if(themmlayout.getVisibility()==View.VISIBLE){
			setPwdLayoutGone();
		}else if(replace_layout.getVisibility()== View.VISIBLE){
			replace_layout.setVisibility(View.GONE);   //BreakPage
			setFirstVisible();
			radio_button0.setSelected(false);
			radio_button1.setSelected(false);
			radio_button2.setSelected(false);
		}else if(changethelistview.getVisibility()== View.VISIBLE){
			changethelistview.setVisibility(View.GONE);   //changethelistview
			radio_button3.setSelected(false);
		}else{
			
			if(!TextUtils.isEmpty(isTheCurrent)&&isTheCurrent.equals(STATE_BIND_CAR)){
				
				backPress();
				
			}else{
				 long time = System.currentTimeMillis();
				 if (time - lastPressedBackTime < 1500) {
					 super.onBackPressed();
				 } else {
					 lastPressedBackTime = time;
					 Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
					 toast.show();
				 }
				
			}
			
		}	

	}
	
	private void setFirstVisible(){
		theFirstLayout.setVisibility(View.VISIBLE);
		
		// Reloads when the push receiver flagged new data while the home panel was hidden, then
		// clears the flag.
		if(YouDaoMsgReceiver.hasNew){
			YouDaoMsgReceiver.hasNew = false; //从设置跳转到首页后，从新读取最新的
			toLoadCurrentdate();
		}
		
	}
	
	public void onSetGoneView(){
		// Same step as the fragment-page branch of onBackPressed, exposed publicly.
		if(replace_layout.getVisibility()== View.VISIBLE){
			replace_layout.setVisibility(View.GONE);   //BreakPage
			setFirstVisible();
			radio_button0.setSelected(false);
			radio_button1.setSelected(false);
			radio_button2.setSelected(false);
		}
	}
	
	public void toLoadCurrentdate(){ //发送完操作后
		// Reloads the saved car's details.
		onStartWork(lp.getCarId(),false); 
	}
	
	public MyCar_DetailBase getBodyValue(){
		return carDetail;
	}
	
	@Override
	protected void onResume() {
		
		// Registers itself as YouDaoMsgReceiver.invite while in the foreground; onPause clears it.
		YouDaoMsgReceiver.invite = this;
		
		// Reloads details when none are loaded or new data was flagged. The list is refreshed 2
		// seconds later, and the 20-minute prompt is checked.
		if(carDetail == null||YouDaoMsgReceiver.hasNew){
			onStartWork(lp.getCarId(),false);
			YouDaoMsgReceiver.hasNew = false;
		}
		
		handerWorkList.postDelayed(new Runnable(){
			
			@Override
			public void run() {
				onWorkList(); //重新获取车辆列表
			}
			
		}, 2000);

		
		goToDo20MinStopCarResume();
		 
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		//NFC start 
		
		String nfcAction = intent.getAction();
		// NFC tech intents only show a toast.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(nfcAction)){
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, 
					"onNewIntent" + "~~~~~\n" + " toDo blue",
					200).show();
		}
		
		//NFC end
	}
	
	@Override
	protected void onPause() {
		
		YouDaoMsgReceiver.invite = null;
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
				
		// Clears the service's current address and user before dropping the reference.
		if(mBluetoothLeService!=null){
			mBluetoothLeService.setCurrentAddressAndUserId("", "", "");
			mBluetoothLeService = null;
		}
		
		//注销短信回调广播 
		if(sendMessage!=null){  
            unregisterReceiver(sendMessage);
        } 
				
		// Uses the same API-level check as onCreate, so the Bluetooth receiver and connection are
		// released only when they were set up.
		if(isCurrentSDK()){
		
			if( mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
				
			}
			if( mServiceConnection != null) {
				unbindService(mServiceConnection);
				
			}
		}
		

		unbindService(mService20Min);
		unregisterReceiver(m20MinUpdateReceiver);
		
		
		stopTimerRun();
		if(sp!=null){
			sp.release();
		}
		if(homePageMainStatusCurrent==this){
			homePageMainStatusCurrent = null;
		}
		super.onDestroy();

	}
	
	@Override
	public void receiver4RefreshView(String bunldate) {
		
		// Text that is not valid JSON becomes an empty object, so resultCode is empty and only the
		// dialog is hidden.
		JSONObject obj = null;
		try {
			
			obj = new JSONObject(bunldate);
			
		} catch (JSONException e) {
			obj = new JSONObject();
		}
		
		setDialoadGone();
		
		String resultCode = obj.optString("resultCode");
		
		// A nonzero resultCode shows its mapped error text. Code "0" either opens the map for GPS
		// replies, handles a cancelled authorization, or reloads the status and plays the change
		// sound in network mode.
		if(!TextUtils.isEmpty(resultCode)){
			
			if(!resultCode.equals("0")){
				
				String strdefault = getErrorCodeValue(resultCode);
					
				if(!TextUtils.isEmpty(strdefault)){
					CustomToastUtils.makeText(this, R.drawable.failtoast, "操作失败\n" + strdefault, 200).show();
				}
				
			}else{
				
				String controlkey = obj.optString("controlkey");
				
				if(!TextUtils.isEmpty(controlkey) && controlkey.equals("GPS")){
					
					String gps_X = obj.optString("x");
					String gps_Y = obj.optString("y");
					
					if(TextUtils.isEmpty(gps_X)||TextUtils.isEmpty(gps_Y)){
						CustomToastUtils.makeText(this, R.drawable.failtoast, "GPS信息获取失败", 200).show();
					}else{
						
						toGoGpsPage(gps_X,gps_Y);
						
					}
					
				}else{
				
					boolean cancleauthorization = obj.optBoolean("cancleauthorization");
					
					if(cancleauthorization){//当前的数据为取消车辆授权
						
						String cancleCarId = obj.optString("canclecarId");
						String hascarId = obj.optString("hascarId");
						String cancleuserId = obj.optString("cancleuserId");
						
						// Only a cancellation for the car now shown is acted on.
						if(TextUtils.isEmpty(cancleCarId)||!lp.getCarId().equals(cancleCarId)){
							
												
						}else{
							
							// For qxsq, only the user whose access was removed reacts. Either way,
							// the screen switches to hascarId, or goes to the binding page when
							// hascarId is empty or "null".
							if(controlkey.equals("qxsq")){
								
								if(!TextUtils.isEmpty(cancleuserId)&&cancleuserId.equals(lp.getToken())){
									
									if(TextUtils.isEmpty(hascarId)||(!TextUtils.isEmpty(hascarId)&&hascarId.equals("null"))){
										
										initFinishTheCurent();
										
									}else{
										
										lp.saveCarId(hascarId);
										
										toLoadCurrentdate();
										
									}
									
								}
										
							}else{ //取消
	
								if(TextUtils.isEmpty(hascarId)||(!TextUtils.isEmpty(hascarId)&&hascarId.equals("null"))){
									
									initFinishTheCurent();
									
								}else{
									lp.saveCarId(hascarId);
									toLoadCurrentdate();
								}
								
							}						
							
						}
						
					}else{
						
						toLoadCurrentdate();
						
						if(!isCurrentBlueOrMes){
							toLetTheSoundOpen(obj);							
						}
						
					}
				}
			}	
		}
		
	}
	
	private void toLetTheSoundOpen(JSONObject obj){ //短信息
					
		int doorStatus = obj.optInt("doorStatus");
		int engineStatus = obj.optInt("engineStatus");
		int windowStatus = obj.optInt("windowStatus");
					
		if(doorStatus==1 && lp.getSoundValue()&&!isDoorOpen){
			sp.play(music2, 1, 1, 0, 0, 1);
		}else if(engineStatus==1 && lp.getSoundValue()&&!isFdjOpen){
			currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);
		}else if(windowStatus==1 && lp.getSoundValue()&&!isWindowsOpen){
			sp.play(music3, 1, 1, 0, 0, 1);
		}
	}
		
	/**
	 * Applies a command code to the flags, buttons, operator labels and sounds. Upper and lower
	 * case forms are accepted, and QK also opens the door. Guest taps, Bluetooth replies and
	 * handlerChangeView all use it; unknown codes change nothing.
	 */
	private void isClickCz(String s){
			
		if(s.equals("KM")||s.equals("km")||s.equals("QK")){
			
			// The door sound plays only when the door was closed before.
			if(lp.getSoundValue()&&!isDoorOpen){
				sp.play(music2, 1, 1, 0, 0, 1);
			}
			
			isDoorOpen = true;
			
			theLeftImg.setSelected(true);
			
			// Operator labels stay hidden in Bluetooth mode and show the login name in network
			// mode.
			if(isCurrentBlueOrMes){
				theDoorText.setVisibility(View.GONE);
				
			}else{
				theDoorText.setVisibility(View.VISIBLE);
				theDoorText.setText(lp.getLoginName());
			}
			
		} else if (s.equals("GM")||s.equals("gm")) {
			theLeftImg.setSelected(false);
			
			isDoorOpen = false;
			
			theDoorText.setVisibility(View.GONE);

		} else if (s.equals("QD")||s.equals("qd")) {
		
			if(lp.getSoundValue()&&!isFdjOpen){
				currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);
			}
			
			isFdjOpen = true;
			
			theCenImg.setSelected(true);
			
			setTheTopValue(new StringBuilder(String.valueOf(lp.getLoginName())).append(" 启动发动机").toString(),1,"#fc862f");
			
		} else if (s.equals("XH")||s.equals("xh")) { 
			
			isFdjOpen = false;
			
			theCenImg.setSelected(false);
			
			setTheTopValue("发动机已关闭" ,2,"#449900");
			
			// Stops the stream saved when the engine sound started.
			sp.stop(currentplaym1);
			
		}else if(s.equals("KC")||s.equals("kc")){ //开窗
			
			if(lp.getSoundValue()){
				sp.play(music3, 1, 1, 0, 0, 1);
			}
			
			isWindowsOpen = true;
			
			theRightImg.setSelected(true);
			
			if(isCurrentBlueOrMes){
				theWindowsText.setVisibility(View.GONE);
			}else{
				theWindowsText.setVisibility(View.VISIBLE);
				theWindowsText.setText(lp.getLoginName());
			}
			
		} else if (s.equals("GC")||s.equals("gc")) {
			theRightImg.setSelected(false);
			
			isWindowsOpen = false;
			
			theWindowsText.setVisibility(View.GONE);

		}
							
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}
	
	//------------------------------------------蓝牙-----------------------------------------------------------
	private ZcOtherToolsService mBluetoothLeService;
	
	private Handler hadler = new Handler();
	
	@SuppressLint("HandlerLeak")
	private Handler handlerChangeView = new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			
			// msg.obj must be a String command code; empty values are ignored.
			String strValue = (String) msg.obj;
			
			if(!TextUtils.isEmpty(strValue)){
				isClickCz(strValue);
			}
			
		}
	};
	
	private void startMainService() {
		
		Intent serviceIntent = new Intent(this, ZcOtherToolsService.class);
		startService(serviceIntent);

		hadler.postDelayed(new Runnable() {

		@Override
		public void run() {
			
			Intent gattServiceIntent = new Intent(HomePageMainActivity.this, ZcOtherToolsService.class);
			bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
			
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		   }

		}, 100);

	}
	 
	 // Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// A failed initialize finishes the screen. Otherwise the service's connection state is
			// read, link ownership is checked, and hadlerSetValue updates the link label.
			mBluetoothLeService = ((ZcOtherToolsService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
			    finish();
			}
			
			Log.e("", " >>> isServiceConnection ");
			isCurrentBlueOrMes = mBluetoothLeService.getMyConntecd();
			
			setServiceValue();
			
			hadlerSetValue.sendEmptyMessage(2);
			
			
	    }
	
	    @Override
	    public void onServiceDisconnected(ComponentName componentName) {
	    	mBluetoothLeService = null;
	    }
	    
	    
	};

	
	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device.  This can be a result of read or notification operations.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {

	    	 final String action = intent.getAction();
	    	 
	         if (ACTION_GATT_CONNECTED.equals(action)) {
	                
	         } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
	        	 
	        	// A lost link switches to network mode and ends STATE_SELECT_CAR, so later device
	        	// ids come from carDetail.
	        	isCurrentBlueOrMes = false;
	        	
	        	if(!TextUtils.isEmpty(isTheCurrent)&&isTheCurrent.equals(STATE_SELECT_CAR)){
	        		isTheCurrent = STATE_LINKED;
	        	}
	         
	        	hadlerSetValue.sendEmptyMessage(1);
	        	
	         } else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
	        	 
	        	 // If the service reports true for the current car's address, the link is dropped;
	        	 // otherwise Bluetooth mode starts and the label shows connected.
	        	 if(mBluetoothLeService!=null&&mBluetoothLeService.isCurrentConnectedBle(isTheCurrentBlue)){ //表示已经有其它用户已经使用连接
	        		 
		        	mBluetoothLeService.disconnect(); //断开蓝牙
					mBluetoothLeService.setCurrUseAddressNone(); //设置当前页面为空
	        		 
	        	 }else{
	        		 isCurrentBlueOrMes = true;
	        		 
	        		 hadlerSetValue.sendEmptyMessage(1);
	        	 }
	        	 

	         }  else if (ACTION_DATA_AVAILABLE.equals(action)) {
	        	 
	        	 // The reply hides the pending dialog before it is parsed.
	        	 setDialoadGone();
	        	 
	        	 String data_Blue = intent.getStringExtra(EXTRA_DATA);//返回结果
	        	 
	        	 toDoSomeWithBlueResult(data_Blue);
	        	
	         }
	    }
	};
	
	@SuppressLint("HandlerLeak")
	private Handler hadlerSetValue = new Handler(){
		
		@SuppressLint("NewApi")
		@Override
		public void dispatchMessage(Message msg) {
			
			Log.e("", " >>> " + msg.what + " >>> " + isCurrentBlueOrMes);
			
			// Both message types show "已连接" with the icon when linked, and "未连接" without it
			// otherwise.
			if(msg.what==1){
				
				if(isCurrentBlueOrMes){
					
					thelyicon.setText("已连接");
					thebleimageshow.setVisibility(View.VISIBLE);
					
				}else{
					
					thelyicon.setText("未连接");
					thebleimageshow.setVisibility(View.GONE);
										
				}
								
				
			}else if(msg.what==2){
				
				if(isCurrentBlueOrMes){
					
					thelyicon.setText("已连接");
					thebleimageshow.setVisibility(View.VISIBLE);
				}else{
					
					thelyicon.setText("未连接");
					thebleimageshow.setVisibility(View.GONE);
				}
				
								

			}
				
		}
	};
	
	private boolean setServiceValue(){
		
		boolean z;
		
		// With no service bound, it reports true, which makes onTaskDone choose network mode.
		if(mBluetoothLeService==null){
			z = true;
			return z;
		}
		
		// Empty address or device id values are replaced by fixed placeholder strings before the
		// check; a refused check while linked disconnects and returns true.
		boolean canUse = mBluetoothLeService.getCurrentAddressAndUserId(TextUtils.isEmpty(isTheCurrentBlue)?"noHas":isTheCurrentBlue, lp.getToken(),TextUtils.isEmpty(isTheCurrentDevicedId)?"noDevicedId":isTheCurrentDevicedId);
		
		if(isCurrentBlueOrMes&&!canUse){ //表示已经有其它用户已经使用连接
			
 			mBluetoothLeService.disconnect(); //断开蓝牙
			mBluetoothLeService.setCurrUseAddressNone(); //设置当前页面为空
			
			z = true ;
			
		}else{
			
			z = false ;
		}
		
		return z;
		
	}
	
	private static IntentFilter makeGattUpdateIntentFilter() {
	    final IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(ACTION_GATT_CONNECTED);
	    intentFilter.addAction(ACTION_GATT_DISCONNECTED);
	    intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
	    // The ERR and RSSI actions reach onReceive but match none of its branches.
	    intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED_ERR);
	    intentFilter.addAction(ACTION_DATA_AVAILABLE);
	    intentFilter.addAction(ACTION_GATT_SERVICES_RSSI);
	    
	    return intentFilter;
	}
	
	private void todoSomeWithCar(String reqSomeAction){
		if(!TextUtils.isEmpty(reqSomeAction)){
			isClickCz(reqSomeAction);
		}
	}
	
	private void toWriteSomeDevice(String someValue){
		// Skips empty chunks and writes nothing when no service is bound.
		if(mBluetoothLeService!=null&&!TextUtils.isEmpty(someValue)){
			mBluetoothLeService.WriteValue(someValue);
		}
	}
	
	private void toDoSomeWithBlueResult(String data_Blue){
		
		// Replies are "code,status,state", for example "1,ok,110". Address-query echoes are
		// ignored, and a reply missing either of the first two fields shows "请求失败".
		if(TextUtils.isEmpty(data_Blue)){
			return;
		}
		if(data_Blue.equals("T+ADDR?")||data_Blue.equals("AT+ADDR?")){ //忽略地址查询指令
			return;
		}
				
		String[] strBlue = data_Blue.split(",");
				
		String str_tag1 = "";
		String str_tag2 = "";
		String str_tag3 = "";
		
		for(int i = 0;i<strBlue.length;i++){
			if(i==0){
				str_tag1 = strBlue[0];
			}else if(i==1){
				str_tag2 = strBlue[1];
			}else if(i==2){
				str_tag3 = strBlue[2];
			}
		}
		
		if(TextUtils.isEmpty(str_tag2)||TextUtils.isEmpty(str_tag1)){
			
			CustomToastUtils.makeText(this, R.drawable.failtoast, "请求失败", 200).show();
			
		}else if(str_tag2.equals("no")){ //失败
			
			// On "no", codes 1 to 6 name the failed action in the toast; any other code shows only
			// "失败".
			String str_faile = "";
			if(str_tag1.equals("1")){//------------------------------------启动
				
				str_faile = "启动";
				
			}else if(str_tag1.equals("2")){//-----------------------------熄火
				
				str_faile = "熄火";
				
			}else if(str_tag1.equals("3")){//-----------------------------开门
				
				str_faile = "开门";
				
			}else if(str_tag1.equals("4")){//-----------------------------关门
				
				str_faile = "关门";
				
			}else if(str_tag1.equals("5")){//-----------------------------开窗
				
				str_faile = "开窗";
				
			}else if(str_tag1.equals("6")){//-----------------------------关窗
				
				str_faile = "关窗";
				
			}
			
			CustomToastUtils.makeText(this, R.drawable.failtoast, str_faile + "失败", 200).show();
				
		}else if(str_tag2.equals("ok")){//成功
			
			String defaultStr = "";
			
			if(str_tag1.equals("1")){//-----------------------------操作车生效
			
				defaultStr = "QD";
				
			}else if(str_tag1.equals("2")){//-----------------------------操作车生效
				
				defaultStr = "XH";
				
			}else if(str_tag1.equals("3")){//-----------------------------操作车生效
				
				defaultStr = "KM";
				
			}else if(str_tag1.equals("4")){//-----------------------------操作车生效
				
				defaultStr = "GM";
				
			}else if(str_tag1.equals("5")){//-----------------------------操作车生效
				
				defaultStr = "KC";
				
			}else if(str_tag1.equals("6")){//-----------------------------操作车生效
				
				defaultStr = "GC";
				
			}else if(str_tag1.equals("7")){//-----------------------------回调设置页
				
				if(setFragmentIml!=null){
					setFragmentIml.setBleBackValue();  
				}
						
				return;
			}else if(str_tag1.equals("A")){//-----------------------------重启成功
				
				CustomToastUtils.makeText(this, R.drawable.failtoast, "重启成功", 200).show();
						
				return;
			}
			
			todoSomeWithCar(defaultStr);
			
		}else{
			// Any other status is applied as a command code.
			isClickCz(str_tag2);			
		}
		
		//----------------------------显示车门窗发动机状态
		if(!TextUtils.isEmpty(str_tag3)&&str_tag3.length()==3){
			
			String strBle1 = str_tag3.substring(0, 1);
			String strBle2 = str_tag3.substring(1, 2);
			String strBle3 = str_tag3.substring(2);
			
			isDoorOpen = strBle1.equals("1") ;
			
			isFdjOpen = strBle2.equals("1") ;
			
			isWindowsOpen = strBle3.equals("1") ;
			
			toRefreshViewWithLCR();
			
		}
		
		
			
	}
	
	
    private void initFinishTheCurent(){
    	// Opens the binding page, clearing activities above it, and closes this screen.
    	Intent intent = new Intent(this, TheBoundSomeActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    	startActivity(intent);
    	finish();
 	}
	
	//=================================================================================================================
	
	
	//================================保存本地蓝牙===================
	 private class LocbaseThread extends Thread {

		@Override
		public void run() {

			// Reads the local rows for the current token off the UI thread, then syncs them with
			// the list in database.
			LocalBlueAddressDao db = new LocalBlueAddressDao(getApplicationContext());
			List<BlueAddressBase> locAlbums = db.selectList(lp.getToken());
			db.destroy();
			
			selectById(database,locAlbums);
			
		}

	 }
	
	//======================车辆列表====START
	
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts from the shared database list; with no list, the view is empty.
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
			QCListItem item = null;
			// Recycles an existing QCListItem when one is offered and fills it with the entry and
			// the shared image fetcher.
			if (cache == null) {
				item = new QCListItem(HomePageMainActivity.this);
			} else {
				item = (QCListItem) cache;
			}
			item.update(database.get(position), position,mImageFetcher,imageWidth);

			return item;
		}
	}
	
	private ImageFetcher mImageFetcher;



	private Handler hadler20 = new Handler();
	private Zc20MinToolsService m20MinService;
	
	private void start20MinService() {
		
		// Same start-then-bind pattern as startMainService; the receiver is registered 100 ms
		// later with the binding.
		Intent serviceIntent = new Intent(this, Zc20MinToolsService.class);
		startService(serviceIntent);

		hadler20.postDelayed(new Runnable() {

		@Override
		public void run() {
			
			Intent gattServiceIntent = new Intent(HomePageMainActivity.this, Zc20MinToolsService.class);
			bindService(gattServiceIntent, mService20Min, BIND_AUTO_CREATE);
			
			registerReceiver(m20MinUpdateReceiver, make20MinUpdateIntentFilter());

		   }

		}, 100);

	}
	
	private final ServiceConnection mService20Min = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
				
			m20MinService = ((Zc20MinToolsService.LocalBinder) service).getService();
			
			// Once bound, it checks whether the idle-engine prompt is due.
			goToDo20MinStopCarResume(); //当切换到当前页面时，判断是否有限制操作
			
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		
			m20MinService = null;
		
		}
	    
	};
	
	private void setThe20MinMess(){
		
		// The 20-minute watch starts only when the service is bound and the stored setting is on,
		// for the current car and user.
		if(m20MinService!=null&&lp.getBhValue()){ 
			
			m20MinService.startWorkThings(lp.getCarId(), lp.getToken());
			
		}
		
	}
	
	private static IntentFilter make20MinUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();   
		intentFilter.addAction("com.example.bluetooth.le.ACTION_20_CLOSEDFDJ");
		    
	    
		return intentFilter;
	}
	
	private final BroadcastReceiver m20MinUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
		     
			// The service's broadcast triggers the same prompt check as onResume.
			if("com.example.bluetooth.le.ACTION_20_CLOSEDFDJ".equals(action)) { //时间到了熄火
					
						
				goToDo20MinStopCarResume();

			} 
		}
		
	};
	
	private AlertDialog myDialog_update;
	
	private void alertDialogUpdateCar(String strTop,String strBody,String strBtnLeft,String strBtnRight,final String devicedID){
		// A non-cancelable dialog; confirming requests a time stamp with GX and code 13, which
		// sendSms formats using the given device id.
		myDialog_update = new AlertDialog.Builder(this).create();
		myDialog_update.show();
		myDialog_update.getWindow().setContentView(R.layout.alertdialoglayout);
		myDialog_update.setCancelable(false);	
		TextView textViewTop = (TextView) myDialog_update.getWindow().findViewById(R.id.alertTopID);
		textViewTop.setText(strTop);
		TextView alertBodyID = (TextView) myDialog_update.getWindow().findViewById(R.id.alertBodyID);
		alertBodyID.setText(strBody);
		TextView btn_cancle = (TextView) myDialog_update.getWindow().findViewById(R.id.btn_cancle);
		btn_cancle.setText(strBtnLeft);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				myDialog_update.dismiss();				

			}
		});
		
		TextView btn_submit = (TextView) myDialog_update.getWindow().findViewById(R.id.btn_submit);
		btn_submit.setText(strBtnRight);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				myDialog_update.dismiss();			
				
				onWorkGetTimeUpdateCar("GX", "13", devicedID, true); 
			}
		});	
	}
	
	private void goToDoShowCarUnInsert(){
	
		// Skipped while another dialog from alertDialogLogin is showing.
		if(myDialog == null || !myDialog.isShowing()){	
			alertDialogLogin("提示","车载设备电源被切断\n可能存在被盗风险!\n \n请及时实地查看!","取消","查看详细", 911);
		}
	
	}
	
	private void goToDo20MinStopCarResume(){
		
		// Prompts only when no dialog is showing, the service tracks this car and user and reports
		// the engine closed, the engine shows as on, the screen is in network mode and the setting
		// is on.
		if((myDialog == null || !myDialog.isShowing())
						&&m20MinService!=null&&!TextUtils.isEmpty(m20MinService.getCurrentCarId())&&m20MinService.getCurrentCarId().equals(lp.getCarId())
							&&m20MinService.getCurrentUserId().equals(lp.getToken())&&m20MinService.getTheFdjClosed()
								&&isFdjOpen&&!isCurrentBlueOrMes&&lp.getBhValue()){
			
			// The service's flag is reset first, so later resumes and broadcasts do not prompt
			// again; confirming the type-110 dialog requests XH.
			m20MinService.setTheFdjClosed(); //设置开关，否则此接口一直被访问
			
			alertDialogLogin("提示","发动机已空转运行超过20分钟，是否要进行熄火保护！","取消","确定", 110);  //发动机启动/熄火
			
			
		}		
	}
		
}
