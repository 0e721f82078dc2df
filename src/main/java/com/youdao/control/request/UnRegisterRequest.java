/*
 * Sends a registration POST from the task's param map and parses the reply into a RegisterBase.
 * exeBackground follows the shared path: a negative sender code leads to parsing the body, code 3
 * ends with false and no notice, code 1 aborts through the network hook and other codes abort
 * plainly. createRequest fills the form and adds an RSA-derived key under thelastaction.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.database.RegisterBase;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

/**
 * 注册
 *
 */
public class UnRegisterRequest extends BaseTask
{
	public UnRegisterRequest(Context context,boolean isCancel,Map<String, String> map) 
	{
		// The value 4 here matches the value createRequest passes to PostRequest.
		super(context, 4, isCancel, map, context.getResources().getString(R.string.loading_load_ing));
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
			// Only code 3 skips this block; it just destroys the sender.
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
					RegisterBase res=new RegisterBase();
					boolean suc=false;
					try 
					{
						suc=res.fromJson(response.getBody());
					} 
					catch (JSONException e) 
					{
					}
					// Assigned before the success check so a failed RegisterBase is still
					// available to the caller.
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
		String 		baseRul 	= hostValue_YD + "phone/mg/api/yc/regiser";
		String 		mobile 		= (String) param.get("mobile");
		String 		password 	= (String) param.get("password");
		String 		loginName 	= (String) param.get("loginName");
		// The map key is the lowercase "verifycode", while the form field below is sent as
		// "verifyCode".
		String 		verifycode 	= (String) param.get("verifycode");
		
		PostRequest nrequest = new PostRequest(4, baseRul);
		nrequest.setParams("name", loginName);
		nrequest.setParams("password", password);
		nrequest.setParams("mobile", mobile);
		nrequest.setParams("verifyCode", verifycode);
		nrequest.setParams("customerType", "3");
		String thelast 	=(String) param.get("thelast");
		String currentPubKey 	=(String) param.get("currentPubKey");
		String defaultKey=EncrypRSA.getKey(currentPubKey, thelast);
		try 
		{
			// If encoding throws, the request goes out without thelastaction; UTF-8 is always
			// supported in Java, so this is not expected.
			nrequest.setParams("thelastaction",URLEncoder.encode(defaultKey,"UTF-8"));
		} 
		catch (UnsupportedEncodingException e) 
		{
		}
		String		controlkey	= (String) param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}
}
