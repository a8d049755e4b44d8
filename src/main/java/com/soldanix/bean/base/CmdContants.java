/*
 * Protocol settings read by Device: header and tail bytes, fixed frame overhead, length-field
 * position, send pacing, and the TCP or UDP choice.
 */
package com.soldanix.bean.base;

public abstract class CmdContants {
    protected byte[] HEAD_BYTE = {(byte)0x55, (byte)0xaa, (byte)0x5a, (byte)0xa5, (byte)0x7e};
    protected byte[] TAIL_BYTE = {(byte)0x7e};

    /**
     * Added to the length field's value to get the size of a whole frame.
     */
    protected int CMD_FRAME_BASE_SIZE = 20;

    protected long SEND_WAIT_MILLISECOND = 100;

    protected int CMD_LENGTH_BYTE_SIZE = 2;
    protected int CMD_LENGTH_BYTE_INDEX = 16;

    protected boolean isUseTcp = true;
}
