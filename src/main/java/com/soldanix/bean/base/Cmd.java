/*
 * Base for protocol commands: a type byte, frame number, resend count, and the command's own byte
 * encoding.
 */
package com.soldanix.bean.base;

public abstract class Cmd {
    /**
     * 指令类型
     */
    public byte cmdType;
    /**
     * 帧编号
     */
    public int frameNumber;
    /**
     * 自动重发次数
     */
    public int autoResendCount = 3;

    public abstract byte[] toByteArray();
}
