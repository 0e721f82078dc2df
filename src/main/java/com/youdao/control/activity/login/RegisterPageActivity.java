/*
 * Drives a registration screen where a phone number, an SMS verification code, a user name and a
 * gesture password drawn twice are checked locally and then sent to the server. Each request also
 * carries the push registration ID, a public key and a formatted "thelast" string. The code
 * request and the register request are separate task objects, each created once and then reused
 * with new parameters. Both report to onTaskDone and onTaskAbort, told apart by task code 1 (code)
 * or 4 (register). A Timer sends a message every second to a Handler that counts down and relabels
 * the code button, and currentstate decides whether that button responds.
 */
package com.youdao.control.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.youdao.control.activity.DefaultActivity;
import com.youdao.control.activity.TheBoundSomeActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.config.ValidateUtil;
import com.youdao.control.encryption.InDes;
import com.youdao.control.request.UnGetCodeRequest;
import com.youdao.control.request.UnRegisterRequest;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.RegisterBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click, task-callback and gesture-completion listener, so every view and
 * both request tasks report to this one instance.
 */
public class RegisterPageActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack,
		LocusPassWordView.OnCompleteListener {

	// 输入框
	private EditText yhm_edit;// 用户名
	private EditText sjh_edit;// 手机号
	private EditText zsxm_edit;// 验证码
	// 按钮
	private TextView yz_btn;
	private Button register_btn;
	private Button szssbtn;
	private Button queding_btn;
	// 设置手势
	private RelativeLayout thesetlayout;
	private TextView thetopwz, thetopva;
	private LocusPassWordView lpwv;
	/**
	 * Holds the first-pass gesture, which the second pass must match. It is emptied whenever the
	 * gesture panel is opened or closed.
	 */
	private String thePassWord;
	/**
	 * Set once a register request is sent, so further register taps are ignored. Only onTaskAbort
	 * for task code 4 clears it; on success the activity finishes instead.
	 */
	private boolean isRequest;

	private UnGetCodeRequest task_code;
	private UnRegisterRequest task;

	// button
	private RelativeLayout title_left_invisible;
	private ImageButton titleBtnLeft;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registe_page);
		initLogin();
		initView();
		// Starts in the state where the code button can send a request; onClick ignores that
		// button while this is 0.
		currentstate=1;

	}
	
	
	private void initView() {
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		
		
		sjh_edit = (EditText) findViewById(R.id.sjh_edit);
		// 验证码
		zsxm_edit = (EditText) findViewById(R.id.zsxm_edit);
		// 用户名
		yhm_edit = (EditText) findViewById(R.id.yhm_edit);
		// 验证码按钮
		yz_btn = (TextView) findViewById(R.id.yz_btn);
		yz_btn.setOnClickListener(this);
		// 设置手势
		szssbtn = (Button) findViewById(R.id.szssbtn);
		szssbtn.setOnClickListener(this);
		// 注册按钮
		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
		// 手势布局
		thesetlayout = (RelativeLayout) findViewById(R.id.thesetlayout);
		thesetlayout.setOnClickListener(this);
		// 手势密码
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(this);
		// 确定按钮
		queding_btn = (Button) findViewById(R.id.queding_btn);
		queding_btn.setOnClickListener(this);
		// 提示
		thetopwz = (TextView) findViewById(R.id.thetopwz);
		thetopwz.setOnClickListener(this);
		thetopva = (TextView) findViewById(R.id.thetopva);
		thetopva.setOnClickListener(this);

	}

	public void onClick(View v) {
		if (v.getId() == R.id.yz_btn) {
			// From the first timer tick the handler holds currentstate at 0, so taps during the
			// countdown are ignored until it reaches zero.
			if (currentstate != 0) {
				String telValue = sjh_edit.getText().toString();
				if (TextUtils.isEmpty(telValue)) {
					CustomToastUtils
							.makeText(this, R.drawable.failtoast, "手机号不能为空", 200)
							.show();
				} else if (!(ValidateUtil.isMobileNO(telValue))
						|| telValue.length() != 11) {
					CustomToastUtils
							.makeText(this, R.drawable.failtoast, "手机格式不正确", 200)
							.show();
				} else {
					getCodeWork(telValue);
					// currentDJS is only read when mlCount is -1 or 0. goDaoJiShi leaves an
					// already running timer alone.
					currentDJS = 30;
					goDaoJiShi();
				}
			}
		} else if (v.getId() == R.id.register_btn) {
			if (!isRequest) {
				getRequstParams();
			}
		} else if (v.getId() == R.id.title_left_invisible
				|| v.getId() == R.id.titleBtnLeft) {
			onFinishGoLogin();
		} else if (v.getId() == R.id.queding_btn) {
			// 无操作
		} else if (v.getId() == R.id.szssbtn) {
			// 设置手势
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard raised by the form before the gesture panel is shown.
			imm.hideSoftInputFromWindow(yhm_edit.getWindowToken(), 0);
			thePassWord = "";
			thetopva.setText(getString(R.string.regiter_value_tip));
			thesetlayout.setVisibility(View.VISIBLE);
			// Opening the panel restarts the two-pass entry, so a gesture that was already
			// confirmed must be drawn twice again.
			currentClickTime = 0;
		} else if (v.getId() == R.id.thetopwz || v.getId() == R.id.thetopva) {
			// 关闭手势设置并清空
			thesetlayout.setVisibility(View.GONE);
			lpwv.clearPassword();
			currentClickTime = 0;
			thePassWord = "";
		}
	}

	/**
	 * 获取参数
	 */
	private void getRequstParams() {

		String telValue = sjh_edit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(telValue)) {
			Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast,
					"手机号不能为空", 200);
			t.show();
		} else if (!(ValidateUtil.isMobileNO(telValue)) || telValue.length() != 11) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "手机格式不正确",
					200).show();
		} else {
			String ideValue = zsxm_edit.getEditableText().toString().trim();// 验证码
			if (TextUtils.isEmpty(ideValue)) {
				Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast,
						"手机验证码不能为空", 200);
				t.show();
			} else {
				String uName = yhm_edit.getEditableText().toString().trim();
				if (TextUtils.isEmpty(uName)) {
					Toast t = CustomToastUtils.makeText(this,
							R.drawable.failtoast, "用户名不能为空", 200);
					t.show();
				} else {
					// A name passes at any length if some character takes more than one byte in
					// the default charset; otherwise it needs at least 6 chars. For example
					// "abcde" fails and "abcdef" passes, and under UTF-8 one CJK character passes
					// (3 bytes, 1 char).
					if (testMethod1(uName) || uName.length() >= 6) {
						// A value of 2 means the second pass matched the first; anything else
						// means the gesture is unconfirmed.
						if (TextUtils.isEmpty(thePassWord) || currentClickTime != 2) {
							CustomToastUtils.makeText(this,
									R.drawable.failtoast, "请正确设置登陆手势", 200)
									.show();
						} else {
							// Strips every comma, so a value such as "1,2,5" is sent as "125".
							thePassWord = thePassWord.replaceAll(",", "");
							netWork(uName, thePassWord, telValue, ideValue);
							isRequest = true;
						}
					} else {
						CustomToastUtils.makeText(this, R.drawable.failtoast,
								"用户名长度不正确", 200).show();
					}

				}
			}

		}

	}

	public boolean testMethod1(String s) {
		// Returns true only when the byte count exceeds the char count, that is, when at least one
		// character encodes to several bytes.
		int bytesLength = s.getBytes().length;
		int sLength = s.length();
		int hasNum = bytesLength - sLength;
		if (hasNum == 0) {
			return false;
		} else {
			if (hasNum > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/*
	 * name: loginName,password,mobile,verifycode
	 */
	private void netWork(String part1_una, String part1_pwd, String part1_tel,
			String part1_ide) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("loginName", part1_una);
		param.put("password", part1_pwd);
		param.put("mobile", part1_tel);
		param.put("verifycode", part1_ide);
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		param.put("currentPubKey", lp.getPubKey());

		// The string is laid out as ",token,,time,registrationId,bleFlag", with empty first and
		// third fields, before InDes.formatOriginalText transforms it. getCodeWork builds it the
		// same way.
		String thelast = "," + lp.getToken() + ",,"
				+ TimeTools.initCurrentTm() + "," + controlkey + ","
				+ lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);

		// After the first call the same request object is reused through resetParam, and the
		// callback set at creation still points here.
		if (task == null) {
			task = new UnRegisterRequest(this, true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, false);
		}
		task.exe();
	}

	// **************************获取验证码按钮状态

	private int mlCount = -1;
	private int currentstate;// 1为获取验正码0为倒计时中
	private Timer timer = null;
	private TimerTask taskTime = null;
	private Handler handler_Time = null;
	private Message msg = null;
	private int currentDJS = 30; // 默认30秒倒计时

	/**
	 * 获取验证码按钮状态
	 */
	private void curTheBtn(int sec) {
		// State 1 ignores sec and shows the resend label in orange; otherwise the remaining
		// seconds show in grey.
		if (currentstate == 1) {
			yz_btn.setText("重发");
			yz_btn.setTextColor(Color.parseColor("#ff5000"));
		} else {
			yz_btn.setText(sec + "");
			yz_btn.setTextColor(Color.parseColor("#717171"));
		}
	}

	/**
	 * 倒计时计算器
	 */
	@SuppressLint("HandlerLeak")
	private void goDaoJiShi() {
		if (handler_Time == null) {
			handler_Time = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {

					case 1:
						mlCount--;// 剩余秒数递减

						// At zero the state returns to 1 and both timer and taskTime are dropped.
						// A cancelled Timer cannot be reused and a TimerTask cannot be scheduled
						// twice, so the next countdown needs fresh objects.
						if (mlCount <= 0) {
							currentstate = 1;
							curTheBtn(0);
							timer.cancel();
							timer = null;
							taskTime = null;
						} else {
							// Only sec reaches the button. For a 30-second countdown mlCount % 60
							// equals mlCount, so the first tick takes 30 to 29 and the button
							// shows "29".
							int totalSec = mlCount;
							int min = totalSec / 60;
							int hours_time = min / 60;
							int days = hours_time / 24;
							int hours = hours_time % 24;
							int minutes = min % 60;
							int sec = totalSec % 60;
							try {
								currentstate = 0;
								curTheBtn(sec);
							} catch (Exception e) {
							}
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
			// mlCount is reloaded only at its initial -1 or after the countdown has reached 0.
			if (mlCount == -1 || mlCount == 0) {
				mlCount = currentDJS;
			}
			if (mlCount > 0) {
				if (taskTime == null) {
					taskTime = new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer's own daemon thread, so the count and view changes
							// are handed to handler_Time rather than done here.
							if (msg == null) {
								msg = new Message();
							} else {
								msg = Message.obtain();
							}
							msg.what = 1;
							handler_Time.sendMessage(msg);
						}
					};
				}
				timer = new Timer(true);
				// The first tick arrives one second after scheduling, then one per second.
				timer.schedule(taskTime, 1000, 1000);
			}
		}
	}

	private void getCodeWork(String mobile) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("flag", "register");
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		param.put("currentPubKey", lp.getPubKey());

		String thelast = "," + lp.getToken() + ",,"
				+ TimeTools.initCurrentTm() + "," + controlkey + ","
				+ lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);

		if (task_code == null) {
			task_code = new UnGetCodeRequest(this, true, param);
			task_code.setCallBack(this);
		} else {
			task_code.resetParam(param, false);
		}
		task_code.exe();

	}

	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object arg2) {
		// A connection failure shows a generic toast; any other failure shows the server message
		// from the matching task's result. Only task 4 clears isRequest so the user can retry, and
		// a failed code request leaves the countdown running.
		if (!isFinishing() && this != null) {
			if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
				if (taskCode == 4) {
					isRequest = false;
				}
				CustomToastUtils
						.makeText(getApplicationContext(), R.drawable.failtoast,
								getString(R.string.thenetunused), 200).show();
			} else {
				CommonResult c = null;
				if (taskCode == 4) {
					isRequest = false;
					c = (CommonResult) task.getResult();
				} else if (taskCode == 1) {
					c = (CommonResult) task_code.getResult();
				}
				if (c != null) {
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
	public void onTaskDone(int taskCode, Object arg2) {
		if (!isFinishing() && this != null) {
			if (lp != null) {
				// The BLE login flag is set to "N" after either task succeeds, including the code
				// request.
				lp.setIsBleLogin("N");
			}
			
			if (taskCode == 4) {
				CustomToastUtils.makeText(this, R.drawable.successtoast, "注册成功",
						200).show();
				// The register result provides the id saved as token, plus the mobile number and
				// name. The gesture is saved without commas, as it was sent.
				RegisterBase base = ((RegisterBase) arg2);
				if (lp != null && base != null) {
					lp.saveToken(base.id);
					lp.saveTel(base.mobile);
					lp.saveLoginName(base.name);
					lp.savePassWord(thePassWord.replaceAll(",", ""));
					Intent intent = new Intent(getApplicationContext(),
							TheBoundSomeActivity.class);
					// CLEAR_TOP removes any activities above the target in the task before this
					// screen finishes.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			} else if (taskCode == 1) {
				CustomToastUtils.makeText(this, R.drawable.successtoast,
						"验证码已发送到手机 \n请注意查收", 200).show();
			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onBackPressed() {
		// Back first closes the gesture panel without clearing it, unlike a tap on the tip texts,
		// which also resets lpwv, currentClickTime and thePassWord.
		if (thesetlayout.getVisibility() == View.VISIBLE) {
			thesetlayout.setVisibility(View.GONE);
		} else {
			// onFinishGoLogin already opens the login screen and finishes, then the default back
			// handling runs as well.
			onFinishGoLogin();
			super.onBackPressed();
		}
	}

	/**
	 * 各个返回键
	 */
	private void onFinishGoLogin() {
		Intent intent = new Intent(this, LoginPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer and removing queued messages keeps the handler from touching the
		// button after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		taskTime = null;
		if (handler_Time != null) {
			handler_Time.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onCompleteError() {

	}

	/**
	 * 0 means nothing drawn, 1 means the first pass is stored, 2 means the gesture is confirmed;
	 * register requires 2.
	 */
	private int currentClickTime;

	@Override
	public void onComplete(String password) {
		if (currentClickTime == 1) {
			// On a mismatch the count stays at 1, so only the confirmation must be redrawn.
			if (!password.equals(thePassWord)) {
				lpwv.markError();
				CustomToastUtils.makeText(this, R.drawable.successtoast,
						"两次手势输入不一致!", 200).show();
			} else {
				currentClickTime = 2;
				thesetlayout.setVisibility(View.GONE);
				szssbtn.setText("手势录入完成");
				lpwv.clearPassword();
			}
		} else {
			// A first pass, or a pass drawn after the panel was reopened, becomes the gesture to
			// confirm.
			thePassWord = password;
			thetopva.setText("录入成功!再一次确认!");
			currentClickTime = 1;
			lpwv.clearPassword();
		}
	}

	@Override
	public void ontouchListen() {

	}
}
