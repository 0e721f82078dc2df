/*
 * Lets the user change a bound device's Bluetooth address. The change is sent by SMS to the
 * vehicle's number, and a request to the server is the fallback. Submitting checks the input and
 * then asks the server for the current time (task 52). When that time arrives, an encoded "BF"
 * command is sent by SMS, a waiting dialog is shown, and a 20-second countdown starts. If a pushed
 * result reaches receiver4RefreshView first, that result closes the screen. Otherwise, when the
 * countdown runs out, the edit request (task 51) goes to the server.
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

@SuppressLint("InlinedApi")
public class TheBoundSomeEditDeviceBleActivity extends DefaultActivity
        implements View.OnClickListener, TaskCallBack, ReceiverInterface4activity {

    private ImageButton titleBtnLeft;

    private BoundCarGetEditSome_Request taskGet;

    private EditText fblydz_text_value;
    private Button submit_btn;
    private String deviceId;
    private String deviceAddress;

    /**
     * Starting length of the countdown in seconds; toSendMess sets it to 20 before each run.
     */
    private int currentDJS;
    /**
     * Seconds left in the countdown. -1 means never started and 0 means stopped, and either value
     * makes goToGetCallBack reload it from currentDJS.
     */
    private int mlCount = -1;
    private Timer timer = null;
    private TimerTask task_action = null;
    private Handler handler_Time = null;
    private Message msg_action = null;
    @SuppressLint("HandlerLeak")
    private Handler hdrTimeOver = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            if (msg.what == 1) {
                String bluetoothAddressf = fblydz_text_value.getEditableText().toString().trim();
                loadParamsAwork(bluetoothAddressf);
            }
            super.dispatchMessage(msg);
        };
    };
    private RelativeLayout title_left_invisible;
    private String requestMobile;
    private String requestCarId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        // Assumes the launching intent carries extras. deviceAddress is also the value that
        // sendwork compares against to reject an unchanged address.
        deviceId = intent.getExtras().getString("deviceId");
        requestCarId = intent.getExtras().getString("requestCarId");
        requestMobile = intent.getExtras().getString("requestMobile");
        deviceAddress = intent.getExtras().getString("deviceAddress");
        setContentView(R.layout.boundcar_editdeviceble);
        initLogin();
        initView();
        toinitSmsValue();

    }

    private void toinitSmsValue() {
        initSmsValue();
        // The action name must match the Intent built in toSendMess, so the SMS sent-status
        // PendingIntent reaches sendMessage.
        IntentFilter sentIntent = new IntentFilter("SENT_SMS_ACTION");
        registerReceiver(sendMessage, sentIntent);
    }

    @Override
    protected void onDestroy() {

        // Unregistered here because toinitSmsValue registered it in onCreate.
        if (sendMessage != null) {
            unregisterReceiver(sendMessage);
        }

        // Cancels a countdown that is still running, so it cannot fire the fallback request after
        // the screen is gone.
        stopTimerRun();
        super.onDestroy();
    }

    private void initView() {
        titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
        titleBtnLeft.setOnClickListener(this);
        title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
        title_left_invisible.setOnClickListener(this);
        fblydz_text_value = (EditText) findViewById(R.id.fblydz_text_value);
        fblydz_text_value.setHint(deviceAddress);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);

    }

    @Override
    public void onTaskAbort(int taskCode, int errorCode, Object data) {
        if (this.isFinishing() || this == null)
            return;
        if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) { // 网络连接异常，检查网络
            CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast,
                    getString(R.string.thenetunused), 200).show();
        } else {
            CommonResult c = null;
            // Task 51 is the address edit; its error details are read from the reused taskGet.
            // Task 52 is the time lookup and only shows a toast.
            if (taskCode == 51)
                c = (CommonResult) taskGet.getResult();
            else if (taskCode == 52) {
                CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, "获取时间失败", 200)
                        .show();
                return;
            }
            if (c != null) {
                // Error 5555 opens the login page above the cleared stack and broadcasts a notice
                // so other listeners can react.
                if (c.errorCode == 5555) {// 用户未登录
                    Intent intent = new Intent(getApplicationContext(),
                            LoginPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Intent mIntent = new Intent("发送广播");
                    mIntent.putExtra("gbvalue", "发送广播");
                    sendBroadcast(mIntent);
                } else {
                    Toast t = CustomToastUtils.makeText(this, R.drawable.failtoast, c.msg, 200);
                    if (t != null)
                        t.show();
                }

            }
        }

    }

    @Override
    public void onTaskDone(int taskCode, Object result) {
        if (this.isFinishing() || this == null)
            return;
        // Runs before the task branches. For task 52 it means the last field of the SMS built in
        // toSendMess is always "N".
        if (lp != null) {
            lp.setIsBleLogin("N");
        }
        if (taskCode == 51) {

            CustomToastUtils.makeText(this, R.drawable.failtoast, "修改成功", 200).show();
            setResult(RESULT_OK);
            finish();
        } else if (taskCode == 52) {

            GetTimeBase getBase = (GetTimeBase) result;
            // An empty time stops the flow silently: no SMS is sent and no countdown starts.
            if (!TextUtils.isEmpty(getBase.dataTime)) // 获取到时间
            {
                toSendMess(getBase.reqMessNewMobile, getBase.dataTime);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titleBtnLeft || v.getId() == R.id.title_left_invisible) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.submit_btn) {
            sendwork();
        }
    }

    /**
     * Passes the new address under the key reqMessNewMobile. isHasLoad is handed to the request
     * unchanged.
     */
    private void onWorkGetTime(String newMobile, boolean isHasLoad) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("reqMessNewMobile", newMobile);
        BoundGetTime_Request task_getTime = new BoundGetTime_Request(this, isHasLoad, param);
        task_getTime.setCallBack(this);
        task_getTime.exe();
    }

    @SuppressLint("DefaultLocale")
    private void sendwork() {
        // Checks run in order: empty, same as the current address (the hint), then missing car id.
        // Only input that passes all three triggers the time request.
        String fbly_ = fblydz_text_value.getEditableText().toString().trim();
        if (TextUtils.isEmpty(fbly_)) {
            CustomToastUtils.makeText(this, R.drawable.failtoast, "蓝牙地址不能为空", 200).show();
        } else if (fbly_.equals(deviceAddress)) {
            CustomToastUtils.makeText(this, R.drawable.failtoast, "蓝牙地址没有改变", 200).show();
        } else if (TextUtils.isEmpty(requestCarId)) {
            CustomToastUtils.makeText(this, R.drawable.failtoast, "车辆信息获取失败", 200).show();

        } else {
            onWorkGetTime(fbly_, true);
        }
    }

    @Override
    protected void onResume() {
        // Exposes this activity through the receiver's static invite field only while resumed;
        // onPause clears it.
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
        super.onBackPressed();
    }

    @Override
    protected void onFinishTheActivity() {
        finish();
    }

    private void toSendMess(String newBle, String currentTime) {
        // The command text is "BF", token, new address, server time, push registration id and the
        // login flag, joined with commas. It is formatted by InDes, Base64-encoded and then
        // URL-encoded. Only the car id is appended after encoding, behind a final comma.
        String controlkey = JPushInterface.getRegistrationID(this.getApplicationContext());
        String thelast = "BF," + lp.getToken() + "," + newBle + "," + currentTime + ","
                + controlkey + "," + lp.getIsBleLogin();
        String defaultKey = Base64.encode(InDes.formatOriginalText(thelast).getBytes());
        try {
            // If UTF-8 encoding throws, the Base64 text is kept as it was.
            defaultKey = URLEncoder.encode(defaultKey.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        String defaultStr = defaultKey + "," + requestCarId;
        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        sentIntent.putExtra("sendMess", 1);
        // Request code 0 and flags 0 mean repeated sends share one PendingIntent for the same
        // action.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent,
                0);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(requestMobile, null, defaultStr, sentPI, null);
        setDialoadShow();
        // Set before goToGetCallBack, which reads it either to start a fresh countdown or to
        // restart one already running.
        currentDJS = 20;
        goToGetCallBack();
    }

    @SuppressLint("HandlerLeak")
    private void goToGetCallBack() {

        // The handler is created once and reused. Timer ticks arrive on a background thread and
        // are sent here to the main thread.
        if (handler_Time == null) {
            handler_Time = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            mlCount--;
                            // Example: with 20 loaded, the count reaches 0 on the twentieth tick,
                            // about 20 s after the SMS. The dialog is then hidden and hdrTimeOver
                            // starts the server edit.
                            if (mlCount <= 0) { // 计时完毕
                                setDialoadGone();
                                hdrTimeOver.sendEmptyMessage(1);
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

            // Both -1 (never run) and 0 (reset by stopTimerRun) count as a fresh start.
            if (mlCount == -1 || mlCount == 0) {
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
                // First tick after one second, then one every second. The timer is a daemon
                // thread.
                timer.schedule(task_action, 1000, 1000);
            }
        } else {

            // A timer is already running, so the countdown restarts from currentDJS instead of
            // creating a second timer.
            if (currentDJS != mlCount) {
                mlCount = currentDJS;
            }
        }

    }

    private void loadParamsAwork(String bluetoothAddressf) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("bluetoothAddressf", bluetoothAddressf);
        param.put("deviceId", deviceId);
        // The request object is reused, so onTaskAbort can read task 51's result through taskGet.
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
            // Both the timer and the task are dropped, so goToGetCallBack builds new ones next
            // time. Setting mlCount to 0 makes the next run reload from currentDJS.
            timer.cancel();
            timer = null;
            task_action.cancel();
            task_action = null;
            mlCount = 0;
        }
    }

    @Override
    protected void hitDialoadGone() {
        // Hiding the dialog this way also stops the countdown, so no fallback request follows.
        stopTimerRun();
        super.hitDialoadGone();
    }

    @Override
    public void receiver4RefreshView(String bunldate) {
        JSONObject obj = null;
        try {
            // Bad JSON leaves obj null. The dialog is still hidden below before returning.
            obj = new JSONObject(bunldate);
        } catch (JSONException e) {

        }
        this.setDialoadGone();
        if (obj == null) {
            return;
        }
        String resultCode = obj.optString("resultCode");
        if (!TextUtils.isEmpty(resultCode)) {
            // Any code other than "0" is turned into text by getErrorCodeValue. If that text is
            // empty, no message is shown.
            if (!resultCode.equals("0")) {
                String strdefault = getErrorCodeValue(resultCode);
                if (!TextUtils.isEmpty(strdefault)) {
                    CustomToastUtils.makeText(this, R.drawable.failtoast, "修改失败\n" + strdefault,
                            200).show();
                }
            } else {
                String str_default = obj.optString("controlkey");

                // A success only closes the screen when it is tagged with the "BF" control key.
                // Other successes are ignored.
                if (!TextUtils.isEmpty(str_default) && str_default.equals("BF")) {
                    CustomToastUtils.makeText(this, R.drawable.failtoast, "修改成功", 200).show();
                    setResult(RESULT_OK);
                    finish();
                }

            }
        }
    }
}
