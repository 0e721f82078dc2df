/*
 * Shows one bound car's details, loaded from the server by the car id in the launching intent, and
 * lets the user open child screens to edit the plate, model, device and password, unbind the car,
 * or switch a feature whose state is the `ep` flag. Unbind and feature actions first request a
 * server time (task code 52). `onTaskDone` then builds a comma-joined command carrying the login
 * token, device number, that time and the JPush registration ID, encodes it and sends it by SMS to
 * the device's phone number. A one-second countdown of 20 ticks runs while a loading dialog shows.
 * If the push reply reaches `receiver4RefreshView` first, it decides the outcome; otherwise the
 * car detail is reloaded when the count hits zero. Callers learn of changes through the
 * `isBoo`/`isBooJb` result extras.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.activity.map.MyBaiduMapDismantleActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.img.read.ImageCache;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BoundCarBdCancle_Request;
import com.youdao.control.request.BoundGetTime_Request;
import com.youdao.control.request.CarMess_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.GetTimeBase;
import com.youdao.control.request.database.MyCar_DetailBase;
import com.youdao.control.request.utils.CustomToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three callback paths drive this screen: view clicks, async task results keyed by task code (6
 * loads the detail, 19 unbinds, 52 fetches the time), and push results routed to
 * `receiver4RefreshView` while the screen is in the foreground.
 */
public class TheBoundSomeJBActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack,ReceiverInterface4activity{

	private TextView titleName;
	private RelativeLayout layout1,layout2;
	private RelativeLayout layoutx4,title_left_invisible;
	private RelativeLayout layoutx5;
	private RelativeLayout layoutx5_;
	private RelativeLayout layoutx6;
	private RelativeLayout layoutx5fb,layoutx7,layoutxsbcx;
	
	/**
	 * Car id from the launching intent; it is sent as `carId` on every detail load and appended to
	 * the SMS body when the returned message code is 1.
	 */
	private String requestId;
	/**
	 * "0" puts the screen in read-only mode: `initView` hides the edit rows and `onClick` ignores
	 * most actions.
	 */
	private String requestType;
	private ImageButton titleBtnLeft;
	/**
	 * Created on the first load and reused afterwards through `resetParam`, so `onTaskDone` and
	 * `onTaskAbort` can read its result for task code 6.
	 */
	private CarMess_Request task;
	private BoundCarBdCancle_Request task_cancle;
	private MyCar_DetailBase carDetail;
	
	private ImageView thebrandlogo;
	private TextView cp_text_value;
	private TextView ppcx_text_value;
	private TextView sbzh_text_value;
	private TextView sbzhrz_text_value,fblydz_text_value;
	
