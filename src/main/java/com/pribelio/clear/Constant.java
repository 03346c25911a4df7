/*
 * Shared constants: the default config file name and the expiry thresholds, in milliseconds, for
 * offline message levels 1 to 3.
 */
package com.pribelio.clear;

//各种常量定义
public final class Constant {
	// 配置文件
	public static final String	TABLE_CONFIG_FILE  =	"clear.xml";

	//离线消息过期时长(毫秒)
	public static final long	OFFLINE_MSG_TIME_OUT_PERIOD1	 = 7 * 24 * 60 * 60 * 1000L;
	public static final long	OFFLINE_MSG_TIME_OUT_PERIOD2	 = 14 * 24 * 60 * 60 * 1000L;
	public static final long	OFFLINE_MSG_TIME_OUT_PERIOD3	 = 21 * 24 * 60 * 60 * 1000L;
}
