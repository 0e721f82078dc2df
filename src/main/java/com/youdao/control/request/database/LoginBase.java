/*
 * Holds the login reply. The string overload runs the base result check, then hands the reply's
 * "data" object to the JSONObject overload. That overload copies the user fields and, from a
 * nested "mycar" object, the car id, device id and Bluetooth address. The address is rewritten
 * into colon-separated form during parsing, so callers see the formatted value.
 */
package com.youdao.control.request.database;

import android.text.TextUtils;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入返回实体类
 *
 */
public class LoginBase extends CommonResult {

    /**
     * 用户id加密传递，如查询消息记录，查询提交使用记录等
     */
    public String id;

    /**
     * 最后一次更新登陆时间
     */
    public String updatetime;

    public String addtime;

    /**
     * 发起人姓名
     */
    public String name;
    /**
     * 发起人账号
     */
    public String mobile;

    public String checkType;

    /**
     * 认证状态 0 审核中  1 认证失败 2 已认证成功 3 未认证
     */
    public String bindstatus;
    /**
     * 是否设置了用车时间 isclock=false,表示没有设置， isclock=true，表示已经设置过
     */
    public boolean isclock;

    /**
     * 车辆id
     */
    public String carId;

    /**
     * 设备号
     */
    public String deviceId;

    /**
     * 蓝牙地址
     */
    public String bluetoothAddress;

    /**
     * Returns false only for a null object. Missing string keys come back from optString as empty
     * text, and a missing isclock comes back as false.
     */
    public boolean fromJson(JSONObject result) {
        if (result == null)
            return false;
        this.id = result.optString("id");
        this.updatetime = result.optString("updatetime");
        this.addtime = result.optString("addtime");
        this.name = result.optString("name");
        this.mobile = result.optString("mobile");
        this.checkType = result.optString("checkType");
        this.bindstatus = result.optString("bindstatus");
        this.isclock = result.optBoolean("isclock");
        // Without a "mycar" object the three car fields keep whatever they held before, so on a
        // fresh instance they stay null.
        JSONObject object = result.optJSONObject("mycar");
        if (object != null) {
            this.carId = object.optString("id");
            this.deviceId = object.optString("deviceId");
            this.bluetoothAddress = object.optString("bluetoothAddress");
            setBleAddressVisible();
        }
        return true;
    }

    /**
     * 蓝牙地址表现形式(MAC修改格式)
     */
    private void setBleAddressVisible(){
        // Only a 12-character value is reformatted, e.g. "A1B2C3D4E5F6" becomes
        // "A1:B2:C3:D4:E5:F6". Any other length, including an already formatted one, is kept as it
        // is.
        if (!TextUtils.isEmpty(bluetoothAddress)) {
            if (bluetoothAddress.length() == 12) {
                bluetoothAddress = bluetoothAddress.substring(0, 2) + ":" + bluetoothAddress.substring(2, 4) + ":" + bluetoothAddress.substring(4, 6) + ":"
                        + bluetoothAddress.substring(6, 8) + ":" + bluetoothAddress.substring(8, 10) + ":" + bluetoothAddress.substring(10, 12);
            }
        }
    }

    @Override
    public boolean fromJson(String result) throws JSONException {
        // A failed base check returns false before the text is parsed again. A reply without a
        // "data" object still returns true with no fields set.
        if (!super.fromJson(result)) {
            return false;
        }
        JSONObject json = new JSONObject(result);
        JSONObject data = json.optJSONObject("data");

        if (data != null) {
            return fromJson(data);
        }
        return true;
    }

}
