/*
 * Serializes one frame in the layout given by the triple-slash comment: head, frame number,
 * three-byte target address, command type, parameter length, parameters, two CRC bytes and tail.
 * toByteArray only copies the fields the caller has set and computes no CRC of its own.
 */
package com.soldanix.singlecolor.bean;

import com.soldanix.bean.base.Cmd;
import com.soldanix.socket.stable.ByteUtil2;

public class SingleColorCmdImpl extends Cmd {
    public static byte[] HEAD = new byte[]{(byte) 0xAA, (byte) 0xEE};
    public static byte TAIL = (byte) 0xEA;

    /**
     * 发送命令时, 默认重新发送命令的次数
     */
    public int resendCount = 3;

    public byte[] cmdData;

    /**
     * 命令是否在等待响应
     */
    public boolean isWaitingForResponse = false;

    /// 1 // head [0xAA, 0xEE]
    /// 2 // 包序号
    /// 3 // 目标地址 [0xFF, 0xFF, 0xFF]
    /// 4 // 命令类型
    /// 5 // 命令参数长度
    /// 6 // 命令参数
    /// 7 // crc
    /// 8 // tail [0xEA]
    public byte[] desAddress = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    public int cmdLength = 0;
    public byte[] crcValue = new byte[2];


    @Override
    public byte[] toByteArray() {
        // The fixed bytes add up to 11, matching the base frame size in SingleColorCmdContants, so
        // a 1-byte parameter gives a 12-byte frame and no parameter gives 11.
        int totalCmdLength = cmdLength + 4 + 1 + 3 + 1 + 2;      // 总数据长度
        byte[] byteArray = new byte[totalCmdLength];

        int nextIndex = 0;

        System.arraycopy(HEAD, 0, byteArray, nextIndex, HEAD.length);
        nextIndex += HEAD.length;

        // Only the first element of the converted frame number is copied, so the frame number
        // takes a single byte.
        System.arraycopy(ByteUtil2.intToByteArray1(frameNumber), 0, byteArray, nextIndex, 1);
        nextIndex += 1;

        System.arraycopy(desAddress, 0, byteArray, nextIndex, 3);
        nextIndex += 3;

        byteArray[nextIndex] = cmdType;
        nextIndex += 1;

        System.arraycopy(ByteUtil2.intToByteArray1(cmdLength), 0, byteArray, nextIndex, 1);
        nextIndex += 1;

        // With cmdLength 0, cmdData is not read and may be null; otherwise it must hold at least
        // cmdLength bytes or arraycopy throws.
        if (cmdLength > 0) {
            System.arraycopy(cmdData, 0, byteArray, nextIndex, cmdLength);
            nextIndex += cmdLength;
        }

        System.arraycopy(crcValue, 0, byteArray, nextIndex, 2);
        nextIndex += 2;

        byteArray[nextIndex] = TAIL;

        return byteArray;
    }

    public byte getCmdType() {
        return cmdType;
    }
}
