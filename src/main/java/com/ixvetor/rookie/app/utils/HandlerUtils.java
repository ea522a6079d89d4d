package com.ixvetor.rookie.app.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Handler信息发送工具类
 */
public class HandlerUtils {
	/**
	 * 发送Handler信息
	 * @param handler
	 * @param msgWhat 消息类型
	 * @param msgInfo 对应消息携带的信息
	 */
	public static void sendHandlerMsg(Handler handler, int msgWhat, String msgInfo){
		// A null msgInfo sends an empty message, so the receiver sees msg.obj as null.
		if (null == msgInfo) {
			handler.sendEmptyMessage(msgWhat);
		} else {
			Message msg = new Message();
			msg.what = msgWhat;
			msg.obj = msgInfo;
			handler.sendMessage(msg);
		}
	}
}
