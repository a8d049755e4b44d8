package com.soldanix.singlecolor.bean;

/**
 * Result of a single room scan.
 */
public class LampInfo {
    public int room;//房间号
    public boolean lamp1IsExist;//第一盏灯是否存在
    public boolean lamp2IsExist;//第二盏灯是否存在
    public boolean lamp3IsExist;//第三盏灯是否存在
    public boolean lamp4IsExist;//第四盏灯是否存在
    public int brightness1;//第一盏灯亮度
    public int brightness2;//第二盏灯亮度
    public int brightness3;//第三盏灯亮度
    public int brightness4;//第四盏灯亮度
    public boolean isFinished;//该房间灯是否扫描完成
    public int ww3;//器材管暖白灯灯使能
    public int ww4;//器械管暖白灯灯使能
}
