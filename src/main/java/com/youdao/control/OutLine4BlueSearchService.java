/*
 * Runs in the background while started with isStartService true and a title other than "none". It
 * asks the user to turn Bluetooth on, scans for LE devices, and turns each RSSI into an estimated
 * distance in meters. After twelve samples it connects to the last device seen and writes
 * "title:distance" to that device's 0000fcf1 characteristic. runnableOpenBlueAdapter drives the
 * loop on the main Handler: it checks again every second while the adapter is off and restarts the
 * scan every minute once it is on. Scan results and remote RSSI reads both feed togetTheRssi,
 * which shares curList, mDeviceAddress and currentMeter with the GATT callback; a finished write
 * disconnects and sets currentState back to 2.
 */
package com.youdao.control;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class OutLine4BlueSearchService extends Service {
	private boolean isStartService;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Created with the service on the main thread, so both runnables and their reposts run one
	 * after another on that looper.
	 */
	private Handler handler = new Handler();
	/**
	 * While connected, this asks for a remote RSSI read every 200 ms, and the result arrives in
	 * onReadRemoteRssi. Once the link is gone it hands control back to runnableOpenBlueAdapter
	 * after 1 s and stops reposting itself.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(currentState == 1 && mBluetoothGatt != null){
				mBluetoothGatt.readRemoteRssi();
				handler.postDelayed(this, 200);
			}else{
				handler.postDelayed(runnableOpenBlueAdapter, 1 * 1000);
			}
		}
	};
	/**
	 * Reposts itself to keep running. The loop ends only when, at run time, isStartService is
	 * false or the title is "none", because then nothing posts it again.
	 */
	private Runnable runnableOpenBlueAdapter = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			Log.e("", " >>>> >>>> >>>> open blue adapter ");
			if(isStartService && !noti_title.equals("none")){
				if (!mBluetoothAdapter.isEnabled()) {
					// A Service has no activity task of its own, so NEW_TASK is needed to show the
					// system enable dialog from here.
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(enableBtIntent);
					
					// 持续监听 蓝牙开关状态
					handler.postDelayed(this, 1 * 1000);
				}else{
					// Each minute this restarts the scan, which first drops any current GATT
					// connection.
					toSetTheBlueOpen();
					
					handler.postDelayed(this, 1 * 60 * 1000);
				}
			}
		}
	};
	/** 当前连接状态：1 已连接，2 未连接*/
	private int currentState = 2;
	/**
	 * Set by every scan result, whatever device reported it; togetTheRssi connects to this
	 * address.
	 */
	private String mDeviceAddress;
	/** 用来记录 当前的距离*/
	private float currentMeter;
	/**
	 * Distance samples in meters. It holds at most 12 before togetTheRssi averages and clears it.
	 */
	private List<Float> curList;
	private String noti_title;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		if(isCurrentSDK()){
			initBlueManager();
		}
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// The system passes a null intent when it restarts a killed service. Without start extras
		// the service tears down and stops.
		if(intent==null){
			disconnect();
			stopSelf();
		}else{
			isStartService = intent.getExtras().getBoolean("isStartService");
			noti_title = intent.getExtras().getString("title");
			if(isStartService){
				initSomeValue();
				if(isCurrentSDK()){
					// Removing any pending copy first keeps repeated starts from running the loop
					// twice.
					handler.removeCallbacks(runnableOpenBlueAdapter);
					handler.postDelayed(runnableOpenBlueAdapter, 100);
				}
			}else{
				disconnect();
				stopSelf();
			}
		}
	}
	
	private void initSomeValue() {
		// Resets to not-connected, drops partial samples and ends any GATT link, so each start
		// begins a fresh 12-sample round.
		currentState = 2;
		if(curList!=null) curList.clear();
		disconnect();
	}
	/**
	 *@description  初始化蓝牙适配器和扫描回调
	 *@return void
	 */ 
	private void initBlueManager(){
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		curList = new ArrayList<Float>();
		// Every result updates mDeviceAddress and adds a sample. A call that finds 12 samples
		// already stored triggers the average and connect inside togetTheRssi, then stops the
		// scan. stopLeScan only works when given the same callback object that startLeScan
		// received.
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
				Log.e("", " le scan ????? ????? ");
				if(device!=null){
					mDeviceAddress = device.getAddress();
					Log.e("", " le scan ????? ????? " + mDeviceAddress);
					if(curList.size()<12){
						togetTheRssi(getmeterfromRssi(rssi));
					}else{
						togetTheRssi(getmeterfromRssi(rssi));
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}
			}
		};
	}
	
	//////////////////  判断蓝牙的开启与关闭  ///////////////////////////
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private void toSetTheBlueOpen(){
		// Scanning starts only while the service is meant to run, and any current connection is
		// dropped before the scan begins.
		if(isStartService && !noti_title.equals("none")){
			disconnect();
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}
	private void togetTheRssi(float curRssi) {
		// Stores samples until 12 are held. The next call drops its own sample, zeroes the two
		// largest readings and divides by all 12. Example: samples 1.0 to 12.0 lose 12 and 11, the
		// sum is 55 and the result is 55/12 ≈ 4.58.
		if(curList.size()<12){
			curList.add(curRssi);
		}else{
			float[] curFlo = toGetTheV();
			curFlo = getMax(curFlo);
			curFlo = getMax(curFlo);
			float resultValue = getAve(curFlo);
			toOpenBlueService(mDeviceAddress);
			// This is assigned right after the connection is requested. It is read later, in
			// onServicesDiscovered, when the write is built.
			currentMeter = resultValue;
			curList.clear();
		}
	}

	/** 求平均值*/
	public float getAve(float[] array){
		// Divides by array.length, counting slots zeroed by getMax; an empty array gives NaN.
		float sum0 =0.0f;
		for(int i =0;i<array.length;i++){
			sum0 +=array[i];
		}
		return sum0/array.length;
	}
	/** 去掉最大的值*/
	public float[] getMax(float[] array){
		// Finds the first index holding the largest value (index 0 if all are equal) and sets it
		// to 0 in place. The same array is returned, so two calls remove the two largest samples.
		// Example: {3, 7, 7} becomes {3, 0, 7}.
		float tmp=0;
		int curInt = 0;
		if(array!=null){
			tmp = array[0];
			for(int i=0;i<array.length;i++){
				if(tmp < array[i]){
					tmp = array[i];
					curInt = i;
				}
			}
		}
		array[curInt] = 0;
		return array;
	}
	private float[] toGetTheV(){
		// Slots past the current list size stay 0.
		float[] curF = new float[12];
		for(int i=0;i<curList.size();i++){
			curF[i] = curList.get(i);
		}
		return curF;
	}
	private boolean isCurrentSDK(){
		// BluetoothManager and the LE scan calls need API level 18.
		return android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	/**
	 * The sign of rssi is dropped. Example: -81 gives (81-46)/35 = 1, so 10.0 m; -60 gives 10^0.4
	 * ≈ 2.51, which rounds to 2.5 m; -46 gives 1.0 m, and stronger signals give under 1 m.
	 */
	private float getmeterfromRssi(int rssi){
		// 10^((ABS(RSSI)-46)/(10*3.5))
		float cd = (float) ((float)(Math.abs(rssi)-46)*1.0/(10*3.5));
		
		float di = (float) Math.pow(10, cd);
		
		// Rounds to one decimal place, half up.
		BigDecimal bg = new BigDecimal(di);
		float f1 = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		return f1;
	}

//////////////////  操作蓝牙连接部分  ///////////////////////////
	
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Both are found in displayGattServices; only writeCharacteristic is used to send data.
	 */
	private BluetoothGattCharacteristic writeCharacteristic,readCharacteristic;
	private void toOpenBlueService(String address) {
		
		if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) 
            		getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
		}
        
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return;
        }else{
        	// The previous GATT client is closed first, so only one is held at a time. autoConnect
        	// false asks for a direct, one-time connection attempt.
        	close();
        	mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        }
	}
	
	/** 蓝牙连接回调*/
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	currentState = 1;
                // Characteristics can only be looked up after service discovery, whose result
                // arrives in onServicesDiscovered. The shared mBluetoothGatt field is used here,
                // not the gatt argument.
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            	currentState = 2;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                 // Finds the characteristics and writes, for example, "A:2.5" for title "A". It
                 // then clears the samples so the next round starts empty.
                 displayGattServices(getSupportedGattServices());
                 writeParamsBlue(noti_title + ":" + currentMeter);
                 curList.clear();
            } 
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {
        	// Any write completion, whatever its status, ends the connection; the next scan round
        	// connects again.
        	disconnect();
        	currentState = 2;
        }
        
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt,int rssi, int status) {
        	// RSSI polled during a connection goes into the same sample list, so it can also
        	// trigger an average and a reconnect.
        	togetTheRssi(getmeterfromRssi(rssi));
        } 
        
    };
    public void writeCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }
    /** 获取BLE设备上支持的服务接口信息*/
    public List<BluetoothGattService> getSupportedGattServices() {
        // Stays null until a connection has been requested.
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }
    /** 查找读写用的特征值*/
    private void displayGattServices(List<BluetoothGattService> gattServices) {
    	if (gattServices == null) return;
    	for (BluetoothGattService gattService : gattServices){
    		List<BluetoothGattCharacteristic> gattCharacteristics =
    				gattService.getCharacteristics();
    		for (BluetoothGattCharacteristic gattCharacteristic :gattCharacteristics) {
    			// Matched against the lowercase string that UUID.toString returns. fcf1 is kept
    			// for writing and fcf4 for reading; fcf2 and fcf3 are matched but not kept. If a
    			// UUID appears more than once, the last one iterated wins.
    			if(gattCharacteristic.getUuid().toString().equals("0000fcf1-0000-1000-8000-00805f9b34fb")){
    				writeCharacteristic = gattCharacteristic;
    			}else if(gattCharacteristic.getUuid().toString().equals("0000fcf2-0000-1000-8000-00805f9b34fb")){
        		}else if(gattCharacteristic.getUuid().toString().equals("0000fcf3-0000-1000-8000-00805f9b34fb")){
				}else if(gattCharacteristic.getUuid().toString().equals("0000fcf4-0000-1000-8000-00805f9b34fb")){
					readCharacteristic = gattCharacteristic;
				}
    		}
    	}
    }
    /** 服务信息写数据*/
    byte[] WriteBytes = new byte[20];
    private void writeParamsBlue(String msg){
    	if(writeCharacteristic!=null){
    		int charaProp = writeCharacteristic.getProperties();
    		// Writes only if the characteristic allows writing with or without a response.
    		if ((charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) > 0) {
    			byte[] value = new byte[20];
    		         value[0] = (byte) (0x00 & 0xFF);
    		         WriteBytes = msg.getBytes();
    		         writeCharacteristic.setValue(value[0],BluetoothGattCharacteristic.FORMAT_UINT8, 0);
    		         // This setValue replaces the whole value, so what is sent is msg encoded in
    		         // the platform default charset.
    		         writeCharacteristic.setValue(WriteBytes);
    		         writeCharacteristic(writeCharacteristic);
    		}
    	}
    }
    
    @Override
    public void onDestroy() {
    	// close releases the GATT client, which must not be used after that.
    	disconnect();
    	close();
    	super.onDestroy();
    }
    
	public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
    }

}
