/*
 * Waits for the lamp controller to connect and offers a retry dialog until it does. Each retry
 * either repeats the sync requests or sends a device scan. It also arms a 7-second timeout on the
 * shared Timer, whose task reaches the UI through the Handler. Once connected, the distribution
 * callback merges the seven reported lamp slots into RoomManage's room list, stops the timer and
 * calls openMainActivity, which moves to MainActivity only while StartActivity.isConnection is
 * set.
 */
package com.example.singecolor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.dialog.NoConnectionDialog;
import com.example.singecolor.info.RoomInfo;
import com.soldanix.singlecolor.bean.LampInfo;
import com.soldanix.singlecolor.bean.OnResultListener;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NOConnectionAcitivity extends SCActivity {

	private NoConnectionDialog noConnectionDialog;
	private Timer timer;
	private MyTimerTask myTimerTask;
	private SingleColorController singleColorController;
	private OnResultListener.OnConnectListener onConnectListener = new OnResultListener.OnConnectListener() {

		@Override
		public void onConnection() {
			// On connect, the time check and the lamp distribution are requested and isConnection
			// is marked, so the next openMainActivity call proceeds, whether it comes from the
			// distribution result or from the timeout.
			singleColorController.timeCheck();
			waitDialog.setMessage("同步中");
			singleColorController.readMainLampDistributionInfo();
			StartActivity.isConnection=true;
		}
	};

	private OnResultListener.OnLampDistributionResultListener onLampDistributionResultListener = new OnResultListener.OnLampDistributionResultListener() {
		
		@Override
		public void onLampFound(LampInfo[] lamps) {
			RoomManage roomManage = RoomManage.getInstance();
			// Walks slot i (room id i+1) from 0 to 6 alongside j over the stored rooms, which this
			// merge treats as ordered by id. A slot with any lamp updates the room of equal id, or
			// inserts a new room before one with a larger id. An empty slot that matches a room
			// resets ids 1 to 3 to defaults and removes higher ids without advancing j. Example:
			// ids [1,3] with lamps in slots 0 and 1 updates room 1, inserts room 2 at index 1 and
			// resets room 3, giving [1,2,3].
			for (int i = 0, j = 0; i < 7; i++) {

				if (j < roomManage.getRoomInfo(NOConnectionAcitivity.this).room.size()) {

					if (lamps[i].lamp1IsExist || lamps[i].lamp2IsExist || lamps[i].lamp3IsExist || lamps[i].lamp4IsExist) {

						if (roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(j).id == i + 1) {

							roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(j).isConfiguration = true;

							roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(j).lamp1IsExist = lamps[i].lamp1IsExist;
							roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(j).lamp2IsExist = lamps[i].lamp2IsExist;
							roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(j).lamp3IsExist = lamps[i].lamp3IsExist;
							roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(j).lamp4IsExist = lamps[i].lamp4IsExist;

							j++;
						} else if (roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(j).id > i + 1) {
							addRoom(j, i + 1, lamps[i]);
							j++;
						}

					} else {
						if (roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(j).id == i + 1) {
							if(i<3){
								
								defaultRoom(i, roomManage.getRoomInfo(NOConnectionAcitivity.this).room.get(i));
								
								j++;
							}else {
								roomManage.getRoomInfo(NOConnectionAcitivity.this).room.remove(j);
							}
							
						}
					}
				} else {
					if (lamps[i].lamp1IsExist || lamps[i].lamp2IsExist || lamps[i].lamp3IsExist || lamps[i].lamp4IsExist) {//有灯没有配置房间
						addRoom(j, i + 1, lamps[i]);
						j++;
					}
				}
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			openMainActivity();
		}
	};

	/**
	 * Builds a configured room with the given id and the copied lamp flags, and fills defaults:
	 * placeholder names, brightness 255, warm-white 255 for lamps 3 and 4, y values -100, and
	 * empty scenario and timer lists. Inserting at position rather than appending keeps the list
	 * in slot-id order during the merge.
	 */
	protected void addRoom(int position, int id, LampInfo lampInfo) {

		RoomManage roomManage = RoomManage.getInstance();
		RoomInfo.RoomData data = new RoomInfo().new RoomData();
		data.id = id;
		data.type = -1;
		data.name = "未命名房间";
		data.isConfiguration = true;

		data.lamp1IsExist = lampInfo.lamp1IsExist;
		data.lamp2IsExist = lampInfo.lamp2IsExist;
		data.lamp3IsExist = lampInfo.lamp3IsExist;
		data.lamp4IsExist = lampInfo.lamp4IsExist;

		data.lamp1Name = "灯1";
		data.lamp2Name = "灯2";
		data.lamp3Name = "灯3";
		data.lamp4Name = "灯4";

		data.lamp1Brightness = 255;
		data.lamp2Brightness = 255;
		data.lamp3Brightness = 255;
		data.lamp4Brightness = 255;

		data.lamp3WW = 255;
		data.lamp4WW = 255;

		data.y1 = -100;
		data.y2 = -100;
		data.y3 = -100;
		data.y4 = -100;

		data.scenarioDatas = new ArrayList<RoomInfo.ScenarioData>();
		data.timeDatas = new ArrayList<RoomInfo.TimeData>();

		roomManage.getRoomInfo(this).room.add(position, data);
	}

	private NoConnectionDialog.OnRetryClickListener onRetryClickListener = new NoConnectionDialog.OnRetryClickListener() {

		@Override
		public void onClick() {

			// If already connected but the distribution has not been read, only the sync requests
			// are repeated; otherwise the device is searched for again.
			if (StartActivity.isConnection&&!StartActivity.isRead) {
				singleColorController.timeCheck();
				singleColorController.readMainLampDistributionInfo();
			} else {
				singleColorController.sendDeviceScanPacket();
			}
			waitDialog.show();
			// Only one timeout is pending at a time: the previous task is cancelled before a new
			// 7000 ms task is scheduled on the shared timer.
			if (myTimerTask != null) {
				myTimerTask.cancel();
				myTimerTask = null;
			}
			myTimerTask = new MyTimerTask(handler);
			timer.schedule(myTimerTask, 7000);
		}
	};

	private ProgressDialog waitDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// TimerTask.run executes on the Timer's own thread, so the timeout arrives here as what ==
		// 1. If still unconnected, the retry dialog is shown again. The spinner is then hidden,
		// and openMainActivity leaves only if a connection arrived in the meantime.
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				if (!StartActivity.isConnection) {	
					noConnectionDialog.show(getFragmentManager(), "");
				} 
				waitDialog.hide();
				myTimerTask.cancel();
				openMainActivity();
			}
			super.handleMessage(msg);
		}
	};

	private class MyTimerTask extends TimerTask {
		private Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noconnection);

		timer = new Timer();

		// Not cancelable, so the back key or an outside touch does not dismiss the retry dialog.
		noConnectionDialog = new NoConnectionDialog();
		noConnectionDialog.setCancelable(false);
		noConnectionDialog.setOnRetryClickListener(onRetryClickListener);
		noConnectionDialog.show(getFragmentManager(), "");

		waitDialog = new ProgressDialog(this);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setMessage("连接中");
		waitDialog.setCancelable(false);

		this.singleColorController = SingleColorNetManager.getInstance(this).getSingleColorController();
		this.singleColorController.setOnConnectListener(onConnectListener);
		singleColorController.setOnLampDistributionResultListener(onLampDistributionResultListener);

		// If a connection already exists, the activity moves on without waiting for a retry.
		openMainActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving this screen in any way ends it; the pending timeout and the timer's thread are
		// cancelled so the handler does not touch a dismissed dialog.
		this.finish();
		waitDialog.dismiss();
		if (myTimerTask != null) {
			myTimerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	protected void openMainActivity() {

		if (StartActivity.isConnection) {
			Intent intent = new Intent(NOConnectionAcitivity.this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Resets roomData to the preset for position 0, 1 or 2; larger values would overrun the
	 * arrays. The preset sets name and type, no lamps, not configured, selectedPostition -1 and a
	 * fresh list of preset scenarios. Lamps 1 and 2 take amingBrightness; lamps 3 and 4 take
	 * colorBrightness and ww. Example: position 1, scenario index 1 gives type 8, all four
	 * brightnesses 0xFF and warm-white 0xFF.
	 */
	private void defaultRoom(int position, RoomInfo.RoomData roomData) {

		String[] name = { "客厅", "书房", "卧室" };

		int[] type = { 0, 4, 2 };

		String[][] scenarioName = {
				{ "回家", "外出", "阅读", "看电视", "会客", "休息" },
				{ "阅读", "工作", "放松", "休息" },
				{ "看电视", "娱乐", "放松", "休息" } };

		int[][] amingBrightness = {
				{ 0XCC, 0X00, 0X66, 0X66, 0XFF, 0X0D },
				{ 0X66, 0XFF, 0X46, 0X0D },
				{ 0X66, 0X7F, 0X46, 0X0D } };

		int[][] colorBrightness = {
				{ 0XCC, 0X00, 0X66, 0X66, 0XFF, 0X0D },
				{ 0XFF, 0XFF, 0X46, 0X0D },
				{ 0X66, 0XFF, 0X46, 0X0D } };

		int[][] ww = {
				{ 0X00, 0X00, 0X00, 0x00, 0X00, 0X00 },
				{ 0X00, 0XFF, 0X46, 0X00 },
				{ 0X00, 0X00, 0X46, 0X00 } };

		int[][] scenarioType = {
				{ 0, 1, 2, 3, 4, 5 },
				{ 2, 8, 7, 5 },
				{ 3, 6, 7, 5 } };

		roomData.isConfiguration = false;

		roomData.type = type[position];
		roomData.name = name[position];
		roomData.lamp1Name = "灯1";
		roomData.lamp2Name = "灯2";
		roomData.lamp3Name = "灯3";
		roomData.lamp4Name = "灯4";
		roomData.lamp1IsExist = false;
		roomData.lamp2IsExist = false;
		roomData.lamp3IsExist = false;
		roomData.lamp4IsExist = false;

		roomData.y1 = -100;
		roomData.y2 = -100;
		roomData.y3 = -100;
		roomData.y4 = -100;

		roomData.selectedPostition = -1;

		roomData.scenarioDatas = new ArrayList<RoomInfo.ScenarioData>();
		roomData.timeDatas = new ArrayList<RoomInfo.TimeData>();

		for (int i = 0; i < scenarioName[position].length; i++) {
			RoomInfo.ScenarioData data = new RoomInfo().new ScenarioData();
			data.type = scenarioType[position][i];
			data.name = scenarioName[position][i];
			data.lamp1Brightness = amingBrightness[position][i];
			data.lamp2Brightness = amingBrightness[position][i];
			data.lamp3Brightness = colorBrightness[position][i];
			data.lamp4Brightness = colorBrightness[position][i];
			data.y1 = -100;
			data.y2 = -100;
			data.y3 = -100;
			data.y4 = -100;
			data.lamp3WW = ww[position][i];
			data.lamp4WW = ww[position][i];
			roomData.scenarioDatas.add(data);
		}

	}

}
