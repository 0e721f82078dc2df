// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject: an image shared either
// as encoded bytes or as a local file path.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
	public String imagePath;

	public WXImageObject() {
	}

	/** Takes the bitmap as PNG bytes. */
	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}
}
