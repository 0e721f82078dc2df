/*
 * Binds a device to the user's car and authenticates it: the device number and code typed in are
 * sent to the server to look up a phone number, an SMS with an encoded token is sent to that
 * number, and a 20-second countdown then asks the server for the authentication result. Results
 * come back through onTaskDone and onTaskAbort for three requests, told apart by task code, or
 * through receiver4RefreshView when a push message arrives while the screen is resumed. On success
 * the car id is saved, and the screen either opens home (requestType "1") or shows the success
 * panel filled from a car detail. currentTag 2 marks the success panel as shown and changes what
 * back and confirm do.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BoundCarGetPhone_Request;
import com.youdao.control.request.BoundCarReGetRz_Request;
import com.youdao.control.request.CarMess_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.GetPhoneBase;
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
 * 
 *        功能说明：车辆绑定与认证
 */

public class TheBoundSomeRZActivity extends DefaultActivity
		implements View.OnClickListener, TaskCallBack, ReceiverInterface4activity {
	/**
	 * Stops a second phone-number request while one is running; it is set in
	 * loadParamsGetPhonework and cleared in both onTaskDone and onTaskAbort, so a failed request
	 * lets the user try again.
	 */
	private boolean isClickTwo = false;
	
	// 接口
	private CarMess_Request carMes_Request;
	/**
	 * Requests are created on first use and then reused through resetParam; onTaskAbort picks
	 * which one's result to read by task code.
	 */
	private BoundCarReGetRz_Request taskGet;
	private BoundCarGetPhone_Request task_getPhone;
	
	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible, manager_suc, manager_d1;
	private Button submit_btn;
	
	private EditText sbbm_text_value;// 设备编号
	private EditText yzm_text_value;// 设备验证码
	
	private TextView cp_text_value;// 车牌
	private TextView ppcx_text_value;// 品牌车型
	private TextView sbzh_text_value;// 设备账号
	
	/**
	 * Car detail shown by toRefreshV, taken from task 39 or task 6.
	 */
	private MyCar_DetailBase rBase;
	private GetPhoneBase getPhone;
	/**
	 * "1" means the screen was opened from the bind flow, so back returns to TheBoundSomeActivity
	 * and success opens home; any other value returns a result to the caller instead.
	 */
	private String requestType;
	/**
	 * Stays 0 until toRefreshV sets it to 2.
	 */
	private int currentTag;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boundcar_rz);
		Intent intent = getIntent();
		// getExtras() returns null when the intent has no extras, so this screen must be started
		// with a bundle or this line throws.
		requestType = intent.getExtras().getString("requestType");
		initLogin();
		initView();
		initSmsValue();
		// The SMS PendingIntent built in toSendMess broadcasts this same action, so sendMessage
		// hears about each sent SMS; it is unregistered in onDestroy.
		IntentFilter sentIntent = new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(sendMessage, sentIntent);
	}

	@Override
	protected void onDestroy() {
		if (sendMessage != null) {
			unregisterReceiver(sendMessage);
		}
		// Cancels the countdown so hdrTimeOver cannot start a query after the screen is gone.
		stopTimerRun();
		super.onDestroy();
	}

	private void initView() {
		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		
		sbbm_text_value = (EditText) findViewById(R.id.sbbm_text_value);
		yzm_text_value = (EditText) findViewById(R.id.yzm_text_value);
		
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		
		manager_suc = (RelativeLayout) findViewById(R.id.manager_suc);
		manager_d1 = (RelativeLayout) findViewById(R.id.manager_d1);

		cp_text_value = (TextView) findViewById(R.id.cp_text_value);
		ppcx_text_value = (TextView) findViewById(R.id.ppcx_text_value);
		sbzh_text_value = (TextView) findViewById(R.id.sbzh_text_value);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_invisible:
		case R.id.titleBtnLeft:
			if (!TextUtils.isEmpty(requestType)
					&& requestType.equals("1")) {
				isGoToBondSome();
			} else {
				// Once authentication has succeeded, isRefresh "1" tells the caller to reload its
				// data.
				if (currentTag == 2) {
					Intent intent = new Intent();
					intent.putExtra("isRefresh", "1");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
			break;
		case R.id.submit_btn:// 确认
			// After success the button only closes the screen with isRefresh "2"; before that it
			// checks both fields and starts the phone-number lookup.
			if (currentTag == 2) {
				Intent intent = new Intent();
				intent.putExtra("isRefresh", "2");
				setResult(RESULT_OK, intent);
				overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
				finish();
			} else {
				String sbbmValue = sbbm_text_value.getEditableText().toString()
						.trim();// 设备编号值
				if (TextUtils.isEmpty(sbbmValue)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"请输入设备编码", 200).show();
					return;
				}
				String yzmValue = yzm_text_value.getEditableText().toString()
						.trim();// 验证码
				if (TextUtils.isEmpty(yzmValue)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"请输入验证码", 200).show();
				} else {
					// 接口
					loadParamsGetPhonework(sbbmValue, yzmValue);
				}
			}

			break;

		default:
			break;
		}
	}

	// 获取设备电话号码
	private void loadParamsGetPhonework(String sbbmValue, String yzmValue) {
		// Taps made while a request is running are dropped.
		if (!isClickTwo) {
			isClickTwo = true;

			Map<String, String> param = new HashMap<String, String>();
			param.put("deviceId", sbbmValue);
			param.put("rdNum", yzmValue);
			param.put("customerId", lp.getToken());
			param.put("currentPubKey", lp.getPubKey());
			String controlkey = JPushInterface
					.getRegistrationID(getApplicationContext());
			param.put("controlkey", controlkey);
			// 校验串：,token,,时间,推送ID,蓝牙登录标识
			String thelast = "," + lp.getToken() + ",," + TimeTools.initCurrentTm()
					+ "," + controlkey + "," + lp.getIsBleLogin();
			// The check string is passed through InDes.formatOriginalText before it is sent.
			thelast = InDes.formatOriginalText(thelast);
			param.put("thelast", thelast);

			if (task_getPhone == null) {
				task_getPhone = new BoundCarGetPhone_Request(this, false, param);
				task_getPhone.setCallBack(this);
			} else {
				task_getPhone.resetParam(param, false);
			}
			task_getPhone.exe();
		}
	}

	// 根据设备编号和验证码请求认证结果
	private void loadParamsAwork(String rdNum, String devId) {

		// 开始认证
		Map<String, String> param = new HashMap<String, String>();
		// The argument order is code first, then device number; hdrTimeOver calls it as (yzmValue,
		// sbbmValue).
		param.put("deviceId", devId);
		param.put("rdNum", rdNum);
		param.put("currentPubKey", lp.getPubKey());
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		String thelast = "," + lp.getToken() + ",," + TimeTools.initCurrentTm()
				+ "," + controlkey + "," + lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		param.put("customerId", lp.getToken());
		if (taskGet == null) {
			taskGet = new BoundCarReGetRz_Request(this, true, param);
			taskGet.setCallBack(this);
		} else {
			taskGet.resetParam(param, true);
		}
		taskGet.exe();

	}

	/**
	 * Loads the car detail for carId (task 6) so the success panel can be filled after a push
	 * reports success.
	 */
	private void onStartWork(String carId) {
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		Map<String, String> param = new HashMap<String, String>();
		param.put("carId", carId);
		param.put("buyerid", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		String thelast = "," + lp.getToken() + ",," + TimeTools.initCurrentTm()
				+ "," + controlkey + "," + lp.getIsBleLogin();
		param.put("thelast", thelast);
		param.put("controlkey", controlkey);
		if (carMes_Request == null) {
			carMes_Request = new CarMess_Request(this, false, param);
			carMes_Request.setCallBack(this);
		} else {
			carMes_Request.resetParam(param, false);
		}
		carMes_Request.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object data) {
		if (isFinishing() || this == null) {
			return;// 如果页面已经关闭就不处理了
		}
		// Clears the guard so the user can tap confirm again after a failure.
		isClickTwo = false;
		if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
			// 网络不给力
			CustomToastUtils.makeText(getApplicationContext(),
					R.drawable.failtoast,
					getString(R.string.thenetunused), 200).show();
		} else {
			// 其他异常
			CommonResult c = null;
			// Task code 6 is the car detail, 39 the authentication result and 34 the phone lookup;
			// any other code leaves c null and shows nothing.
			if (taskCode == 6) {
				c = (CommonResult) carMes_Request.getResult();
			} else if (taskCode == 39) {
				c = (CommonResult) taskGet.getResult();
			} else if (taskCode == 34) {
				c = (CommonResult) task_getPhone.getResult();
			}
			if (c != null) {
				// Server error code 5555 opens the login page with CLEAR_TOP and broadcasts an
				// intent for other receivers; other errors show the server's message.
				if (c.errorCode == 5555) {
					Intent intent = new Intent(getApplicationContext(),
							LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Intent mIntent = new Intent("发送广播");
					mIntent.putExtra("gbvalue", "发送广播");
					sendBroadcast(mIntent);
				} else {
					Toast t = CustomToastUtils.makeText(this,
							R.drawable.failtoast, c.msg, 200);
					if (t != null) {
						t.show();
					}
				}
			}
		}

	}

	@Override
	public void onTaskDone(int taskCode, Object result) {

		if (isFinishing() || this == null) {
			return;// 如果页面已经关闭就不处理了
		}
		isClickTwo = false;
		if (lp != null) {
			// After any request finishes, the BLE login flag is reset to "N", so later check
			// strings carry "N".
			lp.setIsBleLogin("N");
		}
		if (taskCode == 6) {
			// 获取车辆信息
			MyCar_DetailBase cItem = (MyCar_DetailBase) carMes_Request.getResult();
			if (cItem != null) {
				rBase = cItem;
				toRefreshV();
			}
		} else if (taskCode == 39) {
			// 获取车辆信息
			MyCar_DetailBase cItem = (MyCar_DetailBase) taskGet.getResult();
			// The authenticated car becomes the saved current car before the screen branches on
			// requestType.
			lp.saveCarId(cItem.id);
			if (!TextUtils.isEmpty(requestType)
					&& requestType.equals("1")) {
				Intent intent = new Intent(this, HomePageMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isTheCurrent", "2");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				finish();
			} else {
				CustomToastUtils.makeText(this, R.drawable.failtoast, "认证成功", 200).show();
				rBase = cItem;
				toRefreshV();
			}
		} else if (taskCode == 34) {
			if (task_getPhone.getResult() != null) {
				getPhone = (GetPhoneBase) task_getPhone.getResult();
				if (getPhone != null
						&& !TextUtils.isEmpty(getPhone.phone)) {
					String sbbmValue = sbbm_text_value.getEditableText()
							.toString().trim();// 设备编号值
					String yzmValue = yzm_text_value.getEditableText()
							.toString().trim();// 验证码
					// The SMS is sent only when no loading dialog is showing, so a repeated
					// response cannot send a second SMS and restart the countdown.
					if (!showLoadingDialog
							|| loadingDialog == null) {
						// 发送短信
						toSendMess(getPhone.phone, sbbmValue, yzmValue,
								lp.getBlueTooth(), getPhone.currentTime);
					}
				} else {
					CustomToastUtils.makeText(this,
							R.drawable.failtoast,
							"电话号码不正确", 200).show();
				}
			}
		}
	}

	private void toSendMess(String sendMobile, String sbzh, String sbyzm,
			String bluetoothAddress, String currentTime) {
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		// The token holds "RZ", token, device number, server time, password and push ID with a
		// trailing comma; it goes through formatOriginalText, Base64 and URL encoding, so the SMS
		// reads "<encoded>,<code>,c,<BLE flag>".
		String thelast = "RZ," + lp.getToken() + "," + sbzh + "," + currentTime
				+ "," + lp.getPassWord() + "," + controlkey + ",";
		String defaultKey=Base64.encode(InDes.formatOriginalText(thelast).getBytes());
		try {
			// If UTF-8 encoding throws, defaultKey keeps its Base64 form.
			defaultKey = URLEncoder.encode(defaultKey.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String defaultStr = defaultKey + "," + sbyzm + "," + "c" + "," + lp.getIsBleLogin();
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", 1);
		// Request code 0 and flags 0, so every send uses the same broadcast intent that onCreate's
		// receiver listens for.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(sendMobile, null, defaultStr, sentPI, null);
		// Shows the loading dialog and starts a 20-tick countdown; for example, with currentDJS 20
		// and one tick per second, the query runs about 20 s after the SMS.
		setDialoadShow();
		currentDJS = 20;
		goToGetCallBack();
	}

	/**
	 * Counts down once per timer tick; when it reaches 0 the authentication query is posted.
	 */
	private int mlCount = -1;// 倒计时剩余秒数
	private int currentDJS;
	private Timer timer = null;
	private TimerTask task_action = null;
	@SuppressLint("HandlerLeak")
	private Handler handler_Time = null;
	private Message msg_action = null;

	@SuppressLint("HandlerLeak")
	private void goToGetCallBack() {
		// 启动监听任务
		if (handler_Time == null) {
			handler_Time = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// Runs on the main thread; the twentieth tick takes 1 to 0, hides the
						// dialog and asks hdrTimeOver to query.
						mlCount--;
						if (mlCount == 0) {
							// 取消执行
							setDialoadGone();
							hdrTimeOver.sendEmptyMessage(1);
						}
						break;

					default:
						super.handleMessage(msg);
						break;
					}
				}

			};
		}
		if (timer == null) {
			// A positive count left over is kept; only a spent count (0 or less) restarts from
			// currentDJS.
			if (mlCount <= 0) {
				mlCount = currentDJS;// 开始计时
			}
			if (mlCount > 0) {
				// 在启动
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
				// Daemon timer whose first tick comes after 1000 ms and then every 1000 ms; ticks
				// go through handler_Time so the views are touched on the main thread.
				timer = new Timer(true);
				timer.schedule(task_action, 1000, 1000);
			}
		} else {
			// If a countdown is already running, it restarts from currentDJS and no second timer
			// is made.
			if (currentDJS != mlCount) {
				mlCount = currentDJS;
			}
		}
	}

	private void stopTimerRun() {
		// task_action is cancelled only together with the timer; resetting mlCount to 0 makes the
		// next goToGetCallBack start from currentDJS.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task_action.cancel();
			task_action = null;
			mlCount = 0;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				// 倒计时结束后查询认证结果
				String sbbmValue = sbbm_text_value.getEditableText().toString().trim();
				String yzmValue = yzm_text_value.getEditableText().toString().trim();

				loadParamsAwork(yzmValue, sbbmValue);
			}
			super.dispatchMessage(msg);
		}

	};

	@Override
	protected void hitDialoadGone() {
		// Closing the loading dialog also cancels the countdown, so no query runs after it.
		stopTimerRun();
		super.hitDialoadGone();
	}

	private void toRefreshV() {
		// Setting 2 switches back and confirm to their after-success behaviour.
		currentTag = 2;
		manager_d1.setVisibility(View.GONE);
		manager_suc.setVisibility(View.VISIBLE);
		cp_text_value.setText(rBase.platename);
		// Brand and model are joined with no separator.
		ppcx_text_value.setText(rBase.brandname + rBase.modelname);
		sbzh_text_value.setText(rBase.deviceId);
	}

	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(requestType)
				&& requestType.equals("1")) {
			isGoToBondSome();
		} else {
			// On the success panel, back returns isRefresh "1" so the caller refreshes.
			if (currentTag == 2) {
				Intent intent = new Intent();
				intent.putExtra("isRefresh", "1");
				setResult(RESULT_OK, intent);
				finish();
			}
			super.onBackPressed();
		}
	}

	private void isGoToBondSome() {
		Intent intent = new Intent(this, TheBoundSomeActivity.class);
		// CLEAR_TOP returns to an existing bind screen instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
	}

	@Override
	protected void onResume() {
		// This screen is the push receiver's target only while resumed; onPause clears it.
		YouDaoMsgReceiver.invite = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		YouDaoMsgReceiver.invite = null;
		super.onPause();
	}
	@Override
	protected void onFinishTheActivity() {
		finish();
	}

	@Override
	public void receiver4RefreshView(String bunldate) {
		JSONObject obj = null;
		try {
			// Bad JSON leaves obj null; the loading dialog is hidden in every case before that
			// check.
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {
		}
		setDialoadGone();
		if (obj == null) {
			return;
		}
		String resultCode = obj.optString("resultCode");
		if (!TextUtils.isEmpty(resultCode)) {
			if (!resultCode.equals("0")) {
				// A nonzero resultCode is turned into a message by the superclass, and no toast is
				// shown when that message is empty.
				String strdefault = super.getErrorCodeValue(resultCode);
				if (!TextUtils.isEmpty(strdefault)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast, strdefault, 200).show();
				}
			} else {
				String str_default = obj.optString("controlkey");
				String carId = obj.optString("carId");
				// Only resultCode "0" with controlkey "yhrz" counts as success; other "0" messages
				// are ignored.
				if (!TextUtils.isEmpty(str_default) && str_default.equals("yhrz")) {
					lp.saveCarId(carId);
					if (!TextUtils.isEmpty(requestType)
							&& requestType.equals("1")) {
						Intent intent = new Intent(this, HomePageMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isTheCurrent", "2");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
						finish();
					} else {
						CustomToastUtils.makeText(this, R.drawable.failtoast, "认证成功", 200).show();
						// Outside the bind flow the panel is filled after onStartWork's car-detail
						// request returns.
						onStartWork(carId);
					}
					
				}
			}
		}
	}
}
