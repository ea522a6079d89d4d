// Stand-in for Tencent MTA StatConfig: no analytics here, settings are ignored (no crash handler is installed).
package com.tencent.stat;

public class StatConfig {

	public static void setDebugEnable(boolean enable) {
	}

	public static void setAutoExceptionCaught(boolean caught) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}
}
