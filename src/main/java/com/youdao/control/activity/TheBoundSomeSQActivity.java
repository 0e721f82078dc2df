/*
 * Manages the list of users authorized to drive each of the account's cars, and lets the owner
 * add, re-authorize or revoke those users. onStart queries the server, and onTaskDone stores the
 * car list and shows the users of the selected car through the inner adapter. The picker, the
 * submit button and the per-row buttons then start further server requests, all of which report
 * back to onTaskDone or onTaskAbort. Revoking an activated user instead fetches a server time,
 * texts an encoded command to the car's own phone number, and waits up to 20 seconds for a push
 * reply or a timeout before reloading the list.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.youdao.control.config.ValidateUtil;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BoundCarReset_Request;
import com.youdao.control.request.BoundCarSqCancle_Request;
import com.youdao.control.request.BoundCarSqGet_Request;
import com.youdao.control.request.BoundCarSq_Request;
import com.youdao.control.request.BoundGetTimeAndIds_Request;
import com.youdao.control.request.adapter.CarSqListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.GetTimeAndIdsBase;
import com.youdao.control.request.database.SqCarItemBase;
import com.youdao.control.request.database.SqSecCarItemBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.item.SqListItem;
import com.youdao.control.ui.override.MaxLengthWatcher;
import com.youdao.control.ui.override.wheelView.WheelMain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// 多用户车辆授权 添加
public class TheBoundSomeSQActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, ReceiverInterface4activity {
	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;
	private ListView thesqview;
	private TextView bottom_t_left_id;
	private TextView bottom_t_right_id;
	/**
	 * Wheel picker inside pick_layout; it fills the plate chooser from str_AllPlate and reports
	 * the chosen index through getwv_year().
	 */
	private WheelMain wheelMain;
	private TextView cp_text_value;
	private RelativeLayout pick_layout;
	private Button submit_btn;
	private EditText sjh_text_value;
	private EditText sbmm_text_value;
	private ListViewAdapter adapter;
	private BoundCarSqGet_Request task; // 多用户车辆授权 查询

	// albumsAll 授权所有集合
	private List<SqCarItemBase> albumsAll;
	/**
	 * Authorized users of the currently selected car, and the data behind the list adapter; it
	 * stays null until the first query succeeds.
	 */
	private List<SqSecCarItemBase> database;
	/**
	 * Index into albumsAll of the selected car; every per-car action reads
	 * albumsAll.get(currentTag).
	 */
	private int currentTag;
	private BoundCarSq_Request task_send; // 多用户车辆授权 发送指令
	// 多用户车辆授权 重置 /删除
	private BoundCarReset_Request task_reset;
	private BoundCarSqCancle_Request cancle_request;
	private AlertDialog myDialog; // 弹框
	/**
	 * Plate names in the same order as albumsAll, so a picker index maps straight to a car.
	 */
	private String[] str_AllPlate;

	/**
	 * Plate to preselect when the car list arrives; it starts from the launching intent and is
	 * updated whenever the user picks or submits for a car.
	 */
	private String requestPlate;
	/**
	 * Phone number of the selected car's device (mobileD); toSendMess texts the revoke command to
	 * it.
	 */
	private String currentMobile;
	/**
	 * Work status of the selected car; the value "doing" blocks revoking.
	 */
	private String currentWorkstatus;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// The launching intent must carry extras holding "requestPlate", or getExtras() yields
		// null here.
		requestPlate = intent.getExtras().getString("requestPlate");
		setContentView(R.layout.boundcar_sq);
		initLogin();
		initView();
		initSmsValue();

		// 注册
		IntentFilter sentIntent = new IntentFilter("SENT_SMS_ACTION");
		// Listens for the "SENT_SMS_ACTION" broadcast that toSendMess attaches to each outgoing
		// text; onDestroy unregisters it.
		registerReceiver(sendMessage, sentIntent);
	}

	@Override
	protected void onDestroy() {
		if (sendMessage != null)
			unregisterReceiver(sendMessage);
		// Cancels the countdown so no timer ticks reach the handler after the activity is gone.
		stopTimerRun();
		super.onDestroy();
	}

	private void initView() {
		currentTag = 0;
		titleBtnLeft = (ImageButton) this.findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);

		title_left_invisible = (RelativeLayout) this
				.findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);

		thesqview = (ListView) this.findViewById(R.id.thesqview);
		thesqview.setFadingEdgeLength(0);
		thesqview.setDividerHeight(0);
		adapter = new ListViewAdapter();
		thesqview.setAdapter(adapter);

		cp_text_value = (TextView) this.findViewById(R.id.cp_text_value);
		cp_text_value.setOnClickListener(this);
		pick_layout = (RelativeLayout) this.findViewById(R.id.pick_layout);
		bottom_t_left_id = (TextView) this.findViewById(R.id.bottom_t_left_id);
		bottom_t_left_id.setOnClickListener(this);
		bottom_t_right_id = (TextView) this
				.findViewById(R.id.bottom_t_right_id);
		bottom_t_right_id.setOnClickListener(this);

		wheelMain = new WheelMain(pick_layout);
		submit_btn = (Button) this.findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);

		sjh_text_value = (EditText) this.findViewById(R.id.sjh_text_value);
		sbmm_text_value = (EditText) this.findViewById(R.id.sbmm_text_value);
		// Caps the nickname field at 6 characters.
		sbmm_text_value.addTextChangedListener(new MaxLengthWatcher(6,
				sbmm_text_value));

		// Touching either text field closes the plate picker; returning false leaves normal focus
		// and keyboard handling in place.
		sjh_text_value.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pick_layout.setVisibility(View.GONE); // 隐藏
				return false;
			}
		});

		sbmm_text_value.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pick_layout.setVisibility(View.GONE); // 隐藏
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bottom_t_left_id) { // 底部弹框 左按钮
			pick_layout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.bottom_t_right_id) { // 底部弹框 右按钮
			// Confirming the picker switches the whole screen to the chosen car: the list data,
			// plate, device number and work status all come from the same albumsAll entry.
			pick_layout.setVisibility(View.GONE);
			cp_text_value.setText(wheelMain.getCurrentValue1());
			currentTag = wheelMain.getwv_year();
			if (albumsAll != null && albumsAll.size() > 0) {
				database = albumsAll.get(currentTag).aList;
				requestPlate = albumsAll.get(currentTag).platename;
				currentMobile = albumsAll.get(currentTag).mobileD;
				currentWorkstatus = albumsAll.get(currentTag).workstatus;
				adapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.cp_text_value) {
			// Rebuilds the wheel from the current plate list each time it opens, so plates from
			// the latest query appear.
			wheelMain.initDateTimePicker("", str_AllPlate);
			pick_layout.setVisibility(View.VISIBLE); // 显示
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard so it does not cover the picker.
			imm.hideSoftInputFromWindow(sjh_text_value.getWindowToken(), 0);
		} else if (v.getId() == R.id.submit_btn) {
			// The cap of 8 counts the users already listed for the selected car; with 8 users the
			// request is refused before any input is checked.
			if (database != null && database.size() >= 8) {
				Toast myToast = CustomToastUtils.makeText(this,
						R.drawable.failtoast, "最多可授权8位用户", 200);
				myToast.show();
			} else {
				pick_layout.setVisibility(View.GONE);
				// Nothing can be submitted before a car list has loaded.
				if (albumsAll == null || albumsAll.isEmpty()) {
					return;
				}
				SqCarItemBase cI = albumsAll.get(currentTag);
				Editable et_CP = sjh_text_value.getEditableText();
				String mobile = et_CP.toString().trim(); // 手机号
				if (TextUtils.isEmpty(mobile)) {
					Toast myToast = CustomToastUtils.makeText(this,
							R.drawable.failtoast, "手机号不能为空", 200);
					myToast.show();
				} else if (!ValidateUtil.isMobileNO(mobile)
						|| mobile.length() != 11) {
					Toast myToast = CustomToastUtils.makeText(this,
							R.drawable.failtoast, "手机格式不正确", 200);
					myToast.show();
				} else {
					Editable et_YM = sbmm_text_value.getEditableText();
					String nck = et_YM.toString().trim(); // 昵称
					if (TextUtils.isEmpty(nck)) {
						Toast myToast = CustomToastUtils.makeText(this,
								R.drawable.failtoast, "昵称不能为空", 200);
						myToast.show();
					} else {
						// Keeps the submitted car preselected when the list reloads after the
						// request.
						requestPlate = cI.platename;
						sendWork(cI.carId, nck, cI.deviceId, mobile,
								cI.platename);
					}
				}
			}
		} else if (v.getId() == R.id.title_left_invisible
				|| v.getId() == R.id.titleBtnLeft) {
			finish();
		} else if (v.getId() == R.id.thecallbtn) {
			// The row's tag holds its list position, which indexes database.
			int tag = Integer.parseInt(v.getTag().toString());
			SqSecCarItemBase sqItem = database.get(tag);
			SqCarItemBase cI = albumsAll.get(currentTag);
			// Refuses to revoke while the car is in use and its current driver (usingid) is this
			// very user.
			if (!TextUtils.isEmpty(currentWorkstatus)
					&& currentWorkstatus.equals("doing")
					&& !TextUtils.isEmpty(cI.usingid)
					&& !TextUtils.isEmpty(sqItem.customerId)
					&& cI.usingid.equals(sqItem.customerId)) {
				Toast myToast = CustomToastUtils.makeText(this,
						R.drawable.failtoast, "授权用户正在使用车辆\n操作失败", 200);
				myToast.show();
			} else if (sqItem.validity == 1) { // 如果绑定并激活 提示删除
				alertDialogLogin("提示", "确定要对用户取消授权吗?", "取消", "确定", 1, sqItem);
			} else {
				alertDialogLogin("提示", "确定要对用户取消授权吗?", "取消", "确定", 4, sqItem);
			}
		} else if (v.getId() == R.id.cxsqbtn) {
			// Re-authorization always goes through dialog type 2, which falls into the dialog's
			// final branch.
			int tag = Integer.parseInt(v.getTag().toString());
			alertDialogLogin("提示", "确定要对用户重新授权吗?", "取消", "确定", 2,
					database.get(tag));
		}
	}

	/**
	 * 取消授权
	 * 
	 * @param carId
	 * @param userId
	 * @param devicedId
	 */
	private void toDeleteUser(String carId, String userId, String devicedId) {
		// Builds the server revoke request; cancle_request is created once and reused, and its
		// result arrives in onTaskDone or onTaskAbort with code 18.
		Map<String, String> param = new HashMap<String, String>();
		param.put("carId", carId); // 车辆Id
		param.put("userId", userId); // 用户Id
		param.put("currentPubKey", lp.getPubKey()); // 服务公钥

		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);

		// Six comma-separated fields: the "QZ" prefix, login token, device id, current time, push
		// registration id and the BLE-login flag. InDes.formatOriginalText then transforms the
		// string.
		String thelast = "QZ," + lp.getToken() + "," + devicedId + ","
				+ TimeTools.initCurrentTm() + "," + controlkey + ","
				+ lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		if (cancle_request == null) {
			cancle_request = new BoundCarSqCancle_Request(this, true, param);
			cancle_request.setCallBack(this);
		} else {
			cancle_request.resetParam(param, true);
		}
		cancle_request.exe();
	}

	// type == 1 发送取消授权指令
	// type == 4 请求取消授权
	// 其他 发送重新授权指令
	private void alertDialogLogin(String strTop, String strBody,
			String strBtnLeft, String strBtnRight, final int type,
			final SqSecCarItemBase cBase) {
		// A new dialog is built on every call and stored in myDialog, so both button listeners
		// dismiss the one just shown.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialoglayout);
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
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// The car's work status is checked again at confirm time, because a reload may
				// have changed it while the dialog was open.
				if (type == 1) {
					if (!TextUtils.isEmpty(currentWorkstatus)
							&& currentWorkstatus.equals("doing")) {
						Toast myToast = CustomToastUtils.makeText(
								getApplicationContext(), R.drawable.failtoast,
								"车辆正在使用,不能取消授权", 200);
						myToast.show();
					} else {
						// Fetches a server time first; onTaskDone (code 53) then sends the revoke
						// SMS with that time.
						onWorkGetTime(cBase.deviceId, cBase.authorizedVehicle,
								cBase.id, cBase.customerId, true);
					}
				} else if (type == 4) {
					toDeleteUser(cBase.authorizedVehicle, cBase.id,
							cBase.deviceId);
				} else {
					sendWorkReSet(cBase.deviceId, cBase.phone, cBase.id);
				}
			}
		});
	}

	// onStart();载入数据
	@Override
	public void onStart() {
		// The query only runs while no data is held, so coming back to the activity does not
		// refetch; the action handlers reload explicitly.
		if (database == null) {
			loadParamsAwork();// 做网络查询操作
		}
		super.onStart();
	}

	// 查询授权接口
	private void loadParamsAwork() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey()); // 服务公钥

		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);

		// Same six-field layout as in toDeleteUser, but the prefix and device-id fields are left
		// empty.
		String thelast = "," + lp.getToken() + "," + ","
				+ TimeTools.initCurrentTm() + "," + controlkey + ","
				+ lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		// The request object is made once with the callback set; later calls only swap its
		// parameters.
		if (task == null) {
			task = new BoundCarSqGet_Request(this, true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, false);
		}
		task.exe();
	}

	// 车辆授权-授权发送指令接口
	private void sendWork(String carId, String nick, String deviceId,
			String mobile, String plate) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("customerId", lp.getToken());
		param.put("carId", carId);
		param.put("nick", nick);
		param.put("deviceId", deviceId);
		param.put("mobile", mobile);
		param.put("plate", plate);
		param.put("currentPubKey", lp.getPubKey()); // 服务公钥
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		String thelast = "," + lp.getToken() + "," + ","
				+ TimeTools.initCurrentTm() + "," + controlkey + ","
				+ lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		if (task_send == null) {
			task_send = new BoundCarSq_Request(this, true, param);
			task_send.setCallBack(this);
		} else {
			task_send.resetParam(param, true);
		}
		task_send.exe();
	}

	// 车辆授权-重置发送指令接口
	private void sendWorkReSet(String deviceId, String mobile, String userId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("userId", userId);
		param.put("deviceId", deviceId);
		param.put("currentPubKey", lp.getPubKey()); // 服务公钥
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		String thelast = "," + lp.getToken() + "," + ","
				+ TimeTools.initCurrentTm() + "," + controlkey + ","
				+ lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		if (task_reset == null) {
			task_reset = new BoundCarReset_Request(this, true, param);
			task_reset.setCallBack(this);
		} else {
			task_reset.resetParam(param, true);
		}
		task_reset.exe();
	}

	/**
	 * Draws one row per authorized user of the selected car and returns zero rows while database
	 * is null.
	 */
	private class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return database == null ? 0 : database.size();
		}

		@Override
		public Object getItem(int pos) {
			return database == null ? Integer.valueOf(0) : database.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View cache, ViewGroup parent) {
			SqListItem column_item;
			// 先判断缓存cache是否为空，为空的话就新建item对象，不为空的直接用用缓存
			if (cache == null) {
				column_item = new SqListItem(TheBoundSomeSQActivity.this,
						TheBoundSomeSQActivity.this);
			} else {
				column_item = (SqListItem) cache;
			}
			SqSecCarItemBase sc = database.get(pos);
			// The activity is passed to each row as its click listener, so the row buttons
			// (thecallbtn, cxsqbtn) come back to onClick.
			column_item.update(sc, pos);
			return column_item;
		}
	}
	/**
	 * Seconds left in the SMS reply countdown; -1 before the first run and 0 after a stop, and
	 * either value makes goToGetCallBack load it from currentDJS.
	 */
	private int mlCount = -1;

	// 定时器
	private Timer timer = null;
	private TimerTask task_action = null;
	private Handler handler_Time = null;
	private Message msg_action = null;

	// 发送短信指令
	/**
	 * 要发送号码参数：currentMobile
	 * 
	 * @param deviceId_          设备
	 * @param authorizedVehicle_ 车辆Id
	 * @param id_                用户Id
	 * @param customerId_        用户Id
	 * @param currentTime
	 */
	private void toSendMess(String deviceId_, String authorizedVehicle_,
			String id_, String customerId_, String currentTime) {
		// 生成加密key字串
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		// Same six-field key as in toDeleteUser, but it uses the time the server returned rather
		// than the local clock.
		String thelast = "QZ," + lp.getToken() + "," + deviceId_ + ","
				+ currentTime + "," + controlkey + "," + lp.getIsBleLogin();
		// The formatted key is Base64-encoded and then URL-encoded. The encoding exception cannot
		// happen for UTF-8, so the catch leaves the Base64 value.
		String defaultKey = Base64.encode(InDes.formatOriginalText(thelast)
				.getBytes());
		try {
			defaultKey = URLEncoder.encode(defaultKey.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The SMS body is the encoded key followed by the vehicle id, the authorization id and the
		// customer id, all comma-separated.
		String defaultStr = defaultKey + "," + authorizedVehicle_ + ","
				+ id_ + "," + customerId_;

		String str = defaultStr;
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", 1);
		// The sent intent carries sendMess=1 and is delivered to the receiver registered in
		// onCreate.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent,
				0);
		SmsManager smsManager = SmsManager.getDefault(); // 获取短信管理器
		smsManager.sendTextMessage(currentMobile, null, str, sentPI, null); // 发送短信
		setDialoadShow();
		// Sets the reply wait to 20 seconds before starting or restarting the countdown.
		currentDJS = 20;
		goToGetCallBack(); // 等待回调
	}

	private int currentDJS; // 总时间

	@SuppressLint("HandlerLeak")
	private void goToGetCallBack() {
		// The handler is created once and runs on the main thread; each message with what 1 is one
		// tick.
		if (handler_Time == null) {
			handler_Time = new Handler() {
				@Override
				public void handleMessage(Message msg_) {
					switch (msg_.what) {
					case 1:
						mlCount--;
						// When the count reaches 0, the loading dialog is hidden and hdrTimeOver
						// reloads the list. For example, mlCount 20 and 20 ticks at 1-second
						// intervals trigger the reload about 20 seconds after sending.
						if (mlCount == 0) {
							setDialoadGone();
							hdrTimeOver.sendEmptyMessage(1); // 说明时间到
						}
						break;
					}
					super.handleMessage(msg_);
				}
			};
		}
		// A new timer starts only when none is running, with its first tick after 1000 ms.
		if (timer == null) { // 首次进入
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
				timer.schedule(task_action, 1000, 1000); // 每1000ms执行1次
			}
		} else {
			// 定时器已经运行了，如果currentDJS 与mlCount 不相同，则直接刷新mlCount
			if (currentDJS != mlCount) {
				mlCount = currentDJS;
			}
		}
	}

	// 停止计时 清空数据
	private void stopTimerRun() {
		// Stopping clears the timer and task so the next goToGetCallBack creates fresh ones, and
		// sets mlCount to 0 so it reloads from currentDJS.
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
		// Hiding the loading dialog also ends the countdown, so no timeout reload follows.
		stopTimerRun();
		super.hitDialoadGone();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * @param deviceId_
	 * @param authorizedVehicle_
	 *            车辆Id
	 * @param id_
	 *            用户Id
	 * @param customerId_
	 * @param isHasLoad
	 *            是否出现loading
	 */
	private void onWorkGetTime(String deviceId_, String authorizedVehicle_,
			String id_, String customerId_, boolean isHasLoad) {
		// The ids travel as request parameters; onTaskDone reads the same-named fields back from
		// the GetTimeAndIdsBase result to build the SMS.
		Map<String, String> param = new HashMap<String, String>();
		param.put("reqMessDeviced", deviceId_);
		param.put("reqMessAuthorized_", authorizedVehicle_);
		param.put("reqMessId", id_);
		param.put("reqMessCustomerId", customerId_);
		BoundGetTimeAndIds_Request task_getTime = new BoundGetTimeAndIds_Request(
				this, isHasLoad, param);
		task_getTime.setCallBack(this);
		task_getTime.exe();
	}

	// task
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object data) {
		if (!isFinishing() && this != null) {
			// A connection failure only shows the network message; any other failure looks up the
			// result of the request matching the task code.
			if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
				Toast myToast = CustomToastUtils.makeText(
						getApplicationContext(), R.drawable.failtoast,
						getString(R.string.thenetunused), 200);
				myToast.show();
			} else {
				CommonResult c = null;
				if (taskCode == 16) {
					c = (CommonResult) task.getResult();
				} else if (taskCode == 17) {
					c = (CommonResult) task_send.getResult();
					// When adding a user fails, the list is still reloaded.
					loadParamsAwork();
				} else if (taskCode == 32) {
					c = (CommonResult) task_reset.getResult();
				} else if (taskCode == 53) {
					Toast myToast = CustomToastUtils.makeText(
							getApplicationContext(), R.drawable.failtoast,
							"获取时间失败", 200);
					myToast.show();
					// A failed time fetch has no CommonResult, so it returns after its own toast.
					return;
				} else if (taskCode == 18) {
					c = (CommonResult) cancle_request.getResult();
				}
				if (c != null) {
					// Error code 5555 opens the login page with clear-top and broadcasts to other
					// components; any other error shows the server's message.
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
						if (t != null)
							t.show();
					}
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (!isFinishing() && this != null) {
			if (lp != null) {
				// Every successful callback resets the BLE-login flag to "N" before handling the
				// result.
				lp.setIsBleLogin("N");
			}
			// Codes 17 (add) and 32 (reset) share the same success toast, and the list is reloaded
			// afterwards.
			if (taskCode == 17 || taskCode == 32) {
				Toast myToast = CustomToastUtils.makeText(this,
						R.drawable.failtoast, "授权成功\n授权有效期30分钟", 200);
				myToast.show();
				loadParamsAwork();
			} else if (taskCode == 53) {
				GetTimeAndIdsBase getBase = (GetTimeAndIdsBase) result;
				// The SMS is sent only when the server returned a non-empty time.
				if (getBase != null && !TextUtils.isEmpty(getBase.dataTime)) {
					toSendMess(getBase.reqMessDeviced,
							getBase.reqMessAuthorized_, getBase.reqMessId,
							getBase.reqMessCustomerId, getBase.dataTime);
				}
			} else {
				if (taskCode == 18) {
					Toast myToast = CustomToastUtils.makeText(this,
							R.drawable.failtoast, "取消成功", 200);
					myToast.show();
					loadParamsAwork();
				} else {
					// Any remaining code is treated as the query result and cast to
					// CarSqListAdapter.
					CarSqListAdapter carAdapter = (CarSqListAdapter) result;
					List<SqCarItemBase> albums = carAdapter.albumList;
					albumsAll = albums;
					str_AllPlate = new String[albums.size()];
					currentTag = 0;
					// Picks the car whose plate equals requestPlate, defaulting to index 0. For
					// plates [A, B, C] with requestPlate B, currentTag becomes 1; with no match it
					// stays 0.
					for (int i = 0; i < albums.size(); i++) {
						SqCarItemBase sItem = albums.get(i);
						str_AllPlate[i] = sItem.platename;
						if (sItem.platename.equals(requestPlate))
							currentTag = i;
					}
					// With an empty list, the plate array is emptied but database and the view
					// keep their earlier contents.
					if (albums.size() > 0) {
						SqCarItemBase sItem = albums.get(currentTag);
						database = sItem.aList;
						currentMobile = sItem.mobileD;
						currentWorkstatus = sItem.workstatus;
						adapter.notifyDataSetChanged();
						cp_text_value.setText(sItem.platename);
					}
				}

			}
		}
	}

	/**
	 * 进入页面时绑定接收推送消息能力接口
	 */
	@Override
	protected void onResume() {
		// Registers this activity as the target for push messages only while it is in the
		// foreground; onPause clears it.
		YouDaoMsgReceiver.invite = this;
		super.onResume();
	}

	/**
	 * 离开改页面的，需要解除绑定，接收推送消息能力接口
	 */
	@Override
	protected void onPause() {
		YouDaoMsgReceiver.invite = null;
		super.onPause();
	}

	@Override
	public void receiver4RefreshView(String bunldate) {
		// A body that is not valid JSON is ignored.
		JSONObject obj = null;
		try {
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {
		}
		if (obj == null) {
			return;
		}
		String key = obj.optString("key");
		// The keys "YZM" or "RZB" trigger a reload of the list.
		if (!TextUtils.isEmpty(key)
				&& (key.equals("YZM") || key.equals("RZB"))) {
			loadParamsAwork();
		}
		// Any parsed push hides the loading dialog; through hitDialoadGone this also stops the
		// countdown.
		setDialoadGone();
		String resultCode = obj.optString("resultCode");
		if (!TextUtils.isEmpty(resultCode)) {
			// A non-zero result code is mapped by getErrorCodeValue, and a toast appears only when
			// it yields text.
			if (!resultCode.equals("0")) {
				String strdefault = getErrorCodeValue(resultCode);
				if (!TextUtils.isEmpty(strdefault)) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"取消授权失败\n" + strdefault, 200).show();
				}
			} else {
				// A zero result code counts as success only when controlkey is "qxsq", which then
				// reloads the list.
				String str_default = obj.optString("controlkey");
				if (!TextUtils.isEmpty(str_default)
						&& str_default.equals("qxsq")) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"取消授权请求成功", 200).show();
					loadParamsAwork();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Message 1 is sent when the SMS countdown runs out; the list is reloaded to show any
			// change.
			if (msg.what == 1) { // 倒计时结束
				loadParamsAwork();
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onFinishTheActivity() {
		// Hook that closes this screen when it is asked to finish.
		finish();
	}

}
