/*
 * Keeps the list of controllers found by the ControllerListMgr scan. Each found ip and mac becomes
 * a SkyDanceController at the head of controllerList, reusing the existing object when the mac is
 * already known. The listener is then told, and a connection plus a type query is started.
 * startScan must run before any discovery callback, since refreshUI calls the listener it stores,
 * and release calls release on the listed controllers only after a scan has been started.
 */
package com.soldanix.skydance.bean;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SkyDanceNetManager {

	private List<SkyDanceController> controllerList = new ArrayList<SkyDanceController>();
	private ControllerListMgr controllerListMgr;
	private Context context;
	protected OnControllerChangedListener onControllerChangedListener;

	public SkyDanceNetManager(Context context) {
		this.context = context;
	}

	public void startScan(OnControllerChangedListener onControllerChangedListener) {
		this.onControllerChangedListener = onControllerChangedListener;
		controllerListMgr = ControllerListMgr.instance(context);
		controllerListMgr.setOnServerFoundListener(onServerFoundListener);
		controllerListMgr.start();
	}

	public List<SkyDanceController> getControllerList() {
		return controllerList;
	}

	public void release() {
		if (controllerListMgr != null) {
			for (SkyDanceController controller : controllerList) {
				controller.release();
			}
		}
	}

	/**
	 * Found servers are merged into the list by mac, while ssid reports are matched by ip.
	 */
	private ControllerListMgr.OnServerFoundListener onServerFoundListener = new ControllerListMgr.OnServerFoundListener() {

		@Override
		public void onServerFound(String ip, String mac) {
			addController2List(mac, ip);
		}

		@Override
		public void onSsidGetted(String ip, String ssid) {
			Log.d("NetManager", ip + " ssid is: " + ssid);
			for (SkyDanceController controller : controllerList) {
				if (ip.equals(controller.getIp())) {
					// The ssid is kept beside the mac, which rediscovery matches on; only the
					// first controller with that ip is updated.
					controller.getDeviceInfo().ssid = ssid;
					break;
				}
			}
		}

	};

	private void addController2List(String mac, String ip) {
		SkyDanceController newController = new SkyDanceController();
		newController.setIp(ip);
		newController.setMac(mac);

		// A known mac keeps its old controller object and device info and takes only the new ip.
		// It is removed here so the add below moves it to the front instead of listing it twice.
		for (int i = 0; i < controllerList.size(); i++) {
			SkyDanceController controller = controllerList.get(i);
			if (controller.getMac().equals(mac)) {
				controllerList.remove(controller);
				controller.setIp(newController.getIp());
				newController = controller;
			}
		}
		controllerList.add(0, newController);
		refreshUI();

		connect(newController);// 连接控制器
	}

	private void refreshUI() {
		onControllerChangedListener.onControllerListChanged(controllerList);
	}

	public void connect(SkyDanceController controller) {
		controller.connect(controller.getIp(), SkyDanceController.PORT);
		// The type query is sent only when connect reports success; otherwise nothing more happens
		// here.
		if (controller.isConnected()) {
			controller.queryControllerTypeAndZome();
		}

	}

}
