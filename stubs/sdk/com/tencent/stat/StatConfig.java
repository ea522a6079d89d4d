// Stand-in for Tencent MTA StatConfig: no analytics here, settings are only kept (no crash handler is installed).
package com.tencent.stat;

public class StatConfig {

	private static boolean debugEnable;
	private static boolean autoExceptionCaught;
	private static StatReportStrategy statSendStrategy;

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}

	public static void setAutoExceptionCaught(boolean caught) {
		autoExceptionCaught = caught;
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
		statSendStrategy = strategy;
	}
}
