/*
 * Plain record filled only from a JSONObject, not from a whole reply. It copies three strings and
 * returns false for a null object.
 */
package com.youdao.control.request.database;

import org.json.JSONObject;

/**
 * 我的车时间绑定超过后返回发起者的信息
 */
public class MyCar_DetailBdTimeOutBase {

    /**
     * 发起车使用者的id
     */
    public String id;

    /**
     * 用户id
     */
    public String customerId;

    /**
     * 设备编号
     */
    public String deviceId;

    public boolean fromJson(JSONObject result) {
        if (result == null)
            return false;
        id = result.optString("id");
        // Reads the all-lowercase key "customerid", which differs from the field's spelling.
        customerId = result.optString("customerid");
        deviceId = result.optString("deviceId");

        return true;
    }

}
