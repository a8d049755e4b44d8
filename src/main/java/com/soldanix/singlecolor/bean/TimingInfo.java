/*
 * Packs one timer entry for a room into the 15-byte parameter block that sendTiming sends: room
 * mask, on/off flag (1 on, 2 off), time, weekday bits, lamp selection with command-type bits, then
 * brightness and warm/cool levels.
 */
package com.soldanix.singlecolor.bean;

public class TimingInfo {
    public int room;
    public boolean state;
    public int hour;
    public int min;



    public boolean mon;
    public boolean tue;
    public boolean wed;
    public boolean thu;
    public boolean fri;
    public boolean sat;
    public boolean sun;

    public boolean lamp1;
    public boolean lamp2;
    public boolean lamp3;
    public boolean lamp4;
    public int lamp1Brightness;
    public int lamp2Brightness;
    public int lamp3Brightness;
    public int lamp3WW;
    public int lamp4Brightness;
    public int lamp4WW;
    public int commandType;


    public byte[] toByteArray() {
        byte[] bytes = new byte[15];
        // The 1-based room is sent as a single-bit mask and repeated in byte 5: room 2 gives 0x02.
        bytes[0] = (byte)(1<<(room-1));
        bytes[1] = (byte)(state?1:2);

        bytes[2] = (byte)hour;
        bytes[3] = (byte)min;

        // Monday to Sunday set bits 0 to 6, and bit 7 is added only when all seven are chosen.
        // Monday and Wednesday give 0x05, and every day gives 0xFF.
        int count = 0;
        if(mon){
            bytes[4] |= 1;
            count++;
        }

        if(tue){
            bytes[4] |= 2;
            count++;
        }

        if(wed){
            bytes[4] |= 4;
            count++;
        }

        if(thu){
            bytes[4] |= 8;
            count++;
        }

        if(fri){
            bytes[4] |= 16;
            count++;
        }

        if(sat){
            bytes[4] |= 32;
            count++;
        }

        if(sun){
            bytes[4] |= 64;
            count++;
        }

        if(count == 7){
            bytes[4] |= 128;
        }

        bytes[5] = (byte)(1<<(room-1));

        if(lamp1){
            bytes[6] |= 1;
        }
        if(lamp2){
            bytes[6] |= 2;
        }
        if(lamp3){
            bytes[6] |= 4;
        }
        if(lamp4){
            bytes[6] |= 8;
        }
        // commandType 1 sets bit 4 and commandType 2 sets bit 5, above lamp bits 0 to 3; any other
        // value sets neither.
        switch (commandType){
            case 1:
                bytes[6] |= 16;
                break;

            case 2:
                bytes[6] |= 32;
                break;
        }

        bytes[7] = (byte)lamp1Brightness;
        bytes[8] = (byte)lamp2Brightness;
        bytes[9] = (byte)lamp3Brightness;

        // Each WW value is sent after its complement to 255: lamp3WW 55 gives bytes 200 and 55.
        // Values are cast to byte, so only the low eight bits are kept.
        bytes[10] = (byte)(255-lamp3WW);
        bytes[11] = (byte)lamp3WW;

        bytes[12] = (byte)lamp4Brightness;
        bytes[13] = (byte)(255-lamp4WW);
        bytes[14] = (byte)lamp4WW;

        return bytes;
    }
}
