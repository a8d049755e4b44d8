/*
 * Defines byte codes for reply results (1 to 8) and for the command types placed in frames. Each
 * query code is its setting code plus 64, which sets bit 0x40, e.g. CMD_SINGEL_SWITCH_SETTING 10
 * and CMD_SINGEL_SWITCH_QUERY 74.
 */
package com.soldanix.skydance.bean;

import com.soldanix.bean.base.CmdContants;

public class SkyDanceCmdContants extends CmdContants {


	/**
	 * Result codes are final; the command codes below are plain static fields, so any assignment
	 * to one changes the value every later reader sees.
	 */
	public static  final byte SUCCESS = 1;//成功
	public static  final byte FAIL_AS_CONTROLLER_CLOSED = 2;//失败（控制器已关闭）
	public static  final byte ALREADY_MAX = 3;//已最大（无法继续增加）
	public static  final byte ALREADY_MIN = 4;//已最小（无法继续减小）
	public static  final byte WRONG_VALUE = 5;//参数错误
	public static  final byte WRONG_STATE = 6;//状态错误（无法在该状态下完成操作）
	public static  final byte COMNAND_NOT_SUPPORT = 7;//指令不支持
	public static  final byte DEVICE_NOT_SUPPORT = 8;//设备不支持

	/**
	 * Codes 1 to 9, 12 and 13 have no matching query code in this class.
	 */
	public static  byte CMD_CHANNEL_STATIC_COLOR_1_5 = 1;
	public static  byte CMD_CHANNEL_STATIC_COLOR_8_24 = 2;
	public static  byte CMD_COMMON_PATTERM = 3;
	public static byte CMD_SCENE_PATTERM = 4;
	public static  byte CMD_MODE_SETTING = 5;
	public static  byte CMD_SPEED_SETTING = 6;
	public static  byte CMD_BRIGNTNESS_SETTING = 7;
	public static  byte CMD_COLOR_SWITCH = 8;
	public static  byte CMD_RGB_STATIC_COLOR_SATURATION_SETTING = 9;
	public static  byte CMD_SINGEL_SWITCH_SETTING = 10;
	/**
	 * 74 = 10 + 64: this query pairs with the setting on the line above, and the same offset holds
	 * for every setting and query pair below.
	 */
	public static  byte CMD_SINGEL_SWITCH_QUERY = 74;
	public static  byte CMD_MUTIL_SWITCH_SETTING = 11;
	public static  byte CMD_MUTIL_SWITCH_QUERY = 75;
	public static  byte CMD_PLAY_STOP_STATE_SETTING = 12;
	public static  byte CMD_COLOR_TEMPERATURE = 13;
	/**
	 * 16, 17 and 18 pair with 80, 81 and 82.
	 */
	public static  byte CMD_COMMON_PATTERM_LIST_SETTING = 16;
	public static  byte CMD_COMMON_PATTERM_LIST_QUERY = 80;
	public static byte CMD_LOOP_PATTERM_LIST_SETTING = 17;
	public static  byte CMD_LOOP_PATTERM_LIST_QUERY = 81;
	public static  byte CMD_BIG_LOOP_PATTERM_LIST_SETTING = 18;
	public static  byte CMD_BIG_LOOP_PATTERM_LIST_QUERY = 82;
	public static byte CMD_RGB_STATIC_COLOR_COMBINATION_SETTING = 26;
	public static  byte CMD_RGB_STATIC_COLOR_COMBINATION_QUERY = 90;
	public static byte CMD_RGB_DYNAMIC_COLOR_COMBINATION_SETTING = 27;
	public static  byte CMD_RGB_DYNAMIC_COLOR_COMBINATION_QUERY = 91;
	public static byte CMD_CUSTOM_PATTERM_COLOR_AND_TIME_SETTING = 28;
	public static  byte CMD_CUSTOM_PATTERM_COLOR_AND_TIME_QUERY = 92;
	/**
	 * 32 to 36 pair with 96 to 100.
	 */
	public static  byte CMD_CONTROLER_COMMON_PARAM_SETTING = 32;
	public static  byte CMD_CONTROLER_COMMON_PARAM_QUERY = 96;
	public static byte CMD_RBG_SYNCHRONOUS_PATTERM_BASE_TIMELINE_SETTING = 33;
	public static  byte CMD_RBG_SYNCHRONOUS_PATTERM_BASE_TIMELINE_QUERY = 97;
	public static  byte CMD_RGBm_DYNAMIC_PATTERM_UNIT_COLOR_LENGTH_SETTING = 34;
	public static  byte CMD_RGBm_DYNAMIC_PATTERM_UNIT_COLOR_LENGTH_QUERY = 98;
	public static byte CMD_RGBm_DYNAMIC_PATTERM_TRIP_LENGTH_SETTING = 35;
	public static  byte CMD_RGBm_DYNAMIC_PATTERM_TRIP_LENGTH_QUERY = 99;
	public static byte CMD_RGBm_DYNAMIC_PATTERM_BACKGROUND_SETTING = 36;
	public static  byte CMD_RGBm_DYNAMIC_PATTERM_BACKGROUND_QUERY = 100;
	/**
	 * 42 to 45 pair with 106 to 109, and 48 to 50 with 112 to 114, by the same offset.
	 */
	public static byte CMD_TOTAL_LENGTH_SETTING = 42;
	public static  byte CMD_TOTAL_LENGTH_QUERY = 106;
	public static byte CMD_SPI_CHIP_TYPE_SETTING = 43;
	public static  byte CMD_SPI_CHIP_TYPE_QUERY = 107;
	public static byte CMD_RGB_ORDER_SETTING = 44;
	public static  byte CMD_RGB_ORDER_QUERY = 108;
	public static byte CMD_DMX_DECODE_ADDRESS_SETTING = 45;
	public static  byte CMD_DMX_DECODE_ADDRESS_QUERY = 109;
	public static  byte CMD_CONTROLLER_TYPE_AND_ZOME_SETTING = 48;
	public static  byte CMD_CONTROLLER_TYPE_AND_ZOME_QUERY = 112;
	public static  byte CMD_CONTROLLER_NUMBER_AND_NAME_SETTING = 49;
	public static  byte CMD_CONTROLLER_NUMBER_AND_NAME_QUERY = 113;
	public static byte CMD_CONTROLLER_USERNAME_AND_PASSWORD_SETTING = 50;
	public static  byte CMD_CONTROLLER_USERNAME_AND_PASSWORD_QUERY = 114;
	/**
	 * 115 and 116 sit in the query range (51 + 64 and 52 + 64) but have no setting code in this
	 * class.
	 */
	public static  byte CMD_CONTROLLER_LAMP_PARAM_QUERY = 115;
	public static byte CMD_CONTROLLER_DELETE_LAMP = 116;
	/**
	 * 58 and 59 are below 64; 59 pairs with query 123, while 58 has no query here.
	 */
	public static  byte CMD_CONRECT_CLOCK = 58;
	public static byte CMD_PATTERM_TIMER_SETTING = 59;
	public static  byte CMD_PATTERM_TIMER_QUERY = 123;
}
