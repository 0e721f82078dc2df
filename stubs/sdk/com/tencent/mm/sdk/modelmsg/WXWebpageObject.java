// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject: a web page shared as a
// link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
}
