/*
 * Lists the timers of one room, chosen by its list position from the launching intent. Toggling a
 * timer builds a TimingInfo from that timer plus either a scenario's values or the room's current
 * lamp values, sends it to the device, stores the new state and saves. The edit and add actions
 * open EditTimingActivity with the room position and a timer index (-1 for a new one), and the
 * list refreshes only when the editor returns RES_EDIT for REQ_EDIT. Deleting removes the entry
 * through the list view and saves.
 */
package com.example.singecolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.view.TimingListView;
import com.soldanix.singlecolor.bean.OnResultListener;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;
import com.soldanix.singlecolor.bean.TimingInfo;

public class TimingActivity extends SCActivity {

	/**
	 * Only this request code paired with RES_EDIT triggers a refresh in onActivityResult.
	 */
	private final int REQ_EDIT = 100;
	private final int RES_EDIT = 20;

	private SingleColorController singleColorController;
	private TimingListView listView;
	private RoomManage roomManage;
	private int room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_timing);

		singleColorController = SingleColorNetManager.getInstance(this)
				.getSingleColorController();
		singleColorController.setOnTimingListener(onTimingListener);

		// "room" is a position in the room list, not a room id. The device is sent the id, read in
		// onSwitchClick.
		room = getIntent().getExtras().getInt("room");
		roomManage = RoomManage.getInstance();

		listView = (TimingListView) findViewById(R.id.timing_list);
		listView.setOnTimingListViewClickListener(onTimingListViewClickListener);
		// The list shows the RoomData at that position, so room must be a valid index into the
		// stored list.
		listView.setData(roomManage.getRoomInfo(this).room.get(room));

		findViewById(R.id.timing_more).setOnClickListener(moreClickListener);
		findViewById(R.id.back).setOnClickListener(backClickListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_EDIT && resultCode == RES_EDIT) {
			listView.setOnRefresh();
		}
	}

	/**
	 * 定时功能回调接口
	 */
	private OnResultListener.OnTimingListener onTimingListener = new OnResultListener.OnTimingListener() {

		@Override
		public void onTiming() {
			System.out.println("--------------------------------");
		}
	};

	/**
	 * 对列表的点击回调接口
	 */
	private TimingListView.OnTimingListViewClickListener onTimingListViewClickListener = new TimingListView.OnTimingListViewClickListener() {

		@Override
		public void onSwitchClick(int position, boolean checked) {
			// position indexes the room's timeDatas list.
			TimingInfo timingInfo = new TimingInfo();

			timingInfo.room = roomManage.getRoomInfo(TimingActivity.this).room.get(room).id;

			timingInfo.state = checked;

			RoomInfo.TimeData timeData = roomManage.getRoomInfo(
					TimingActivity.this).room.get(room).timeDatas.get(position);

			timingInfo.hour = timeData.hour;
			timingInfo.min = timeData.min;
			timingInfo.mon = timeData.mon;
			timingInfo.tue = timeData.tue;
			timingInfo.wed = timeData.wed;
			timingInfo.thu = timeData.thu;
			timingInfo.fri = timeData.fri;
			timingInfo.sat = timeData.sat;
			timingInfo.sun = timeData.sun;

			// 有场景
			if (timeData.type == 0) {
				// Type 0 turns all four lamps on with the brightness and warm-white of the
				// scenario at timeData.scenarioId, an index into this room's scenarioDatas; this
				// branch does not set commandType.
				RoomInfo.ScenarioData scenario = roomManage.getRoomInfo(
						TimingActivity.this).room.get(room).scenarioDatas.get(timeData.scenarioId);

				timingInfo.lamp1 = true;
				timingInfo.lamp2 = true;
				timingInfo.lamp3 = true;
				timingInfo.lamp4 = true;

				timingInfo.lamp1Brightness = scenario.lamp1Brightness;
				timingInfo.lamp2Brightness = scenario.lamp2Brightness;
				timingInfo.lamp3Brightness = scenario.lamp3Brightness;
				timingInfo.lamp4Brightness = scenario.lamp4Brightness;

				timingInfo.lamp1Brightness = scenario.lamp1Brightness;
				timingInfo.lamp2Brightness = scenario.lamp2Brightness;
				timingInfo.lamp3Brightness = scenario.lamp3Brightness;
				timingInfo.lamp4Brightness = scenario.lamp4Brightness;

				timingInfo.lamp3WW = scenario.lamp3WW;
				timingInfo.lamp4WW = scenario.lamp4WW;
			} else {
				// 无场景
				timingInfo.lamp1 = timeData.lamp1;
				// Any other type keeps the timer's own per-lamp on/off choice, sets commandType 2
				// and takes brightness and warm-white from the room's stored lamp values.
				timingInfo.lamp2 = timeData.lamp2;
				timingInfo.lamp3 = timeData.lamp3;
				timingInfo.lamp4 = timeData.lamp4;

				timingInfo.commandType = 2;

				timingInfo.lamp1Brightness = roomManage
						.getRoomInfo(TimingActivity.this).room.get(room).lamp1Brightness;
				timingInfo.lamp2Brightness = roomManage
						.getRoomInfo(TimingActivity.this).room.get(room).lamp2Brightness;
				timingInfo.lamp3Brightness = roomManage
						.getRoomInfo(TimingActivity.this).room.get(room).lamp3Brightness;
				timingInfo.lamp4Brightness = roomManage
						.getRoomInfo(TimingActivity.this).room.get(room).lamp4Brightness;
				timingInfo.lamp3WW = roomManage.getRoomInfo(TimingActivity.this).room
						.get(room).lamp3WW;
				timingInfo.lamp4WW = roomManage.getRoomInfo(TimingActivity.this).room
						.get(room).lamp4WW;
			}

			// The packet is sent before the local state changes, and the room is saved without
			// waiting for any device reply.
			singleColorController.sendTiming(timingInfo);

			roomManage.getRoomInfo(TimingActivity.this).room.get(room).timeDatas
					.get(position).state = checked;

			roomManage.saveRoom(TimingActivity.this);
		}

		@Override
		public void onEditClick(int position) {
			Intent intent = new Intent(TimingActivity.this,
					EditTimingActivity.class);
			intent.putExtra("room", room);
			intent.putExtra("timing", position);
			startActivityForResult(intent, REQ_EDIT);
		}

		@Override
		public void onDeleteClick(int position) {
			listView.remove(position);
			// Saves after the list view has removed the entry.
			roomManage.saveRoom(TimingActivity.this);
		}
	};

	/**
	 * 更多页面的点击跳转
	 */
	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// 更多
			case R.id.timing_more:

				Intent intent = new Intent(TimingActivity.this,
						EditTimingActivity.class);
				intent.putExtra("room", room);
				// -1 as the timer index asks the editor for a new timer rather than an existing
				// one.
				intent.putExtra("timing", -1);
				startActivityForResult(intent, REQ_EDIT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * backframe的点击监听事件
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			// 返回上次界面
			case R.id.back:
				// Closes this screen and returns to the one that opened it.
				finish();
				break;

			default:
				break;
			}
		}
	};
}
