package com.soldanix.singlecolor.bean;

/**
 * 单色控制器的设备信息；控制器和指令生成器共用同一个对象
 */
public class SingleColorDeviceInfo {
    /**
     * Plain public fields; a change is seen at once by every holder of this object.
     */
    public String ip;
    public String mac;
    /**
     * 设备扫描响应中的3字节设备地址；为null时指令使用默认的广播地址 FF FF FF
     */
    public byte[] deAddress;
}
