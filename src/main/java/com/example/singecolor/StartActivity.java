/*
 * Runs the startup screen: it registers connection and lamp-layout listeners on the shared
 * controller, then either moves straight on when the static isConnection flag is already set, or
 * sends a device scan, shows a non-cancelable spinner and schedules openActivity 3000 ms later.
 * When the device connects, the listener syncs the clock and requests the lamp layout, and the
 * layout reply reconciles the stored room list against seven lamp slots. openActivity then shows
 * the guide once per app version name, otherwise the no-connection screen, and finishes.
 */
package com.example.singecolor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.soldanix.singlecolor.bean.LampInfo;
import com.soldanix.singlecolor.bean.OnResultListener;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

import java.util.ArrayList;

public class StartActivity extends SCActivity {

	/**
	 * Only created on the scan path, so it stays null when the screen opens already connected;
	 * openActivity null-checks it for that reason.
	 */
	private ProgressDialog waitDialog;
	private SingleColorController singleColorController;
	/**
	 * Static, so both flags outlive this screen for the life of the process; a set isConnection
	 * makes later launches skip the scan and the wait.
	 */
	public static boolean isConnection;
	public static boolean isRead;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);

		singleColorController = SingleColorNetManager.getInstance(this)
				.getSingleColorController();
		// Both listeners are set before the scan packet goes out, so a reply to the scan already
		// finds them in place.
		singleColorController.setOnConnectListener(onConnectListener);
		singleColorController
				.setOnLampDistributionResultListener(onLampDistributionResultListener);
		if (isConnection) {
			// 已连接，直接启动下一界面
			openActivity();
		} else {
			// 设备的ip扫描指令
			singleColorController.sendDeviceScanPacket();

			waitDialog = new ProgressDialog(this);
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
			waitDialog.setMessage("连接中");
			waitDialog.setCancelable(false);
			waitDialog.show();
			// The next screen opens after 3000 ms whether or not a connection arrived;
			// openActivity dismisses the spinner at that point.
			handler.postDelayed(new Splash(), 3000);
		}
	}

	/**
	 * Sets the shared flag, changes the spinner text, then sends the time check followed by the
	 * layout request, whose reply arrives in onLampDistributionResultListener.
	 */
	private OnResultListener.OnConnectListener onConnectListener = new OnResultListener.OnConnectListener() {

		@Override
		public void onConnection() {
			isConnection = true;
			waitDialog.setMessage("同步中");
			// 对时
			singleColorController.timeCheck();
			// 读取主灯布局
			singleColorController.readMainLampDistributionInfo();

		}
	};

	@Override
	protected void onDestroy() {
		// A screen closed or recreated within the 3000 ms does not open the next one itself.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Posted through handler so that onDestroy can cancel it.
	 */
	private class Splash implements Runnable {

		@Override
		public void run() {
			openActivity();
		}

	}

	/**
	 * Merges seven lamp slots, slot i holding room id i+1, into the stored room list, which is
	 * walked in ascending id order with roomPoint as its cursor. For example, with stored ids
	 * [1,2,3,5] and slot i=3 installed, the room at roomPoint 3 has id 5 > 4, so addRoom inserts
	 * id 4 at index 3 and roomPoint moves on to id 5.
	 */
	private OnResultListener.OnLampDistributionResultListener onLampDistributionResultListener = new OnResultListener.OnLampDistributionResultListener() {

		@Override
		public void onLampFound(LampInfo[] lampInfos) {
			isRead = true;
			int roomPoint = 0;
			// lampInfos must hold at least seven entries.
			for (int i = 0; i < 7; i++) {
				// The list size is read again on every pass because removals and insertions change
				// it.
				if (roomPoint < RoomManage.getInstance().getRoomInfo(StartActivity.this).room
						.size()) {
					// 当前灯为未安装
					if (!lampInfos[i].lamp1IsExist
							&& !lampInfos[i].lamp2IsExist
							&& !lampInfos[i].lamp3IsExist
							&& !lampInfos[i].lamp4IsExist) {
						// 当前房间为该灯
						if (RoomManage.getInstance()
								.getRoomInfo(StartActivity.this).room.get(roomPoint).id == i + 1) {
							// 默认是3个房间，超过后将其删除
							if (i < 3) {
								// 恢复默认配置
								defaultRoom(i, RoomManage.getInstance()
										.getRoomInfo(StartActivity.this).room
										.get(i));
								roomPoint++;
							} else {
								// An empty slot above the first three drops its room; roomPoint is
								// not advanced, because the next room shifts into this index.
								RoomManage.getInstance()
										.getRoomInfo(StartActivity.this).room
										.remove(roomPoint);
							}
						}
						// 当前灯为已安装
					} else {
						// 当前房间为该灯
						if (RoomManage.getInstance()
								.getRoomInfo(StartActivity.this).room.get(roomPoint).id == i + 1) {
							// 赋予已配置标记
							RoomManage.getInstance()
									.getRoomInfo(StartActivity.this).room
									.get(roomPoint).isConfiguration = true;
							// 赋予存在信息
							RoomManage.getInstance()
									.getRoomInfo(StartActivity.this).room
									.get(roomPoint).lamp1IsExist = lampInfos[i].lamp1IsExist;
							RoomManage.getInstance()
									.getRoomInfo(StartActivity.this).room
									.get(roomPoint).lamp2IsExist = lampInfos[i].lamp2IsExist;
							RoomManage.getInstance()
									.getRoomInfo(StartActivity.this).room
									.get(roomPoint).lamp3IsExist = lampInfos[i].lamp3IsExist;
							RoomManage.getInstance()
									.getRoomInfo(StartActivity.this).room
									.get(roomPoint).lamp4IsExist = lampInfos[i].lamp4IsExist;
							roomPoint++;
						} else if (RoomManage.getInstance()
								.getRoomInfo(StartActivity.this).room.get(
								roomPoint).id > i + 1) {
							// The room with a larger id shows this installed slot has no room yet;
							// inserting here keeps the ids ascending.
							addRoom(roomPoint, i + 1, lampInfos[i]);
							roomPoint++;
						}
					}
				} else {
					// Once the cursor passes the end of the list, only installed slots are
					// appended, and empty ones are skipped.
					if (lampInfos[i].lamp1IsExist
							|| lampInfos[i].lamp2IsExist
							|| lampInfos[i].lamp3IsExist
							|| lampInfos[i].lamp4IsExist) {
						addRoom(roomPoint, i + 1, lampInfos[i]);
						roomPoint++;
					}
				}
			}
		}
	};

	/**
	 * 新房间的添加
	 * 
	 * @param room
	 *            ：新房间的位置
	 * @param id：房间id
	 * @param info
	 *            ：灯分布信息
	 */
	private void addRoom(int room, int id, LampInfo info) {
		// Builds a configured room for slot id, copying which of the four lamps exist. Brightness
		// starts at 255, and six preset scenarios are added, so the room has no timers; it is
		// inserted at index room, and an index equal to the list size appends it.
		RoomManage roomManage = RoomManage.getInstance();

		RoomInfo.RoomData roomData = new RoomInfo().new RoomData();

		roomData.id = id;
		roomData.type = -1;
		roomData.name = "未命名房间";

		roomData.isConfiguration = true;

		roomData.lamp1IsExist = info.lamp1IsExist;
		roomData.lamp2IsExist = info.lamp2IsExist;
		roomData.lamp3IsExist = info.lamp3IsExist;
		roomData.lamp4IsExist = info.lamp4IsExist;

		roomData.lamp1Name = "灯1";
		roomData.lamp2Name = "灯2";
		roomData.lamp3Name = "灯3";
		roomData.lamp4Name = "灯4";

		roomData.lamp1Brightness = 255;
		roomData.lamp2Brightness = 255;
		roomData.lamp3Brightness = 255;
		roomData.lamp4Brightness = 255;

		roomData.lamp3WW = 255;
		roomData.lamp4WW = 255;

		roomData.y1 = -100;
		roomData.y2 = -100;
		roomData.y3 = -100;
		roomData.y4 = -100;

		roomData.scenarioDatas = new ArrayList<RoomInfo.ScenarioData>();

		// These four arrays are parallel by scenario index j, and the loop bound comes from
		// scLampBrightness, so all of them need the same length.
		int scTypeKX[] = { 0, 1, 2, 3, 4, 5 };
		String scNameKX[] = { "回家", "外出", "阅读", "看电视", "会客", "休息" };

		int scLampBrightness[] = { 204, 0, 178, 127, 255, 12 };
		int scLampWWBrightness[] = { 0, 0, 0, 0, 0, 0 };

		for (int j = 0; j < scLampBrightness.length; j++) {
			RoomInfo.ScenarioData scenarioData = new RoomInfo().new ScenarioData();

			scenarioData.type = scTypeKX[j];
			scenarioData.name = scNameKX[j];

			scenarioData.lamp1Brightness = scLampBrightness[j];
			scenarioData.lamp2Brightness = scLampBrightness[j];
			scenarioData.lamp3Brightness = scLampBrightness[j];
			scenarioData.lamp4Brightness = scLampBrightness[j];

			scenarioData.y1 = -100;
			scenarioData.y2 = -100;
			scenarioData.y3 = -100;
			scenarioData.y4 = -100;

			scenarioData.lamp3WW = scLampWWBrightness[j];
			scenarioData.lamp4WW = scLampWWBrightness[j];

			roomData.scenarioDatas.add(scenarioData);
		}

		roomData.timeDatas = new ArrayList<RoomInfo.TimeData>();
		// add(index, …) shifts the room at that index and all later ones up by one.
		roomManage.getRoomInfo(this).room.add(room, roomData);
	}

	/**
	 * 初始房间的更新
	 * 
	 * @param room
	 *            ：初始房间号
	 */
	private void defaultRoom(int room, RoomInfo.RoomData roomData) {
		// 缺省房间类型界面绑定类型
		int[] types = { 0, 4, 2 };
		// 缺省房间名称
		String[] names = { "客厅", "书房", "卧室" };
		// 缺省场景名称
		String[][] scenarios = {
				{ "回家", "外出", "阅读", "看电视", "会客", "休息" },
				{ "阅读", "工作", "放松", "休息" }, { "看电视", "娱乐", "放松", "休息" } };
		// 缺省场景明亮值
		int[][] amingLampBrightness = {
				{ 204, 0, 102, 102, 255, 13 }, { 102, 255, 70, 13 },
				{ 102, 127, 70, 13 } };
		// 缺省场景色彩值
		int[][] colorLampBrightness = {
				{ 204, 0, 102, 102, 255, 13 }, { 255, 255, 70, 13 },
				{ 102, 255, 70, 13 } };
		// 缺省场景色温值
		int[][] colorWWBrightness = {
				{ 0, 0, 255, 255, 0, 255 }, { 255, 0, 70, 255 },
				{ 255, 255, 70, 255 } };
		// 缺省场景类型
		int[][] scenarioTypes = { { 0, 1, 2, 3, 4, 5 }, { 2, 8, 7, 5 },
				{ 3, 6, 7, 5 } };

		// Resets one of the first three rooms: room picks a row in each table, and every row is
		// parallel by scenario. For example, with room 1 the first scenario gets type 2, lamps 1–2
		// brightness 102, lamps 3–4 brightness 255 and warm-white 255. Existing scenarios and
		// timers are replaced by new lists.
		roomData.isConfiguration = false;
		roomData.type = types[room];
		roomData.name = names[room];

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

		// The loop length comes from scenarios[room], so each matching row in the other tables
		// must be at least as long.
		for (int i = 0; i < scenarios[room].length; i++) {
			RoomInfo.ScenarioData scenarioData = new RoomInfo().new ScenarioData();

			scenarioData.type = scenarioTypes[room][i];
			scenarioData.name = scenarios[room][i];

			scenarioData.lamp1Brightness = amingLampBrightness[room][i];
			scenarioData.lamp2Brightness = amingLampBrightness[room][i];
			scenarioData.lamp3Brightness = colorLampBrightness[room][i];
			scenarioData.lamp4Brightness = colorLampBrightness[room][i];

			scenarioData.y1 = -100;
			scenarioData.y2 = -100;
			scenarioData.y3 = -100;
			scenarioData.y4 = -100;

			scenarioData.lamp3WW = colorWWBrightness[room][i];
			scenarioData.lamp4WW = colorWWBrightness[room][i];

			roomData.scenarioDatas.add(scenarioData);
		}

	}

	private void openActivity() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		// 获取当前版本名称
		String versionName = "version:";
		// If the package lookup fails, the key stays "version:" on its own.
		try {
			versionName = versionName
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences sharePreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		Intent intent;
		// Default true means the first run of each version name shows the guide and writes false;
		// later runs of that version go to the no-connection screen.
		if (sharePreferences.getBoolean(versionName, true)) {
			sharePreferences.edit().putBoolean(versionName, false).commit();
			intent = new Intent(this, GuideActivity.class);
		} else {
			intent = new Intent(this, NOConnectionAcitivity.class);
		}

		startActivity(intent);
		// Finishing removes the startup screen, so Back does not return to it.
		finish();
	}
}
