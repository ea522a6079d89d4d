// Stand-in for Tencent MTA StatReportStrategy.
package com.tencent.stat;

public enum StatReportStrategy {
	APP_LAUNCH
}
