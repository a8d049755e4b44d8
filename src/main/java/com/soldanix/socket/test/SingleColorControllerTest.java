/*
 * Connects a SingleColorController to the broadcast address on port 6455 and sends one device-scan
 * packet, asserting nothing.
 */
package com.soldanix.socket.test;

import android.test.AndroidTestCase;

import com.soldanix.singlecolor.bean.SingleColorController;

/**
 * 测试对单色控制类的操作
 */
public class SingleColorControllerTest extends AndroidTestCase {
	public void testScan(){
		SingleColorController singleColorController=new SingleColorController();
		singleColorController.connect("255.255.255.255", 6455);
		singleColorController.sendDeviceScanPacket();
	}
}
