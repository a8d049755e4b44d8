/*
 * Keeps one process-wide manager that owns a single SingleColorController, created along with it,
 * so the controller connects on the first getInstance call. startScan stores the listener and
 * sends one device scan, and release passes through to the controller.
 */
package com.soldanix.singlecolor.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SingleColorNetManager {
    private static SingleColorNetManager instance;
    private Context context;

    private List<SingleColorController> controllerList = new ArrayList<>();
    private SingleColorController singleColorController;

    protected OnControllerChangedListener onControllerChangedListener;


    private SingleColorNetManager(Context context) {
        singleColorController = new SingleColorController();
        this.context = context;
    }

    /**
     * The context is used only on the first call, which must run on a Looper thread because it
     * builds the controller; later calls return the existing instance and ignore the argument.
     */
    public static SingleColorNetManager getInstance(Context context) {
        if (instance == null) {
            instance = new SingleColorNetManager(context);
        }
        return instance;
    }

    /**
     * 开始扫描设备
     */
    public void startScan(OnControllerChangedListener onControllerChangedListener) {
        this.onControllerChangedListener = onControllerChangedListener;

        // 发送一次扫描设备包
        getSingleColorController().sendDeviceScanPacket();
    }

    public List<SingleColorController> getControllerList() {
        return controllerList;
    }

    /**
     * 释放连接资源
     */
    public void release() {
        getSingleColorController().release();
    }

    public SingleColorController getSingleColorController(){
        return this.singleColorController;
    }

}
