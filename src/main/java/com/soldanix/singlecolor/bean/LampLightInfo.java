/*
 * Holds one lamp-control request for a room, or for all rooms, and packs it into a 10-byte
 * payload.
 */
package com.soldanix.singlecolor.bean;

public class LampLightInfo {
    /**
     * 所有房间
     */
    public boolean isAllRoom;
    /**
     * 房间号
     */
    public int room;
    /**
     * 器材管中白 使能
     */
    public boolean lamp1;
    /**
     * 第二路使能
     */
    public boolean lamp2;
    /**
     * 器械管暖白 使能
     */
    public boolean lamp3;
    /**
     * 器械管中白 使能
     */
    public boolean lamp4;
    /**
     * 命令类型
     */
    public int commandType;
    /**
     * 器材管中白 亮度
     */
    public int lamp1Brightness;
    /**
     * 第二路 亮度
     */
    public int lamp2Brightness;
    /**
     * 器械管暖白 亮度
     */
    public int lamp3Brightness;
    /**
     * 器械管暖白管暖白 色温
     */
    public int lamp3WW;
    /**
     * 器械管中白 亮度
     */
    public int lamp4Brightness;
    /**
     * 器械管中白 色温
     */
    public int lamp4WW;

    /**
     * 将参数封装成 二进制数据
     *
     * @return
     */
    public byte[] toByteArray() {
        // Layout: byte 0 room mask, byte 1 lamp enables and command type, bytes 2-3 brightness for
        // lamps 1-2, bytes 4-6 and 7-9 brightness plus a complementary pair for lamps 3 and 4.
        byte[] data = new byte[10];
        if (isAllRoom) {
            data[0] = (byte) 0x7f;
        } else {
            // Room numbers are 1-based: room 3 gives 1 << 2 = 0x04, and all rooms sets the low
            // seven bits.
            data[0] = (byte) (1 << (room - 1));
        }
        if (lamp1) {
            data[1] |= 0b00000001;
        }
        if (lamp2) {
            data[1] |= 0b00000010;
        }
        if (lamp3) {
            data[1] |= 0b00000100;
        }
        if (lamp4) {
            data[1] |= 0b00001000;
        }
        // Type 1 sets bit 4 and type 2 sets bit 5; any other value sets neither.
        switch (commandType) {
            case 1:
                data[1] |= 0b00010000;
                break;
            case 2:
                data[1] |= 0b00100000;
                break;
        }

        data[2] = (byte) lamp1Brightness;
        data[3] = (byte) lamp2Brightness;

        data[4] = (byte) lamp3Brightness;
        // The two bytes split 255 between them: lamp3WW 55 gives 200 and 55; the byte casts keep
        // only the low 8 bits.
        data[5] = (byte) (255 - lamp3WW);
        data[6] = (byte) lamp3WW;

        data[7] = (byte) lamp4Brightness;
        data[8] = (byte) (255 - lamp4WW);
        data[9] = (byte) lamp4WW;
        return data;
    }
}
