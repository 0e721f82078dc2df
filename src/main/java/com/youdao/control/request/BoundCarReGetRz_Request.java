/*
 * Posts deviceId, rdNum, controlkey, customerId and an encrypted thelastaction value to the
 * hostValue_YD userrzcs path, and parses the reply into a MyCar_DetailBase kept in result.
 * exeBackground calls createRequest, sends the request synchronously and destroys the sender
 * before each return after the send. Both BaseTask and the PostRequest receive request number 39.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.database.MyCar_DetailBase;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarReGetRz_Request extends BaseTask {

	public BoundCarReGetRz_Request(Context ctx, boolean isDialog,
			Map<String,String> param) {
		super(ctx,39,isDialog,param,ctx.getResources().getString(R.string.loading_load_ing));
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
		// Code 3 fails with no notice. Code 1 is handed to noticeTaskAbort_Net and other
		// non-negative codes to noticeTaskAbort, so parsing happens only for negative codes.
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
		MyCar_DetailBase rter = new MyCar_DetailBase();
		boolean isOK = false;
		try {
			isOK = rter.fromJson(resp.getBody());
		} catch (JSONException e) {
			isOK = false;
		}
		// result is assigned before the success check, so it holds the MyCar_DetailBase even when
		// fromJson returned false or threw.
		result = rter;
		sdr.destroy();
		if (!isOK) {
			noticeTaskAbort(1);
			return false;
		}
		return true;
	}
	
	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/userrzcs";
		String deviceId = param.get("deviceId");
		String rdNum = param.get("rdNum");
		String customerId = param.get("customerId");
		PostRequest nrequest = new PostRequest(39, url);
		nrequest.setParams("deviceId", deviceId);
		nrequest.setParams("rdNum", rdNum);
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		// The key is built from currentPubKey and thelast, then URL-encoded with no time suffix.
		// If encoding throws, thelastaction is missing from the request.
		String str_Default = EncrypRSA.getKey(currentPubKey, thelast);
		try {
			str_Default = URLEncoder.encode(str_Default, "UTF-8");
			nrequest.setParams("thelastaction", str_Default);
		} catch (UnsupportedEncodingException e) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		nrequest.setParams("customerId", customerId);
		return nrequest;
	}
	
}
