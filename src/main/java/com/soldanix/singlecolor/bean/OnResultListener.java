/*
 * Groups single-method callbacks for room deletion, timing, time checks, brightness, connection,
 * and lamp scan, distribution and brightness results; interfaces nested in an interface are
 * implicitly public and static.
 */
package com.soldanix.singlecolor.bean;

public interface OnResultListener {
    interface OnDelRoomListener {
        void onSuccess();
    }

    interface OnTimingListener {
        void onTiming();
    }

    interface OnTimeCheckListener {
        void onTimeCheck();
    }

    interface OnBrightnessListener {
        void onBrightness();
    }

    interface OnConnectListener {
        void onConnection();
    }

    interface OnLampScanResultListener {
        void onLampFound(LampInfo lampInfo);
    }

    interface OnLampDistributionResultListener {
        void onLampFound(LampInfo[] lampInfo);
    }

    interface OnLampBrightnessResultListener {
        void onBrightnessList(LampInfo lampInfo);
    }
}
