/*
 * Holds one application record from a car's user list, copied field by field from a JSONObject.
 * SqCarItemBase builds one of these for each "userlist" element.
 */
package com.youdao.control.request.database;

import org.json.JSONObject;

/**
 * 查询申请使用记录列表
 */
public class SqSecCarItemBase{
    /**
     * 用户ID
     */
    public String customerId;

    /**
     * 申请用户的手机号
     */
    public String phone;

    /**
     * 申请用户的真实姓名
     */
    public String nick;
    /**
     * 申请的是哪辆车
     */
    public String deviceId;
    /**
     * 申请码
     */
    public String rdNum;
    /**
     * 绑定此次申请记录的id
     */
    public String id;
    /**
     * 授权的车辆
     */
    public String authorizedVehicle;
    /**
     * 申请是否有效 ：0 ：有效 ,1 无效
     */
    public int validity;

    public boolean fromJson(JSONObject result) {
        if (result == null)
            return false;
        customerId = result.optString("customerId");
        phone = result.optString("phone");
        nick = result.optString("nick");
        deviceId = result.optString("deviceId");
        rdNum = result.optString("rdNum");
        id = result.optString("id");
        authorizedVehicle = result.optString("authorizedVehicle");
        // A missing or non-numeric validity reads as 0, which the field comment documents as
        // valid.
        validity = result.optInt("validity");

        return true;
    }

}
