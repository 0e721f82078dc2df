/*
 * Runs a Bluetooth Low Energy login screen: saved accounts are loaded from a local database into
 * an expandable list of groups and children, and choosing a child records it and either shows the
 * pattern-password panel or starts Bluetooth. A completed pattern is written to a GATT
 * characteristic, and a reply broadcast whose first line is "success" passes the chosen entry's
 * fields to the lp save calls and opens the home page. The bound BluetoothLeService and the
 * registered broadcast receiver drive shared state, chiefly mConnected, mDeviceAddress and the two
 * characteristics, while a one-second timer reports failure when no reply arrives within the
 * countdown.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.control.BluetoothLeService;
import com.youdao.control.R;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.locdatabase.BlueAddressBase;
import com.youdao.control.locdatabase.LocalBlueAddressDao;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.item.BlueLoginHeaderView;
import com.youdao.control.ui.listview.item.HelpChildView;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as both the click listener for the title bar and panel and the completion listener for
 * the pattern view.
 */
@SuppressLint("NewApi")
public class TheBlueLoginActivity extends DefaultActivity implements
		View.OnClickListener, LocusPassWordView.OnCompleteListener {

	private TextView titleName;
	private ImageButton titleBtnLeft;
	private TextView titleNameRight;

	private ExpandableListView expandableListView;
	private ListViewAdapter adapter;

	/**
	 * Index of the one expanded group, or -1 when all groups are collapsed.
	 */
	private int sign = -1;

	private RelativeLayout title_left_invisible;

	private LocusPassWordView lpwv;

	private TextView thetopwz;
	private TextView thetopvalue;
	private RelativeLayout thesetlayout;

	/**
	 * Group rows; aHelp1 runs parallel, so index i of aHelp1 holds the children of currentTitle
	 * index i.
	 */
	private List<BlueAddressBase> currentTitle;
	private List<List<BlueAddressBase>> aHelp1;

	/**
	 * Ticks left in the reply countdown: -1 before the first start, 0 after stopTimerRun, and
	 * reloaded from currentDJS in either case.
	 */
	private int mlCount = -1;
	private Timer timer = null;
	private TimerTask task_action = null;

	/**
	 * Starting tick count for the countdown, set to 10 in onComplete.
	 */
	private int currentDJS;

	private String thePassWord;
	/**
	 * Entry picked in the child list; its fields are saved once the device answers "success".
	 */
	private BlueAddressBase currentAddressBase;

	private Handler handler_Time = null;

	private Message msg_action = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mes_page);
		// initData must run before initView because the adapter reads both lists, and initView
		// must run before the receiver is registered because the receiver writes to titleNameRight
		// and thesetlayout.
		initLogin();
		initData();
		initView();
		initBlueManager();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		toOpenService(); // 开启service服务
	}

	@Override
	protected void theLocNetConUse() {
	}

	/**
	 * Builds the two parallel lists: one query for the groups, then a further query per group
	 * keyed by its customerid, so n groups cost n+1 database opens.
	 */
	private void initData() {
		currentTitle = new ArrayList<BlueAddressBase>();
		aHelp1 = new ArrayList<List<BlueAddressBase>>();
		LocalBlueAddressDao db = new LocalBlueAddressDao(
				getApplicationContext());
		List<BlueAddressBase> locAlbums = db.selectListSize();
		// Each DAO is released as soon as its query returns; none is kept open.
		db.destroy();
		for (int i = 0; i < locAlbums.size(); i++) {
			BlueAddressBase blu = locAlbums.get(i);
			blu.isShowSec = false;
			currentTitle.add(blu);
			List<BlueAddressBase> itemList = getchildItem(blu.customerid);
			aHelp1.add(itemList);
		}
	}

	/**
	 * Opens its own DAO for each call, so initData opens one per group.
	 */
	private List<BlueAddressBase> getchildItem(String customerid) {
		LocalBlueAddressDao db = new LocalBlueAddressDao(
				getApplicationContext());
		List<BlueAddressBase> locAlbums = db.selectList(customerid);
		db.destroy();
		return locAlbums;
	}

	private void initView() {
		this.thetopwz = (TextView) findViewById(R.id.thetopwz);
		this.thetopwz.setOnClickListener(this);
		this.thetopvalue = (TextView) findViewById(R.id.thetopva);
		this.thesetlayout = (RelativeLayout) findViewById(R.id.thesetlayout);

		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(this);
		this.titleName = (TextView) findViewById(R.id.titleName);
		this.titleName.setText("蓝牙登陆");
		this.titleNameRight = (TextView) findViewById(R.id.titleNameRight);
		this.titleNameRight.setOnClickListener(this);
		this.title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		this.title_left_invisible.setOnClickListener(this);
		this.titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		this.titleBtnLeft.setOnClickListener(this);
		expandableListView = (ExpandableListView) findViewById(R.id.listcur);
		expandableListView.setFadingEdgeLength(0);
		expandableListView.setDividerHeight(0);
		adapter = new ListViewAdapter();
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);
		// 同一时间只展开一个分组
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// Keeps at most one group open: with sign -1, clicking 2 expands it and sets
					// sign 2; clicking 2 again collapses it and resets -1; clicking 4 while 2 is
					// open collapses 2 and expands 4. Returning true stops the list from also
					// toggling the group itself.
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						if (sign == -1) {
							expandableListView.expandGroup(groupPosition);
							expandableListView.setSelectedGroup(groupPosition);
							sign = groupPosition;
						} else if (sign == groupPosition) {
							expandableListView.collapseGroup(sign);
							sign = -1;
						} else {
							expandableListView.collapseGroup(sign);
							expandableListView.expandGroup(groupPosition);
							expandableListView.setSelectedGroup(groupPosition);
							sign = groupPosition;
						}
						return true;
					}
				});

		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Shows the chosen nickname and stores the entry; when already connected
						// the password panel opens at once, otherwise Bluetooth is started and the
						// GATT-connected broadcast opens the panel later.
						thetopvalue
								.setText("用户名:"
										+ aHelp1.get(groupPosition)
												.get(childPosition).nickname);
						currentAddressBase = aHelp1.get(groupPosition).get(
								childPosition);
						if (mConnected) {
							thesetlayout.setVisibility(View.VISIBLE);
						} else {
							toOpenBlue();
						}
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Back arrow and its wider touch area both leave for the login page; the top label hides
		// the password panel; the right title disconnects Bluetooth.
		if (v.getId() == R.id.titleBtnLeft
				|| v.getId() == R.id.title_left_invisible) {
			gotoLoginPage();
		} else if (v.getId() == R.id.thetopwz) {
			thesetlayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.titleNameRight) {
			toClosedTheBlue();
		}
	}

	@Override
	public void onBackPressed() {
		gotoLoginPage();
		super.onBackPressed();
	}

	private void gotoLoginPage() {
		Intent intent = new Intent(this, LoginPageActivity.class);
		// CLEAR_TOP reuses an existing login activity below this one instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
	}

	@Override
	public void onComplete(String password) {
		thePassWord = password;
		lpwv.clearPassword();
		setDialoadShow();
		currentDJS = 10;
		goToGetCallBack();
		if (mConnected) {
			writeParamsBlue(thePassWord);
		}
	}

	// 倒计时，超时后提示请求失败
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack() {
		// The handler is created once and reused by later countdowns.
		if (handler_Time == null) {
			handler_Time = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// Each tick takes one off mlCount; at 0 the dialog is hidden and a failure
						// toast shown, otherwise the case falls through to the default handling.
						mlCount--;
						if (mlCount <= 0) {
							setDialoadGone();
							CustomToastUtils
									.makeText(
											getApplicationContext(),
											R.drawable.failtoast,
											"请求失败",
											200).show();
							break;
						}
					default:
						super.handleMessage(msg);
						break;
					}
				}
			};
		}
		// When a timer is already running, only the count is reset: with mlCount 4 and currentDJS
		// 10, a new password sets mlCount back to 10 without scheduling a second timer.
		if (timer == null) {
			if (mlCount == (-1) || mlCount == 0) {
				mlCount = currentDJS;
			}
			if (mlCount > 0) {
				if (task_action == null) {
					task_action = new TimerTask() {
						@Override
						public void run() {
							// The first tick builds a new Message; later ticks take one from the
							// pool with Message.obtain().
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
				// Daemon timer ticking first after 1000 ms and then every 1000 ms, so 10 ticks
				// give about ten seconds before failure.
				timer = new Timer(true);
				timer.schedule(task_action, 1000, 1000);
			}
		} else {
			if (currentDJS != mlCount) {
				mlCount = currentDJS;
			}
		}
	}

	/**
	 * Does nothing when no timer runs; setting mlCount to 0 makes the next goToGetCallBack reload
	 * it from currentDJS.
	 */
	private void stopTimerRun() {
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
		stopTimerRun();
		super.hitDialoadGone();
	}

	@Override
	public void onCompleteError() {
	}

	@Override
	public void ontouchListen() {
	}

	private class ListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return (currentTitle == null) ? 0 : currentTitle.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns a boxed 0 instead of a row when the list is null.
			return (currentTitle == null) ? 0 : currentTitle.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on aHelp1 having an entry for every group position, which initData guarantees
			// by adding one list per group.
			return aHelp1 == null ? 0 : aHelp1.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return aHelp1 == null ? 0 : aHelp1.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, and they stay stable because both lists are built only once
			// in initData.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View cache, ViewGroup parent) {
			BlueLoginHeaderView item;
			// Reuses the recycled view when the list supplies one, casting it back to the header
			// type.
			if (cache == null) {
				item = new BlueLoginHeaderView(TheBlueLoginActivity.this,
						TheBlueLoginActivity.this);
			} else {
				item = (BlueLoginHeaderView) cache;
			}
			// The arrow drawable follows isExpanded; the nickname and delete flag come from the
			// group row at this position.
			item.update(
					R.drawable.register_name,
					isExpanded ? R.drawable.thecompanytopv
							: R.drawable.thecompanybottom,
					currentTitle.get(groupPosition).nickname,
					currentTitle.get(groupPosition).isDeleteName, groupPosition);
			return item;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View cache, ViewGroup parent) {
			HelpChildView item;
			if (cache == null) {
				item = new HelpChildView(TheBlueLoginActivity.this);
			} else {
				item = (HelpChildView) cache;
			}
			// Child rows show only the plate field, with an empty second text and false flag.
			item.update(aHelp1.get(groupPosition).get(childPosition).plate, "",
					false);
			return item;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/************************** 蓝牙模块 **********************************/
	/**************************************************************************/
	private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Set when the service binds, and cleared on unbind or in onDestroy; callers check it for
	 * null.
	 */
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Device address from the latest scan result; while empty, toOpenBlue scans instead of
	 * reconnecting.
	 */
	private String mDeviceAddress;

	/**
	 * True after toOpenBlue asks for a connection and false after toClosedTheBlue disconnects;
	 * onResume reconnects only while it is true.
	 */
	private boolean isCurrentBlueOrMes = false;

	private BluetoothAdapter mBluetoothAdapter;
	private boolean mConnected = false;

	/**
	 * Set when a scan starts, so that only the first scan result stops the scan and triggers a
	 * connect.
	 */
	private boolean isTheCallBackGoFind = false;

	/**
	 * Posts the delayed reconnect and the adapter restart; mHandler is used only for the scan
	 * timeout.
	 */
	private Handler hdrBlue = new Handler();

	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private Handler mHandler;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Connects with whatever address is held when the binding completes; finish() ends the
			// activity when the service cannot initialize.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connected and disconnected actions flip mConnected and the panel; services
			// discovered locates the characteristics and then enables notifications; data
			// available carries the login reply; the error action restarts the adapter.
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				titleNameRight.setText("关闭蓝牙模式");
				thesetlayout.setVisibility(View.VISIBLE);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
				titleNameRight.setText("连接断开");
				thesetlayout.setVisibility(View.GONE);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				displayGattServices(mBluetoothLeService.getSupportedGattServices());
				getParamsBlue();
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// Only the first line of the reply counts, so "success\nmore" still matches
				// "success".
				String data_Blue = intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA")
						.split("\n")[0];
				setDialoadGone();
				if (data_Blue.equals("success")) {
					// Disconnects first, then saves the entry's fields before starting the home
					// page with CLEAR_TOP and a "2" extra.
					toClosedTheBlue();
					lp.saveToken(currentAddressBase.customerid);
					lp.saveLoginName(currentAddressBase.nickname);
					lp.saveCarId(currentAddressBase.id);
					lp.saveSoundValue(true);
					Intent intentgohomepage = new Intent(
							TheBlueLoginActivity.this, HomePageMainActivity.class);
					intentgohomepage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentgohomepage.putExtra("isTheCurrent", "2");
					startActivity(intentgohomepage);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					finish();
				} else {
					CustomToastUtils.makeText(TheBlueLoginActivity.this,
							R.drawable.failtoast, "密码错误\n登陆失败", 200)
							.show();
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_RSSI"
					.equals(action)) {
				String meterValue = intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
				// RSSI reports are only logged.
				Log.e("", String.valueOf(meterValue) + " >>>>> ");
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_ERR"
					.equals(action)) {
				mConnected = false;
				titleNameRight.setText("连接断开");
				// 重启蓝牙适配器
				closedTheBlueBoothStrong();
				hdrBlue.postDelayed(new Runnable() {
					@Override
					public void run() {
						openTheBlueBoothStrong();
					}
				}, 50);
			}
		}
	};

	private void initBlueManager() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Takes the adapter from the system BluetoothManager; the scan callback is built once and
		// reused by every scan.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		mHandler = new Handler();
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// Scan results arrive off the UI thread, so all view and state updates are posted
				// to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (device != null) {
							// Every result overwrites the address; only the first one while
							// isTheCallBackGoFind is set stops the scan and connects 100 ms later.
							mDeviceAddress = device.getAddress();
							titleNameRight.setText("蓝牙地址可用");
							if (isTheCallBackGoFind) {
								isTheCallBackGoFind = false;
								mBluetoothAdapter.stopLeScan(mLeScanCallback);
								hdrBlue.postDelayed(new Runnable() {
									@Override
									public void run() {
										toSetResumeConnectBlue();
									}
								}, 100);
							}
						}
					}
				});
			}
		};
	}

	// 开启蓝牙
	private void toOpenBlue() {
		if (!mConnected) {
			isCurrentBlueOrMes = true;
			// The enable request is asynchronous, so scanning or reconnecting goes ahead without
			// waiting for the user's answer.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
			// 无地址时扫描，否则直接重连
			if (TextUtils.isEmpty(mDeviceAddress)) {
				titleNameRight.setText("启动中...");
				scanLeDevice(true);
			} else {
				toSetResumeConnectBlue();
			}
		}
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Scanning stops after 10000 ms whatever has been found; if no address arrived by then
			// the title reports the device unavailable.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					if (TextUtils.isEmpty(mDeviceAddress)) {
						titleNameRight.setText("蓝牙设备不可用");
					}
				}
			}, 10000);
			titleNameRight.setText("搜索蓝牙...");
			// Arms the first-result handling in the scan callback before scanning starts.
			isTheCallBackGoFind = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private void toOpenService() {
		// BIND_AUTO_CREATE starts the service if needed; the connection callback then connects.
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);
	}

	private void toSetResumeConnectBlue() {
		titleNameRight.setText("蓝牙地址可用");
		// Skips the connect when the service is not yet bound or no address is known.
		if (mBluetoothLeService != null && !TextUtils.isEmpty(mDeviceAddress)) {
			mBluetoothLeService.connect(mDeviceAddress);
		}
	}

	// 关闭蓝牙
	private void toClosedTheBlue() {
		// Disconnects only when the service reports a live connection, and clears
		// isCurrentBlueOrMes so onResume will not reconnect.
		if (mBluetoothLeService != null) {
			if (mBluetoothLeService.getConnectedState()) {
				mBluetoothLeService.disconnect();
				isCurrentBlueOrMes = false;
			}
		}
	}

	@Override
	protected void onResume() {
		// Reconnects on return only if a connection was requested, is not up, and the service and
		// address are both available.
		if (mBluetoothLeService != null && !TextUtils.isEmpty(mDeviceAddress)) {
			if (isCurrentBlueOrMes && !mConnected) {
				mBluetoothLeService.connect(mDeviceAddress);
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Disconnects while the service is still bound, then unbinds, unregisters the receiver and
		// stops the countdown so no tick reaches a dead activity.
		toClosedTheBlue();
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
		unregisterReceiver(mGattUpdateReceiver);
		stopTimerRun();
		super.onDestroy();
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		// Must list every action the receiver tests for; there are six.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_ERR");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_RSSI");
		return intentFilter;
	}

	/**
	 * Found by UUID in displayGattServices; both stay null until service discovery succeeds.
	 */
	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic readCharacteristic;

	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		// Scans every characteristic of every service; if a UUID appears more than once, the last
		// match is kept.
		for (BluetoothGattService gattService : gattServices) {
			final List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (gattCharacteristic.getUuid().toString()
						.equals("0000fcf1-0000-1000-8000-00805f9b34fb")) {
					writeCharacteristic = gattCharacteristic;
				} else if (gattCharacteristic.getUuid().toString()
						.equals("0000fcf4-0000-1000-8000-00805f9b34fb")) {
					readCharacteristic = gattCharacteristic;
				}
			}
		}
	}

	byte[] WriteBytes = new byte[20];

	// 写参数
	private void writeParamsBlue(String msg) {
		if (writeCharacteristic != null) {
			final int charaProp = writeCharacteristic.getProperties();
			// Writes only when the characteristic allows a write with or without response.
			if ((charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) > 0) {
				final byte[] value = new byte[20];
				value[0] = (byte) 0x00;
				// The password's bytes, in the platform default charset, become the value handed
				// to the service.
				WriteBytes = msg.getBytes();
				writeCharacteristic.setValue(value[0],
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				writeCharacteristic.setValue(WriteBytes);
				mBluetoothLeService.writeCharacteristic(writeCharacteristic);
			}
		}
	}

	// 读参数
	private void getParamsBlue() {
		if (readCharacteristic != null) {
			final int charaProp = readCharacteristic.getProperties();
			// Notifications are enabled only if the characteristic supports them; the replies then
			// arrive as data-available broadcasts.
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mBluetoothLeService.setCharacteristicNotification(
						readCharacteristic, true);
			}
		}
	}

	private void openTheBlueBoothStrong() {
		// Enables the adapter only if it is off, completing the restart begun in
		// closedTheBlueBoothStrong.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	private void closedTheBlueBoothStrong() {
		mBluetoothAdapter.disable();
	}
}
