/*
 * Reads the status of a JSON reply into isSuccess, msg and errorCode for the other parsers to
 * check first. Replies with a non-empty "rc" are judged by that number, others by "resultCode";
 * the return value says whether later parsing may proceed.
 */
package com.youdao.control.request.adapter;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResult 
{
	/**
	 * Holds the latest parse outcome; fromJson sets it on every call.
	 */
	public boolean 	isSuccess;
	/**
	 * Set only in the resultCode branch; an rc reply leaves the previous value.
	 */
	public int 		errorCode;
	/**
	 * Not cleared on success, so a reused object can keep an older message.
	 */
	public String 	msg;
	
	//json格式解析
	public  boolean fromJson(String jsonString)throws JSONException
	{ 
		// Stays false for null input; an empty string returns true while isSuccess is false.
		boolean z = false;
		if(jsonString == null)
		{
			isSuccess = false;
		}
		else if(jsonString.equals(""))
		{
			isSuccess = false;
			z =true;
		}
		else
		{
			try
			{
				// Bad JSON or a non-numeric rc is caught below, so this method never throws
				// JSONException itself.
				JSONObject jsonObject = new JSONObject(jsonString);
				String 	rc		= jsonObject.optString("rc");
				if(!TextUtils.isEmpty(rc))
				{
					// rc 0 is the only success; rc 1 and unknown values share one message, and
					// each code from 901 to 945 has its own, e.g. {"rc":"905"} sets isSuccess
					// false and returns false.
					switch (Integer.parseInt(rc))
					{
					case 0:
						isSuccess = true;
						break;
					case 1:
						msg= "请求出错";
						isSuccess = false;
						break;
					case 901:
						msg="设备密码为空";
						isSuccess=false;
						break;	
					case 902:
						msg="蓝牙地址为空";
						isSuccess=false;
						break;	
					case 903:
						msg="设备帐号为空";
						isSuccess=false;
						break;	
					case 904:
						msg="设备id重复";
						isSuccess=false;
						break;	
					case 905:
						msg="车牌号重复";
						isSuccess=false;
						break;	
					case 906:
						msg="操作失败";
						isSuccess=false;
						break;	
					case 907:
						msg="车牌号为空";
						isSuccess=false;
						break;	
					case 908:
						msg="用户id为空";
						isSuccess=false;
						break;
					case 909:
						msg="设备账号长度不能超过12位";
						isSuccess=false;
						break;
					case 910:
						msg="操作指令为空！";
						isSuccess=false;
						break;	
					case 911:
						msg="数字签名不正确";
						isSuccess=false;
						break;	
					case 912:
						msg="无效指令";
						isSuccess=false;
						break;
					case 913:
						msg="找不到该设备";
						isSuccess=false;
						break;
					case 914:
						msg="车门处于开启状态";
						isSuccess=false;
						break;	
					case 915:
						msg="引擎处于开启状态";
						isSuccess=false;
						break;	
					case 916:
						msg="车牌为空";
						isSuccess=false;
						break;	
					case 917:
						msg="品牌为空";
						isSuccess=false;
						break;		
					case 918:
						msg="找不到该设备信息";
						isSuccess=false;
						break;		
					case 919:
						msg="设备密码不正确";
						isSuccess=false;
						break;		
					case 920:
						msg="车辆品牌值不对";
						isSuccess=false;
						break;			
					case 921:
						msg="uuid为空";
						isSuccess=false;
						break;		
					case 922:
						msg="车载设备操作结果";
						isSuccess=false;
						break;			
					case 923:
						msg="验证码为空";
						isSuccess=false;
						break;		
					case 924:
						msg="车载手机号为空";
						isSuccess=false;
						break;		
					case 925:
						msg="绑定失败，重新绑定！";
						isSuccess=false;
						break;		
					case 926:
						msg="车载操作结果为空";
						isSuccess=false;
						break;		
					case 927:
						msg="该账户已经绑定，无法进行认证操作！";
						isSuccess=false;
						break;		
					case 928:
						msg="车主信息为空";
						isSuccess=false;
						break;	
					case 929:
						msg="不能重复认证";
						isSuccess=false;
						break;	
					case 930:
						msg="验证码错误";
						isSuccess=false;
						break;	
					case 931:
						msg="验证码已过期,请重新获取！";
						isSuccess=false;
						break;	
					case 932:
						msg="验证码已使用或输入错误次数受限";
						isSuccess=false;
						break;	
					case 933:
						msg="设备编号不对";
						isSuccess=false;
						break;	
					case 934:
						msg="carId为空！";
						isSuccess=false;
						break;	
					case 935:
						msg="找不到车辆信息！";
						isSuccess=false;
						break;	
					case 936:
						msg="正在使用，不能取消！";
						isSuccess=false;
						break;	
					case 937:
						msg="车载手机号已存在";
						isSuccess=false;
						break;	
					case 938:
						msg="该车牌号长度过长";
						isSuccess=false;
						break;	
					case 939:
						msg="没有数据";
						isSuccess=false;
						break;
					case 940:
						msg="x为空";
						isSuccess=false;
						break;
					case 941:
						msg="y为空";
						isSuccess=false;
						break;
					case 942:
						msg="修改密码不对";
						isSuccess=false;
						break;
					case 943:
						msg="手机号码不合法！";
						isSuccess=false;
						break;
					case 944:
						msg="电子签名为空";
						isSuccess=false;
						break;
					case 945:
						msg="该手机号没有注册";
						isSuccess=false;
						break;
						
					default:
						msg="请求出错";
						isSuccess=false;
						break;
					}
				}
				else
				{
				
				  String resultMes	= jsonObject.optString("resultCode");
				  // Both "0" and "0000" count as success.
				  if("0".equals(resultMes)|| "0000".equals(resultMes))
					  isSuccess = true;
				  else
				    {
					// An empty resultCode gives errorCode 0; a non-numeric one throws, is caught,
					// and leaves msg unchanged.
					errorCode =TextUtils.isEmpty(resultMes)?0:Integer.parseInt(resultMes);
				  	isSuccess = false;
					msg = jsonObject.optString("resultMessage");
					// Falls back to "msg" when resultMessage is empty, e.g.
					// {"resultCode":"12","msg":"x"} gives errorCode 12 and msg "x".
					msg = TextUtils.isEmpty(msg)?jsonObject.optString("msg"):msg;
				  }
				
				}
			}
			catch(Exception e)
			{
				isSuccess = false;
			}
			// Copied only for non-empty input.
			z = isSuccess;
		}
		return z;
	};
}
