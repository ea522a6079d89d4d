// Stand-in for Tencent XG push XGPushManager: no push service here, registration never completes.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
	}
}
