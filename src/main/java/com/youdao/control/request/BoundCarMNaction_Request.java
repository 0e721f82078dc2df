/*
 * Posts deviceId, mobileD, customerId, controlkey, a fixed ycres of "1" and an encrypted,
 * time-suffixed thelastaction value to the hostValue_YD testsign path. It parses the reply into a
 * CommonResult kept in result. exeBackground builds the request through createRequest, sends it
 * synchronously and destroys the sender before every return that follows the send. Request number
 * 22 is given both to BaseTask and to the PostRequest.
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

public class BoundCarMNaction_Request extends BaseTask {

	public BoundCarMNaction_Request(Context ctx, boolean isDialog,
			Map<String,String> param) {
		super(ctx,22,isDialog,param,ctx.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		Context ctxref = this.ctx.get();
		if (ctxref == null) {
			return false;
		}
		PostRequest nrequest = createRequest();
		SyncHttpRequestSender sdr = SyncHttpRequestSender.normalSender(ctxref);
		final BaseResponse resp = sdr.send(nrequest);
		// Code 3 ends with false and no notice. Code 1 goes to noticeTaskAbort_Net, any other
		// non-negative code goes to noticeTaskAbort, and a negative code proceeds to parsing.
		if (resp.getErrorCode()>=0&&resp.getErrorCode() == 3) {
			sdr.destroy();
			return false;
		}
		if(resp.getErrorCode()>=0){
			sdr.destroy();
			if(resp.getErrorCode()==1){
				noticeTaskAbort_Net(resp.getErrorCode());
			}else{
				noticeTaskAbort();
			}
			return false;
		}
		CommonResult rter = new CommonResult();
		boolean isOK = false;
		try {
			isOK = rter.fromJson(resp.getBody());
		} catch (JSONException e) {
			isOK = false;
		}
		// The CommonResult is kept in result even when parsing failed, and that failure is
		// reported with noticeTaskAbort(1).
		result = rter;
		sdr.destroy();
		if (!isOK) {
			noticeTaskAbort(1);
			return false;
		}
		return true;
	}
	
	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/testsign";
		String deviceId = param.get("deviceId");
		String mobileD = param.get("mobileD");
		String customerId = param.get("customerId");
		String thelastaction = param.get("thelastaction");
		String currentPubKey = param.get("currentPubKey");
		String theCurrentTime = param.get("theCurrentTime");
		PostRequest nrequest = new PostRequest(22, url);
		nrequest.setParams("deviceId", deviceId);
		nrequest.setParams("mobileD", mobileD);
		nrequest.setParams("customerId", customerId);
		// This variant reads the map's "thelastaction" entry as getKey's input, not "thelast", and
		// sends the output back under the same name.
		String str_Default = EncrypRSA.getKey(currentPubKey, thelastaction);
		try {
			// encrypted key, URL-encoded, followed by the current time
			str_Default = URLEncoder.encode(str_Default, "UTF-8");
			// The comma is appended after encoding, so it is not escaped: an encoded key K and a
			// time of 1700 give "K,1700". If encoding throws, thelastaction is omitted.
			str_Default = str_Default+","+theCurrentTime;
			nrequest.setParams("thelastaction", str_Default);
		} catch (UnsupportedEncodingException e) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		nrequest.setParams("ycres", "1");
		return nrequest;
	}
	
}
