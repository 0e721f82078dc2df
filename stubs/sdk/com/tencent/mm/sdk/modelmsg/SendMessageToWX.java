// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX: the share request
// (a message to a chat or to Moments) and its response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		/** Share into a chat. */
		public static final int WXSceneSession = 0;
		/** Share to Moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
	}
}
