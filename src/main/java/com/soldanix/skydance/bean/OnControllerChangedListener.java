/*
 * Same shape as the single-colour callback but with SkyDanceController objects; any view updates
 * must be posted to the main thread.
 */
package com.soldanix.skydance.bean;

import java.util.List;

/**
 * 控制器列表变化时的回调（发现新控制器或已有控制器地址改变），可能在非UI线程调用
 */
public interface OnControllerChangedListener {
	void onControllerListChanged(List<SkyDanceController> controllerList);
}
