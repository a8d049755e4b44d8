package com.soldanix.singlecolor.bean;

/**
 * Lamp numbers per group, 1-based.
 */
public class LampDistributionInfo {
    /**
     * 分组一 灯和间号
     */
    public int[] lampInGroupOne;
    /**
     * 分组二 灯和间号
     */
    public int[] lampInGroupTwo;
    /**
     * 分组三 灯和间号
     */
    public int[] lampInGroupThree;
    /**
     * 分组四 灯和间号
     */
    public int[] lampInGroupFour;
    /**
     * 左管镝灯控制位
     */
    public int[] leftAmingLamp;
    /**
     * 左管彩灯控制位
     */
    public int[] leftColorLamp;
}
