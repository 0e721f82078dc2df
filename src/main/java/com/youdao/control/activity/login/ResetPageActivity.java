/*
 * Drives a gesture-pattern change in three entries: the old pattern is checked against the stored
 * one, then a new pattern that must differ, then a matching confirmation. A confirmed pattern
 * triggers a server-time request. Its reply is joined with the login token and the push
 * registration ID into a comma-separated text, which is encrypted, Base64- and URL-encoded and
 * texted to defaultMobile. Sending starts a 20-second countdown. When it runs out, the new pattern
 * is posted to the server, and a matching echo saves it locally. A pushed JSON reply received
 * while the screen is resumed can confirm the change instead.
 */
package com.youdao.control.activity.login;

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
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BoundCarGetPassword_Request;
import com.youdao.control.request.BoundGetTime_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.GetPassWordBase;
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

public class ResetPageActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, LocusPassWordView.OnCompleteListener,
		ReceiverInterface4activity {

	/**
	 * Phone number the change request is texted to; the launching intent must carry extras with
	 * this key or onCreate fails.
	 */
	private String defaultMobile;

	private ImageButton titleBtnLeft;

	private RelativeLayout title_left_invisible;
	// 手势密码控件
	private LocusPassWordView lpwv;
	private TextView thetopva;
	// 点击的次数
	private int currentClickTime;

	/**
	 * New pattern as the pattern view reports it, commas included; the confirmation check uses it
	 * raw, while the SMS, server update and local save strip the commas.
	 */
	private String thePassWord;

	/**
	 * Built on the first server update and only re-parameterised afterwards, so both task
	 * callbacks read the code 50 result from this one instance.
	 */
	private BoundCarGetPassword_Request taskGet;

	private Button reset_btn;
	
	 /**
	  * mlCount is the seconds left in the countdown: -1 before any run, and reset to 0 by
	  * stopTimerRun. currentDJS is the length a fresh or restarted countdown takes.
	  */
	 private int mlCount = -1,  currentDJS;
	 private Timer timer = null;
	 private TimerTask task_action = null;
	    private Handler handler_Time = null;
	    /**
	     * Tick message; the first tick builds it directly, later ticks take one from the message
	     * pool.
	     */
	    private Message msg_action = null;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultMobile = getIntent().getExtras().getString("defaultMobile");
		setContentView(R.layout.reset_password);
		initLogin();
		initView();
		// Registers sendMessage for the SENT_SMS_ACTION broadcast fired by the SMS sent intent.
		toinitSmsValue();
	}
	
	
	private void toinitSmsValue() {
		initSmsValue();
		IntentFilter sentIntent = new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(sendMessage, sentIntent);
	}
	
	

	@Override
	protected void onDestroy() {
		// Pairs with the registration in toinitSmsValue; stopping the countdown keeps a timeout
		// from posting the server update after the screen is gone.
		if(sendMessage!=null){
			unregisterReceiver(sendMessage);
		}
		stopTimerRun();
		super.onDestroy();
	}

	private void initView() {
		this.titleBtnLeft = (ImageButton) this.findViewById(R.id.titleBtnLeft);
		this.titleBtnLeft.setOnClickListener(this);
		this.title_left_invisible = (RelativeLayout) this
				.findViewById(R.id.title_left_invisible);
		this.title_left_invisible.setOnClickListener(this);
		this.lpwv = (LocusPassWordView) this
				.findViewById(R.id.mLocusPassWordView);
		this.lpwv.setOnCompleteListener(this);
		this.thetopva = (TextView) this.findViewById(R.id.thetopva);
		this.reset_btn = (Button) this.findViewById(R.id.reset_btn);
		this.reset_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_invisible
				|| v.getId() == R.id.titleBtnLeft) {
			backPress();
			return;
		}
		// Restarts the flow at the old-pattern stage and discards anything typed so far.
		if (v.getId() == R.id.reset_btn) {
			thetopva.setText(this.getString(R.string.personal_message_pasw_edit_old));
			lpwv.clearPassword();
			currentClickTime = 0;
		}
	}

	@SuppressWarnings("unchecked")
	private void onWorkGetTime(String reqMessageEditPwd, boolean isHasLoad) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("reqMessageEditPwd", reqMessageEditPwd);
		BoundGetTime_Request task_getTime = new BoundGetTime_Request(this,
				isHasLoad, param);
		task_getTime.setCallBack(this);
		task_getTime.exe();
	}
	
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object arg) {
		if (isFinishing() || this == null) {
			return;
		}
		if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
					this.getString(R.string.thenetunused),
					200).show();
		} else {
			CommonResult c = null;
			if (taskCode == 50) {
				c = (CommonResult) taskGet.getResult();
			} else if (taskCode == 52) {
				CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
						"获取时间失败",
						200).show();
				return;
			}
			if (c != null) {
				if (c.errorCode == 5555) {
					Intent intent = new Intent(getApplicationContext(),
							LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Intent mIntent = new Intent("发送广播");
					mIntent.putExtra("gbvalue", "发送广播");
					// 发送广播
					sendBroadcast(mIntent);
				} else {
					Toast t = CustomToastUtils.makeText(this,
							R.drawable.failtoast, c.msg,
							200);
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
			return;
		}
		// The BLE login flag is forced to N before any reply is handled, so the SMS built after a
		// time reply carries N.
		if (lp != null) {
			lp.setIsBleLogin("N");
		}
		// Success needs rc 0 and echoed data equal to the comma-free new pattern; for example,
		// 1,2,5,8 must come back as 1258. Any mismatch toasts failure and leaves the stored
		// pattern unchanged.
		if (taskCode == 50) {
			GetPassWordBase cItem = (GetPassWordBase) taskGet.getResult();
			// 换成新密码,且没有解密
			if (cItem != null && !TextUtils.isEmpty(cItem.rc)
					&& cItem.rc.equals("0")
					&& !TextUtils.isEmpty(cItem.data)
					&& thePassWord.replaceAll(",", "").equals(
							cItem.data)) {
				lp.savePassWord(thePassWord.replaceAll(",", ""));
				CustomToastUtils.makeText(this,
						R.drawable.successtoast, "修改密码成功",
						200).show();
				finish();
			} else {
				CustomToastUtils.makeText(this,
						R.drawable.successtoast, "修改密码失败",
						200).show();
			}
		} else if (taskCode == 52) {
			GetTimeBase getBase = (GetTimeBase) result;
			// An empty server time sends nothing, and the flow stays at stage 3 until reset is
			// pressed.
			if (!TextUtils.isEmpty(getBase.dataTime)) {
				toSendMess(getBase.reqMessageEditPwd, getBase.dataTime);
			} 
		}
	}

	/**
	 * 当自带返回键点击返回事件 结束本界面
	 */
	@Override
	public void onBackPressed() {
		backPress();
		super.onBackPressed();
	}

	/**
	 * 设置密码完成后 返回密码
	 * 
	 * @param password
	 */
	@Override
	public void onComplete(String password) {
		// currentClickTime selects the stage: 0 is the old pattern, 1 the new one, 2 the
		// confirmation. Stage 3 is set once the change is handed off, and further entries then do
		// nothing. Here the comma-stripped entry must equal the stored pattern to advance.
		if (currentClickTime == 0) {
			String strOldPwd = lp.getPassWord();
			if (!strOldPwd.equals(password.replaceAll(",", ""))) {
				CustomToastUtils.makeText(this, R.drawable.failtoast, "旧密码不正确",
						200).show();
			} else {
				thetopva.setText(this
						.getString(R.string.personal_message_pasw_edit_new));
				currentClickTime = 1;
				lpwv.clearPassword();
			}
		} else if (currentClickTime == 1) {
			String strOldPwd = lp.getPassWord();
			// Rejects a new pattern equal to the stored one; otherwise keeps it, commas included,
			// as thePassWord.
			if (strOldPwd.equals(password.replaceAll(",", ""))) {
				CustomToastUtils.makeText(this, R.drawable.failtoast, "新密码和旧密码相同",
						200).show();
			} else {
				thetopva.setText(this
						.getString(R.string.personal_message_pasw_edit_newagain));
				currentClickTime = 2;
				lpwv.clearPassword();
				thePassWord = password;
			}
		} else if (currentClickTime == 2) {
			// Compares raw strings, commas included; a match moves to stage 3 and starts the time
			// request with isHasLoad set.
			if (!password.equals(thePassWord)) {
				lpwv.markError();
				CustomToastUtils.makeText(this, R.drawable.successtoast,
						"确认密码输入不正确", 200).show();
			} else {
				// 走发送短信流程
				currentClickTime = 3;
				onWorkGetTime(thePassWord.replaceAll(",", ""), true);
			}
		}
	}

	@Override
	public void onCompleteError() {
	}
	
	@Override
	public void ontouchListen() {}

	// 点击了标题中返回的关闭btn触发动作 主要用于需要返回主页的页面
	@Override
	protected void onFinishTheActivity() {
		finish();
	}

	/**
	 * Four empty fields sit between the token and the new pattern. The text is encrypted with
	 * InDes, Base64-encoded, then URL-encoded before texting.
	 */
	private void toSendMess(String newPwd,String currentTime) {
		// 得到手机Android_controlkey
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		//organ 组织ID，_uid 客户id,vid 车辆id,carType 车系ID,carSeries 车型ID,password 密码,time 时间,androidKey Android_controlkey,通道,是否处于蓝牙状态
		String thelast = "XG," + lp.getToken() + ",,,," + newPwd + ","
				+ currentTime + "," + controlkey + ",1,"+lp.getIsBleLogin();
		String defaultKey = Base64
				.encode(InDes.formatOriginalText(thelast).getBytes());
		try {
			// If URL encoding throws, the plain Base64 text is sent.
			defaultKey = URLEncoder.encode(defaultKey.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// 发送短信
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", 1);
		// The broadcast carries extra sendMess 1 to the receiver registered in toinitSmsValue.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent,
				0);
		smsManager.sendTextMessage(defaultMobile, null, defaultKey, sentPI,
				null);
		setDialoadShow();
		// Twenty one-second ticks, so the server update fires about 20 seconds after sending
		// unless the countdown is stopped first.
		currentDJS = 20;
		goToGetCallBack();
	}
	
	/**
     * 短信发送后倒计时,超时未收到回调则通知后台更新密码
     */
    @SuppressLint("HandlerLeak")
    private void goToGetCallBack() {
        if (handler_Time == null) {
            handler_Time = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 1:
                        mlCount--;
                        // At zero the loading indicator is hidden, with a timeout toast only if it
                        // was still showing, and hdrTimeOver posts the new pattern to the server.
                        if (mlCount <= 0) {
                            if(showLoadingDialog){
                            	CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, ResetPageActivity.this.getString(R.string.sms_longtime),
                                    200).show();
                            }
                            setDialoadGone();
                            hdrTimeOver.sendEmptyMessage(1);
                        }
                        break;
                    default:
                        break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        if (timer == null) {
            // Both -1 (never run) and 0 (stopped) start a fresh count from currentDJS; a positive
            // leftover is kept.
            if ((mlCount == -1 || mlCount == 0)) {
                mlCount = currentDJS;
            }
            if (mlCount > 0) {
                if (task_action == null) {
                    task_action = new TimerTask() {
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
                // First tick after one second, then every second. The daemon timer thread only
                // posts messages, so the decrement and UI work run on the thread that created
                // handler_Time.
                timer.schedule(task_action, 1000, 1000);
            }
        } else {
            // A call while a timer runs just restarts the count at currentDJS.
            if (currentDJS != mlCount) {
                mlCount = currentDJS;
            }
        }
    }

	
	//通知后台,更新新密码
	@SuppressWarnings("unchecked")
	private void loadParamsAwork(String password) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("customerId", lp.getToken());
		param.put("password", password);
		// The request object is reused; later calls only replace its parameters.
		if (taskGet == null) {
			taskGet = new BoundCarGetPassword_Request(this, true, param);
			taskGet.setCallBack(this);
		} else {
			taskGet.resetParam(param, true);
		}
		taskGet.exe();
	}

	private void stopTimerRun() {
        if (timer != null) {
            // mlCount goes to 0 so the next countdown starts fresh. task_action is dropped so a
            // new TimerTask is built, because a cancelled TimerTask cannot be scheduled again.
            timer.cancel();
            timer = null;
            task_action.cancel();
            task_action = null;
            mlCount = 0;
        }
    }

    /**
     * 隐藏父类的loading
     */
    @Override
    protected void hitDialoadGone() {
        // Dismissing the loading indicator cancels the countdown, so a pending timeout no longer
        // posts the update. The flow returns to the new-pattern stage with the old-pattern check
        // already passed.
        stopTimerRun();
        currentClickTime = 1;
    	lpwv.clearPassword();
        super.hitDialoadGone();
    }
    
    @SuppressLint("HandlerLeak")
    private final Handler hdrTimeOver = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Acts in dispatchMessage, ahead of normal handling, for what 1 only, posting the
            // comma-free new pattern.
            if (msg.what == 1) { //发送密码到后台
                loadParamsAwork(thePassWord.replaceAll(",", ""));
            }
            super.dispatchMessage(msg);
        }
    };
	
	@Override
	public void receiver4RefreshView(String bunldate) {
		// The loading indicator is hidden for any payload; unparseable JSON then ends handling.
		JSONObject obj = null;
		try {
			 obj = new JSONObject(bunldate);
		} catch (JSONException e) {
		}
		setDialoadGone();
		if (obj == null) {
			return;
		}
		String resultCode = obj.optString("resultCode");
		if (!TextUtils.isEmpty(resultCode)) {
			// A non-zero resultCode toasts only if getErrorCodeValue maps it to text. Code 0 saves
			// the new pattern and finishes only when controlkey is czmm.
			if (!resultCode.equals("0")) {
				String strdefault = getErrorCodeValue(resultCode);
				if (!TextUtils.isEmpty(strdefault)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"修改密码失败\n"+strdefault,
							200).show();
				}
			} else {
				String str_default = obj.optString("controlkey");
				if(!TextUtils.isEmpty(str_default)){
					if(str_default.equals("czmm")){
						lp.savePassWord(thePassWord.replaceAll(",", ""));
						CustomToastUtils.makeText(this,R.drawable.successtoast, "重置密码成功",
								200).show();
						finish();
					}
				}
			}
		}
	}
	
	 @Override
	 protected void onResume() {
	 // Sets this screen as YouDaoMsgReceiver's target while resumed; onPause clears it again.
	 YouDaoMsgReceiver.invite = this;
	 super.onResume();
	 }
	 @Override
	 protected void onPause() {
	 YouDaoMsgReceiver.invite = null;
	 super.onPause();
	 }
	
}
