/*
 * Carries a parsed reply command with the sender's IP and port; getResult returns zero in every
 * case.
 */
package com.soldanix.bean.base;

public class Response {
    public Cmd cmd;
    public String fromIp;
    public int fromPort;

    public byte getResult() {
        byte res = (byte) 0x00;
        if (cmd == null) {
            res =(byte) 0x00;
        }
        return res;
    }
}
