package com.soldanix.bean.base;

public abstract class CmdBuilder<T extends Cmd> {
    private byte nextFrameNumber = 0x00;

    /**
     * Counts 0 to 255 and wraps, as the frame's byte is read back unsigned.
     */
    protected int getNextFrameNumber() {
        return nextFrameNumber++ & 0xFF;
    }

    protected T cmd;

    public abstract void reset();

    /**
     * Hands out the command filled in so far; reset then starts a fresh one for the next build.
     */
    public Cmd build() {
        Cmd tempCmdImpl = cmd;
        reset();

        return tempCmdImpl;
    }

    public abstract Cmd fromByteArray(byte[] data);
}
