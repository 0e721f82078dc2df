/*
 * Holds a bound car record. The string overload runs the base result check, then passes the
 * reply's "data" object to the JSONObject overload, which copies car, device, status and nickname
 * fields. The picture path becomes two values: a large-image key derived from the raw path, and a
 * small-image address made by prepending BaseTask.ImageUrl. The three status codes are ints and
 * read as 0 when their key is missing.
 */
package com.youdao.control.request.database;

import android.text.TextUtils;

import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车，已绑定
 */
public class MyCar_BoundBase extends CommonResult {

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
     * Returns false only for a null object. Otherwise every field except pictureUrl_Big is
     * overwritten, and optString gives empty text for a missing key.
     */
    public boolean fromJson(JSONObject result) {
        if (result == null)
            return false;
        id = result.optString("id");
        plate = result.optString("plate");
        deviceId = result.optString("deviceId");
        devicePwd = result.optString("devicePwd");
        pictureUrl = result.optString("pictureUrl");
        // For an empty path, pictureUrl_Big keeps its previous value. The large key must be built
        // before the prefix is added because it works on the raw path: "brand/x12.jpg" loses
        // ".jpg" and "brand/", then gains "big", giving "x12big". replace removes every occurrence
        // of these pieces, not just a trailing one.
        if(!TextUtils.isEmpty(pictureUrl)){
            pictureUrl_Big = pictureUrl.replace(".jpg", "").replace(".png", "").replace("brand/", "") + "big";
            pictureUrl = BaseTask.ImageUrl + pictureUrl;
        }
        mobileD = result.optString("mobileD");
        sign = result.optString("sign");
        fence = result.optString("fence");
        battery = result.optString("battery");
        // optInt yields 0 for a missing or non-numeric status, so an absent key reads the same as
        // a sent 0.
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

        return true;
    }

    @Override
    public boolean fromJson(String result) throws JSONException {
        // Returns false when the base check fails. When "data" is absent it returns true and
        // leaves every field unchanged.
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
