/*
 * Fluent setters write into the inherited baseInfo, cast to TimingSettingInfo, and return the
 * builder for chaining; reset replaces baseInfo with a fresh TimingSettingInfo, as the constructor
 * does.
 */
package com.soldanix.singlecolor.bean;

public class TimingSettingInfoBuilder extends LightSettingInfoBuilder {
    public TimingSettingInfoBuilder() {
        baseInfo = new TimingSettingInfo();
    }

    public TimingSettingInfoBuilder setIsLampOn(boolean isLampOn) {
        ((TimingSettingInfo) baseInfo).isLampOn = isLampOn;
        return this;
    }

    public TimingSettingInfoBuilder setTimingHour(int hour) {
        ((TimingSettingInfo) baseInfo).hour = hour;
        return this;
    }

    public TimingSettingInfoBuilder setTimingMinute(int minute) {
        ((TimingSettingInfo) baseInfo).minute = minute;
        return this;
    }

    /**
     * The varargs array is stored as given, so an array the caller passes in directly stays shared
     * with the caller.
     */
    public TimingSettingInfoBuilder setDaysInWeek(int... days) {
        ((TimingSettingInfo) baseInfo).daysInWeek = days;
        return this;
    }

    @Override
    protected void reset() {
        baseInfo = new TimingSettingInfo();
    }
}
