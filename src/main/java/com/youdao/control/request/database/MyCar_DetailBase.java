/*
 * Holds the detailed car record. The string overload runs the base result check and passes the
 * reply's "data" object to the JSONObject overload. That overload copies car, device, status,
 * nickname and Bluetooth fields, and normalises three values on the way. The picture path yields a
 * large-image key and a prefixed small-image address, and the temperature is rewritten as a plain
 * integer when it parses as one. bluetoothAddress is turned into colon-separated form, while
 * bluetoothAddressf is stored exactly as received.
 */
package com.youdao.control.request.database;

import android.text.TextUtils;

import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车详细信息返回实体类
 *
 */


public class MyCar_DetailBase extends CommonResult {
    /**
     * 车id
     */
    public String id;

    /**
     * 车牌号
     */
    public String plate;

    /**
     * 设备编号
     */
    public String deviceId;

    /**
     * 物联密码用于操控
     */
    public String devicePwd;

    /**
     * 图片路径（小图）
     */
    public String pictureUrl;

    /**
     * 图片路径（大图）
     */
    public String pictureUrl_Big;

    /**
     * 短息电话号码
     */
    public String mobileD;
    /**
     * 绑定信息（就是申请码）
     */
    public String sign;
    /**
     * 围栏半径
     */
    public String fence;
    /**
     * 电量值
     */
    public String battery;

    /**
     * 十字路口记录
     */
    public String cisread;

    /**
     * 是否抄表 0:未上传,1:上传中,2:　以上传,3:上传失败
     */
    public int ep;
    /**
     * 設備溫度
     */
    public String temperature;
    /**
     * 車門狀態 1：關閉  2：打開
     */
    public int doorStatus;


    /**
     * 車窗狀態  1：關閉    2：打開
     */
    public int windowStatus;

    /**
     * 引擎狀態 0：停留操作中  1：發動狀態 2：熄火狀態
     */
    public int engineStatus;
    /**
     * 正在使用車輛的用戶id
     */
    public String usingid;
    /**
     * 车辆的拥有者id
     */
    public String customerId;
    /**
     * 車輛使用者昵稱
     */
    public String nowcustomername;
    /**
     * 車門操控者昵稱
     */
    public String doorcustomername;
    /**
     * 車窗操控者昵稱
     */
    public String wincustomername;
    /**
     * 引擎
     */
    public String engnick;
    /**
     * 車門
     */
    public String doornick;
    /**
     * 車窗
     */
    public String winnick;
    /**
     * 上一次使用車輛者，或者上一次操作者
     */
    public String thelastaction;
    /**
     * 车牌
     */
    public String platename;
    /**
     * 车型
     */
    public String modelname;
    /**
     * 车名
     */
    public String brandname;

    /**
     * 蓝牙地址
     */
    public String bluetoothAddress;
    /**
     * Copied from "bluetoothAddressf" without any reformatting, unlike bluetoothAddress.
     */
    public String bluetoothAddressf;

    /**
     * Returns false only for a null object. Otherwise every field except pictureUrl_Big is
     * overwritten from its key, with empty text or 0 for missing keys.
     */
    public boolean fromJson(JSONObject result) {
        if (result == null)
            return false;
        id = result.optString("id");
        plate = result.optString("plate");
        deviceId = result.optString("deviceId");
        devicePwd = result.optString("devicePwd");
        pictureUrl = result.optString("pictureUrl");
        // The large key is derived from the raw path before the prefix is added, e.g.
        // "brand/x12.png" gives "x12big". If the path is empty, pictureUrl_Big keeps its previous
        // value.
        if(!TextUtils.isEmpty(pictureUrl)){
            pictureUrl_Big = pictureUrl.replace(".jpg", "").replace(".png", "").replace("brand/", "") + "big";
            pictureUrl = BaseTask.ImageUrl + pictureUrl;
        }
        mobileD = result.optString("mobileD");
        sign = result.optString("sign");
        fence = result.optString("fence");
        battery = result.optString("battery");
        this.temperature = result.optString("temperature");
        // Rewrites the temperature as a plain integer, e.g. "025" becomes "25". A non-integer
        // value such as "25.5" is kept as received.
        if(!TextUtils.isEmpty(temperature)){
            try {
                temperature = String.valueOf(Integer.parseInt(temperature));
            } catch (NumberFormatException e) {
                // keep the value as received
            }
        }
        // optInt gives 0 for a missing or non-numeric status, so an absent key cannot be told
        // apart from a sent 0.
        this.doorStatus = result.optInt("doorStatus");
        this.windowStatus = result.optInt("windowStatus");
        this.engineStatus = result.optInt("engineStatus");
        this.usingid = result.optString("usingid");
        this.customerId = result.optString("customerId");
        this.nowcustomername = result.optString("nowcustomername");
        this.doorcustomername = result.optString("doorcustomername");
        this.wincustomername = result.optString("wincustomername");
        this.engnick = result.optString("engnick");
        this.doornick = result.optString("doornick");
        this.winnick = result.optString("winnick");
        this.thelastaction = result.optString("thelastaction");
        this.platename = result.optString("platename");
        this.modelname = result.optString("modelname");
        this.brandname = result.optString("brandname");
        this.bluetoothAddress = result.optString("bluetoothAddress");
        this.bluetoothAddressf = result.optString("bluetoothAddressf");
        // A missing "ep" reads as 0, the value its field comment lists as not uploaded.
        this.ep = result.optInt("ep");
        this.cisread = result.optString("cisread");

        // Runs on every successful parse, after bluetoothAddress is read, and rewrites the field
        // in place. A second call leaves the value unchanged, because the formatted form is 17
        // characters long and is skipped.
        setBleAddressVisible();
        return true;
    }

    /**
     * 蓝牙地址表现形式(MAC修改格式)
     */
    private void setBleAddressVisible(){
        // Only a 12-character value is split into six pairs, e.g. "0A1B2C3D4E5F" becomes
        // "0A:1B:2C:3D:4E:5F". Empty values and other lengths are left as they are.
        if (!TextUtils.isEmpty(bluetoothAddress)) {
            if (bluetoothAddress.length() == 12) {
                bluetoothAddress = bluetoothAddress.substring(0, 2) + ":" + bluetoothAddress.substring(2, 4) + ":" + bluetoothAddress.substring(4, 6) + ":"
                        + bluetoothAddress.substring(6, 8) + ":" + bluetoothAddress.substring(8, 10) + ":" + bluetoothAddress.substring(10, 12);
            }
        }
    }

    @Override
    public boolean fromJson(String result) throws JSONException {
        // Returns false on a failed base check. A reply with no "data" object returns true and
        // leaves all fields as they were.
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
