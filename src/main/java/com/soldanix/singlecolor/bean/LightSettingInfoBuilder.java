/*
 * Fluent builder for LightSettingInfo: each setter writes one field of a working instance and
 * returns the builder, and build hands out that instance and starts a fresh one. Nothing is
 * validated; toByteArray later interprets the fields.
 */
package com.soldanix.singlecolor.bean;

public class LightSettingInfoBuilder {
    protected LightSettingInfo baseInfo = new LightSettingInfo();

    /**
     * setGroups and setGroupsToOperate write the same field, so whichever is called last wins.
     */
    public LightSettingInfoBuilder setGroups(int... groups) {
        // The varargs array is stored as given, so passing an existing int[] shares it with the
        // caller.
        baseInfo.groups = groups;
        return this;
    }

    public LightSettingInfoBuilder setGroupsToOperate(int... groupsToOperate) {
        baseInfo.groups = groupsToOperate;
        return this;
    }

    public LightSettingInfoBuilder setGroupOneAndTwoOperationType(LightSettingInfo.LightSettingType lightSettingType) {
        baseInfo.groupOneAndTwoOperationType = lightSettingType;
        return this;
    }

    public LightSettingInfoBuilder setGroupThreeAndFourOperationType(LightSettingInfo.LightSettingType lightSettingType) {
        baseInfo.groupThreeAndFourOperationType = lightSettingType;
        return this;
    }

    public LightSettingInfoBuilder setLightInGroupOne(int... lightsInGroupOne) {
        baseInfo.lampInGroupOne = lightsInGroupOne;
        return this;
    }

    public LightSettingInfoBuilder setLightInGroupTwo(int... lightsInGroupTwo) {
        baseInfo.lampInGroupTwo = lightsInGroupTwo;
        return this;
    }

    public LightSettingInfoBuilder setLightInGroupThree(int... lightsInGroupThree) {
        baseInfo.lampInGroupThree = lightsInGroupThree;
        return this;
    }

    public LightSettingInfoBuilder setLightInGroupFour(int... lightsInGroupFour) {
        baseInfo.lampInGroupFour = lightsInGroupFour;
        return this;
    }

    public LightSettingInfoBuilder setGroupOneBrightness(int groupOneBrightness) {
        baseInfo.groupOneBrightness = groupOneBrightness;
        return this;
    }

    public LightSettingInfoBuilder setGroupTwoBrightness(int groupTwoBrightness) {
        baseInfo.groupTwoBrightness = groupTwoBrightness;
        return this;
    }

    public LightSettingInfoBuilder setGroupThreeLampInfo(LightSettingInfo.ColorLampInfo groupThreeLampInfo) {
        baseInfo.groupThreeColorLampInfo = groupThreeLampInfo;
        return this;
    }

    public LightSettingInfoBuilder setGroupFourLampInfo(LightSettingInfo.ColorLampInfo groupFourLampInfo) {
        baseInfo.groupFourColorLampInfo = groupFourLampInfo;
        return this;
    }

    /**
     * Fields never set keep their defaults; in particular groups stays null if neither group
     * setter was called, and toByteArray iterates it.
     */
    public LightSettingInfo build() {
        LightSettingInfo tempInfo = baseInfo;
        reset();
        return tempInfo;
    }

    /**
     * A new instance is created so a built object is not changed by later setter calls.
     */
    protected void reset() {
        baseInfo = new LightSettingInfo();
    }
}
