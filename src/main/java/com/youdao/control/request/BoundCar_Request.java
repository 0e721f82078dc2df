/*
 * Sends a car-setup POST to hostValue_YD plus phone/mg/api/yc/carsetup and parses the reply into a
 * MyCar_DetailBase, which it stores in result. exeBackground builds the request with createRequest
 * and sends it synchronously. Any non-negative error code ends the task before the body is read;
 * otherwise the body is parsed. The caller's param map supplies every car field, the controlkey
 * and the key material for thelastaction.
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

public class BoundCar_Request extends BaseTask{
	/** 请求 */
	public BoundCar_Request(Context context, boolean bShowLoading,
			Map<String, String> param) {
		// Task number 5 is also the id given to the PostRequest in createRequest, and the loading
		// text comes from the app's string resources.
		super(context, 5, bShowLoading, param, context
				.getResources().getString(
						R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {

		boolean nReturn = false;
		Context contextLocal = ctx.get();
		// When ctx yields no Context, nothing is sent and false is returned without any abort
		// notice.
		if (contextLocal != null) {
			PostRequest postRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender
					.normalSender(contextLocal);
			BaseResponse response = requestSender.send(postRequest);
			// Only a negative error code gets past this block, and the sender is destroyed first
			// in every branch: code 3 ends the task with no notice, code 1 goes to
			// noticeTaskAbort_Net, and any other non-negative code goes to noticeTaskAbort.
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == 3) {
					requestSender.destroy();
					return false;
				} else if (response.getErrorCode() >= 0) {
					requestSender.destroy();
					if (response.getErrorCode() == 1) {
						noticeTaskAbort_Net(response.getErrorCode());
					} else {
						noticeTaskAbort();
					}
					return false;
				}
			}

			MyCar_DetailBase CarDetail = new MyCar_DetailBase();// 相应参数的JavaBean
			boolean blParseResult = false;
			try {
				// A JSONException is swallowed and leaves blParseResult false, so a malformed body
				// ends in noticeTaskAbort(1) below rather than an exception.
				blParseResult = CarDetail.fromJson(response.getBody());// 解析代码
			} catch (JSONException e) {

			}
			// result is assigned before the parse check, so a failed parse still leaves the partly
			// filled bean in result.
			result = CarDetail;
			requestSender.destroy();
			/** 解析失败通知 */
			if (!blParseResult) {
				noticeTaskAbort(1);
				return false;
			}
			nReturn = true;
		}
		return nReturn;
	}

	/** 创建请求包 */
	private PostRequest createRequest() {
		String strURL = hostValue_YD + "phone/mg/api/yc/carsetup";
		/** 参数 **/
		String plate = param.get("plate");
		String model = param.get("model");
		String brand = param.get("brand");
		String deviceId = param.get("deviceId");
		String customerid = param.get("customerid");
		String bluetoothAddress = param.get("bluetoothAddress");
		String mobileD = param.get("mobileD");

		PostRequest nrequest = new PostRequest(5, strURL);

		nrequest.setParams("plate",plate);
		nrequest.setParams("model",model);
		nrequest.setParams("brand", brand);
		nrequest.setParams("deviceId", deviceId);
		nrequest.setParams("customerid", customerid);
		nrequest.setParams("bluetoothAddress", bluetoothAddress);
		nrequest.setParams("mobileD", mobileD);
		
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey"); 
		// thelastaction is the EncrypRSA key built from currentPubKey and thelast, URL-encoded as
		// UTF-8. Java always supports UTF-8, so the empty catch is not expected to run; if it did,
		// thelastaction would simply be absent.
		String key = EncrypRSA.getKey(currentPubKey, thelast);
		try {
			nrequest.setParams("thelastaction", URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		/** 控制位 */
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);

		return nrequest;
	}
}
