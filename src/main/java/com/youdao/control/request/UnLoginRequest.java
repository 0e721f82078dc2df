/*
 * Sends a login POST built from the task's param map and parses the reply into a LoginBase,
 * reporting the outcome through BaseTask. exeBackground calls createRequest, sends the request
 * synchronously, and reads the body only when the sender returns a negative error code; any other
 * code aborts the task or ends it quietly.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.request.database.LoginBase;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class UnLoginRequest extends BaseTask
{
	public UnLoginRequest(Context context,boolean isCancel,Map<String, String> map) 
	{
		// The value 2 given to BaseTask here is the same value createRequest passes to
		// PostRequest.
		super(context, 2, isCancel, map, context.getResources().getString(R.string.loading_load_ing));
	}
	@Override
	protected boolean exeBackground() 
	{
		boolean b=false;
		Context context=(Context)ctx.get();
		// If ctx no longer yields a context, nothing is sent and false is returned.
		if(context!=null)
		{
			PostRequest request=createRequest();
			SyncHttpRequestSender sender=SyncHttpRequestSender.normalSender(context);
			BaseResponse response=sender.send(request);
			// This test holds for every code except 3, so code 3 reaches the last else, which only
			// destroys the sender and returns false with no abort notice.
			if(response.getErrorCode()<0||(response.getErrorCode()!=3))
			{
				if(response.getErrorCode()>=0)
				{
					sender.destroy();
					if(response.getErrorCode()==1)
					{
						// Code 1 goes to the network-specific abort; every other non-negative code
						// uses the plain abort.
						noticeTaskAbort_Net(response.getErrorCode());
					}
					else
					{
						noticeTaskAbort();
					}
				}
				else
				{
					LoginBase res=new LoginBase();
					boolean suc=false;
					try 
					{
						suc=res.fromJson(response.getBody());
					} 
					catch (JSONException e) 
					{
					}
					// result is set even when parsing fails, so callers can still read the
					// LoginBase; a swallowed JSONException counts as failure.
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
		String 		baseRul		= hostValue_YD + "phone/mg/api/yc/login";
		String		loginName	= (String) param.get("loginName");
		String		password    = (String) param.get("password");
		String		deviceID	= (String) param.get("deviceID");
		String		mac			= param.get("mac");
		PostRequest nrequest	= new PostRequest(2, baseRul);
		// Example: password "p", loginName "u", mac "m" join to "p,u,m" before formatting and
		// Base64.
		String 		defaultStr	= password+","+loginName+","+mac;
			defaultStr  		= Base64.encode(InDes.formatOriginalText(defaultStr).getBytes());
					
		nrequest.setParams("name", 		loginName);
		nrequest.setParams("type", 		"3");
		nrequest.setParams("deviceId", 	deviceID);
		nrequest.setParams("deviceType","1");
		nrequest.setParams("controlkey",deviceID);
		String urlEncodeMes="";
		try 
		{
			// Base64's '+', '/' and '=' become %2B, %2F and %3D; on failure both key and
			// thelastaction are sent empty.
			urlEncodeMes = URLEncoder.encode(defaultStr,"UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			urlEncodeMes="";
		}
		nrequest.setParams("key", 		urlEncodeMes);
		nrequest.setParams("thelastaction",urlEncodeMes);
		return nrequest;
	}
}
