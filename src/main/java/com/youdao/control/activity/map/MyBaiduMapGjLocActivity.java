/*
 * Shows one vehicle device's position on a Baidu map and lets the user ask for a fresh fix, open
 * its track list or pick a past location. Positions come from the car-status server request, a
 * push message through receiver4RefreshView, a Bluetooth or message reply through yJCallBack, or a
 * picked history entry through onActivityResult. Each route that yields coordinates ends in
 * toToLocation, which draws a marker and starts a reverse geocode whose address the handler writes
 * into the title. A fresh fix without the home page's link first fetches server time, then sends
 * an SMS command and waits under a loading dialog for 22 one-second ticks, after which the car
 * status is queried again. deviced_x and deviced_y hold the last shown position as strings and are
 * redrawn on each resume.
 */
package com.youdao.control.activity.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.MyCarGjListActivity;
import com.youdao.control.activity.MyLocListActivity;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.IDwTestCallBack;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BoundCarStatus_Request;
import com.youdao.control.request.BoundGetTime_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.Car_LocalBase;
import com.youdao.control.request.database.GetTimeBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.request.utils.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能说明：Baidu 轨迹页面
 */
public class MyBaiduMapGjLocActivity extends Activity implements View.OnClickListener,TaskCallBack,ReceiverInterface4activity,IDwTestCallBack{

	private ImageButton titleBtnLeft;
	private TextView theTitleLocName;
	
	/**
	 * Device key read from the launching intent; sent with the car-status request, placed inside
	 * the SMS payload and forwarded to both list screens.
	 */
	private String deviceId;
	
	/**
	 * Passed on only to the track list screen.
	 */
	private String device4CustomerId;

	private RelativeLayout map_ids_dw_layout;
	private RelativeLayout map_ids_gj_layout;
	private RelativeLayout map_ids_ls_layout;
	private RelativeLayout title_left_invisible;
	private RelativeLayout thebwhitebg;
	
	
	MapView mMapView;
	BaiduMap mBaiduMap;
	GeoCoder mSearch;
	private LoginHelp lp;
	
	/**
	 * Car URL and value from the launching intent, kept only to pass on to the track list screen.
	 */
	private String currentUrl;
	private String currentValue;
	
	/**
	 * Last shown position as decimal strings, first value used as latitude by toToLocation; empty
	 * until a first fix, and while set onResume redraws from them instead of querying the server.
	 */
	private String deviced_x;
	private String deviced_y;
	/**
	 * Receives reverse-geocode results, which the geocoder listener posts here as message 1; other
	 * codes are ignored.
	 */
	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private Handler hler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 1:
				ReverseGeoCodeResult geoResult =  (ReverseGeoCodeResult)msg.obj;
				theTitleLocName.setVisibility(View.VISIBLE);
				// The title shows the looked-up address with today's date on the device, formatted
				// year-month-day, not the time the fix was taken.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate =  new Date(System.currentTimeMillis());
				String curTimes_ = formatter.format(curDate);
				theTitleLocName.setText("地址:"+geoResult.getAddress()+"\n"+"时间:"+curTimes_);
				//注册设备位置信息
				if(currentStateGetLoc == 1){
					// Only the first geocode after a tap on the locate button is recorded;
					// resetting to -1 stops later redraws, such as on resume, from adding more
					// entries.
					currentStateGetLoc = -1;
					// Stores a '#'-joined record of device key, address, both coordinate strings
					// and date, skipped when the geocoder returned no address.
					if(!TextUtils.isEmpty(geoResult.getAddress()))
						lp.setHashSetLocName(new StringBuilder(String.valueOf(deviceId)).append("#").append(geoResult.getAddress()).append("#").append(deviced_x).append("#").append(deviced_y).append("#").append(curTimes_).toString());
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * getExtras() is used without a null check, so the activity needs these extras to start.
	 * SDKInitializer runs before setContentView because the layout contains the MapView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceId = getIntent().getExtras().getString("deviceId");
		currentUrl =  getIntent().getExtras().getString("currentCarUrl");
		currentValue =  getIntent().getExtras().getString("currentCarValue");
		device4CustomerId=getIntent().getExtras().getString("device4CustomerId");
		currentMobile=getIntent().getExtras().getString("currentMobile");
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidumap4personalloc);
		lp = new LoginHelp(this);