	private Button  submit_btn,therighbtnyj;
	private ImageView imgx4,imgx4_,imgx5,imgxfb,imgsbcx,imgyjqd;
	private int imageSize;
	private ImageFetcher  mImageFetcher;
	/**
	 * Set once any child screen returns RESULT_OK; `finishTheActvity` then reports RESULT_OK with
	 * `isBooJb` false instead of RESULT_CANCELED.
	 */
	private boolean isResPonseBoo;
	private ImageView therightim1,therightim2;
    //获得短信回执
	private int mlCount = -1;
	private Timer timer = null;
	private TimerTask task_action = null;
	private Message msg_action=null;
	private Handler	 handler_Time=null;
	/**
	 * Countdown length in one-second ticks; `toSendMess` sets it to 20 before each send.
	 */
	private int currentDJS;
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// `getExtras()` must be non-null, and `requestType` must be present, because `initView`
		// calls `equals` on it.
		requestId=intent.getExtras().getString("requestId");
		requestType=intent.getExtras().getString("requestType");
		setContentView(R.layout.boundcar_bddetail);
		initImageViewCon();
		initLogin();
		initView();
		initSmsValue();
		// Listens for the same action string that `toSendMess` puts in its PendingIntent, so SMS
		// send results reach `sendMessage`; `onDestroy` unregisters it.
		IntentFilter sentIntent = new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(sendMessage, sentIntent);
	}
	@Override
    protected void onDestroy() {
		
		if(sendMessage!=null){
			unregisterReceiver(sendMessage);
		}
		// Cancels the countdown so its timer thread stops posting ticks to a destroyed screen.
		stopTimerRun();
		super.onDestroy();
	}
	private void initImageViewCon(){
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "TheBoundSomeJBActivity");
		cacheParams.setMemCacheSizePercent(0.06f); // Set memory cache to 6% of app memory
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// The brand logo is loaded into a square of this many pixels on each side.
		imageSize=getResources().getDimensionPixelSize(R.dimen.want_page_item_image_w_cq);
	}
	private void initView(){
		therightim1=(ImageView)findViewById(R.id.therightim1);
		therightim2=(ImageView)findViewById(R.id.therightim2);
		titleBtnLeft=(ImageButton)findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible=(RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		titleName=(TextView)findViewById(R.id.titleName);
		thebrandlogo=(ImageView)findViewById(R.id.thebrandlogo);
		cp_text_value=(TextView)findViewById(R.id.cp_text_value);
		ppcx_text_value=(TextView)findViewById(R.id.ppcx_text_value);
		sbzh_text_value=(TextView)findViewById(R.id.sbzh_text_value);
		sbzhrz_text_value=(TextView)findViewById(R.id.sbzhrz_text_value);
		fblydz_text_value=(TextView)findViewById(R.id.fblydz_text_value);
		layoutx4=(RelativeLayout)findViewById(R.id.layoutx4);
		layoutx5=(RelativeLayout)findViewById(R.id.layoutx5);
		layoutx5.setOnClickListener(this);
		layoutx5_=(RelativeLayout)findViewById(R.id.layoutx5_);
		layoutx5_.setOnClickListener(this);
		layoutx6=(RelativeLayout)findViewById(R.id.layoutx6);
		layoutx6.setOnClickListener(this);
		layoutxsbcx=(RelativeLayout)findViewById(R.id.layoutxsbcx);
		layoutxsbcx.setOnClickListener(this);
		layoutx7=(RelativeLayout)findViewById(R.id.layoutx7);
		therighbtnyj=(Button)findViewById(R.id.therighbtnyj);
		therighbtnyj.setOnClickListener(this);

		imgx4=(ImageView)findViewById(R.id.imgx4);
		imgx4_=(ImageView)findViewById(R.id.imgx4_);
		imgx5=(ImageView)findViewById(R.id.imgx5);
		imgxfb=(ImageView)findViewById(R.id.imgxfb);
		imgsbcx=(ImageView)findViewById(R.id.imgsbcx);
		imgyjqd=(ImageView)findViewById(R.id.imgyjqd);
		
		submit_btn=(Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		layout1=(RelativeLayout)findViewById(R.id.layout1);
		layout2=(RelativeLayout)findViewById(R.id.layout2);
		layoutx5fb=(RelativeLayout)findViewById(R.id.layoutx5fb);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layoutx5fb.setOnClickListener(this);
		//隐藏属性 为0的全部隐藏
		if(requestType.equals("0")){
			imgx4.setVisibility(View.GONE);
			imgx4_.setVisibility(View.GONE);
			imgx5.setVisibility(View.GONE);
			imgxfb.setVisibility(View.GONE);
			imgsbcx.setVisibility(View.GONE);
			imgyjqd.setVisibility(View.GONE);
			layoutx5.setVisibility(View.GONE);
			layoutx5_.setVisibility(View.GONE);
			layoutx6.setVisibility(View.GONE);
			submit_btn.setVisibility(View.GONE);
			therightim1.setVisibility(View.GONE);
			therightim2.setVisibility(View.GONE);
			layoutx5fb.setVisibility(View.GONE);
			layoutx7.setVisibility(View.GONE);
			layoutxsbcx.setVisibility(View.GONE);
			layoutx4.setVisibility(View.VISIBLE);
			imgx4_.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Needs a non-null `carDetail`; it is called only after a successful load in `onTaskDone`.
	 */
	private void onrefreshView(){
		titleName.setText(carDetail.platename);
		mImageFetcher.loadImage(carDetail.pictureUrl, thebrandlogo, imageSize, imageSize, 0, true);
		cp_text_value.setText(carDetail.platename);
		ppcx_text_value.setText(carDetail.brandname+carDetail.modelname);
		sbzh_text_value.setText(carDetail.mobileD);
		sbzhrz_text_value.setText(carDetail.deviceId);
		fblydz_text_value.setText(carDetail.bluetoothAddressf);
		// The selected state mirrors `ep == 1`, the same test `onClick` uses to pick which feature
		// command to send.
		therighbtnyj.setSelected(carDetail.ep==1); 
	}
	
	
	/**
	 * Reloads the car detail as task code 6. Each call builds a fresh parameter map with a new
	 * timestamp.
	 */
	private void onStartWork(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("carId",requestId);
		param.put("currentPubKey", lp.getPubKey());
		String controlkey=JPushInterface.getRegistrationID(getApplicationContext());
		param.put("controlkey",controlkey);
		// Same field layout as the SMS body in `toSendMess`, with the command and device fields
		// left empty. Example: token "t", time "T", key "k", flag "N" give ",t,,T,k,N".
		String thelast=","+lp.getToken()+",,"+TimeTools.initCurrentTm()+","+controlkey+","+lp.getIsBleLogin();
		thelast=InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		// Only one request object exists; later calls replace its parameters, so `onTaskAbort` and
		// `onTaskDone` can always read it through `task`.
		if(task==null){
			task=new CarMess_Request(this, true, param);
			task.setCallBack(this);
		}else{
			task.resetParam(param, true);
		}
		task.exe();
	}
	/**
	 * Called only from `onTaskDone` for code 52, so `lp.getIsBleLogin()` here is always "N".
	 * Example: command "JD", token "t", device "D1", time "T", key "k" give "JD,t,D1,T,k,N". That
	 * string goes through `InDes.formatOriginalText`, Base64 and URL encoding. `sbmm` is not used.
	 */
	private void toSendMess(String textValue,int wheretype,String sendMobile,String sbzh,String sbmm,String currentTime){
		String controlkey=JPushInterface.getRegistrationID(getApplicationContext());
		String thelast=textValue+","+lp.getToken()+","+sbzh+","+currentTime+","+controlkey+","+lp.getIsBleLogin();
		String defaultKey=Base64.encode(InDes.formatOriginalText(thelast).getBytes());
		try {
			// UTF-8 is always supported in Java, so the catch does not run in practice; if it did,
			// the unencoded Base64 text would be sent.
			defaultKey=URLEncoder.encode(defaultKey.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		// When the server returns code 1, the car id follows a comma after the encoded block,
		// outside the encoding.
		if(wheretype==1){
			defaultKey=defaultKey+","+requestId;
		}
		Intent intent=new Intent ("SENT_SMS_ACTION");
    	intent.putExtra("sendMess", 1);
    	// Request code 0 and flags 0: the broadcast carries only the `sendMess` extra, which the
    	// registered `sendMessage` receiver gets.
    	PendingIntent    sentPI = PendingIntent.getBroadcast(this, 0,intent,0);      
        //得到SMSManager对象  
        SmsManager smsManager = SmsManager.getDefault();     
        smsManager.sendTextMessage(sendMobile,null,defaultKey,sentPI,null);
        setDialoadShow();
		// Twenty ticks at one per second gives about 20 seconds to wait for a reply before the
		// detail is reloaded.
		currentDJS=20;
		goToGetCallBack();
	}
	
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack(){
		// Created once on the main thread and reused, so timer ticks from the background thread
		// update `mlCount` and the dialog on the UI thread.
		if(handler_Time==null){
			handler_Time=new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what){
						case 1:
							mlCount --;
							// The dialog is hidden once the count reaches zero. The reload is
							// posted only when the count equals 0, so later negative ticks do not
							// reload again.
							if (mlCount <=0 ) {
								setDialoadGone();
								if(mlCount ==0 ){
									hdrTimeOver.postDelayed(new CurrentRun(1), 100); 
								}
							}
							break;
						default:
							super.handleMessage(msg);
							break;
						}
				}
			};
		}
		// No timer running: the count is refilled from `currentDJS` and a timer is started. Timer
		// already running: only the count is reset, so a second send restarts the 20-second wait
		// without a second timer.
		if (timer == null) {
			if(mlCount<=0) {
				mlCount =currentDJS;
			}
			if (mlCount > 0) {
				if (task_action == null) {
					task_action = new TimerTask() {
						public void run() {
							// The first tick allocates a new Message; later ticks take one from
							// the pool.
							if(msg_action==null){
								msg_action =new Message();
							}else{
								msg_action=Message.obtain();
							}
							msg_action.what = 1;
							handler_Time.sendMessage(msg_action);
						}
					};
				}
				timer = new Timer(true);
				// Daemon timer, with its first tick after one second and one every second after
				// that, until `stopTimerRun` cancels it.
				timer.schedule(task_action, 1000, 1000); 
			}
		}else{
			if(currentDJS!=mlCount){
				mlCount =currentDJS;
			}
		}
	}
	/**
	 * Does nothing when no timer exists. Setting `mlCount` to 0 makes the next `goToGetCallBack`
	 * refill the count from `currentDJS`.
	 */
	private void stopTimerRun(){
		if (timer != null) {
			timer.cancel();
			timer = null ;
			task_action.cancel();
			task_action = null;
			mlCount=0;
		}
	}
	/**
	 * Posts its tag to `hdrTimeOver`; tag 1 reloads the car detail.
	 */
	private class CurrentRun implements Runnable {
		private int currentTag;
		private CurrentRun(int currentTag) {
			this.currentTag=currentTag;
		}
		public void run() {
			hdrTimeOver.sendEmptyMessage(currentTag);
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 1:
					onStartWork();
					break;
			}
			super.dispatchMessage(msg);
	  }
	};
	@Override
	protected void hitDialoadGone() {
		stopTimerRun();
		super.hitDialoadGone();
	}
	/**
	 * First step of every device command: a fresh time request whose result (task code 52) makes
	 * `onTaskDone` send the SMS with `reqMessage` and the returned code.
	 */
	private void onWorkGetTime(String reqMessage,String reqMessCode,boolean isHasLoad) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("reqMessage",reqMessage);
		param.put("reqMessCode",reqMessCode);
		BoundGetTime_Request task_getTime=new BoundGetTime_Request(this, isHasLoad, param);
		task_getTime.setCallBack(this);
		task_getTime.exe();
	}
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object data) {
		if (this.isFinishing()||this==null) {
			return;
		}
		Toast t = null;
		// A network failure only shows a toast, whatever the task code.
		if(errorCode==AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){
			if(t==null){
				t=CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, getString(R.string.thenetunused), 200);
			}
			if(t!=null){
				t.show();
			}
			return;
		}else{
			CommonResult c = null;
			// Code 6 reads the detail request's result for a server message. Code 52 shows its own
			// toast and returns. Other codes leave `c` null, so nothing is shown.
			if (taskCode == 6) {
				c = (CommonResult) task.getResult();
			}else if (taskCode == 19) {
				c = (CommonResult) task_cancle.getResult();
			}else if (taskCode == 52) {
				if(t==null){
					t=CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, "获取时间失败", 200);
				}
				if(t!=null){
					t.show();
				}
				return;
			}
			   if(c!=null){
				   // Error 5555 opens the login page with CLEAR_TOP and broadcasts the fixed
				   // action string; any other error shows the server's message.
				   if(c.errorCode==5555){
						//跳转登录页
						Intent intent=new Intent(getApplicationContext(),LoginPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Intent  mIntent=new Intent("发送广播");
						 mIntent.putExtra("gbvalue", "发送广播");
						 sendBroadcast(mIntent);
				   }else{
					   t=CustomToastUtils.makeText(this,R.drawable.failtoast, c.msg,200);
					   if(t!=null){
							t.show();
					   }
				   }
			   }
		  }
	}
	@Override
	
	public void onTaskDone(int taskCode, Object result) {
		if (this.isFinishing()||this==null) {
			return;
		}
		if(lp!=null){
			// Resets the BLE-login flag after every completed task, so later request strings and
			// SMS bodies carry "N".
			lp.setIsBleLogin("N");
		}
		if (taskCode == 6) {
			MyCar_DetailBase cItem = (MyCar_DetailBase) task.getResult();
			// A null result keeps the previous detail and the current view.
			if(cItem!=null){
				carDetail=cItem;
				onrefreshView();
			}
		}else if (taskCode == 19) {
			Intent intent =new Intent();
			intent.putExtra("isBoo", true);
			intent.putExtra("isBooJb", true);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		}else if (taskCode == 52){
			GetTimeBase getBase = (GetTimeBase)result;
			// Without a server time the command is not sent. `carDetail` is non-null here because
			// each click that starts a time request checks it first.
			if(getBase!=null&&!TextUtils.isEmpty(getBase.dataTime)){
				toSendMess(getBase.requestStr, getBase.requestMesCode, carDetail.mobileD, carDetail.deviceId, carDetail.devicePwd, getBase.dataTime);
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() ==R.id.titleBtnLeft || v.getId() ==R.id.title_left_invisible) {
			finishTheActvity();
		} else if (v.getId() ==R.id.layoutx5) {
			// Not blocked by read-only mode in code; in that mode the row is hidden instead.
			// Request code 1.
			if(carDetail!=null){
				Intent intent=new Intent(this,TheBoundSomeEditPwdActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("requestPwd", carDetail.devicePwd);
				intent.putExtra("deviceCode", carDetail.deviceId);
				intent.putExtra("requestCarId", requestId);
				intent.putExtra("deviceMobile",carDetail.mobileD); //设备手机号
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (v.getId() ==R.id.submit_btn) {
			  //点击解绑
			  if(carDetail!=null){
				  alertDialogLogin("解绑提醒", "请确定要解绑此车辆吗?","取消","确定");
			  }
		} else if (v.getId() ==R.id.layout1) {
			// Edits the plate (type "1", request 2). Like every child screen opened here, a
			// RESULT_OK triggers a reload in `onActivityResult`, whatever the request code.
			if(carDetail!=null&&!"0".equals(requestType)){
				Intent intent=new Intent(this,TheBoundSomeEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("requestType", "1");
				intent.putExtra("requestValue", carDetail.platename);
				intent.putExtra("deviceCode", carDetail.deviceId);
				intent.putExtra("requestCarId", requestId);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (v.getId() ==R.id.layout2) {
			if(carDetail!=null&&!"0".equals(requestType)){
				Intent intent=new Intent(this,TheBoundSomeEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("requestType", "2");
				intent.putExtra("requestValue", carDetail.brandname+carDetail.modelname);
				intent.putExtra("deviceCode", carDetail.deviceId);
				intent.putExtra("requestCarId", requestId);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (v.getId() ==R.id.layoutx6) {
			//历史绑定车辆
			if(carDetail!=null&&!"0".equals(requestType)){
				Intent intent=new Intent(this,MyCarHistroyListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("deviceId", carDetail.deviceId);
				intent.putExtra("currentCarValue", carDetail.platename);
				intent.putExtra("currentCarLogo", carDetail.pictureUrl);
				intent.putExtra("requestCarId", requestId);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if  (v.getId()==R.id.layoutx5_) {
			if(carDetail!=null&&!"0".equals(requestType)){
				Intent intent=new Intent(this,TheBoundSomeEditDeviceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("deviceId", carDetail.deviceId);
				intent.putExtra("requestCarId", requestId);
				intent.putExtra("requestPwd", carDetail.devicePwd);
				intent.putExtra("devicePhone", carDetail.mobileD);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}else if(v.getId()==R.id.layoutx5fb){
			//暂无操作
		}else if(v.getId()==R.id.therighbtnyj){
			// With `ep == 1` the "YG"/"7" command is sent at once; otherwise a warning dialog must
			// be confirmed before "YQ"/"6" is sent.
			if(carDetail!=null&&!"0".equals(requestType)){
				if(carDetail.ep==1){
					onWorkGetTime("YG","7",true);
				}else{
					alertDialogLoginJg("警告",getString(R.string.home_yjqd_center),"取消","确定");
				}
			}
		}else if (v.getId() ==R.id.layoutxsbcx) {
			//设备查询定位信息
			if(carDetail!=null){
				Intent intent=new Intent(this,MyBaiduMapDismantleActivity.class);
				intent.putExtra("deviceId",carDetail==null?"":carDetail.deviceId);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
	    }
	}
	private AlertDialog myDialog = null ;
	private void alertDialogLogin(String strTop,String strBody,String strBtnLeft,String strBtnRight) {
		// The custom layout is set after `show()`, once the dialog's window exists; the views are
		// then looked up in that window.
		myDialog =new	AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialoglayout);
		TextView textViewTop=(TextView)myDialog.getWindow().findViewById(R.id.alertTopID);
		textViewTop.setText(strTop);
		TextView alertBodyID=(TextView)myDialog.getWindow().findViewById(R.id.alertBodyID);
		alertBodyID.setText(strBody);
		TextView btn_cancle=(TextView)myDialog.getWindow().findViewById(R.id.btn_cancle);
		btn_cancle.setText(strBtnLeft);
		TextView btn_submit=(TextView)myDialog.getWindow().findViewById(R.id.btn_submit);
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
				// Confirming unbind sends the "JD"/"1" command. Code 1 makes `toSendMess` append
				// the car id.
				onWorkGetTime("JD","1",true);
			}
		});
	}
	private AlertDialog myDialog_Jg = null ;
	private void alertDialogLoginJg(String strTop,String strBody,String strBtnLeft,String strBtnRight) {
		myDialog_Jg =new	AlertDialog.Builder(this).create();
		myDialog_Jg.show();
		myDialog_Jg.getWindow().setContentView(R.layout.alertdialogdefaultlayout);
		TextView textViewTop=(TextView)myDialog_Jg.getWindow().findViewById(R.id.alertTopID);
		textViewTop.setText(strTop);
		TextView alertBodyID=(TextView)myDialog_Jg.getWindow().findViewById(R.id.alertBodyID);
		alertBodyID.setText(strBody);
		TextView btn_cancle=(TextView)myDialog_Jg.getWindow().findViewById(R.id.btn_cancle);
		btn_cancle.setText(strBtnLeft);
		TextView btn_submit=(TextView)myDialog_Jg.getWindow().findViewById(R.id.btn_submit);
		btn_submit.setText(strBtnRight);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog_Jg.dismiss();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog_Jg.dismiss();
				onWorkGetTime("YQ","6",true);
			}
		});
	}
	@Override
    public void onStart() {
		// Loads only while no detail is held, so returning from a child screen does not reload
		// here; `onActivityResult` handles that.
		if(carDetail==null){
			onStartWork();
		}
        super.onStart();
    }
	@Override
    protected void onResume() {
		// Makes this screen the target for push results only while it is in the foreground;
		// `onPause` clears it.
		YouDaoMsgReceiver.invite = this;
		super.onResume();
	}
	@Override
    protected void onPause() {
		YouDaoMsgReceiver.invite = null;
        super.onPause();
    }
	
	@Override   
    public void onBackPressed() {   
		finishTheActvity();
        super.onBackPressed();   
    } 
	private void finishTheActvity(){
		Intent intent =new Intent();
		if(isResPonseBoo){
			intent.putExtra("isBoo", true);
			intent.putExtra("isBooJb", false);
			setResult(Activity.RESULT_OK, intent);
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
		this.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from any child reloads the detail and marks the screen as changed for its
		// caller.
		if (resultCode == Activity.RESULT_OK) {
			onStartWork();
			isResPonseBoo=true;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onFinishTheActivity() {
		finish();
	}
	@Override
	public void receiver4RefreshView(String bunldate) {
		JSONObject  obj=null;
          try{
        	  obj = new JSONObject(bunldate);
           }catch(JSONException e){
		  }
          // The loading dialog is hidden as soon as a push result arrives, whatever it contains.
          setDialoadGone();
		  String resultCode=obj.optString("resultCode");
		  if(!TextUtils.isEmpty(resultCode)){
			  // A non-"0" code is mapped to a message by `getErrorCodeValue`, and a toast is shown
			  // only when that message is non-empty.
			  if (!resultCode.equals("0")) {
				  String strdefault=getErrorCodeValue(resultCode);
				  if(!TextUtils.isEmpty(strdefault)){
					  CustomToastUtils.makeText(this,R.drawable.failtoast, strdefault,200).show();
				  }
			   }else{
				   // Example: {"resultCode":"0","controlkey":"jcbd"} closes the screen with
				   // RESULT_OK and `isBooJb` true. A `controlkey` of "ep" reloads the detail so
				   // the button state follows the new flag.
				   String str_default=obj.optString("controlkey");
				   if(!TextUtils.isEmpty(str_default)&&str_default.equals("ep")){
					   onStartWork();
				   }else if(!TextUtils.isEmpty(str_default)&&str_default.equals("jcbd")){
					    Intent intent =new Intent();
						intent.putExtra("isBoo", true);
						intent.putExtra("isBooJb", true);
						setResult(Activity.RESULT_OK, intent);
						finish();
				   }
			  }
		}
	}
}
