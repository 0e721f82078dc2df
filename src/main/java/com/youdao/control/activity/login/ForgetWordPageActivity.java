/*
 * Resets the gesture password of a bound device using two network requests and one SMS. The user
 * enters the device account and phone number, and a code request returns the device's own phone
 * number and customer id and starts a 30-second resend countdown. The user then draws the new
 * gesture twice. Submit fetches a server time, builds an encoded command and texts it to the
 * device's phone, then opens a 20-second wait. When the wait runs out, a password query checks
 * whether the stored password now equals the gesture, and a pushed JSON result handled by
 * receiver4RefreshView can also report the outcome.
 */
package com.youdao.control.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.DefaultActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.config.ValidateUtil;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BoundCarGetPassword_Request;
import com.youdao.control.request.BoundCarGetPhone2_Request;
import com.youdao.control.request.BoundGetTime_Request;
import com.youdao.control.request.UnPasswordRequest;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.GetPassWordBase;
import com.youdao.control.request.database.GetPhoneBase2;
import com.youdao.control.request.database.GetTimeBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts at once as click, network task, gesture-completion and push-result listener, and network
 * callbacks are routed by task code through onTaskDone and onTaskAbort.
 */
public class ForgetWordPageActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack, LocusPassWordView.OnCompleteListener, ReceiverInterface4activity {
	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;
	//设备账号
	private EditText sbid_edit;
	//手机号
	private EditText sjh_edit;
	//获取验证码
	private TextView yz_btn;
	//手机验证码输入
	private EditText zsxm_edit;
	//提交
	private Button submit_btn;
	//重置
	private Button reset_btn;
	//手势密码
	private LocusPassWordView lpwv;
	//控制手势结束后第几次点击
	private int currentClickTime;
	//获取到的手势密码
	private String thePassWord;
	//验证码按钮状态：0 倒计时中，1 可重发
	private int currentstate;

	
	//获取验证码任务
	private BoundCarGetPhone2_Request task_code;
	//提交重置密码
	private UnPasswordRequest task;
	
	//提交结果请求
	private BoundCarGetPassword_Request taskGet;
	
	
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		initLogin();
		initView();

