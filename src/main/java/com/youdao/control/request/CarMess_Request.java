/*
 * Requests the detail of one car from phone/mg/api/yc/carMx, using buyerid and carId from param,
 * and parses the reply into a MyCar_DetailBase stored in result. The request also carries an
 * RSA-derived thelastaction and the controlkey. exeBackground sends it synchronously, ends early
 * on non-negative error codes, and turns a failed parse into noticeTaskAbort(1).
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

public class CarMess_Request extends BaseTask{
	/** 请求 */
	public CarMess_Request(Context context, boolean bShowLoading,
			Map<String, String> param) {
		// Task 6 is the same id passed to PostRequest in createRequest.
		super(context, 6, bShowLoading, param, context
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
			// A non-negative error code ends the task after destroying the sender: code 3
			// silently, code 1 via noticeTaskAbort_Net, and the others via noticeTaskAbort.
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
				// A JSONException is caught and ignored, so blParseResult stays false and the
				// failure notice below fires.
				blParseResult = CarDetail.fromJson(response.getBody());// 解析代码
			} catch (JSONException e) {

			}
			// The bean goes into result before the parse check, even when parsing failed.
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
		String strURL = hostValue_YD + "phone/mg/api/yc/carMx";
		/** 参数 **/
		String buyerid = param.get("buyerid");
		String carId = param.get("carId");

		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey"); 
        /** 控制位 */
        String controlkey = param.get("controlkey");
        
        PostRequest nrequest = new PostRequest(6, strURL);
        
        nrequest.setParams("buyerid", buyerid);
        nrequest.setParams("carId", carId);
        
        /** thelastaction 参数 */
        String key = EncrypRSA.getKey(currentPubKey, thelast);
        // str_TheLast stays null, and thelastaction is never set, if encoding throws; controlkey
        // is added either way.
        String str_TheLast = null;
		try {
			str_TheLast = URLEncoder.encode(key, "UTF-8");
			nrequest.setParams("thelastaction", str_TheLast);
			
		} catch (UnsupportedEncodingException e) {
		}
        
        nrequest.setParams("controlkey", controlkey);
        
		return nrequest;
	}
}
