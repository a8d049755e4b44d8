/*
 * Single-method callback that hands over a list of SingleColorController objects when the
 * controller list changes.
 */
package com.soldanix.singlecolor.bean;

import java.util.List;

/**
 * 控制器列表变化时的回调
 */
public interface OnControllerChangedListener {
    void onControllerListChanged(List<SingleColorController> controllerList);
}
