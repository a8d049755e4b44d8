/*
 * Builds an 18-byte timer block: byte 0 is 1 for on and 2 for off, then hour, minute, the weekday
 * byte from intArrayToOneByte, and LightSettingInfo's bytes from index 4, which must fit in 14 or
 * arraycopy throws.
 */
package com.soldanix.singlecolor.bean;

public class TimingSettingInfo extends LightSettingInfo {
    public boolean isLampOn;
    int hour, minute;
    int[] daysInWeek;


    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[18];
        bytes[0] = isLampOn ? (byte) 0x01 : (byte) 0x02;
        bytes[1] = (byte) hour;
        bytes[2] = (byte) minute;
        bytes[3] = intArrayToOneByte(daysInWeek);
        byte[] colorBytes = super.toByteArray();
        System.arraycopy(colorBytes, 0, bytes, 4, colorBytes.length);
        return bytes;
    }
}
