// Stand-in for WeChat SDK BaseReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
