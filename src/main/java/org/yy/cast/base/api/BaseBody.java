package org.yy.cast.base.api;

import android.os.Build;

public class BaseBody {

	/**
	 * Sent as deviceType so the server can tell this TV build apart.
	 */
	public static final String PROGRAM_TYPE = "tv_android";

	/**
	 * model 设备型号*
	 */
	public String model = Build.MODEL;

	/**
	 * version 版本号*
	 */
	public int version = 17;

	/**
	 * deviceType 设备类型*
	 */
	public String deviceType = PROGRAM_TYPE;

	/**
	 * channel 渠道
	 */
	public String channel = "safa";
}
