/*
 * Lets the user change a bound device's password. sendwork checks the form, onWorkGetTime fetches
 * a server time, and onTaskDone then calls toSendMess, which texts an encoded command to the
 * device's number and starts a 20-second countdown. The change is treated as done if a pushed
 * message reaches receiver4RefreshView with a success code first. If the countdown expires,
 * loadParamsAwork sends the new password through the server task instead. onResume and onPause
 * register and clear this activity as the target of YouDaoMsgReceiver.invite, so pushed results
 * only arrive while it is in the foreground.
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
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BoundCarGetEditSome_Request;
import com.youdao.control.request.BoundGetTime_Request;
import com.youdao.control.request.adapter.CommonResult;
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

public class TheBoundSomeEditPwdActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, LocusPassWordView.OnCompleteListener,
		ReceiverInterface4activity {
	private TextView zbzh_text_value;
	private EditText ysb_text_value, xsb_text_value, xsbmm_text_value;
	private Button submit_btn;
	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;
	/**
	 * Old password passed in by the caller; sendwork compares the typed old password against it,
	 * and it is replaced by the new one after a successful server update.
	 */
	private String requestPwd;
	private String deviceCode;
	private String requestCarId;
	/**
	 * Phone number the command SMS is sent to.
	 */
	private String deviceMobile;
	private RelativeLayout themmlayout;
	private LocusPassWordView lpwv;
	private TextView thetopva;
	private ImageView gonetheview;
	private BoundCarGetEditSome_Request taskGet;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Each extra is read with no null check, so the starting Intent must carry a Bundle.
		requestPwd = intent.getExtras().getString("requestPwd");
		deviceCode = intent.getExtras().getString("deviceCode");
		requestCarId = intent.getExtras().getString("requestCarId");
		deviceMobile = intent.getExtras().getString("deviceMobile");

		setContentView(R.layout.boundcar_editpwd);
		initLogin();
		initView();
		toinitSmsValue();
	}

	private void toinitSmsValue() {
		initSmsValue();
		IntentFilter filter = new IntentFilter("SENT_SMS_ACTION");
		// The receiver is registered for the same action that toSendMess puts on its sent-status
		// PendingIntent, so it hears the outcome of each SMS.
		registerReceiver(sendMessage, filter);
	}

	@Override
	protected void onDestroy() {
		if (sendMessage != null) {
			this.unregisterReceiver(sendMessage);
		}
		// Cancels any running countdown so no timeout request fires after the activity is gone.
		stopTimerRun();
		super.onDestroy();
	}

	private void initView() {
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);

		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);

		zbzh_text_value = (TextView) findViewById(R.id.zbzh_text_value);
		zbzh_text_value.setText(deviceCode);

		ysb_text_value = (EditText) findViewById(R.id.ysb_text_value);
		xsb_text_value = (EditText) findViewById(R.id.xsb_text_value);
		xsbmm_text_value = (EditText) findViewById(R.id.xsbmm_text_value);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		themmlayout = (RelativeLayout) findViewById(R.id.themmlayout);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(this);

		thetopva = (TextView) findViewById(R.id.thetopva);
		thetopva.setText("输入登陆密码");

		gonetheview = (ImageView) findViewById(R.id.gonetheview);
		gonetheview.setOnClickListener(this);
	}

	/**
	 * 发送短信
	 */
	private void toSendMess(String newPwd, String currentTime) {
		String controlKey = JPushInterface
				.getRegistrationID(getApplicationContext()); // 唯一标示

		// The comma-joined fields are "XM", the token, the new password, the server time, the push
		// registration ID and the BLE-login flag, in that order.
		String enString = "XM," + lp.getToken() + "," + newPwd + ","
				+ currentTime + "," + controlKey + "," + lp.getIsBleLogin();

		enString = InDes.formatOriginalText(enString);
		// The Base64 input uses the platform default charset from getBytes().
		String enstringSource = Base64.encode(enString.getBytes());
		try {
			// If URL encoding throws, the exception is ignored and the raw Base64 text is sent.
			enstringSource = URLEncoder.encode(enstringSource.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The device receives the encoded payload, a comma, and then the car ID in plain text.
		String smsBody = enstringSource + "," + requestCarId;

		Intent send = new Intent("SENT_SMS_ACTION");
		send.putExtra("sendMess", 1);
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, send, 0);
		SmsManager smsManager = SmsManager.getDefault();

		smsManager.sendTextMessage(deviceMobile, null, smsBody, sentIntent,
				null);
		setDialoadShow();
		// Sets the timeout to 20 one-second ticks before goToGetCallBack reads it.
		currentDJS = 20;
		goToGetCallBack();
	}

	/** 倒计时 **/
	private int mlCount = -1;
	private Timer timer = null;
	private TimerTask task_action = null;
	private Handler handler_Time = null;
	private Message msg_action = null;
	private int currentDJS;

	@SuppressLint("HandlerLeak")
	private void goToGetCallBack() {
		if (handler_Time == null)
			handler_Time = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					switch (msg.what) {
					case 1:
						// When the count is not yet zero, control falls through to default, which
						// passes the message to the base handler.
						mlCount--;
						if (mlCount == 0) {
							setDialoadGone();
							hdrTimeOver.sendEmptyMessage(1);
							break;
						}
					default:
						super.handleMessage(msg);
					}
				}
			};
		if (timer == null) {
			// On a fresh start (count -1 or 0), the count is loaded from currentDJS, e.g. 20,
			// which gives about 20 seconds after the first tick fires at 1000 ms.
			if (mlCount <= 0) {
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
				timer = new Timer(true);
				timer.schedule(task_action, 1000, 1000);
			}
		} else {
			// When a timer is already running, a new send only restarts the count at currentDJS
			// and does not create a second timer.
			if (currentDJS != mlCount) {
				mlCount = currentDJS;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {

				// Reads the new-password field at timeout time, not the value that was sent by
				// SMS.
				String newPwd = xsb_text_value.getEditableText().toString()
						.trim();
				loadParamsAwork(newPwd);

			}
			super.dispatchMessage(msg);
		}
	};

	private void loadParamsAwork(String passWord) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("devicePwd", passWord);
		param.put("deviceId", deviceCode);
		// The request object is created once and then reused with fresh parameters on later
		// timeouts.
		if (taskGet == null) {
			taskGet = new BoundCarGetEditSome_Request(this, true, param);
			taskGet.setCallBack(this);
		} else {
			taskGet.resetParam(param, true);
		}
		taskGet.exe();
	}

	private void stopTimerRun() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			task_action.cancel();
			task_action = null;
			// Zeroing the count makes the next goToGetCallBack reload it from currentDJS.
			mlCount = 0;
		}
	}

	@Override
	protected void hitDialoadGone() {
		// Dismissing the waiting dialog also cancels the countdown, so no fallback request is
		// sent.
		stopTimerRun();
		super.hitDialoadGone();
	}

	private void onWorkGetTime(String newPwd, boolean isHasLoad) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("reqMessNewPwd", newPwd);
		BoundGetTime_Request getTimeTask = new BoundGetTime_Request(this,
				isHasLoad, param);
		getTimeTask.setCallBack(this);
		getTimeTask.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object obj) {
		if (isFinishing() || this == null) {
			return;
		}
		// A network failure only shows a toast, whichever task it came from.
		if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
			CustomToastUtils.makeText(getApplicationContext(),
					R.drawable.failtoast, getString(R.string.thenetunused), 200)
					.show();
			return;
		} else {
			CommonResult cResult = null;
			// Code 51 failures are read from taskGet's result; a code 52 failure shows its own
			// toast and returns.
			if (taskCode == 51) {
				cResult = (CommonResult) taskGet.getResult();
			} else if (taskCode == 52) {
				CustomToastUtils.makeText(getApplicationContext(),
						R.drawable.failtoast, "获取时间失败", 200).show();
				return;
			}
			if (cResult != null) {
				// Error code 5555 opens the login page with CLEAR_TOP and sends a broadcast,
				// instead of showing the message.
				if (cResult.errorCode == 5555) {
					Intent intent = new Intent(getApplicationContext(),
							LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Intent intenta = new Intent("发送广播");
					intenta.putExtra("gbvalue", "发送广播");
					sendBroadcast(intenta);
				} else {
					Toast toast = CustomToastUtils.makeText(this,
							R.drawable.failtoast, cResult.msg, 200);
					if (toast != null) {
						toast.show();
					}
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object obj) {
		if (isFinishing() || this == null) {
			return;
		}
		// Runs for every completed task, before the code is checked.
		if (lp != null) {
			lp.setIsBleLogin("N");
		}
		// Code 51 success saves the new password as requestPwd, returns RESULT_OK and closes the
		// screen.
		if (taskCode == 51) {
			requestPwd = xsb_text_value.getEditableText().toString().trim();
			CustomToastUtils.makeText(this, R.drawable.failtoast, "修改成功",
					200).show();
			setResult(RESULT_OK);
			finish();
		} else if (taskCode == 52) {
			GetTimeBase getBase = (GetTimeBase) obj;
			// The SMS is sent only when a time came back. It uses the password echoed in the
			// response, not the field's current text.
			if (!TextUtils.isEmpty(getBase.dataTime)) {
				// 发送短信
				toSendMess(getBase.reqMessNewPwd, getBase.dataTime);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBtnLeft
				|| v.getId() == R.id.title_left_invisible) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.submit_btn) {
			sendwork();
		} else if (v.getId() == R.id.gonetheview) {
			themmlayout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("DefaultLocale")
	private void sendwork() {
		String oldPwd = ysb_text_value.getEditableText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "旧密码不能为空",
					200).show();
			return;
		}
		if (!oldPwd.equals(requestPwd)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "旧密码不正确 ",
					200).show();
			return;
		}

		String newPwd = xsb_text_value.getEditableText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "新密码不能为空",
					200).show();
			return;
		}

		if (newPwd.length() < 6 || newPwd.length() > 18) {
			CustomToastUtils.makeText(this, R.drawable.failtoast,
					"密码长度不正确,6-18位", 200).show();
			return;
		}
		if (newPwd.equals(oldPwd)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "新密码旧密码相同",
					200).show();
			return;
		}

		String newPwdQr = xsbmm_text_value.getEditableText().toString().trim();
		if (TextUtils.isEmpty(newPwdQr)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "确认新密码不能为空",
					200).show();
			return;
		}

		if (!newPwd.equals(newPwdQr)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "两次密码输入不一致",
					200).show();
			return;
		}
		if (TextUtils.isEmpty(requestCarId)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "车辆信息获取失败",
					200).show();
			return;
		}

		onWorkGetTime(newPwd, true);
	}

	@Override
	public void onComplete(String password) {
		String strOldPwd = lp.getPassWord();
		// Commas are removed from the gesture result before comparing, so "1,2,3" is checked as
		// "123". A match hides the gesture panel and runs the same checks as the submit button.
		if (!strOldPwd.equals(password.replaceAll(",", ""))) {
			thetopva.setText("密码不正确");
		} else {
			themmlayout.setVisibility(View.GONE);
			sendwork();
		}
	}

	@Override
	public void onCompleteError() {
	}

	@Override
	public void ontouchListen() {
	}

	@Override
	protected void onResume() {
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
		setResult(RESULT_CANCELED);
		finish();
		// finish() and setResult come first, so the caller gets RESULT_CANCELED.
		super.onBackPressed();
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}

	@Override
	public void receiver4RefreshView(String bunldate) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {

		}
		// The waiting dialog is dismissed for every payload, even one that cannot be parsed.
		setDialoadGone();
		// unparsable payload: nothing to show
		if (obj == null) {
			return;
		}
		String resultCode = obj.optString("resultCode");
		// A payload without resultCode is ignored. A nonzero code shows a toast only if
		// getErrorCodeValue maps it to text.
		if (!TextUtils.isEmpty(resultCode)) {
			if (!resultCode.equals("0")) {
				String errorMsg = getErrorCodeValue(resultCode);
				if (!TextUtils.isEmpty(errorMsg)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast, "修改失败"
							+ "\n" + errorMsg, 200).show();
				}
			} else {
				String controlKey = obj.optString("controlkey");
				// Success needs both resultCode "0" and controlkey "updevpwd"; any other
				// controlkey leaves the screen open.
				if (!TextUtils.isEmpty(controlKey)
						&& controlKey.equals("updevpwd")) {
					CustomToastUtils.makeText(this, R.drawable.failtoast, "修改成功",
							200).show();
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
}
