package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsManager;
import android.text.TextUtils;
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
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.activity.map.MyBaiduMapSomeActivity;
import com.youdao.control.config.ScreenInfo;
import com.youdao.control.config.TimeTools;
import com.youdao.control.fragment.Fragment_Social;
import com.youdao.control.fragment.homepage.Fragment_BreakPage;
import com.youdao.control.fragment.homepage.Fragment_MesPage;
import com.youdao.control.fragment.homepage.Fragment_SetPage;
import com.youdao.control.img.read.ImageCache;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.locdatabase.BlueAddressBase;
import com.youdao.control.locdatabase.LocalBlueAddressDao;
import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.BoundCarMNaction_Request;
import com.youdao.control.request.CarMess_Request;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarItemBase;
import com.youdao.control.request.database.MyCar_DetailBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.item.QCListItem;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its views, the callback for all three request tasks, the
 * push-refresh target and the gesture-pad listener, so each callback below tells its sources apart
 * by view id or task code.
 */
public class HomePageActivity extends
		DefaultActivity implements View.OnClickListener, TaskCallBack,
		ReceiverInterface4activity, LocusPassWordView.OnCompleteListener {

	private TextView tilteBtnRight;
	private ImageView thebrandlogo, theCenImg, gonetheview;
	private TextView theTopImg, theBottomImg, theLeftImg, theRightImg,
			theTopValue, thexhvalue, thedlvalue, thedzwlvalue, theDoorText,
			theWindowsText, thelyicon,thetopva;
	private RelativeLayout theFirstLayout, themmlayout;
	private Button radio_button0, radio_button1, radio_button2, radio_button3;
	private ListView changethelistview;
	private FrameLayout replace_layout;
	private CarMess_Request task;
	private boolean isNameRetried; //已补发一次车辆信息请求
	private BindCarListRequest task_all;
	private BoundCarMNaction_Request sendRequest;
	private Fragment_Social social;
	private MyCar_DetailBase carDetail;
	private ListViewAdapter adapter;
	private List<BindCarItemBase> database;
	private TextView titleName;
	/**
	 * Square pixel size used for the brand logo in toRefreshView and for list images in
	 * ListViewAdapter, read once from a dimension resource in initImageViewCon.
	 */
	private int w_;
	private ImageFetcher mImageFetcher;
	/**
	 * Track the selected state of theCenImg, theLeftImg and theRightImg; toRefreshView sets them
	 * from server status and the work and isClickCz methods flip them locally before any reply
	 * arrives.
	 */
	private boolean isFdjOpen, isDoorOpen, isWindowsOpen;
	private AlertDialog myDialog;
	private readThread mreadThread;
	/**
	 * Holds the launch extra; the value "1" shows the title back button and makes onBackPressed
	 * call backPress instead of the double-press exit.
	 */
	private String isTheCurrent;
	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;
	private SoundPool sp;// 声明一个SoundPool
	private int music1, music2, music3;
	/**
	 * Stream id returned by the last engine-sound play, kept so that turning the engine off can
	 * stop that sound.
	 */
	private int currentplaym1;
	/**
	 * Action the gesture password unlocks once it is entered correctly: 1 turns the engine off, 2
	 * works the door, 3 works the windows.
	 */
	private int currentTy;
	/**
	 * Time of the last back press that only showed the exit toast, compared in onBackPressed
	 * against a 1500 ms window.
	 */
	private long lastPressedBackTime;
	private LocbaseThread localthread;
	private LocusPassWordView lpwv;
	/**
	 * Sizes shared as static state; initHeight overwrites all four on every onCreate according to
	 * screen density.
	 */
	public static int defaultSize_wheel_item_height;
	public static int defaultSize_request_slt;
	public static int defaultSize_wheel_textsize;
	public static int defaultSize_wheel_textsize_center;

	@SuppressLint("HandlerLeak")
	private Handler hdrTimeOver = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				toLoadCurrentdate();
				break;
			case 2:
				if (!mBtAdapter.isEnabled()) {
					openTheBlueBooth();
				}
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with a non-null isTheCurrent string, because
		// initCenterView and onBackPressed call equals on it.
		isTheCurrent = getIntent().getExtras().getString("isTheCurrent");
		setContentView(R.layout.home_page);
		// The order matters: the layout must be inflated before initCenterView looks up views, and
		// the image fetcher must exist before any detail or list reply draws images with it.
		initLogin();
		initImageViewCon();
		initCenterView();
		initHeight();
		initMusic();
	}

	private void initMusic() {
		// Allows up to 10 simultaneous streams on the system audio stream; each load returns a
		// sound id that play uses later.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music1 = sp.load(this, R.raw.carstart, 1);
		music2 = sp.load(this, R.raw.door, 1);
		music3 = sp.load(this, R.raw.window, 1);
	}

	private void initHeight() {
		ScreenInfo info = new ScreenInfo(this);
		// The tests are strict, so a 320 dpi screen falls to the middle branch and gets item
		// height 40, text 30, centre text 46 and request size 160; only densities above 320 reach
		// the largest set.
		if (info.getDensityDpi() > 320) {
			HomePageActivity.defaultSize_wheel_item_height = 50;
			HomePageActivity.defaultSize_wheel_textsize = 40;
			HomePageActivity.defaultSize_wheel_textsize_center = 56;
			HomePageActivity.defaultSize_request_slt = 240;
		} else if (info.getDensityDpi() > 240) {
			HomePageActivity.defaultSize_wheel_item_height = 40;
			HomePageActivity.defaultSize_wheel_textsize = 30;
			HomePageActivity.defaultSize_wheel_textsize_center = 46;
			HomePageActivity.defaultSize_request_slt = 160;
		} else {
			HomePageActivity.defaultSize_wheel_item_height = 30;
			HomePageActivity.defaultSize_wheel_textsize = 20;
			HomePageActivity.defaultSize_wheel_textsize_center = 36;
			HomePageActivity.defaultSize_request_slt = 120;
		}
	}

	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "HomePageActivity");
		cacheParams.setMemCacheSizePercent(0.06f);
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this.getSupportFragmentManager(),
				cacheParams);
		// Both the width and the height of loaded images use this one value.
		w_ = getResources().getDimensionPixelSize(
				R.dimen.want_page_item_image_w_cq);
	}

	@SuppressWarnings("deprecation")
	private void initCenterView() {
		theFirstLayout = (RelativeLayout) findViewById(R.id.theFirstLayout);
		titleName = (TextView) findViewById(R.id.titleName);
		thebrandlogo = (ImageView) findViewById(R.id.thebrandlogo);
		tilteBtnRight = (TextView) findViewById(R.id.tilteBtnRight);
		tilteBtnRight.setOnClickListener(this);
		theTopImg = (TextView) findViewById(R.id.theTopImg);
		theTopImg.setOnClickListener(this);
		theBottomImg = (TextView) findViewById(R.id.theBottomImg);
		theBottomImg.setOnClickListener(this);
		theTopValue = (TextView) findViewById(R.id.theTopValue);
		thexhvalue = (TextView) findViewById(R.id.thexhvalue);
		thexhvalue.setOnClickListener(this);
		thedlvalue = (TextView) findViewById(R.id.thedlvalue);
		thedzwlvalue = (TextView) findViewById(R.id.thedzwlvalue);
		theCenImg = (ImageView) findViewById(R.id.theCenImg);
		theCenImg.setOnClickListener(this);
		theLeftImg = (TextView) findViewById(R.id.theLeftImg);
		theLeftImg.setOnClickListener(this);
		theRightImg = (TextView) findViewById(R.id.theRightImg);
		theRightImg.setOnClickListener(this);
		radio_button0 = (Button) findViewById(R.id.radio_button0);
		radio_button1 = (Button) findViewById(R.id.radio_button1);
		radio_button2 = (Button) findViewById(R.id.radio_button2);
		radio_button3 = (Button) findViewById(R.id.radio_button3);
		radio_button1.setOnClickListener(this);
		radio_button2.setOnClickListener(this);
		radio_button3.setOnClickListener(this);
		radio_button0.setOnClickListener(this);

		changethelistview = (ListView) findViewById(R.id.changethelistview);
		changethelistview.setFadingEdgeLength(0);
		changethelistview.setDividerHeight(0);
		adapter = new ListViewAdapter();
		changethelistview.setAdapter(adapter);
		// The position indexes database, which onTaskDone fills for task code 7; the chosen id is
		// passed to lp.saveCarId and its detail is loaded, then the list closes and tab 3 is
		// deselected.
		changethelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String cId = database.get(arg2).id;
				lp.saveCarId(cId);
				onStartWork(cId, false);
				changethelistview.setVisibility(View.GONE);
				radio_button3.setSelected(false);
			}
		});
		replace_layout = (FrameLayout) findViewById(R.id.replace_layout);
		theDoorText = (TextView) findViewById(R.id.theDoorText);
		theWindowsText = (TextView) findViewById(R.id.theWindowsText);
		thelyicon = (TextView) findViewById(R.id.thelyicon);
		thelyicon.setOnClickListener(this);

		themmlayout = (RelativeLayout) findViewById(R.id.themmlayout);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(this);
		thetopva = (TextView) findViewById(R.id.thetopva);
		thetopva.setText("请输入手势密码"); 
		gonetheview = (ImageView) findViewById(R.id.gonetheview);
		gonetheview.setOnClickListener(this);
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		// Only the exact value "1" enables the back button and its wider invisible touch area.
		if (isTheCurrent.equals("1")) {
			titleBtnLeft.setVisibility(View.VISIBLE);
			titleBtnLeft.setOnClickListener(this);
			title_left_invisible.setVisibility(View.VISIBLE);
			title_left_invisible.setOnClickListener(this);
		}
	}

	private void toRefreshView() {
		// Does nothing until the first detail reply has set carDetail.
		if (carDetail != null) {
			// Any status other than 0 counts as open, so a value such as 2 also selects the view.
			isFdjOpen = carDetail.engineStatus == 0 ? false : true;
			isDoorOpen = carDetail.doorStatus == 0 ? false : true;
			isWindowsOpen = carDetail.windowStatus == 0 ? false : true;
			titleName.setText(carDetail.plate);
			thexhvalue.setText("信号:" + carDetail.sign);
			thedlvalue.setText("电量:" + carDetail.battery);
			thedzwlvalue.setText("电子围栏:" + carDetail.fence);
			mImageFetcher.loadImage(carDetail.pictureUrl, thebrandlogo, w_, w_,
					0, true);
			if (isFdjOpen) {
				theCenImg.setSelected(true);
			} else {
				theCenImg.setSelected(false);
			}

			if (isDoorOpen) {
				theLeftImg.setSelected(true);
			} else {
				theLeftImg.setSelected(false);
			}
			if (isWindowsOpen) {
				theRightImg.setSelected(true);
			} else {
				theRightImg.setSelected(false);
			}

			String defaultStr;
			String defaultColor;
			// The engnick nickname is shown only when lp.getToken() equals customerId, engnick is
			// non-empty and usingid is a different user; in every other case nowcustomername is
			// shown. For example, if the token equals customerId but usingid also equals the
			// token, the label reads nowcustomername plus the action.
			if (isFdjOpen) {
				if (carDetail.customerId.equals(lp.getToken())
						&& !TextUtils.isEmpty(carDetail.engnick)
						&& !carDetail.usingid.equals(lp.getToken())) {
					defaultStr = carDetail.engnick + " 启动发动机";
				} else {
					defaultStr = carDetail.nowcustomername + " 启动发动机";
				}
				// Orange marks a running engine and green a stopped one; the local toggles use the
				// same two colours.
				defaultColor = "#fc862f";
			} else {
				if (carDetail.customerId.equals(lp.getToken())
						&& !TextUtils.isEmpty(carDetail.engnick)
						&& !carDetail.usingid.equals(lp.getToken())) {
					defaultStr = carDetail.engnick + " 关闭发动机";
				} else {
					defaultStr = carDetail.nowcustomername + " 关闭发动机";
				}
				defaultColor = "#449900";
			}
			setTheTopValue(defaultStr, defaultColor);

			// The door and window labels follow the same owner-nickname rule, but they compare the
			// name fields with lp.getLoginName() instead of a token.
			if (isDoorOpen) {
				theDoorText
						.setText((carDetail.customerId.equals(lp.getToken())
								&& !TextUtils.isEmpty(carDetail.doornick) && !carDetail.doorcustomername
									.equals(lp.getLoginName())) ? carDetail.doornick
								: carDetail.doorcustomername);
				theDoorText.setVisibility(View.VISIBLE);
			} else {
				theDoorText.setVisibility(View.GONE);
			}
			if (isWindowsOpen) {
				theWindowsText
						.setText((carDetail.customerId.equals(lp.getToken())
								&& !TextUtils.isEmpty(carDetail.winnick) && !carDetail.wincustomername
									.equals(lp.getLoginName())) ? carDetail.winnick
								: carDetail.wincustomername);
				theWindowsText.setVisibility(View.VISIBLE);
			} else {
				theWindowsText.setVisibility(View.GONE);
			}
		}
	}

	private void setTheTopValue(String str_, String strColor) {
		// Color.parseColor throws on a malformed string; every caller passes a fixed #rrggbb
		// literal.
		theTopValue.setTextColor(Color.parseColor(strColor));
		theTopValue.setText(str_);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void onStartWork(String carId, boolean isRequest) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("carId", carId);
		param.put("buyerid", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		StringBuilder builder = new StringBuilder();
		// The two commas in a row leave the second of the five fields empty; sendMnAction builds
		// the same layout with the command code in that slot and deviceId in the fourth.
		builder.append(TimeTools.getsjNum4F()).append(",").append(",")
				.append(lp.getToken()).append(",").append("xyz").append(",")
				.append(TimeTools.initCurrentTm());
		String thelast = builder.toString();
		param.put("thelast", thelast);
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		// The task is built once, with the first call's isRequest and this activity as callback;
		// later calls reuse it through resetParam with false, whatever isRequest they were given.
		if (task == null) {
			task = new CarMess_Request(this, isRequest, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, false);
		}
		task.exe();
	}

	/**
	 * Requests the cars bound to lp.getToken(); the reply arrives in onTaskDone as task code 7 and
	 * replaces database.
	 */
	private void onWorkList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		StringBuilder builder = new StringBuilder();
		builder.append(TimeTools.getsjNum4F()).append(",").append(",")
				.append(lp.getToken()).append(",").append("xyz").append(",")
				.append(TimeTools.initCurrentTm());
		String thelast = builder.toString();
		param.put("thelast", thelast);
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		if (task_all == null) {
			task_all = new BindCarListRequest(this, false, param);
			task_all.setCallBack(this);
		} else {
			task_all.resetParam(param, false);
		}
		task_all.exe();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.theCenImg) {
			// A login name equal to 游客 only toggles the screen through isClickCz and sends
			// nothing; starting the engine is still refused while the door shows open.
			if (lp.getLoginName().equals("游客")) {
				if (isFdjOpen) {
					isClickCz("xh");
				} else {
					if (isDoorOpen) {
						CustomToastUtils.makeText(this,
								R.drawable.failtoast,
								"请关闭车门", 200).show();
					} else {
						isClickCz("qd");
					}
				}
			} else {
				// Logged-in users need a network connection even for the Bluetooth path, because
				// this check runs first.
				if (!isNetworkConnected()) {
					CustomToastUtils.makeText(getApplicationContext(),
							R.drawable.failtoast,
							getString(R.string.thenetunused), 200).show();
				} else {
					// With a live Bluetooth link, the screen is toggled first and the command word
					// is then written to the socket, so the view changes even if the write fails.
					if (isCurrentBlueOrMes) {
						if (isFdjOpen) {
							isClickCz("xh");
							sendMessageHandle("熄火");
						} else {
							isClickCz("qd");
							sendMessageHandle("启动");
						}

					} else {
						// Without Bluetooth, the request goes to the server path, where ownership
						// and engine rules are checked.
						workSome_(1);
					}
				}
			}
		} else if (v.getId() == R.id.theLeftImg) {
			if (lp.getLoginName().equals("游客")) {
				if (isDoorOpen) {
					isClickCz("gm");
				} else {
					if (isFdjOpen) {
						CustomToastUtils.makeText(this,
								R.drawable.failtoast,
								"请先关闭发动机", 200).show();
					} else {
						isClickCz("km");
					}
				}
			} else {
				if (!isNetworkConnected()) {
					CustomToastUtils.makeText(getApplicationContext(),
							R.drawable.failtoast,
							getString(R.string.thenetunused), 200).show();
				} else {
					if (isCurrentBlueOrMes) {
						if (isDoorOpen) {
							isClickCz("gm");
							sendMessageHandle("关门");
						} else {
							isClickCz("km");
							sendMessageHandle("开门");
						}

					} else {
						workSome_(2);
					}
				}
			}
		} else if (v.getId() == R.id.theRightImg) {
			if (lp.getLoginName().equals("游客")) {
				if (isWindowsOpen) {
					isClickCz("gc");
				} else {
					isClickCz("kc");
				}
			} else {
				if (!isNetworkConnected()) {
					CustomToastUtils.makeText(getApplicationContext(),
							R.drawable.failtoast,
							getString(R.string.thenetunused), 200).show();
				} else {
					if (isCurrentBlueOrMes) {
						if (isWindowsOpen) {
							isClickCz("gc");
							sendMessageHandle("关窗");
						} else {
							isClickCz("kc");
							sendMessageHandle("开窗");
						}

					} else {
						// The window button skips workSome_ and applies its own rule: while the
						// engine runs, only the user in usingid may work the windows.
						if (isFdjOpen
								&& !carDetail.usingid.equals(lp.getToken())) {
							CustomToastUtils.makeText(
									this,
									R.drawable.failtoast,
									"车辆已经启动\n暂时不能操作车辆", 200).show();
						} else {
							workWindows();
						}
					}
				}

			}
		} else if (v.getId() == R.id.tilteBtnRight) {
			social = Fragment_Social.getInstance(this);
			social.setFragment_Social_Acitivity(this);
			social.sharedShow();
		} else if (v.getId() == R.id.radio_button0) {
			// Each tab passes the state it had before the tap, so tapping an already selected tab
			// closes it.
			initSetVisible(0, radio_button0.isSelected());
		} else if (v.getId() == R.id.radio_button1) {
			initSetVisible(1, radio_button1.isSelected());
		} else if (v.getId() == R.id.radio_button2) {
			initSetVisible(2, radio_button2.isSelected());
		} else if (v.getId() == R.id.radio_button3) {
			initSetVisible(3, radio_button3.isSelected());
		} else if (v.getId() == R.id.theTopImg) {
			Intent intent = new Intent(this, MyBaiduMapSomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if (v.getId() == R.id.theBottomImg) {
			// The track list needs deviceId, so the tap does nothing until a detail has loaded.
			if (carDetail != null) {
				Intent intent = new Intent(this, MyCarGjListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("deviceId", carDetail.deviceId);
				intent.putExtra("currentCarUrl", carDetail.pictureUrl);
				intent.putExtra("currentCarValue", carDetail.plate);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (v.getId() == R.id.thelyicon) {
			if (lp.getLoginName().equals("游客")) {
				CustomToastUtils.makeText(this,
						R.drawable.failtoast,
						"游客用户无权操作", 200).show();
			} else {
				// currentTagValue is 1 while a connection attempt is running, so repeated taps
				// start nothing; every failure and the already-connected case set it back to 2.
				if (currentTagValue != 1) {
					currentTagValue = 1;
					// If Bluetooth is already on, the chain starts at the address check (step 2);
					// otherwise the receiver is registered and the chain starts by turning the
					// adapter on.
					if (mBtAdapter.isEnabled()) {
						blueHandler.sendEmptyMessage(2);
					} else {
						initBlueBooth();
					}
				}
			}
		} else if (v.getId() == R.id.thexhvalue) {
			// 信号栏点击不做处理
		} else if (v.getId() == R.id.gonetheview) {
			setPwdLayoutGone();
		} else if (v.getId() == R.id.titleBtnLeft
				|| v.getId() == R.id.title_left_invisible) {
			backPress();
		}
	}

	/**
	 * Server-side control rules for tag 1 (engine) and tag 2 (door); nothing happens until
	 * carDetail has loaded.
	 */
	private void workSome_(int tag) {
		if (carDetail != null) {
			// While the engine runs for another user, a non-owner is always refused. An owner gets
			// a warning dialog for the engine, and confirming it leads to the gesture pad. For
			// example, an owner whose car is driven by someone else taps the engine, confirms,
			// enters the pattern, and onComplete with currentTy 1 calls workEngineClosed.
			if (isFdjOpen && !carDetail.usingid.equals(lp.getToken())) {
				if (!carDetail.usingid.equals(lp.getToken())
						&& !carDetail.customerId.equals(lp.getToken())) {
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"车辆已经启动\n暂时不能操作车辆", 200).show();
				} else if (!carDetail.usingid.equals(lp.getToken())
						&& carDetail.customerId.equals(lp.getToken())) {
					if (tag == 1) {
						alertDialogLogin(
								"警告",
								"车辆处于行驶状态，允许当前状态下操作，可能使车内外人员、本车及附近的财产面临安全风险！如果您终止当前操作，请选择“取消”。",
								"取消", "确定", tag);
					} else if (tag == 2) {
						CustomToastUtils.makeText(this,
								R.drawable.failtoast,
								"请先关闭发动机", 200).show();
					}
				}
			} else {
				// From here on the caller is the current user or the engine is off; turning a
				// running engine off still needs the gesture password, while starting it goes
				// straight to workEngine.
				if (tag == 1) {
					if (isFdjOpen) {
						currentTy = 1;
						themmlayout.setVisibility(View.VISIBLE);
					} else {
						workEngine();
					}
				} else if (tag == 2) {
					// Closing the door is always allowed; opening it is refused while the engine
					// runs.
					if (isDoorOpen) {
						workDoor();
					} else {
						if (isFdjOpen) {
							CustomToastUtils.makeText(this,
									R.drawable.failtoast, "车辆已经启动\n暂时不能操作车辆",
									200).show();
						} else {
							workDoor();
						}
					}
				} else if (tag == 3) {
					if (isFdjOpen) {
						if (carDetail.usingid.equals(lp.getToken())) {
							workWindows();
						} else {
							CustomToastUtils.makeText(this, R.drawable.failtoast,
									"车辆已经启动\n暂时不能操作车辆", 200).show();
						}
					} else {
						workWindows();
					}
				}
			}
		}
	}

	private void alertDialogLogin(String strTop, String strBody,
			String strBtnLeft, String strBtnRight, final int type) {
		// show() runs before setContentView on the window so that the custom layout replaces the
		// content the dialog created.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialogdefaultlayout);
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
		// Confirming only records the pending action in currentTy and shows the gesture pad; the
		// action itself runs in onComplete after a correct pattern.
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				currentTy = type;
				themmlayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onCompleteError() {

	}

	@Override
	public void ontouchListen() {

	}

	@Override
	public void onComplete(String password) {
		String strOldPwd = lp.getPassWord();
		if (!strOldPwd.equals(password.replaceAll(",", ""))) {
			thetopva.setText("密码不正确");
		} else {
			if (currentTy == 1) {
				workEngineClosed();
			} else if (currentTy == 2) {
				workDoor();
			} else if (currentTy == 3) {
				workWindows();
			}
			setPwdLayoutGone();
		}
	}

	private void setPwdLayoutGone() {
		// Clearing the drawn pattern here means the next time the pad opens it starts empty.
		themmlayout.setVisibility(View.GONE);
		lpwv.clearPassword();
	}

	/**
	 * Toggles according to the view's selected state rather than the flag; starting the engine is
	 * refused while the door is open.
	 */
	private void workEngine() {
		if (theCenImg.isSelected()) {
			workEngineClosed();
		} else {
			if (isDoorOpen) {
				CustomToastUtils.makeText(this,
						R.drawable.failtoast, "请关闭车门", 200).show();
			} else {
				// The screen is updated before the request is sent; the reload that sendMnAction
				// schedules replaces it with the server's state five seconds later.
				isFdjOpen = true;
				if (lp.getSoundValue()) {
					currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);
				}
				theCenImg.setSelected(true);
				setTheTopValue(lp.getLoginName() + " 启动发动机", "#fc862f");
				sendMnAction("AT8168");
			}
		}
	}

	private void workEngineClosed() {
		// Stops the running engine sound by its saved stream id before the engine is marked off.
		sp.stop(currentplaym1);
		isFdjOpen = false;
		theCenImg.setSelected(false);
		setTheTopValue(lp.getLoginName() + " 关闭发动机", "#449900");
		sendMnAction("AT8872");
	}

	/**
	 * Opening is refused while the engine runs; closing has no precondition.
	 */
	private void workDoor() {
		if (theLeftImg.isSelected()) {
			theLeftImg.setSelected(false);
			isDoorOpen = false;
			theDoorText.setVisibility(View.GONE);
			sendMnAction("AT7177");
		} else {
			if (isFdjOpen) {
				CustomToastUtils.makeText(this,
						R.drawable.failtoast, "请关闭发动机",
						200).show();
			} else {
				isDoorOpen = true;
				if (lp.getSoundValue()) {
					sp.play(music2, 1, 1, 0, 0, 1);
				}
				theLeftImg.setSelected(true);
				theDoorText.setVisibility(View.VISIBLE);
				theDoorText.setText(lp.getLoginName());
				sendMnAction("AT7577");
			}
		}

	}

	/**
	 * Has no engine check of its own; the callers decide whether window control is allowed.
	 */
	private void workWindows() {
		if (theRightImg.isSelected()) {
			theRightImg.setSelected(false);
			isWindowsOpen = false;
			theWindowsText.setVisibility(View.GONE);
			sendMnAction("AT7167");
		} else {
			isWindowsOpen = true;
			if (lp.getSoundValue()) {
				sp.play(music3, 1, 1, 0, 0, 1);
			}
			theRightImg.setSelected(true);
			theWindowsText.setVisibility(View.VISIBLE);
			theWindowsText.setText(lp.getLoginName());
			sendMnAction("AT7567");
		}
	}

	private void sendSms(String phoneNum, String textValue) {
		SmsManager smsManager = SmsManager.getDefault();
		if (textValue.length() > 70) {
			List<String> contents = smsManager.divideMessage(textValue);
			for (String sms : contents) {
				smsManager.sendTextMessage(phoneNum, null, sms, null, null);
			}
		}
	}

	private void sendMnAction(String requestCode) {
		// Does nothing until a car detail has loaded, because deviceId and mobileD come from it.
		if (carDetail != null) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("deviceId", carDetail.deviceId);
			param.put("mobileD", carDetail.mobileD);
			param.put("customerId", lp.getToken());
			param.put("currentPubKey", lp.getPubKey());
			StringBuilder builder = new StringBuilder();
			// For example, the engine-start code produces the fields random part, AT8168, token,
			// deviceId and time, joined by commas.
			builder.append(TimeTools.getsjNum4F()).append(",")
					.append(requestCode).append(",").append(lp.getToken())
					.append(",").append(carDetail.deviceId).append(",")
					.append(TimeTools.initCurrentTm());
			String thelast = builder.toString();
			param.put("thelastaction", thelast);
			String controlkey = JPushInterface
					.getRegistrationID(getApplicationContext());
			param.put("controlkey", controlkey);
			// Built once with true and this callback; later commands reuse it with new parameters.
			if (sendRequest == null) {
				sendRequest = new BoundCarMNaction_Request(this, true, param);
				sendRequest.setCallBack(this);
			} else {
				sendRequest.resetParam(param, true);
			}
			sendRequest.exe();
			// Each command schedules its own reload, so three quick taps queue three detail
			// requests five seconds after each tap.
			hdrTimeOver.postDelayed(new CurrentRun(1), 5000);
		}
	}

	/**
	 * isSelected is the tab's state before the tap. A selected tab closes whatever it opened and
	 * returns to the main layout; otherwise tabs 0 to 2 show replace_layout with their fragment,
	 * and tab 3 shows the car list over the main layout and refreshes it.
	 */
	private void initSetVisible(int tag, boolean isSelected) {
		if (isSelected) {
			replace_layout.setVisibility(View.GONE);
			setFirstVisible();
			changethelistview.setVisibility(View.GONE);
			if (tag == 0) {
				radio_button0.setSelected(false);
			} else if (tag == 1) {
				radio_button1.setSelected(false);
			} else if (tag == 2) {
				radio_button2.setSelected(false);
			} else if (tag == 3) {
				radio_button3.setSelected(false);
			}
		} else {
			if (tag == 0) {
				// Any open gesture pad is closed first, so a pending currentTy action is abandoned
				// when the page changes.
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);
				initViewSet();
				radio_button0.setSelected(true);
				radio_button1.setSelected(false);
				radio_button2.setSelected(false);
				radio_button3.setSelected(false);
			} else if (tag == 1) {
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);
				initViewMes();
				radio_button0.setSelected(false);
				radio_button1.setSelected(true);
				radio_button2.setSelected(false);
				radio_button3.setSelected(false);
			} else if (tag == 2) {
				setPwdLayoutGone();
				replace_layout.setVisibility(View.VISIBLE);
				theFirstLayout.setVisibility(View.GONE);
				changethelistview.setVisibility(View.GONE);
				initViewBreak();
				radio_button0.setSelected(false);
				radio_button1.setSelected(false);
				radio_button2.setSelected(true);
				radio_button3.setSelected(false);
			} else if (tag == 3) {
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

	/**
	 * Tabs 0, 1 and 2 each use a method of this shape that puts their own fragment class into
	 * main_replace_layout.
	 */
	private void initViewSet() {
		// 得到FragmentManager对象，该对象用来与Activity中的Fragment进行交互
		FragmentManager mgr = this.getSupportFragmentManager();
		// 得到FragmentTransction对象，该对象用来开启一个Fragment事务
		FragmentTransaction transaction = mgr.beginTransaction();
		// 获取Fragment的实例对象
		Fragment_SetPage fragment_page = (Fragment_SetPage) mgr
				.findFragmentByTag("fragment.home.page1");
		if (null == fragment_page) {
			fragment_page = new Fragment_SetPage();
		}
		// 通过事务的replace()方法将一个Fragment对象替换到主Activity中的main_replace_layout布局中
		transaction.replace(R.id.main_replace_layout, fragment_page);
		// 提交事务
		transaction.commit();
	}

	private void initViewMes() {
		// 得到FragmentManager对象，该对象用来与Activity中的Fragment进行交互
		FragmentManager mgr = this.getSupportFragmentManager();
		// 得到FragmentTransction对象，该对象用来开启一个Fragment事务
		FragmentTransaction transaction = mgr.beginTransaction();
		
		// 获取Fragment的实例对象
		Fragment_MesPage fragment_page = (Fragment_MesPage) mgr
				.findFragmentByTag("fragment.home.page2");
		if (null == fragment_page) {
			fragment_page = new Fragment_MesPage();
		}
		// 通过事务的replace()方法将一个Fragment对象替换到主Activity中的main_replace_layout布局
		transaction.replace(R.id.main_replace_layout, fragment_page);
		// 提交事务
		transaction.commit();
	}

	private void initViewBreak() {
		// 得到FragmentManager对象，该对象用来与Activity中的Fragment进行交互
		FragmentManager mgr = this.getSupportFragmentManager();
		// 得到FragmentTransction对象，该对象用来开启一个Fragment事务
		FragmentTransaction transaction = mgr.beginTransaction();
		// 获取Fragment的实例对象
		Fragment_BreakPage fragment_page = (Fragment_BreakPage) mgr
				.findFragmentByTag("fragment.home.page3");
		if (null == fragment_page) {
			fragment_page = new Fragment_BreakPage();
		}
		// 通过事务的replace()方法将一个Fragment对象替换到主Activity中的main_replace_layout布局
		transaction.replace(R.id.main_replace_layout, fragment_page);
		// 提交事务
		transaction.commit();
	}

	/**
	 * Reads the saved rows for lp.getToken() and performs all the database writes of selectById
	 * away from the main thread.
	 */
	private class LocbaseThread extends Thread {
		@Override
		public void run() {
			LocalBlueAddressDao db = new LocalBlueAddressDao(
					getApplicationContext());
			List<BlueAddressBase> locAlbums = db.selectList(lp.getToken());
			db.destroy();
			selectById(database, locAlbums);
		}
	}

	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object data) {
		// Network failures get a generic toast; other failures look up the result of the task
		// matching the code: 6 the detail task, 7 the list task, 22 the command task.
		if (!isFinishing() && this != null) {
			// 如果是网络异常
			if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
				CustomToastUtils.makeText(getApplicationContext(),
						R.drawable.failtoast,
						getString(R.string.thenetunused), 200).show();
			} else {
				CommonResult c = null;
				if (taskCode == 6) {
					c = (CommonResult) task.getResult();
				} else if (taskCode == 7) {
					c = (CommonResult) task_all.getResult();
				} else if (taskCode == 22) {
					c = (CommonResult) sendRequest.getResult();
				}
				if (c != null) {
					// Error code 5555 opens the login page with clear-top and sends a broadcast
					// whose action and gbvalue extra are both the string 发送广播; any other code
					// shows the server's msg.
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
								R.drawable.failtoast, c.msg, 200);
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
		if (!isFinishing() && this != null) {
			if (taskCode == 6) {
				// Task 6 is the car detail. carDetail and currentBlueStr are updated before any
				// retry, so controls and Bluetooth use the new values straight away.
				MyCar_DetailBase cItem = (MyCar_DetailBase) task.getResult();
				if (cItem != null) {
					carDetail = cItem;
					currentBlueStr = carDetail.bluetoothAddress;
					// An empty or literal "null" nowcustomername triggers one repeat request with
					// isRequest true. For example, if both replies say "null", the second one is
					// drawn anyway because isNameRetried is already true, and the flag is then
					// cleared for the next load.
					if(TextUtils.isEmpty(carDetail.nowcustomername)&&!isNameRetried){
						isNameRetried = true;
						onStartWork(lp.getCarId(), true);
					}else{
						if(carDetail.nowcustomername.equals("null")&&!isNameRetried){
							isNameRetried = true;
							onStartWork(lp.getCarId(), true);
						}else{
							isNameRetried = false;
							toRefreshView();
							lp.saveLogo(carDetail.pictureUrl_Big);
						}
					}
				}
			} else if (taskCode == 7) {
				BindCarListAdapter adapter_ = (BindCarListAdapter) result;
				List<BindCarItemBase> albums = adapter_.albumList;
				database = albums;
				adapter.notifyDataSetChanged();
				// A single car gets half the list height from the dimension resource, so with a
				// 200 px value one car gets 100 px; two or more get the full 200 px.
				if(database.size() == 1){
					RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) changethelistview.getLayoutParams();
					layoutParam.height = getResources().getDimensionPixelOffset(R.dimen.thefirstlsitviewheight)/2;
					changethelistview.setLayoutParams(layoutParam);
				}else{
					RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) changethelistview.getLayoutParams();
					layoutParam.height = getResources().getDimensionPixelOffset(R.dimen.thefirstlsitviewheight);
					changethelistview.setLayoutParams(layoutParam);
				}
				// Guest sessions never write the local Bluetooth-address table.
				if (!lp.getLoginName().equals("游客")) {
					localthread = new LocbaseThread();
					localthread.start();
				}

			} else if (taskCode == 22) {
				CustomToastUtils.makeText(this,
						R.drawable.failtoast, "请求发送成功",
						200).show();
			}
		}

	}

	/**
	 * Makes the local table match the server list. For example, with server cars A and B and local
	 * rows A and C, A is updated, B is inserted and C is deleted.
	 */
	private void selectById(List<BindCarItemBase> albums,
			List<BlueAddressBase> locAlbums) {
		for (int i = 0; i < albums.size(); i++) {
			boolean istheHasUpdate = false;
			BindCarItemBase cao = albums.get(i);
			for (int j = 0; j < locAlbums.size(); j++) {
				BlueAddressBase blueitem = locAlbums.get(j);
				// A row matches only when both the car id and the customer id agree with the
				// current token.
				if (blueitem.id.equals(cao.id)
						&& lp.getToken().equals(blueitem.customerid)) {
					istheHasUpdate = true;
					// isDelete set to true marks the row as matched, so the final loop keeps it;
					// only rows left false are deleted.
					blueitem.isDelete = true;
					blueitem.blueaddress = cao.bluetoothAddress;
					blueitem.nickname = lp.getLoginName();
					blueitem.plate = cao.plate;
					operateAlbum(2, blueitem);
					break;
				}
			}
			if (!istheHasUpdate) {
				BlueAddressBase blueItem = new BlueAddressBase();
				blueItem.id = cao.id;
				blueItem.blueaddress = cao.bluetoothAddress;
				blueItem.customerid = lp.getToken();
				blueItem.nickname = lp.getLoginName();
				blueItem.plate = cao.plate;
				operateAlbum(1, blueItem);
			}
		}
		for (int m = 0; m < locAlbums.size(); m++) {
			BlueAddressBase blueItem = locAlbums.get(m);
			if (!blueItem.isDelete) {
				operateAlbum(3, blueItem);
			}
		}
	}

	/**
	 * Opens and closes a DAO for each row: 1 inserts, 2 updates, and any other value deletes.
	 */
	private void operateAlbum(int operate, BlueAddressBase bluebase) {
		LocalBlueAddressDao db = new LocalBlueAddressDao(getApplicationContext());
		if (operate == 1) {
			db.insertAlbum(bluebase);
		} else if (operate == 2) {
			db.updateAlbum(bluebase);
		} else {
			db.deleteAlbum(bluebase);
		}
		db.destroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes one layer at a time: the gesture pad first, then a tab page, then the car
		// list, and only then leaves the screen.
		if (themmlayout.getVisibility() == View.VISIBLE) {
			setPwdLayoutGone();
		} else if (replace_layout.getVisibility() == View.VISIBLE) {
			replace_layout.setVisibility(View.GONE);
			setFirstVisible();
			radio_button0.setSelected(false);
			radio_button1.setSelected(false);
			radio_button2.setSelected(false);
		} else if (changethelistview.getVisibility() == View.VISIBLE) {
			changethelistview.setVisibility(View.GONE);
			radio_button3.setSelected(false);
		} else {
			if (isTheCurrent.equals("1")) {
				backPress();
			} else {
				long time = System.currentTimeMillis();
				// A second press within 1500 ms exits. For example, pressing at 0 ms shows the
				// toast and pressing again at 1200 ms exits, while a press at 1600 ms shows the
				// toast again and restarts the window.
				if (time - lastPressedBackTime < 1500) {
					super.onBackPressed();
				} else {
					lastPressedBackTime = time;
					Toast toast = Toast.makeText(this, "再按一次退出程序",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}

	private void setFirstVisible() {
		theFirstLayout.setVisibility(View.VISIBLE);
		// YouDaoMsgReceiver.hasNew is static, and it is consumed here so that returning to the
		// main layout reloads the detail once after a push.
		if(YouDaoMsgReceiver.hasNew){
			YouDaoMsgReceiver.hasNew = false;
			toLoadCurrentdate();
		}
	}

	public void onSetGoneView() {
		if (replace_layout.getVisibility() == View.VISIBLE) {
			replace_layout.setVisibility(View.GONE);
			setFirstVisible();
			radio_button0.setSelected(false);
			radio_button1.setSelected(false);
			radio_button2.setSelected(false);
		}
	}

	public void toLoadCurrentdate() {
		onStartWork(lp.getCarId(), false);
	}

	/**
	 * Returns null until the first detail reply arrives.
	 */
	public MyCar_DetailBase getBodyValue() {
		return carDetail;
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the database field directly, so notifyDataSetChanged must follow each time
			// onTaskDone replaces the list.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			QCListItem item;
			// Recycled rows are reused as QCListItem, since this adapter creates no other row
			// type.
			if (convertView == null) {
				item = new QCListItem(HomePageActivity.this);
			} else {
				item = (QCListItem) convertView;
			}
			item.update(database.get(position), position, mImageFetcher, w_);
			return item;
		}
	}

	@Override
	protected void onResume() {
		// Registering here and clearing in onPause means pushes reach receiver4RefreshView only
		// while the screen is in the foreground.
		YouDaoMsgReceiver.invite = this;
		// The detail reloads only when none is loaded yet or a push arrived; the bound-car list
		// reloads on every resume.
		if(carDetail==null || YouDaoMsgReceiver.hasNew){
			onStartWork(lp.getCarId(), false);
			YouDaoMsgReceiver.hasNew = false;
		}
		onWorkList();
		super.onResume();
	}

	@Override
	protected void onPause() {
		YouDaoMsgReceiver.invite = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sp.release();
		// The receiver is unregistered only if initBlueBooth registered it, and any error from
		// closing the socket is ignored during teardown.
		if (isSearchRegistered) {
			unregisterReceiver(searchDevices);
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public void receiver4RefreshView(String bunldate) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {
			obj = new JSONObject();
		}
		boolean cancleauthorization = obj.optBoolean("cancleauthorization");
		if (cancleauthorization) {
			String cancleCarId = obj.optString("canclecarId");
			String hascarId = obj.optString("hascarId");
			// A cancellation for a different car is ignored. For the current car, an empty or
			// literal "null" hascarId leaves the screen for TheBoundSomeActivity; otherwise the
			// replacement car is passed to lp.saveCarId and loaded.
			if (lp.getCarId().equals(cancleCarId)) {
				if (TextUtils.isEmpty(hascarId)) {
					initFinishTheCurent();
				} else {
					if (hascarId.equals("null")) {
						initFinishTheCurent();
					} else {
						lp.saveCarId(hascarId);
						toLoadCurrentdate();
					}
				}
			}
		} else {
			toLoadCurrentdate();
			toLetTheSoundOpen(obj);
		}
	}

	private void toLetTheSoundOpen(JSONObject obj) {
		// Missing keys read as 0. At most one sound plays, checked in the order door, engine,
		// windows, and only when sound is enabled.
		int doorStatus = obj.optInt("doorStatus");
		int engineStatus = obj.optInt("engineStatus");
		int windowStatus = obj.optInt("windowStatus");
		if (doorStatus == 1 && lp.getSoundValue()) {
			sp.play(music2, 1, 1, 0, 0, 1);
		} else if (engineStatus == 1 && lp.getSoundValue()) {
			currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);
		} else if (windowStatus == 1 && lp.getSoundValue()) {
			sp.play(music3, 1, 1, 0, 0, 1);
		}
	}

	private void initFinishTheCurent() {
		Intent intent = new Intent(this, TheBoundSomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	private boolean isSearchRegistered;

	/**
	 * Registers the receiver at most once, starts the blueHandler chain at step 0 and, five
	 * seconds later, asks the user through the system dialog if the adapter is still off.
	 */
	private void initBlueBooth() {
		// 注册Receiver来获取蓝牙设备相关的结果
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		if (!isSearchRegistered) {
			registerReceiver(searchDevices, intent);
			isSearchRegistered = true;
		}
		blueHandler.sendEmptyMessage(0);
		hdrTimeOver.postDelayed(new CurrentRun(2), 5000);
	}

	private void openTheBlueBooth() {
		if (!mBtAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 3 gets no special handling in onActivityResult.
			startActivityForResult(enableIntent, 3);
		}
	}

	private void openTheBlueBoothStrong() {
		if (!mBtAdapter.isEnabled()) {
			// Turns the adapter on without a user prompt; the result is checked by polling in
			// blueHandler step 1.
			mBtAdapter.enable();
		}
	}

	private void closedTheBlueBoothStrong() {
		mBtAdapter.disable();
	}

	private void initTheOpenTime() {
		Intent discoverIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
				500);
		startActivity(discoverIntent);
	}

	private void initStartSearchLoc() {
		mBtAdapter.startDiscovery();
	}

	private void initStopSearchLoc() {
		mBtAdapter.cancelDiscovery();
	}

	private boolean blueisReal(String strBlue) {
		// The platform check accepts only six colon-separated pairs of uppercase hex digits and
		// returns false for null, so a car with no address or a lowercase one stops at step 2.
		return BluetoothAdapter.checkBluetoothAddress(strBlue);
	}

	/**
	 * Copied from carDetail.bluetoothAddress on each detail reply; the connection chain reads it
	 * at steps 2 and 3.
	 */
	private String currentBlueStr;
	/**
	 * 2 means idle and 1 means a connection attempt is running; onClick starts a new attempt only
	 * when the value is not 1.
	 */
	private int currentTagValue = 2;

	private void getBlueDevicedFromBlueAddree(String strBlue) {
		deviceCar = mBtAdapter.getRemoteDevice(strBlue);
		// An unbonded device gets createBond called through reflection, and the outcome arrives
		// later in searchDevices as a bond-state broadcast; an already bonded device connects at
		// once.
		if (deviceCar.getBondState() != BluetoothDevice.BOND_BONDED) {
			Method createBondMethod = null;
			try {
				createBondMethod = BluetoothDevice.class
						.getMethod("createBond");
			} catch (NoSuchMethodException e) {
				currentTagValue = 2;
			}
			try {
				createBondMethod.invoke(deviceCar);
			} catch (IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				currentTagValue = 2;
			}
			thelyicon.setText("蓝牙配对");
		} else {
			clientThread = new clientThread();
			clientThread.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerChangeView = new Handler() {
		// Runs on the main thread with text that readThread received, so the view changes in
		// isClickCz happen on the UI thread.
		public void dispatchMessage(Message msg) {
			String strValue = (String) msg.obj;
			if (!TextUtils.isEmpty(strValue)) {
				isClickCz(strValue);
			}
		};
	};

	/**
	 * True after a successful socket connect and false after any connect, bond or write failure;
	 * onClick uses it to choose between the Bluetooth path and the server path.
	 */
	private boolean isCurrentBlueOrMes = false;
	@SuppressLint("HandlerLeak")
	private Handler blueHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				openTheBlueBoothStrong();
				blueHandler.sendEmptyMessage(1);
				thelyicon.setText("启动中");
				break;
			}
			case 1: {
				boolean isOpen = mBtAdapter.isEnabled();
				if (isOpen) {
					blueHandler.sendEmptyMessage(2);
				} else {
					blueHandler.sendEmptyMessage(1);
				}
				break;
			}
			case 2: {
				thelyicon.setText("检测车载蓝牙");
				boolean iscanuse = blueisReal(currentBlueStr);
				if (iscanuse) {
					blueHandler.sendEmptyMessage(3);
				} else {
					thelyicon.setText("设备地址不可用");
					isCurrentBlueOrMes = false;
					currentTagValue = 2;
				}
				break;
			}
			case 3: {
				getBlueDevicedFromBlueAddree(currentBlueStr);
				break;
			}
			case 4: {
				thelyicon.setText("连接失败");
				break;
			}
			case 5: {
				thelyicon.setText("已连接");
				break;
			}
			case 6: {
				closedTheBlueBoothStrong();
				break;
			}
			default:
				break;
			}
		};
	};
	private BroadcastReceiver searchDevices = new BroadcastReceiver() {
		// Every received extra is logged under its key before the action is handled.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Bundle extras = intent.getExtras();
			Object[] lstName = extras.keySet().toArray();

			// 显示所有收到的消息及其细节
			for (int i = 0; i < lstName.length; i++) {
				String keyName = lstName[i].toString();
				Log.e(keyName, String.valueOf(extras.get(keyName)));
			}
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 搜索到设备时不做处理
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A failed bond resets the link flags; a finished bond starts the connection
				// thread, just as an already bonded device does in getBlueDevicedFromBlueAddree.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					thelyicon.setText("蓝牙配对失败");
					isCurrentBlueOrMes = false;
					currentTagValue = 2;
					break;
				case BluetoothDevice.BOND_BONDING:
					thelyicon.setText("配对中...");
					break;
				case BluetoothDevice.BOND_BONDED:
					clientThread = new clientThread();
					clientThread.start();
					break;
				}
			}

		}
	};

	private Thread clientThread; // 客户端线程
	private BluetoothDevice deviceCar;
	private BluetoothSocket socket;

	private class clientThread extends Thread {
		/**
		 * Connecting blocks, so it runs on this thread; the status label goes through blueHandler,
		 * while the flags are written from here.
		 */
		public void run() {
			UUID uuid = UUID.fromString("0000fcf0-0000-1000-8000-00805f9b34fb");
			try {
				// An existing connected socket is reused and only reported; a new connection also
				// starts the reader.
				if (socket != null && socket.isConnected()) {
					blueHandler.sendEmptyMessage(5);
					isCurrentBlueOrMes = true;
					currentTagValue = 2;
				} else {
					socket = deviceCar.createRfcommSocketToServiceRecord(uuid);
					socket.connect();
					blueHandler.sendEmptyMessage(5);
					isCurrentBlueOrMes = true;
					mreadThread = new readThread();
					mreadThread.start();
				}
			} catch (IOException e) {
				blueHandler.sendEmptyMessage(4);
				isCurrentBlueOrMes = false;
				currentTagValue = 2;
			}
		}
	};

	/*
	 * 读取蓝牙连接数据的线程
	 */
	private class readThread extends Thread {

		/**
		 * Each successful read copies exactly the bytes received and decodes them with the
		 * platform default charset. One read becomes one message, so a command only matches in
		 * isClickCz when it arrives alone in a single read. The loop ends on the first read error.
		 */
		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;
			InputStream mmInStream = null;
			try {
				mmInStream = socket.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			while (true) {
				// Read from the InputStream
				try {
					if ((bytes = mmInStream.read(buffer)) > 0) {
						byte[] buf_data = new byte[bytes];
						for (int i = 0; i < bytes; i++) {
							buf_data[i] = buffer[i];
						}
						String s = new String(buf_data);
						Message msg = new Message();
						msg.obj = s;
						handlerChangeView.sendMessage(msg);
					}
				} catch (IOException e) {
					try {
						mmInStream.close();
					} catch (IOException e1) {
					}
					break;
				}
			}
		}
	}

	/**
	 * Applies the screen state for six two-letter codes without sending anything; any other text
	 * is ignored. For xh the top label reads a fixed text rather than the user's name.
	 */
	private void isClickCz(String command) {
		if (command.equals("km")) {
			isDoorOpen = true;
			if (lp.getSoundValue()) {
				sp.play(music2, 1, 1, 0, 0, 1);
			}
			theLeftImg.setSelected(true);
			theDoorText.setVisibility(View.VISIBLE);
			theDoorText.setText(lp.getLoginName());
		} else if (command.equals("gm")) {
			theLeftImg.setSelected(false);
			isDoorOpen = false;
			theDoorText.setVisibility(View.GONE);
		} else if (command.equals("qd")) {
			isFdjOpen = true;
			if (lp.getSoundValue()) {
				currentplaym1 = sp.play(music1, 1, 1, 0, 0, 1);
			}
			theCenImg.setSelected(true);
			setTheTopValue(lp.getLoginName() + " 启动发动机", "#fc862f");
		} else if (command.equals("xh")) {
			isFdjOpen = false;
			theCenImg.setSelected(false);
			setTheTopValue("发动机已关闭", "#449900");
			sp.stop(currentplaym1);
		} else if (command.equals("kc")) {
			isWindowsOpen = true;
			if (lp.getSoundValue()) {
				sp.play(music3, 1, 1, 0, 0, 1);
			}
			theRightImg.setSelected(true);
			theWindowsText.setVisibility(View.VISIBLE);
			theWindowsText.setText(lp.getLoginName());
		} else if (command.equals("gc")) {
			theRightImg.setSelected(false);
			isWindowsOpen = false;
			theWindowsText.setVisibility(View.GONE);
		}
	}

	private void sendMessageHandle(String msg) {
		// A null socket means no connection was ever made. After a failed write the socket is
		// closed but the field keeps it, so later sends reach the write again and end in the same
		// catch.
		if (socket == null) {
			Toast.makeText(this, "没有连接", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			OutputStream os = socket.getOutputStream();
			os.write(msg.getBytes());
			CustomToastUtils.makeText(this,R.drawable.failtoast,
					"发送了一条操作消息 : " + msg, 200).show();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {
			}
			isCurrentBlueOrMes = false;
			thelyicon.setText("连接断开");
		}
	}

	/**
	 * Lets a delayed post carry a message code: 1 reloads the detail and 2 checks whether
	 * Bluetooth is on.
	 */
	private class CurrentRun implements Runnable {

		private int currentTag;

		public CurrentRun(int currentTag) {
			this.currentTag = currentTag;
		}

		@Override
		public void run() {
			hdrTimeOver.sendEmptyMessage(currentTag);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}
}
