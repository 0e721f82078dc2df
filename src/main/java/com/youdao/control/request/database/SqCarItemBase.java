/*
 * Parses one car entry together with its "userlist" array, building one SqSecCarItemBase per array
 * element in array order.
 */
package com.youdao.control.request.database;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请车
 */
public class SqCarItemBase {

    /**
     * 车id
     */
    public String carId;

    /**
     * 车牌号
     */
    public String platename;

    /**
     * 设备编号
     */
    public String deviceId;

    /**
     * 短息电话号码
     */
    public String mobileD;

    /**
     * 操控状态【停留操作中  发动中  熄火中】
     */
    public String workstatus;
    /**
     * 车辆在使用中的用户ID
     */
    public String usingid;
    /**
     * 标签（区分分时车用户，公备车用户）
     */
    public int tag;
    /**
     * 查询申请使用记录列表
     */
    public List<SqSecCarItemBase> aList;

    /**
     * Throws JSONException when a userlist element is not an object. In that case the items added
     * so far remain in the new list.
     */
    public boolean fromJson(JSONObject result) throws JSONException {
        if (result == null)
            return false;
        // The tag field is not read from JSON here and keeps whatever value it already had.
        carId = result.optString("carId");
        platename = result.optString("platename");
        deviceId = result.optString("deviceId");
        mobileD = result.optString("mobileD");
        workstatus = result.optString("workstatus");
        usingid = result.optString("usingid");
        JSONArray jarr =result.optJSONArray("userlist");
        // A fresh list is made on every non-null call, so a missing "userlist" gives an empty list
        // rather than null or the previous entries.
        aList = new ArrayList<SqSecCarItemBase>();
        if(null!=jarr){
            for(int i=0;i<jarr.length();i++){
                JSONObject o = jarr.getJSONObject(i);
                SqSecCarItemBase ib = new SqSecCarItemBase();
                ib.fromJson(o);
                aList.add(ib);
            }
        }
        return true;
    }

}
