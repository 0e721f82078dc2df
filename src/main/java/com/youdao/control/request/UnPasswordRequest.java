/*
 * Sends a password-change POST from the task's param map and parses the reply into a CommonResult.
 * exeBackground follows the same send-and-branch path as the other requests: a negative sender
 * code means a body to parse, code 3 ends quietly, code 1 aborts through the network hook and
 * other codes abort plainly. createRequest copies the form fields from the map and adds an
 * RSA-derived key joined with the current time.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

/**
 * 修改车载密码
 *
 */
public class UnPasswordRequest extends BaseTask
{
	public UnPasswordRequest(Context context,boolean isCancel,Map<String, String> map) 
	{
		// The value 3 here matches the value createRequest passes to PostRequest.
		super(context, 3, isCancel, map, context.getResources().getString(R.string.loading_load_ing));
	}
	@Override
	protected boolean exeBackground() 
	{
		boolean b=false;
		Context context=(Context)ctx.get();
		if(context!=null)
		{
			PostRequest request=createRequest();
			SyncHttpRequestSender sender=SyncHttpRequestSender.normalSender(context);
			BaseResponse response=sender.send(request);
			// True for any code but 3; code 3 only destroys the sender and returns false.
			if(response.getErrorCode()<0||(response.getErrorCode()!=3))
			{
				if(response.getErrorCode()>=0)
				{
					sender.destroy();
					if(response.getErrorCode()==1)
					{
						noticeTaskAbort_Net(response.getErrorCode());
					}
					else
					{
						noticeTaskAbort();
					}
				}
				else
				{
					CommonResult res=new CommonResult();
					boolean suc=false;
					try 
					{
						suc=res.fromJson(response.getBody());
					} 
					catch (JSONException e) 
					{
					}
					// result is kept even on a failed parse, so the caller can read msg and
					// isSuccess from the CommonResult.
					result=res;
					sender.destroy();
					if(!suc)
					{
						noticeTaskAbort(Integer.valueOf(1));
					}
					else
					{
						b=true;
					}
				}
			}
			else
			{
				sender.destroy();
			}
		}
        return b;
	}
	private PostRequest createRequest() 
	{
		String 		baseRul		= hostValue_YD + "phone/mg/api/yc/restpassowrdyc";
		String 		mobile		= (String) param.get("mobile");
		String		verifyCode	= (String) param.get("verifyCode");
		String		password	= (String) param.get("password");
		String		flag		= (String) param.get("flag");
		String		deviceId	= (String) param.get("deviceId");
		String		theCurrentTime	= (String) param.get("theCurrentTime");
		String		thelast		= (String) param.get("thelast");
		String		currentPubKey		= (String) param.get("currentPubKey");
		
		String		controlkey	= (String) param.get("controlkey");
		
		PostRequest nrequest = new PostRequest(3, baseRul);
		nrequest.setParams("mobile", mobile);
		nrequest.setParams("verifyCode", verifyCode);
		nrequest.setParams("password", password);
		nrequest.setParams("flag", flag);
		nrequest.setParams("deviceId", deviceId);
		// The key comes from EncrypRSA using currentPubKey and thelast from the map.
		String defaultKey=EncrypRSA.getKey(currentPubKey, thelast);
		String mess=null;
		try 
		{
			mess = URLEncoder.encode(defaultKey, "UTF-8");
			// Sent as the URL-encoded key, a comma, then theCurrentTime, e.g. "abc%2B,1700"; if
			// encoding throws, thelastaction is not set at all but controlkey still is.
			nrequest.setParams("thelastaction",mess+","+theCurrentTime);
		} 
		catch (UnsupportedEncodingException e) 
		{
		}
		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}
}