		// State 1 means the code button accepts clicks, and it drops to 0 only while the resend
		// countdown is ticking.
		currentstate = 1;
		toinitSmsValue();

	}
    private void toinitSmsValue(){
    	initSmsValue();
		// The action string must match the Intent built in toSendMess, otherwise the SMS
		// sent-status broadcast is not delivered to this receiver.
		IntentFilter sentIntent = new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(sendMessage, sentIntent);
    }
	
	@Override
	protected void onDestroy() {
		if(sendMessage != null){
			unregisterReceiver(sendMessage);
		}
		// Stops the 20-second result wait so its timer cannot trigger hdrTimeOver after the
		// activity is gone.
		stopTimerRun();
		if(timer != null){
			timer.cancel();
			timer = null;
			taskTime = null;
		}
		// Drops any tick already queued by the countdown timer thread, which would otherwise
		// update the button of a destroyed activity.
		if(handler_Time != null){
			handler_Time.removeMessages(1);
		}
		super.onDestroy();
	}
	
	private void initView(){
		titleBtnLeft = (ImageButton)findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible = (RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(this);
		
		sjh_edit = (EditText)findViewById(R.id.sjh_edit);
		yz_btn = (TextView)findViewById(R.id.yz_btn);
		yz_btn.setOnClickListener(this);
		zsxm_edit = (EditText)findViewById(R.id.zsxm_edit);
		submit_btn = (Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		reset_btn = (Button)findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(this);
		sbid_edit = (EditText)findViewById(R.id.sbid_edit);
		theWillGoneView = (RelativeLayout)findViewById(R.id.theWillGoneView);
		theWillGoneView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_left_invisible || v.getId() == R.id.titleBtnLeft){
			backPress();
    	}else if(v.getId() == R.id.yz_btn){  //验证码按钮
    		// While the countdown runs, clicks are ignored so a second code cannot be requested.
    		if(currentstate == 0){
    			return;
    		}
    		//验证设备账号和手机号，如果为空不进行提交
			String sbzh = sbid_edit.getEditableText().toString().trim();
			if(TextUtils.isEmpty(sbzh)){
				CustomToastUtils.makeText(this, R.drawable.failtoast, "设备账号不能为空", 200).show();
				return;
			}
			String telValue = sjh_edit.getText().toString();
			if(TextUtils.isEmpty(telValue)){
				CustomToastUtils.makeText(this, R.drawable.failtoast, "手机号不能为空", 200).show();
				return;
			}
			// A number passes only if ValidateUtil.isMobileNO accepts it and it has exactly 11
			// characters, and unlike the device account this value is not trimmed first.
			if(ValidateUtil.isMobileNO(telValue)&&telValue.length()==11){
				getCodeWork(telValue,sbzh);
			}else{
				CustomToastUtils.makeText(this, R.drawable.failtoast, "手机格式不正确", 200).show();
				return;
			}
		}else if(v.getId() == R.id.submit_btn){
			getRequstParams();
		}
		else if(v.getId() == R.id.reset_btn){
			// Clearing the grid and the counter restarts the two-step gesture entry from the first
			// drawing.
			lpwv.clearPassword();
			currentClickTime = 0;
		}
		else if(v.getId() == R.id.theWillGoneView){
		}
	}
	/**
	 * Resend countdown length in seconds, which goDaoJiShi copies into mlCount only when mlCount
	 * is -1 (never started) or 0 (finished).
	 */
	private int currentDJS = 30;
	/**
	 * Shows "重发" in the active colour when state is 1 and the remaining seconds in grey otherwise,
	 * so callers must set currentstate before calling it.
	 */
	private void curTheBtn(int sec){
		if(currentstate == 1){
			yz_btn.setText("重发");
			yz_btn.setTextColor(Color.parseColor("#ff5000"));
		}else{
			yz_btn.setText(sec+"");
			yz_btn.setTextColor(Color.parseColor("#717171"));
		}
	}
	//控制timer
	private int mlCount = -1;
	private Timer timer = null;
	private TimerTask taskTime = null;
	private Handler handler_Time = null;
	private Message msg = null;
	/**
	 * Starts the one-second resend countdown unless its timer already exists, so calls made while
	 * it runs change nothing. The Timer thread only posts what=1 messages, and the Handler,
	 * created on the calling thread's looper, does the counting and the UI work. Example: with
	 * currentDJS 30 the button shows 29, 28 … 1, and the thirtieth tick reaches 0, sets state 1,
	 * shows "重发" and discards the timer.
	 */
	@SuppressLint("HandlerLeak")
	private void goDaoJiShi(){
		if(handler_Time == null){
			handler_Time = new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						mlCount --;
						// Timer and taskTime are nulled because neither a cancelled Timer nor an
						// already scheduled TimerTask can be scheduled again, so the next
						// countdown builds fresh ones.
						if(mlCount <= 0){
							currentstate = 1;
							curTheBtn(0);
							
							if(timer != null){
								timer.cancel();
							}
							timer = null;
							taskTime = null;
							return;
						}
						int totalSec = mlCount;
						int min = totalSec / 60;
						int hours_time = min/ 60;
						int days = hours_time / 24;
						
						int hours = hours_time % 24;
						int minutes = min % 60;
						// With the 30-second countdown used here, sec always equals mlCount.
						int sec = totalSec % 60;
						
						try {
							currentstate = 0;
							curTheBtn(sec);
							
						} catch (Exception e) {
							
						}
						break;
	
					default:
						break;
					}
					super.handleMessage(msg);
				};
			};
		}
		if(timer == null){
			if(mlCount == -1 || mlCount == 0){
				mlCount = currentDJS;
			}
			if(mlCount > 0){
				if(taskTime == null){
					taskTime = new TimerTask(){
	
						@Override
						public void run() {
							if(msg == null){msg = new Message();}
							else{
								msg = Message.obtain();
							}
							msg.what = 1;
							handler_Time.sendMessage(msg);
						}
						
					};
				}
				timer = new Timer(true);
				// The first tick comes after one second and then every second, and the daemon
				// Timer thread does not keep the process alive.
				timer.schedule(taskTime, 1000, 1000);
			}
		}
	}
	
	/**
	 * Requests a verification code for the phone and device account. thelast holds six
	 * comma-separated fields (empty, token, empty, time, push registration id, BLE-login flag) and
	 * is passed through InDes.formatOriginalText. The request object is built once and reused with
	 * new parameters on later clicks, and its result is read back from task_code in onTaskDone's
	 * task-37 branch.
	 */
	private void getCodeWork(String mobile,String sbzh){
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("flag", "forgotpwdTemp");
		param.put("deviceId", sbzh);
		// 添加加密key
		param.put("currentPubKey", lp.getPubKey());
		
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		param.put("controlkey",controlkey);
		
		String theCurrentTime = TimeTools.initCurrentTm();
		param.put("theCurrentTime",theCurrentTime);
		
		String thelast = "," + lp.getToken() + "," + "," + theCurrentTime + ","+ controlkey + ","+ lp.getIsBleLogin();
		
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);	

		if (task_code == null) {
			task_code = new BoundCarGetPhone2_Request(this, true, param);
			task_code.setCallBack(this);
		} else {
			task_code.resetParam(param, false);
		}
		task_code.exe();
		

	}
	/**
	 * Validates the form in order and stops at the first failure with a toast: a non-empty, valid
	 * 11-digit phone, a non-empty code, a non-empty device account, a set and confirmed gesture,
	 * and a device phone from the code request.
	 */
	private void getRequstParams(){
		final String telValue = sjh_edit.getEditableText().toString().trim();
		if(TextUtils.isEmpty(telValue)){
			Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast, "手机号不能为空", 200);
			t.show();
			return;	
		}
		if(!ValidateUtil.isMobileNO(telValue)||telValue.length()!=11){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "手机格式不正确", 200).show();
			return;	
		}
		String ideValue = zsxm_edit.getEditableText().toString().trim();
		if(TextUtils.isEmpty(ideValue)){
			Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast, "手机验证码不能为空", 200);
			t.show();
			return;
		}

		final String sbValue = sbid_edit.getEditableText().toString().trim();
		if(TextUtils.isEmpty(sbValue)){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "设备账号不能为空", 200).show();
			return;
		}
		
		if(TextUtils.isEmpty(thePassWord)){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "手势不能为空", 200).show();
			return;
		}
		// Only 2 means the same gesture was drawn twice, while 1 means the confirmation drawing is
		// still pending.
		if(currentClickTime != 2){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "请正确输入手势", 200).show();
			return;
		}
		
		// currentPhone_ is filled only by a successful code request, and it is the number the
		// reset SMS is sent to.
		if(TextUtils.isEmpty(currentPhone_)){
			CustomToastUtils.makeText(this, R.drawable.failtoast, "验证码获取失败", 200).show();
			return;
		}

		// Commas are removed from the gesture string before it is sent, and the same stripping is
		// applied when the queried password is requested and compared.
		onWorkGetTime(sbValue,ideValue,telValue,thePassWord.replaceAll(",", ""),currentPhone_,true);
	}
	
	
	/**
	 * The five reset values go into the time request's parameters and are read back from the
	 * GetTimeBase result in onTaskDone's task-52 branch, which is how they reach toSendMess. A new
	 * request object is built on every submit.
	 */
	private void onWorkGetTime(final String sbzh,final String yzm,final String yhsjh,final String newPwd,final String sbPhone,boolean isHasLoad){
		Map<String, String> param = new HashMap<String, String>();
		param.put("reqMessageForgetSb", sbzh);
		param.put("reqMessageForgetYzm", yzm);
		param.put("reqMessageForgetYhsjh", yhsjh);
		param.put("reqMessageForgetNewpwd", newPwd);
		param.put("reqMessageForgetSbphone", sbPhone);

		
		BoundGetTime_Request task_getTime = new BoundGetTime_Request(this, isHasLoad, param);
		task_getTime.setCallBack(this);
		task_getTime.exe();
	}

	/**
	 * Connection failures show a generic network message. For codes 3, 37 and 50 the failed
	 * request's CommonResult message is shown, code 52 gets a fixed time-failure toast, and any
	 * other code leaves c null and shows nothing.
	 */
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object arg) {
		if(this.isFinishing()|| this ==null)return;
		if(errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){//网络没连接上
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, getString(R.string.thenetunused), 200).show();
			return;
		}
		CommonResult c = null;
		if(taskCode == 3){
			c = (CommonResult)task.getResult();  
		}else if(taskCode == 37){
			c = (CommonResult)task_code.getResult();
		}else if(taskCode == 50){
			c = (CommonResult)taskGet.getResult();
		}else if(taskCode == 52){
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, "获取时间失败", 200).show();
			return;
		}
			
		if(c != null){
			Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast, c.msg, 200);
			if(t != null){
				t.show();
			}
			return;
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if(ForgetWordPageActivity.this.isFinishing()|| ForgetWordPageActivity.this ==null)
		return;
		if(taskCode == 3){
			// 修改密码成功
			alertDialogLogin("修改密码成功","我知道了");
			
		}else if(taskCode == 37){
			// A non-null result means the code was sent, so the 30-second countdown starts and the
			// device phone and customer id needed later by toSendMess and loadParamsAwork are
			// stored.
			final GetPhoneBase2 cItem = (GetPhoneBase2)task_code.getResult();
			if(cItem != null){
				currentDJS = 30;
				goDaoJiShi();
				currentPhone_ = cItem.phone;
				currentCustomerId = cItem.customerId;
				theWillGoneView.setVisibility(View.GONE);
				CustomToastUtils.makeText(this, R.drawable.successtoast, "验证码已发送到手机 \n请注意查收", 200).show();
			}else{
				CustomToastUtils.makeText(this, R.drawable.successtoast, "信息获取失败", 200).show();
			}
		}else if(taskCode == 50){
			final GetPassWordBase cItem = (GetPassWordBase)taskGet.getResult();
			// Success requires rc "0" and a returned password equal to the comma-stripped gesture,
			// and anything else counts as failure.
			if(cItem != null       && !TextUtils.isEmpty(cItem.rc)    && cItem.rc.equals("0")
			 && !TextUtils.isEmpty(cItem.data) && thePassWord != null && thePassWord.replaceAll(",", "").equals(cItem.data)){
				alertDialogLogin("修改密码成功","我知道了");
				
			}else{
				CustomToastUtils.makeText(this, R.drawable.successtoast, "修改密码失败", 200).show();
			}
		}else if(taskCode == 52){
			final GetTimeBase getBase = (GetTimeBase)result;
			// An empty server time means no SMS is sent and nothing is shown.
			if(!TextUtils.isEmpty(getBase.dataTime)){
				toSendMess(getBase.reqMessageForgetSb, getBase.reqMessageForgetYzm, getBase.reqMessageForgetYhsjh, getBase.reqMessageForgetNewpwd, getBase.reqMessageForgetSbphone, getBase.dataTime);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		backPress();
		super.onBackPressed();
	}

	/**
	 * Two-step gesture entry driven by currentClickTime. The first drawing is stored and the grid
	 * cleared (0 to 1), and a matching second drawing confirms it (1 to 2). A mismatch marks an
	 * error and stays at 1, so the user retries against the stored pattern. Drawing again after
	 * confirmation starts over, taking the new pattern as the first drawing (2 to 1).
	 */
	@Override
	public void onComplete(String password) {
		if(currentClickTime == 0){
			thePassWord = password;
			CustomToastUtils.makeText(this, R.drawable.failtoast, "录入成功!再一次确认!", 200).show();
			currentClickTime = 1;
			lpwv.clearPassword();
		}else if(currentClickTime == 1){
			if(!password.equals(thePassWord)){
				lpwv.markError();
				CustomToastUtils.makeText(this, R.drawable.successtoast, "两次手势输入不一致!", 200).show();
			}else{
				CustomToastUtils.makeText(this, R.drawable.successtoast, "手势录入成功!", 200).show();
				currentClickTime = 2;
			}
		}else if(currentClickTime == 2){
			thePassWord = password;
			CustomToastUtils.makeText(this, R.drawable.failtoast, "录入成功!再一次确认!", 200).show();
			currentClickTime = 1;
			lpwv.clearPassword();
		}
		
	}

	/**
	 * A failed drawing clears the stored pattern, so submit reports an empty gesture until one is
	 * drawn again.
	 */
	@Override
	public void onCompleteError() {
		thePassWord = "";
	}
	
	/**
	 * Hides the soft keyboard, and the token of sjh_edit serves because every field shares the
	 * activity window.
	 */
	@Override
	public void ontouchListen(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sjh_edit.getWindowToken(), 0);
	}
	
	private AlertDialog myDialog;
	private RelativeLayout theWillGoneView;
	/**
	 * Shows a non-cancelable message dialog whose single button dismisses it and leaves through
	 * backPress.
	 */
	private void alertDialogLogin(String strBody,String strBtnLeft){
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		
		// The custom layout is set after show() because AlertDialog installs its own content when
		// it is first shown, which would replace an earlier setContentView.
		myDialog.getWindow().setContentView(R.layout.alertdialoglayoutios);
		myDialog.setCancelable(false);
		
		TextView alertBodyID = (TextView)myDialog.getWindow().findViewById(R.id.alertBodyID);
		alertBodyID.setText(strBody);
		
		TextView btn_cancle = (TextView)myDialog.getWindow().findViewById(R.id.btn_cancle);
		btn_cancle.setText(strBtnLeft);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				backPress();
			}
		});
		
	}
	private String currentPhone_;
	private String currentCustomerId;
	
	/**
	 * Builds the reset command and texts it to the device's own phone. The plain text has ten
	 * comma-separated fields: "CZ", customer id, device account, code, user phone, new gesture,
	 * server time, push registration id, "1" and the BLE-login flag. It is passed through
	 * InDes.formatOriginalText, Base64-encoded from the platform-default byte encoding, then
	 * URL-encoded as UTF-8.
	 */
	private void toSendMess(final String sbzh,final String yzm,final String yhsjh,final String newPwd,final String sbPhone,final String currentTime){
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		String thelast = "CZ" + ","
				+ currentCustomerId + "," 
				+ sbzh + "," 
				+ yzm + "," 
				+ yhsjh + "," 
				+ newPwd + "," 
				+ currentTime + "," 
				+ controlkey + ","
				+ "1" + ","
				+ lp.getIsBleLogin();
	
		String defaultKey = Base64.encode(InDes.formatOriginalText(thelast).getBytes());
				
		try {
			// If UTF-8 encoding fails, the Base64 text is sent without URL encoding.
			defaultKey = URLEncoder.encode(defaultKey.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			
		}
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", 1);
		// The sent-status broadcast carries sendMess=1 and uses the action registered in
		// toinitSmsValue.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		
		SmsManager smsManager = SmsManager.getDefault();

		smsManager.sendTextMessage( sbPhone, null, defaultKey, sentPI, null);
		setDialoadShow();
		// After sending, a loading dialog is shown and a 20-second wait for the device's reply
		// starts.
		currentDJS_action = 20;
		goToGetCallBack();
	}
	
	private int currentDJS_action;
	private int mlCount_action=-1;
	private Timer timer_action = null;
	private TimerTask task_action = null;
	private Handler handler_Time_action = null;
	private Message msg_action = null;
	/**
	 * Runs the 20-second result wait with the same Timer-plus-Handler pattern as goDaoJiShi. If
	 * the timer already exists, the remaining count is reset to currentDJS_action instead of
	 * starting a second timer. When the count reaches 0, the loading dialog is hidden and
	 * hdrTimeOver triggers the password query.
	 */
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack(){
		if(handler_Time_action == null){
			handler_Time_action = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						mlCount_action --;
						if(mlCount_action <= 0){
							setDialoadGone();
							hdrTimeOver.sendEmptyMessage(1);
							return;
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		if(timer_action == null){
			if(mlCount_action == -1 || mlCount_action == 0){
				mlCount_action = currentDJS_action;
			}
			if(mlCount_action > 0){
				if(task_action == null){
					task_action = new TimerTask(){
						@Override
						public void run() {
							if(msg_action == null){msg_action = new Message();}
							else{
								msg_action = Message.obtain();
							}
							msg_action.what = 1;
							handler_Time_action.sendMessage(msg_action);
						}
					};
				}
				timer_action = new Timer(true);
				timer_action.schedule(task_action, 1000, 1000);
			}
		}else{
			if(currentDJS_action != mlCount_action){
				mlCount_action = currentDJS_action;
			}
		}
	}
	
	/**
	 * Queries the stored password for the customer id from the code request, and the result is
	 * checked in onTaskDone's task-50 branch. The request object is reused after the first call.
	 */
	private void loadParamsAwork(String password){
		Map<String, String> param = new HashMap<String, String>();
		param.put("customerId", currentCustomerId);
		param.put("password", password);
		if (taskGet == null) {
			taskGet = new BoundCarGetPassword_Request(this, true, param);
			taskGet.setCallBack(this);
		} else {
			taskGet.resetParam(param, true);
		}
		taskGet.exe();
	}
	
	/**
	 * Created during activity construction, so it runs on the main looper, and its work is done in
	 * dispatchMessage before normal handling.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			if(msg.what == 1){
				loadParamsAwork(thePassWord.replaceAll(",", ""));
			}
			super.dispatchMessage(msg);
		}
		
	};
	/**
	 * Cancels the wait and sets the count to 0, so the next goToGetCallBack reloads it from
	 * currentDJS_action.
	 */
	private void stopTimerRun(){
		if(timer_action != null){
			timer_action.cancel();
			timer_action = null;
			task_action.cancel();
			task_action = null;
			mlCount_action = 0;
		}
	}
	

	/**
	 * Stops the wait and reopens the gesture confirmation: the stored first drawing is kept, the
	 * grid is cleared, and the next drawing must match it.
	 */
	@Override
	protected void hitDialoadGone() {
		stopTimerRun();
		currentClickTime = 1;
		lpwv.clearPassword();
		super.hitDialoadGone();
	}
	
	/**
	 * Handles a pushed JSON result. The loading dialog is hidden even when the text does not
	 * parse. resultCode "0" with controlkey "wjmm" shows the success dialog, and any other
	 * non-empty code is mapped through getErrorCodeValue and shown if it yields a text.
	 */
	@Override
	public void receiver4RefreshView(String bunldate){
		JSONObject obj = null;
		try {
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {
		}
		setDialoadGone();
		if (obj != null) {
			String resultCode = obj.optString("resultCode");
			if(!TextUtils.isEmpty(resultCode)){
				if(resultCode.equals("0")){
					//修改密码成功
					String str_default = obj.optString("controlkey");
					if(!TextUtils.isEmpty(str_default)){
						if(str_default.equals("wjmm")){
							//修改密码成功
							alertDialogLogin("修改密码成功","我知道了");
						}
					}
				}else{
					String strdefault = getErrorCodeValue(resultCode);
					if(!TextUtils.isEmpty(strdefault)){
						CustomToastUtils.makeText(this, R.drawable.failtoast, "修改密码失败\n"+strdefault, 200).show();
					}
				}
			}
		} 
	}
	
	@Override
	protected void onResume() {
		// The static invite field points at this activity only between resume and pause.
		YouDaoMsgReceiver.invite = this;
		super.onResume();
	}
	@Override
	protected void onPause() {
		YouDaoMsgReceiver.invite = null;
		super.onPause();
	}
}
