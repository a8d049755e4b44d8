/*
 * Holds the command-type bytes of the single-color protocol and, when constructed, sets the
 * inherited frame settings: head AA EE, tail EA, a one-byte length field at index 7, a send wait
 * of 100 and no TCP.
 */
package com.soldanix.singlecolor.bean;

import com.soldanix.bean.base.CmdContants;

public class SingleColorCmdContants extends CmdContants {
    public static byte CMD_DEVICE_SCAN = 0x11;                          // 设备扫描
    public static byte CMD_LAMP_SCAN = 0x12;
    public static byte CMD_LAMP_LIGHT = 0x13;
    public static byte CMD_LAMP_TIMING = 0x14;
    public static byte CMD_TIME_CHECK = 0x15;                          // 校时
    public static byte CMD_READ_MAIN_LAMP_DISTRIBUTION_INFO = 0x16;     // 读营养灯配置信息
    public static byte CMD_READ_MAIN_LAMP_BRIGHTNESS_INFO = 0x17;       // 读营养灯亮度
    public static byte CMD_DEL_ROOM = 0x18;       // 删除


    public SingleColorCmdContants() {
        HEAD_BYTE = new byte[]{(byte) 0xAA, (byte) 0xEE};
        TAIL_BYTE = new byte[]{(byte) 0xEA};
        // 11 = head 2 + frame number 1 + address 3 + type 1 + length 1 + crc 2 + tail 1.
        CMD_FRAME_BASE_SIZE = 11;
        SEND_WAIT_MILLISECOND = 100;
        isUseTcp = false;
        CMD_LENGTH_BYTE_INDEX = 7;
        CMD_LENGTH_BYTE_SIZE = 1;
    }
}
