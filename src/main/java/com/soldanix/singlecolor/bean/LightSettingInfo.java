/*
 * Holds a group-based light setting and packs it into a 14-byte payload. Bytes 0-4 cover groups
 * one and two: a flag-and-operation byte, then a lamp mask and brightness for each group. Bytes
 * 5-13 cover groups three and four: a flag-and-operation byte, then a lamp mask plus brightness,
 * NW and WW for each group. Lamp lists inherited from LampDistributionInfo become bit masks.
 */
package com.soldanix.singlecolor.bean;

import com.soldanix.socket.stable.ByteUtil2;

public class LightSettingInfo extends LampDistributionInfo {
    /**
     * 设置哪些分组的 Byte0: 高 Bit7～Bit2:0X00 保留 Bit1:分组二使能,1:使能・0:不设置 Bit0:分组一使能,1:使能・0:不设置
     */
    public int[] groups;

    /**
     * 设置分组一二的操作方式
     */
    public LightSettingType groupOneAndTwoOperationType;

    /**
     * 设置分组三四的操作方式
     */
    public LightSettingType groupThreeAndFourOperationType;

    /**
     * 分组一亮度
     */
    public int groupOneBrightness;

    /**
     * 分组二亮度
     */
    public int groupTwoBrightness;

    /**
     * Brightness, NW and WW are each written as one byte through ByteUtil2.intToByte.
     */
    public static class ColorLampInfo {
        /**
         * 亮度
         */
        public int brightness;

        /**
         * NW值
         */
        public int NW;

        /**
         * WW值
         */
        public int WW;

        public ColorLampInfo(int brightness, int NW, int WW) {
            this.brightness = brightness;
            this.NW = NW;
            this.WW = WW;
        }

    }

    /**
     * 分组三彩灯信息
     */
    public ColorLampInfo groupThreeColorLampInfo;

    /**
     * 分组四彩灯信息
     */
    public ColorLampInfo groupFourColorLampInfo;

    public enum LightSettingType {
        SWITCH_ON,
        SWITCH_OFF,
        CHANGE_BRIGHTNESS
    }

    /**
     * 封装成二进制
     * @return
     */
    public byte[] toByteArray() {
        byte[] data = new byte[14];
        // groups must be non-null because it is iterated unconditionally; groups 1-2 are flagged
        // in byte 0 and groups 3-4 in byte 5, so {1, 3} gives data[0] = 0x01 and data[5] = 0x01.
        for (int i : groups) {
            if (i == 1) {
                data[0] |= 0b00000001;
            }
            if (i == 2) {
                data[0] |= 0b00000010;
            }
            if (i == 3) {
                data[5] |= 0b00000001;
            }
            if (i == 4) {
                data[5] |= 0b00000010;
            }
        }
        // The operation type goes into the upper bits of the same byte as the group flags.
        if (groupOneAndTwoOperationType != null) {
            setOperationType(data, groupOneAndTwoOperationType, 0);
        }
        if (groupThreeAndFourOperationType != null) {
            setOperationType(data, groupThreeAndFourOperationType, 5);
        }
        data[1] = intArrayToOneByte(lampInGroupOne);
        data[2] = (byte) groupOneBrightness;
        data[3] = intArrayToOneByte(lampInGroupTwo);
        data[4] = (byte) groupTwoBrightness;
        data[6] = intArrayToOneByte(lampInGroupThree);
        // A null colour-lamp info leaves its three bytes at zero.
        if (groupThreeColorLampInfo != null) {
            data[7] = ByteUtil2.intToByte(groupThreeColorLampInfo.brightness);
            data[8] = ByteUtil2.intToByte(groupThreeColorLampInfo.NW);
            data[9] = ByteUtil2.intToByte(groupThreeColorLampInfo.WW);
        }
        data[10] = intArrayToOneByte(lampInGroupFour);
        if (groupFourColorLampInfo != null) {
            data[11] = ByteUtil2.intToByte(groupFourColorLampInfo.brightness);
            data[12] = ByteUtil2.intToByte(groupFourColorLampInfo.NW);
            data[13] = ByteUtil2.intToByte(groupFourColorLampInfo.WW);
        }
        return data;
    }

    private void setOperationType(byte[] data, LightSettingType type, int index) {
        if (type != null) {
            // SWITCH_ON sets bit 4 and SWITCH_OFF sets bit 5; CHANGE_BRIGHTNESS adds nothing, so
            // both bits stay clear.
            switch (type) {
                case SWITCH_ON:
                    data[index] |= 0b00010000;
                    break;
                case SWITCH_OFF:
                    data[index] |= 0b00100000;
                    break;
                case CHANGE_BRIGHTNESS:
                    data[index] |= 0b00000000;
                    break;
            }
        }
    }


    /**
     * Lamp numbers are 1-based bit positions: {1, 3} gives 0b101 = 5, and null gives 0; numbers
     * above 8 fall outside the byte and are lost.
     */
    protected byte intArrayToOneByte(int[] array) {
        byte temp = 0;
        if (array != null) {
            for (int i : array) {
                temp |= 1 << (i - 1);
            }
        }
        return temp;
    }
}
