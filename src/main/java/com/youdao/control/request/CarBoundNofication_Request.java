/*
 * Posts a customerId and flag to phone/mg/api/yc/isclock and parses the reply into a CommonResult
 * placed in result. createRequest also adds the RSA-derived thelastaction and the controlkey from
 * param. exeBackground sends the request synchronously, stops on any non-negative error code, and
 * reports a failed parse through noticeTaskAbort(1).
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

public class CarBoundNofication_Request extends BaseTask{
	/** 请求 */
	public CarBoundNofication_Request(Context context, boolean bShowLoading,
			Map<String, String> param) {
		// Task 33 is reused as the PostRequest id in createRequest.
		super(context, 33, bShowLoading, param, context
				.getResources().getString(
						R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {

		boolean nReturn = false;
		Context contextLocal = ctx.get();
		if (contextLocal != null) {
			PostRequest postRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender
					.normalSender(contextLocal);
			BaseResponse response = requestSender.send(postRequest);
			// Parsing happens only for a negative error code. Code 3 quits without notice, code 1
			// is reported through noticeTaskAbort_Net, and other non-negative codes through
			// noticeTaskAbort, each after destroy.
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

			CommonResult data = new CommonResult();// 相应参数的JavaBean
			boolean blParseResult = false;
			try {
				// A swallowed JSONException keeps blParseResult false, which leads to
				// noticeTaskAbort(1).
				blParseResult = data.fromJson(response.getBody());// 解析代码
			} catch (JSONException e) {

			}
			// result is set before the check, so it holds the CommonResult whether or not parsing
			// succeeded.
			result = data;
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
		String strURL = hostValue_YD + "phone/mg/api/yc/isclock";
		/** 参数 **/
		String customerId = param.get("customerId");
		String flag = param.get("flag");

		PostRequest nrequest = new PostRequest(33, strURL);

		nrequest.setParams("customerId",customerId);
		nrequest.setParams("flag",flag);
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey"); 
		// The key from currentPubKey and thelast is URL-encoded as UTF-8 for thelastaction. If
		// encoding threw, that parameter would be left out while controlkey is still added.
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
