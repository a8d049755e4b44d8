/*
 * Because the callback runs on the receiving thread, an implementation that touches views must
 * post to the UI thread.
 */
package com.soldanix.bean.base;

/**
 * 收到设备响应时的回调，在接收线程中调用
 */
public interface OnResponseListener {
    void onResponse(Response response);
}
