/*
 * Builds single-colour commands: setters fill a working SingleColorCmdImpl, and build stamps the
 * next frame number and the device's destination address before handing it out. fromByteArray
 * parses a received frame into a command.
 */
package com.soldanix.singlecolor.bean;

import com.soldanix.bean.base.Cmd;
import com.soldanix.bean.base.CmdBuilder;
import com.soldanix.socket.stable.ByteUtil2;

public class SingleColorCmdBuilder extends CmdBuilder<SingleColorCmdImpl> {
    /**
     * Hides CmdBuilder's cmd field; this class's setters, reset and build work only on this one.
     */
    private SingleColorCmdImpl cmd = new SingleColorCmdImpl();

    private SingleColorDeviceInfo deviceInfo;

    public SingleColorCmdBuilder(SingleColorDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;

    }

    public void reset() {
        cmd = new SingleColorCmdImpl();
    }

    public SingleColorCmdBuilder setCmdType(byte cmdType) {
        cmd.cmdType = cmdType;
        return this;
    }

    public SingleColorCmdBuilder setCmdData(byte[] cmdData) {
        cmd.cmdData = cmdData;
        if(cmdData!=null) {
            cmd.cmdLength = cmdData.length;
        }else {
            cmd.cmdLength = 0;
        }
        return this;
    }

    public SingleColorCmdBuilder setDesAddress(byte[] desAddress) {
        cmd.desAddress = desAddress;
        return this;
    }

    public SingleColorCmdBuilder setResentCount(int count) {
        cmd.resendCount = count;
        return this;
    }

    public SingleColorCmdImpl build() {
        // The frame number is assigned at build time, so every built command takes the next value
        // in the 0-255 cycle.
        cmd.frameNumber = getNextFrameNumber();
        // A non-null device address overrides any value given to setDesAddress.
        if (deviceInfo.deAddress != null) {
            cmd.desAddress = deviceInfo.deAddress;
        }

        SingleColorCmdImpl tempCmdImpl = cmd;
        reset();

        return tempCmdImpl;
    }

    /**
     * 将字节数组解析为指令
     * @param frame 以字节为单位的数组
     * @return
     */
    @Override
    public Cmd fromByteArray(byte[] frame) {
        // Layout: byte 2 frame number, bytes 3-5 destination address, byte 6 type, byte 7 data
        // length, data from byte 8, then two CRC bytes; the minimum of 10 bytes is an empty data
        // section.
        if (frame == null || frame.length < 10) {
            return null;
        }
        SingleColorCmdImpl cmd = new SingleColorCmdImpl();
        cmd.frameNumber = (ByteUtil2.byteToInt(frame[2]));
        // Copies into the desAddress array already held by the new instance, so that array must
        // have at least 3 bytes.
        System.arraycopy(frame,3,cmd.desAddress,0,3);
        cmd.cmdType = frame[6];
        cmd.cmdLength = ByteUtil2.byteToInt(frame[7]);
        // Example: a length of 4 needs at least 14 bytes, and the CRC is read from bytes 12-13.
        if (cmd.cmdLength < 0 || cmd.cmdLength + 10 > frame.length) {
            return null;
        }
        if(cmd.cmdLength>0) {
            cmd.cmdData = new byte[cmd.cmdLength];
            System.arraycopy(frame, 8, cmd.cmdData, 0, cmd.cmdLength);
        }
        System.arraycopy(frame,cmd.cmdLength+8,cmd.crcValue,0,2);
        return  cmd;
    }
}
