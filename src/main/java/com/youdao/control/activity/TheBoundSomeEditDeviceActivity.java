/*
 * Lets the user change the phone number of a bound device, with confirmation coming either by push
 * or by a server query after a 20-second wait. Pressing submit validates the two fields against
 * the intent extras, then fetches a server time (task 0x34). When that succeeds, onTaskDone has
 * toSendMess text an encoded command to the new number, show the loading dialog and start a
 * one-second countdown. While the activity is resumed, YouDaoMsgReceiver.invite points here, so a
 * push result reaching receiver4RefreshView can finish the activity early. Otherwise, when the
 * countdown reaches zero, hdrTimeOver runs task 0x33, and its success also finishes with
 * RESULT_OK.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BoundCarGetEditSome_Request;
import com.youdao.control.request.BoundGetTime_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.GetTimeBase;
import com.youdao.control.request.utils.CustomToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TheBoundSomeEditDeviceActivity extends DefaultActivity implements View.OnClickListener,TaskCallBack,ReceiverInterface4activity{
	private ImageButton titleBtnLeft;
	private EditText ysb_text_value,xsb_text_value;
	private Button submit_btn;
	private BoundCarGetEditSome_Request taskGet;
	private RelativeLayout title_left_invisible;
	/**
	 * devicePhone is the current number and requestPwd is the device password that the user's
	 * entry must match; requestCarId is appended to every SMS.
	 */
	private String deviceId,requestCarId,requestPwd,devicePhone;
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent  = getIntent();
		// The launching intent must carry extras, and devicePhone has to be read before initView,
		// which shows it as the hint of the new-number field.
		deviceId = intent.getExtras().getString("deviceId");
		requestCarId =  intent.getExtras().getString("requestCarId");
		requestPwd =  intent.getExtras().getString("requestPwd");
		devicePhone =  intent.getExtras().getString("devicePhone");
		setContentView(R.layout.boundcar_editdevicename);
		initLogin();
		initView();
		toinitSmsValue();
	}
	
	private void toinitSmsValue(){
		initSmsValue();
		// Listens for the same action that toSendMess puts in the SMS sent-PendingIntent;
		// onDestroy unregisters it.
		IntentFilter mFilter_sent = new IntentFilter("SENT_SMS_ACTION");
		this.registerReceiver(sendMessage, mFilter_sent);	
	}
	@Override
	protected void onDestroy() {
		if(sendMessage!=null){
			this.unregisterReceiver(sendMessage);
		}
		// Cancels the countdown so no more ticks get scheduled once the activity is gone.
		stopTimerRun();
		super.onDestroy();
	}
	private void initView(){
		titleBtnLeft  =  (ImageButton)this.findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible  =  (RelativeLayout) this.findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		ysb_text_value  =  (EditText)this.findViewById(R.id.ysb_text_value);
		ysb_text_value.setHint(devicePhone);
		xsb_text_value  =  (EditText)this.findViewById(R.id.xsb_text_value);
		submit_btn  =  (Button)this.findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		
	}

	@Override
	public void onTaskAbort(int taskId, int errorCode, Object arguments) {
		if(this.isFinishing() )  return;
		if(this==null)return;
		// A connection failure is reported the same way for either task, before taskId is looked
		// at.
		if(errorCode ==  AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, getString(R.string.thenetunused), 200).show();
			return;
		}
		CommonResult c  = null;
		// Only task 0x33 reads a result object, taken from the reused taskGet; other unknown ids
		// leave c null and show nothing.
		if(taskId== 0x33){
			c = (CommonResult) taskGet.getResult();
		}else if(taskId==0x34){
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, "获取时间失败", 200).show();
			return;
		}
		if(c!=null){
			if(c.errorCode == 5555){
				Intent intent = new Intent(getApplicationContext(), LoginPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Intent mIntent  =  new Intent("发送广播");
				mIntent.putExtra("gbvalue", "发送广播");
				sendBroadcast(mIntent);
			}else{
				Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast, c.msg, 200);
				if (t != null) {
					t.show();
				}
			}
		
		}
	}

	@Override
	public void onTaskDone(int taskId, Object resultData) {
		if(this.isFinishing() ) return;
		if(this==null)return;
		// Runs before the branch on purpose: toSendMess puts lp.getIsBleLogin() last in the SMS,
		// so after a time fetch it is always "N".
		if(lp!=null)
			lp.setIsBleLogin("N");
		if(taskId == 0x33 ){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "修改成功", 200).show();
			this.setResult(RESULT_OK);
			finish();
		}else if(taskId==0x34){
			GetTimeBase getBase = (GetTimeBase)resultData;
			// An empty server time stops the flow silently: no SMS, no dialog, no countdown.
			if(!TextUtils.isEmpty(getBase.dataTime)){
				toSendMess(getBase.reqMessNewMobile,getBase.dataTime);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.titleBtnLeft||v.getId()==R.id.title_left_invisible){
			this.setResult(RESULT_CANCELED);
			finish();
		}else if(v.getId() ==  R.id.submit_btn){
			sendwork();
		}
		
	}
	private void onWorkGetTime(String newMobile,boolean isHasLoad){
		Map<String, String> param  =  new HashMap<String, String>();
		param.put("reqMessNewMobile", newMobile);
		BoundGetTime_Request  task_getTime  =  new BoundGetTime_Request(this, isHasLoad, param);
		task_getTime.setCallBack(this);
		task_getTime.exe();
		
	}
	@SuppressLint("DefaultLocale")
	private void sendwork(){
		// oldPwd holds the new-number field and newPwd the device password field; the checks run
		// in order and stop at the first failure, e.g. entering devicePhone again gives "手机号没有改变".
		String oldPwd  =  ysb_text_value.getEditableText().toString().trim();
		if(TextUtils.isEmpty(oldPwd)){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "新手机号不能为空", 200).show();
			return;
		}
		if(oldPwd.equals(devicePhone)){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "手机号没有改变", 200).show();
			return;
		}
		String newPwd  =  xsb_text_value.getEditableText().toString().trim();
		if(TextUtils.isEmpty(newPwd)){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "设备密码不能为空", 200).show();
			return;
		}
		if(!newPwd.equals(requestPwd)){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "设备密码不正确", 200).show();
			return;
		}
		if(TextUtils.isEmpty(requestCarId)){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "车辆信息获取失败", 200).show();
			return;
		}
		onWorkGetTime(oldPwd, true);
	}
	@Override
	protected void onResume() {
		// Cleared again in onPause, so push results only reach receiver4RefreshView while this
		// screen is in front.
		YouDaoMsgReceiver.invite  = this;
		super.onResume();
	}
	@Override
	protected void onPause() {
		YouDaoMsgReceiver.invite  = null;
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		this.setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}
	private void toSendMess(String newMobile,String dateTime){
		// The comma-separated fields are "XZ", token, new number, server time, push registration
		// id and the BLE-login flag. The text goes through InDes.formatOriginalText, Base64 and
		// URL encoding, then ",requestCarId" is added unencoded. If the UTF-8 encoding throws, the
		// plain Base64 text is kept.
		String mSendMessCode  =  "XZ,"+lp.getToken()+","+newMobile+","+dateTime+","+JPushInterface.getRegistrationID(getApplicationContext())+","+lp.getIsBleLogin();
		String stringBase64  =  Base64.encode(InDes.formatOriginalText(mSendMessCode).getBytes());
		try {
			stringBase64 = URLEncoder.encode(stringBase64.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		stringBase64  = stringBase64  +"," +requestCarId;
		
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", 1);
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,sentIntent, 0);
		SmsManager smsManager = SmsManager.getDefault();
		// The SMS goes to the new number itself, with no delivery intent.
		smsManager.sendTextMessage(newMobile, null, stringBase64, sentPI, null);	
		setDialoadShow();
		// 20 ticks at 1000 ms each means the fallback server query fires about 20 seconds after
		// sending.
		currentDJS  =  20;
		goToGetCallBack();
	}
	
	private Timer timer  =  null;
	private TimerTask task_action  =  null;
	@SuppressLint("HandlerLeak")
	private Handler handler_Time = null;
	private Message msg_action = null;
	/**
	 * currentDJS is the countdown length in ticks; mlCount is the ticks left, -1 before the first
	 * start and set to 0 by stopTimerRun.
	 */
	private int currentDJS;  
	private int mlCount = -1;
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack() {
		if(handler_Time==null){
			handler_Time  =  new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1: {
						mlCount--;
						// The tick that brings mlCount from 1 to 0 hides the dialog and triggers
						// the fallback query.
						if (mlCount == 0) {
							setDialoadGone();
							hdrTimeOver.sendEmptyMessage(1);
						}
						break;
					}
					default:
						break;
					} // end switch
					super.handleMessage(msg);
				}// end handleMessage
			};
		}
		// With no timer, an exhausted count is reloaded (for example -1 becomes 20) and a daemon
		// timer ticks first after 1 s, then every second. A running timer only has its count reset
		// to currentDJS, so a resend restarts the wait without a second timer.
		if(timer==null){
			if(mlCount <=0){
				mlCount= currentDJS;
			}
			if(mlCount>0){
				if(task_action==null){
					task_action = new TimerTask() {
						@Override
						public void run() {
							// The first tick builds a new Message; later ticks take one from
							// Message.obtain().
							if (msg_action == null)
								msg_action = new Message();
							else
								msg_action = Message.obtain();
							msg_action.what = 1;
							handler_Time.sendMessage(msg_action);
						}
					};	
				}	
				timer = new Timer(true);
				timer.schedule(task_action, 1000, 1000);
			}
		}else{
			if(currentDJS!=mlCount)
				mlCount = currentDJS;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			if(msg.what  == 1){
				// Uses whatever the field holds now, which may differ from the number the SMS went
				// to if the user edited it meanwhile.
				String theMobile = ysb_text_value.getEditableText().toString().trim();
				loadParamsAwork(theMobile);
			}
			super.dispatchMessage(msg);
		};
	};
	private void loadParamsAwork(String mobileD){
		Map<String, String> param  =  new HashMap<String, String>();
		param.put("mobileD", mobileD);
		param.put("deviceId", deviceId);
		
		// The same task object is reused with new parameters, which onTaskAbort relies on when it
		// reads taskGet.getResult() for id 0x33.
		if(taskGet==null){
			taskGet = new BoundCarGetEditSome_Request(this, true, param);
			taskGet.setCallBack(this);
		}else{
			taskGet.resetParam(param, true);
		}
		taskGet.exe();	
	}
	private void stopTimerRun(){
		if(timer!=null){
			timer.cancel();
			timer = null;
			// The TimerTask is dropped as well, since a cancelled TimerTask cannot be scheduled
			// again; goToGetCallBack then builds a fresh one, and mlCount 0 makes it reload from
			// currentDJS.
			task_action.cancel();
			task_action  =  null;
			mlCount=0;
		}
	}
	@Override
	protected  void hitDialoadGone(){
		// Whenever the base class hides the dialog through this hook, the countdown stops with it.
		stopTimerRun();
		super.hitDialoadGone();
	}
	@Override
	public void receiver4RefreshView(String bunldate) {
		JSONObject obj = null;
		try {
			// Malformed JSON leaves obj null; the dialog is still hidden and nothing else happens.
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {}
		setDialoadGone();
		String resultCode  =  obj == null ? null : obj.optString("resultCode");
		if(!TextUtils.isEmpty(resultCode)){
			// resultCode "0" counts as success only when controlkey is "updevmobile"; any other
			// controlkey is ignored.
			if(resultCode.equals("0")){
				String str_default  =  obj.optString("controlkey");
				if(!TextUtils.isEmpty(str_default)&&str_default.equals("updevmobile")){
					CustomToastUtils.makeText(this, R.drawable.failtoast, "修改成功", 200).show();
					this.setResult(RESULT_OK);
					finish();
				}
			}else{
				// 接收错误返回码
				String strdefault  =  getErrorCodeValue(resultCode);
				// Nonzero codes are turned into text by getErrorCodeValue, and a toast is shown
				// only when that text is non-empty.
				if(!TextUtils.isEmpty(strdefault)){
					CustomToastUtils.makeText(this, R.drawable.failtoast, "修改失败\n"+strdefault, 200).show();
				}
			}
		}
	}
}
