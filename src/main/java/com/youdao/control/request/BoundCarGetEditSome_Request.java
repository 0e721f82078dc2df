/*
 * Posts a phone code, device id, device password and bluetooth address to the updatepwdcs
 * endpoint, then parses the reply into a CommonResult. createRequest copies those four param
 * entries into the POST, and exeBackground sends it synchronously. exeBackground then stores the
 * result or raises an abort notice, returning whether the run succeeded.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class BoundCarGetEditSome_Request extends BaseTask {

	public BoundCarGetEditSome_Request(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 51 matches the one passed to PostRequest in createRequest.
		super(context, 51, showLoadingDialog,
				param, context.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean result = true;
		Context context = ctx.get();
		if (context != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse mBaseResponse = sender.send(request);
			// Only a negative error code leads to parsing. Code 3 fails with no notice, code 1
			// raises the network notice, and other non-negative codes raise the plain abort
			// notice.
			if(mBaseResponse.getErrorCode()>=0){
				if (mBaseResponse.getErrorCode() == 3) {
					sender.destroy();
					result = false;
				}else{
					sender.destroy();
					if(mBaseResponse.getErrorCode()==1){
						noticeTaskAbort_Net(mBaseResponse.getErrorCode());
					}else{
						noticeTaskAbort();	
					}
					result = false;
				}
			} else {
				CommonResult rter = new CommonResult();
				boolean succ = true;
				try {
					succ = rter.fromJson(mBaseResponse.getBody());
				} catch (JSONException e) {
					succ = false;
				}
				// The CommonResult is stored even when parsing fails. A false or throwing fromJson
				// is then reported as abort code 1.
				this.result = rter;
				sender.destroy();
				if (!succ) {
					noticeTaskAbort(1);
					result = false;
				}
			}
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 *  "mobileD" : "手机唯一码",
	 *  "deviceId" : "设备号",
	 *  "devicePwd" : "设备密码",
	 *  "bluetoothAddressf" : "蓝牙地址"
	 */
	private PostRequest createRequest() {
		// No thelastaction or controlkey field is added here; the request carries only the four
		// device fields.
		String url = hostValue_YD+"phone/mg/api/yc/updatepwdcs";
		String mobileD = param.get("mobileD");
		String devicePwd = param.get("devicePwd");
		String bluetoothAddressf = param.get("bluetoothAddressf");
		String deviceId = param.get("deviceId");
		PostRequest nrequest = new PostRequest(51, url);
		nrequest.setParams("mobileD", mobileD);
		nrequest.setParams("deviceId", deviceId);
		nrequest.setParams("devicePwd", devicePwd);
		nrequest.setParams("bluetoothAddressf", bluetoothAddressf);
		return nrequest;
	}

}