		titleBtnLeft = (ImageButton)findViewById(R.id.titleBtnLeft);
        title_left_invisible = (RelativeLayout)findViewById(R.id.title_left_invisible);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible.setOnClickListener(this);
		theTitleLocName = (TextView)findViewById(R.id.theTitleLocName);
		
		map_ids_dw_layout = (RelativeLayout)findViewById(R.id.map_ids_dw_layout);
		map_ids_dw_layout.setOnClickListener(this);
		
		map_ids_gj_layout = (RelativeLayout)findViewById(R.id.map_ids_gj_layout);
		map_ids_gj_layout.setOnClickListener(this);
		
		map_ids_ls_layout = (RelativeLayout)findViewById(R.id.map_ids_ls_layout);
		map_ids_ls_layout.setOnClickListener(this);
		
		thebwhitebg = (RelativeLayout)findViewById(R.id.thebwhitebg);
		
		
		mMapView = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mSearch = GeoCoder.newInstance();
		// Only reverse-geocode results are used; they go through hler so the title is updated on
		// the handler's thread. Forward geocode results are ignored.
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
				if (reverseResult != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = reverseResult;
					hler.sendMessage(msg);
				}
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
			}
		});
		// -1 means no locate request is pending, so the first geocode from onResume is not
		// recorded.
		currentStateGetLoc = -1;
	}
	
	/**
	 * 1 while a user-started locate waits for its first address, otherwise -1.
	 */
	private int currentStateGetLoc;
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.titleBtnLeft||v.getId()==R.id.title_left_invisible){
			finish();
		}else if(v.getId()==R.id.map_ids_dw_layout){
			// The white cover appears when the server refuses positioning, and while it is visible
			// the locate button does nothing.
			if(thebwhitebg.getVisibility()!=View.VISIBLE){
				currentStateGetLoc = 1;
				
				// With an active home-page link this activity is handed over as its callback and
				// the fix returns through yJCallBack; otherwise an SMS command is prepared by
				// first requesting server time.
				if(HomePageMainActivity.homePageMainStatusCurrent!=null&&HomePageMainActivity.homePageMainStatusCurrent.getIsCurrentBleOrMes()){
					HomePageMainActivity.homePageMainStatusCurrent.setDwRebackMethod(this);
				}else{
			    	    onWorkGetTime("DW","8",true);
				}
			}
		}else if(v.getId()==R.id.map_ids_gj_layout){
			Intent intent = new Intent(MyBaiduMapGjLocActivity.this,MyCarGjListActivity.class);
			// CLEAR_TOP brings an existing track list instance forward and clears the screens
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("currentCarUrl", currentUrl);
			intent.putExtra("currentCarValue", currentValue);
			intent.putExtra("device4CustomerId", device4CustomerId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}else if(v.getId()==R.id.map_ids_ls_layout){
			Intent intent = new Intent(MyBaiduMapGjLocActivity.this,MyLocListActivity.class);
			intent.putExtra("deviceId", deviceId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 5; an OK result carrying deviced_x and deviced_y is drawn by
			// onActivityResult, which does not check the code.
			startActivityForResult(intent,5);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			
		}
	}
	
	/**
	 * Clearing the receiver hook stops push updates from reaching this screen while it is in the
	 * background.
	 */
	@Override
	protected void onPause() {
		//注销接口信息
		YouDaoMsgReceiver.invite=null;
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Registers this activity for push updates, then redraws the saved position if one exists;
	 * only with no saved position and no car status yet is the server queried, so returning from
	 * another screen doesn't repeat the request.
	 */
	@Override
	protected void onResume() {
		//注册广播信息
		YouDaoMsgReceiver.invite=this;
		mMapView.onResume();
		
		if(!TextUtils.isEmpty(deviced_x)&&!TextUtils.isEmpty(deviced_y)){
			toToLocation(Double.parseDouble(deviced_x), Double.parseDouble(deviced_y));
		}else if(cItem==null)
		    onStartWork();
		super.onResume();
	}
	
	
	/**
	 * 最后注销资源
	 */
	@Override
	protected void onDestroy() {
		
		// The countdown stops first so no pending tick can reach onStartWork after the map and
		// geocoder are destroyed.
		stopTimerRun();
		setDialoadGone();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mSearch.destroy();
		mMapView = null;
		super.onDestroy();
	}
	
	/**
	 * 定位到指定位置
	 * @param x
	 * @param y
	 */
	public void toToLocation(double x,double y){
		// Removes the previous marker so only one is shown.
		mBaiduMap.clear();
		LatLng pointDefault = new LatLng(x,y);
		// Incoming values are treated as GPS coordinates and converted to Baidu's coordinate
		// system; drawn unconverted, the marker would sit offset from the map.
		CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(pointDefault);
		pointDefault = converter.convert();
		BitmapDescriptor icon = BitmapDescriptorFactory.
				fromResource(R.drawable.icon_gcoding);

		OverlayOptions options = new MarkerOptions()
		    .icon(icon).position(pointDefault);
		mBaiduMap.addOverlay(options);
		MapStatus mMapStatus = new MapStatus.Builder().target(pointDefault).zoom(15f).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// The address arrives later through the listener set in onCreate and ends in hler.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(pointDefault));
	}
	
	
	/**
	 * Created once and reused; onTaskDone and onTaskAbort read its result directly rather than
	 * using the callback argument.
	 */
	private BoundCarStatus_Request car_request;
	private void onStartWork(){
		// Asks the server for the car's status, sending the device key and the login token as
		// customerId; the answer arrives in onTaskDone or onTaskAbort.
		Map<String, String> param=new HashMap<String, String>();
		param.put("deviceId", deviceId);	
		param.put("customerId", lp.getToken());
		
		if (car_request == null) {
			car_request = new BoundCarStatus_Request(MyBaiduMapGjLocActivity.this,true,param);
			car_request.setCallBack(MyBaiduMapGjLocActivity.this);
		}else{
			car_request.resetParam(param,false);
		}
		
		car_request.exe();
	}

	/**
	 * Network errors only toast. For task 35, whose result is read from car_request, a refusal
	 * message shows the white cover, error code 5555 logs out and any other message is toasted.
	 * Task 52 toasts a time failure and stops. For other codes c stays null, so nothing further
	 * happens.
	 */
	@Override
	public void onTaskAbort(int taskCode, int errCode, Object obj) {
		
		if(isFinishing() || this == null)return;
		Toast t;
		if(errCode==AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){
			t= CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, getString(R.string.thenetunused),200);
			t.show();
		}else{
			CommonResult c = null;
			if(taskCode==35){
				c = (CommonResult)car_request.getResult();
				if(c!=null&&!TextUtils.isEmpty(c.msg)&&c.msg.equals("不允许定位!")){
					thebwhitebg.setVisibility(View.VISIBLE);
					return;
				}
			}else if(taskCode == 52){
				t= CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, "获取时间失败",200);
				t.show();
				return;
			}
			if(c!=null&&c.errorCode==5555){
				loginOutMethod_();
			}else if(c!=null&&!TextUtils.isEmpty(c.msg)){
				t= CustomToastUtils.makeText(MyBaiduMapGjLocActivity.this,R.drawable.failtoast,c.msg,200);
				if(t!=null)
				t.show();
			}	
		}
	}
	
	/**
	 * Opens the login page with a logout marker on a cleared stack and broadcasts a fixed action
	 * with the same text as extra; this activity is not finished here.
	 */
	private void loginOutMethod_(){
		Intent intent = new Intent(getApplicationContext(),LoginPageActivity.class);
	    intent.putExtra("loginOutStr", "loginOut");
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
		Intent mIntent = new Intent("发送广播");
		mIntent.putExtra("gbvalue", "发送广播");
		sendBroadcast(mIntent);
	}
	
	/**
	 * Last car status from the server; while non-null, onResume does not query again.
	 */
	private Car_LocalBase cItem;
	@Override
	public void onTaskDone(int taskCode, Object obj) {
		// Code 52 carries server time and the SMS request text, and the SMS goes out only when
		// both are present. Any other code is taken as the car status: the cover is hidden and, if
		// a result came back, its coordinates are saved and drawn.
		if(isFinishing() || this == null)return;
		
		if(taskCode == 52){
			 GetTimeBase getBase = (GetTimeBase)obj;
			 if(!TextUtils.isEmpty(getBase.dataTime)&&!TextUtils.isEmpty(getBase.requestStr)){
			     sendSms(getBase.requestStr, getBase.requestMesCode,getBase.dataTime,getBase.reqMessDevCode);
			 }
		}else{
			thebwhitebg.setVisibility(View.GONE);
		    cItem = (Car_LocalBase) car_request.getResult();
		    if(cItem!=null){
				//定位到当前位置
				deviced_x = new StringBuilder(String.valueOf(cItem.x)).toString();
				// String.valueOf of the double, e.g. 22.5431 becomes "22.5431", which onResume
				// parses back.
				deviced_y = new StringBuilder(String.valueOf(cItem.y)).toString();
				toToLocation(cItem.x, cItem.y);
			}
		}
	}
	
	
	
	/**
	 * 获取服务器时间，用于组装短信内容
	 */
	private void onWorkGetTime(String reqMessage,String reqMessCode,boolean isHasLoad){
		// The locate button passes "DW" and "8". The reply arrives in onTaskDone as code 52, and
		// its requestMesCode becomes wheretype in sendSms.
		Map<String, String> param=new HashMap<String, String>();
		param.put("reqMessage",reqMessage);
		param.put("reqMessCode",reqMessCode);
	    BoundGetTime_Request  task_getTime = new BoundGetTime_Request (MyBaiduMapGjLocActivity.this,isHasLoad,param);
	    task_getTime.setCallBack(MyBaiduMapGjLocActivity.this);
        task_getTime.exe();
    }
    
    
	/**
	 * Phone number the SMS command is sent to, read from the launching intent.
	 */
	private String currentMobile;
	
    /**
	 * 发送短信
	 */
	private void sendSms(String sendMessagePrefix,int wheretype,String getCurrentTime,String thedevicedd_Id){
		// Builds a comma-joined payload of request text, login token, device key, server time,
		// this install's push registration id and the Bluetooth login flag, in that order.
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext()); // 推送id
		String thelast = new StringBuilder(String.valueOf(sendMessagePrefix)).append(",").append(lp.getToken()).append(",").append(deviceId).append(",").append(getCurrentTime).append(",")
				.append(controlkey).append(",").append(lp.getIsBleLogin()).toString();//传入唯一表示给服务器
    	
		// The payload goes through InDes.formatOriginalText, Base64 and UTF-8 URL encoding; if URL
		// encoding throws, lastMessage stays empty and an empty text is sent.
		String defaultKey = Base64.encode(InDes.formatOriginalText(thelast).getBytes());
    	String lastMessage = "";
		try {
			lastMessage =  URLEncoder.encode(defaultKey.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", wheretype);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
		// sendMess extra, so the sent-status broadcast carries the latest wheretype.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT); //短信回调
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(currentMobile, null, lastMessage, sentPI, null);
		setDialoadShow();
		
		// 22 one-second ticks are allowed for a reply before the dialog closes and the server is
		// queried again.
		currentDJS = 22;
		goToGetCallBack(wheretype);
	}
	
	
	/**
	 * Tracks whether the dialog is up, so repeated calls neither show nor dismiss it twice.
	 */
	protected boolean  showLoadingDialog;
	protected MyDialog loadingDialog;
	/**
	 * 打开等待界面
	 */
	protected void setDialoadShow(){
		// Built once and not cancellable by the user; every dismissal stops the countdown through
		// hitDialoadGone.
		if (loadingDialog == null) {
			loadingDialog = new MyDialog(this, R.layout.dialog_progressbar, R.style.Theme_dialog);
			loadingDialog.setCancelable(false);
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					hitDialoadGone();
				}
			});
					
		}
		
		if (!showLoadingDialog) {
			loadingDialog.show();
			showLoadingDialog = true;
		}
	}
	
	/**
	 * 关闭等待界面
	 */
	protected void setDialoadGone(){
		if (showLoadingDialog && loadingDialog != null) {
			loadingDialog.dismiss();
			showLoadingDialog = false;
		}
	}
	
	/**
	 * Runs from the dismiss listener, so any dismissal, including one from setDialoadGone, cancels
	 * the timer and clears the flag.
	 */
	protected void hitDialoadGone(){
		stopTimerRun();
        showLoadingDialog = false;
	}
	
    /**
     * 倒计时
     */
    private int mlCount = -1;// 倒计时
	/**
	 * Timer and task exist only while a countdown runs; stopTimerRun nulls both so goToGetCallBack
	 * can start a fresh one.
	 */
	private Timer timer = null;
	private TimerTask task_action = null;
	
	
	/**
	 * Created on the first countdown and reused; the timer thread posts ticks to it.
	 */
	private Handler handler_Time = null;
	private Message msg_action = null;
	/**
	 * Countdown length in ticks, set before each goToGetCallBack.
	 */
	private int currentDJS;
	/**
	 * Starts the reply countdown, or restarts it at full length when one is already running.
	 */
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack(int wheretype){
		if(handler_Time == null){
    		handler_Time = new Handler(){
    			public void handleMessage(Message msg) {  
    				
    				switch(msg.what){  
    	                case 1:  
    	                	     // Starting from 22, the 22nd tick brings mlCount to 0, which
    	                	     // closes the dialog and after 100 ms re-queries the car status;
    	                	     // any later tick goes negative and posts nothing.
    	                	     mlCount-- ;
							 	if (mlCount<= 0){
							          setDialoadGone();
							          if(mlCount == 0){
							        	  hdrTimeOver.postDelayed(new CurrentRun(0), 100);
							          }
							 	  }
    	                       break;  
    	                default:
    	                	super.handleMessage(msg);
    	                       break;  
    	                 } 
				};
    		};
    	}
    	
    	if(timer == null){
    		// A count left at 0, or the initial -1, is refilled from currentDJS.
    		if(mlCount <= 0){
     		   mlCount = currentDJS;
     	     }
    		if (mlCount > 0) {
    			if(task_action == null){
    				task_action = new TimerTask() {  //每秒倒计时一次
    					@Override  
    			        public void run() {  
    						  // The first tick uses a new Message and later ones Message.obtain(),
    						  // so each send gets its own message object.
    						  if(msg_action == null)
					   					msg_action = new Message();
					   				else 
					   					msg_action =  Message.obtain();
					   				
    						      msg_action.what = 1 ;
							      handler_Time.sendMessage(msg_action);
    			        }  
    			    };  
    			}
    			timer = new Timer(true);  
    		    // First tick after one second, then every second; the daemon timer does not keep
    		    // the process alive.
    		    timer.schedule(task_action, 1 *1000, 1 * 1000);  
    		}
    	}else{
    		// A new send during a running countdown resets the count instead of starting a second
    		// timer.
    		if(currentDJS != mlCount){
    			mlCount = currentDJS;
    		}
    	}
	}
	
	
	/**
	 * Does nothing when no countdown runs; otherwise cancels timer and task and leaves mlCount at
	 * 0.
	 */
	private void stopTimerRun(){
		if(timer!=null){
			timer.cancel();  
		    timer = null;  
		    task_action.cancel();  
		    task_action = null;
		    mlCount = 0;  
		}
	}
	
	
	
	/* 延时触发超时处理 */
	private class CurrentRun implements Runnable {
		/**
		 * Message code sent to hdrTimeOver when this runs.
		 */
		private int currentTag;
		
		private CurrentRun(int currentTag){
			this.currentTag = currentTag;
		}
		
		public void run() {
			hdrTimeOver.sendEmptyMessage(currentTag);
		}
	}
	
	
	/**
	 * 超时限制
	 */
	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			// A postDelayed message carries a Runnable and skips the switch; super.dispatchMessage
			// then runs CurrentRun, which sends empty message 0, and that callback-free message
			// reaches case 0 and calls onStartWork.
			if (msg.getCallback() == null)
			switch (msg.what) {
			case 0://超时后重新获取位置
				onStartWork();	
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		};
	};
	
	
	

	/**
	 * Malformed text becomes an empty JSON object, so both keys read as empty and only the dialog
	 * is closed. Every message closes the dialog and thereby stops the countdown. YCDL logs out;
	 * resultCode "0" with GPS draws the pushed position and asks the home page to reload.
	 */
	@Override
	public void receiver4RefreshView(String bunldate) {
		  //刷新界面
		JSONObject obj = null;
		try {
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {
			obj = new JSONObject();
		}
		setDialoadGone();
		String resultCode = obj.optString("resultCode");
		String controlkey = obj.optString("controlkey");
		if(!TextUtils.isEmpty(controlkey)&&controlkey.equals("YCDL")){
			loginOutMethod_();
		}else if(!TextUtils.isEmpty(resultCode)&&resultCode.equals("0")&&!TextUtils.isEmpty(controlkey)){
			if(controlkey.equals("GPS")){
				String gps_X=obj.optString("x");
				String gps_Y=obj.optString("y");
				if(!TextUtils.isEmpty(gps_X)&&!TextUtils.isEmpty(gps_Y)){
					deviced_x = gps_X;
                	deviced_y = gps_Y;
					toToLocation(Double.parseDouble(deviced_x), Double.parseDouble(deviced_y));
				}
				
				if(HomePageMainActivity.homePageMainStatusCurrent!=null){
					//修改首页数据
            		HomePageMainActivity.homePageMainStatusCurrent.toLoadCurrentdate();
            	}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects string extras deviced_x and deviced_y on an OK result, and draws them the same
		// way as a server fix.
		if(resultCode==Activity.RESULT_OK&&data!=null){
			//获取位置信息
			deviced_x=data.getExtras().getString("deviced_x");
			deviced_y=data.getExtras().getString("deviced_y");
			toToLocation(Double.parseDouble(deviced_x), Double.parseDouble(deviced_y));
		}
		
	}

	@Override
	public void yJCallBack(String x_,String y_) {
		// Both strings need at least six characters: "22.5431" passes while "22.5" toasts a
		// failure. Parsed zeros mean no position and toast instead; otherwise values are stored
		// re-stringified, so "22.543100" is kept as "22.5431".
		if(!TextUtils.isEmpty(x_)&&!TextUtils.isEmpty(y_)&&x_.length()>=6&&y_.length()>=6){
        	double ble_x = Double.parseDouble(x_);
        	double ble_y = Double.parseDouble(y_);
        	
        	if(ble_x!=0&&ble_y!=0){
        		deviced_x = new StringBuilder(String.valueOf(ble_x)).toString();
            	deviced_y = new StringBuilder(String.valueOf(ble_y)).toString();
        		toToLocation(ble_x, ble_y);
        	}else{
        		CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, "暂无定位信息",200).show();
        	}
        }else{
        	CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, "定位失败",200).show();
        }
	}

}
