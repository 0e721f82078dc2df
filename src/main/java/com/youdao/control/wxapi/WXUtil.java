/*
 * Builds WeChat media messages from text, a bitmap, a music link, or an image read from a URL, a
 * content URI or a camera result, and sends each to a chat session through the held IWXAPI. Every
 * image path decodes a Bitmap and ends in uploadPic, which attaches a small JPEG thumbnail before
 * send stamps the request. Read or decode failures are only logged, and a null bitmap sends
 * nothing.
 */
package com.youdao.control.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享：文字、图片（本地、网络、相机）、音乐，发给微信好友。
 * Each call sends one SendMessageToWX request through the api; WeChat answers WXEntryActivity.
 */
public class WXUtil {
	private static final String TAG = "WXUtil";
	/** 缩略图边长 */
	private static final int THUMB_SIZE = 150;

	private Activity activity;
	private IWXAPI api;

	public WXUtil(Activity activity, IWXAPI api) {
		this.activity = activity;
		this.api = api;
	}

	/** 发送文字 */
	public void updateWXStatus(String text, String description) {
		WXTextObject textObj = new WXTextObject(text);
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = description;
		send(msg, "text");
	}

	/** 发送图片 */
	public void uploadPic(Bitmap bmp) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		// The full bitmap goes in the image object, and a 150 by 150 JPEG copy of it becomes the
		// preview thumbnail.
		msg.thumbData = toThumbData(bmp);
		send(msg, "img");
	}

	/** 下载网络图片后发送；有网络读写，须在子线程调用 */
	public void uploadUrlPic(String url) {
		try {
			// The stream is opened on the calling thread, so calling this on the main thread fails
			// with an exception that the catch only logs.
			InputStream in = new URL(url).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data it cannot decode; in that case nothing is sent.
			if (bmp != null) {
				uploadPic(bmp);
			}
		} catch (Exception e) {
			Log.e(TAG, "uploadUrlPic " + url, e);
		}
	}

	/** 发送音乐链接 */
	public void uploadMusic(String url) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		WXMediaMessage msg = new WXMediaMessage(music);
		msg.title = "音乐分享";
		msg.description = url;
		send(msg, "music");
	}

	/** 相册返回的图片（SystemUtil.openLocalPic） */
	public void uploadLocalPic(Intent data) {
		Uri uri = data.getData();
		try {
			// The URI is the picked image's content URI from the album result; opening it goes
			// through the activity's content resolver.
			InputStream in = activity.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			if (bmp != null) {
				uploadPic(bmp);
			}
		} catch (Exception e) {
			Log.e(TAG, "uploadLocalPic " + uri, e);
		}
	}

	/** 相机返回的缩略图（SystemUtil.openCamera） */
	public void uploadCameraPic(Intent data) {
		// Reads the camera's small bitmap from the extra "data" that the camera result carries.
		Bitmap bmp = (Bitmap) data.getExtras().get("data");
		if (bmp != null) {
			uploadPic(bmp);
		}
	}

	private static byte[] toThumbData(Bitmap bmp) {
		// Scales to a fixed square without keeping the aspect ratio, so a 600×300 photo becomes a
		// stretched 150×150 thumbnail.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compresses at JPEG quality 85 into memory; the resulting bytes are the message's
		// thumbData.
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	private void send(WXMediaMessage msg, String type) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the type followed by the millisecond clock, such as "img" plus the
		// current millis, so that requests sent at different times differ.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// WXSceneSession sends the message to a chat with a friend rather than to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
