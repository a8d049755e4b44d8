/*
 * Lets the user choose which of a room's four lamps are selected and hands the choices back to the
 * screen that opened it. onCreate reads the room index and the four selected flags from the
 * launching intent. It reads the lamp names and whether each lamp exists from the room stored in
 * RoomManage, then fills four ChangeView toggles. The per-lamp and "all" click listeners keep the
 * "all" toggle in step with the single toggles. Back returns the four states under result code 40
 * and closes the screen.
 */
package com.example.singecolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.view.ChangeView;

/**
 * 灯的控制界面
 * 
 */

public class LampActivity extends SCActivity {
	/**
	 * The back handler passes this to setResult, so the caller can tell this screen's result from
	 * others.
	 */
	private final int RES_LAMP = 40; // 灯设置 响应码

	/**
	 * Index i in lamps, ids, lampNames, layoutIds, names, isCheckeds and isExists always refers
	 * to the same lamp (0 to 3).
	 */
	private ChangeView[] lamps = new ChangeView[4];
	private ChangeView allLamp; // 全选的按钮
	// 组件Id
	private int[] ids = new int[] { R.id.lamp_1, R.id.lamp_2, R.id.lamp_3,
			R.id.lamp_4 };
	// 灯名称Id
	private int[] lampNames = new int[] { R.id.lamp_name1, R.id.lamp_name2,
			R.id.lamp_name3, R.id.lamp_name4 };
	// 灯布局Id
	private int[] layoutIds = new int[] { R.id.lamp_layout1, R.id.lamp_layout2,
			R.id.lamp_layout3, R.id.lamp_layout4 };
	private String[] names = new String[4]; // 灯的名字
	private boolean[] isCheckeds = new boolean[4]; // 是否选中
	private boolean[] isExists = new boolean[4]; // 是否存在
	/**
	 * Counted in onCreate and compared with the number of checked toggles to decide whether the
	 * "all" toggle should be on.
	 */
	private int number = 0; // 存在灯数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lamp);
		// The extras must be present, or getExtras() returns null and this line throws; "room" is
		// an index into the stored room list, and a missing lampN key reads as false.
		int room = getIntent().getExtras().getInt("room");
		RoomInfo.RoomData roomData = RoomManage.getInstance().getRoomInfo(this).room
				.get(room);
		// 获取灯的名字
		names[0] = roomData.lamp1Name;
		names[1] = roomData.lamp2Name;
		names[2] = roomData.lamp3Name;
		names[3] = roomData.lamp4Name;
		// 获取灯的存在情况
		isExists[0] = roomData.lamp1IsExist;
		isExists[1] = roomData.lamp2IsExist;
		isExists[2] = roomData.lamp3IsExist;
		isExists[3] = roomData.lamp4IsExist;
		// 获取灯的选中情况
		isCheckeds[0] = getIntent().getExtras().getBoolean("lamp1");
		isCheckeds[1] = getIntent().getExtras().getBoolean("lamp2");
		isCheckeds[2] = getIntent().getExtras().getBoolean("lamp3");
		isCheckeds[3] = getIntent().getExtras().getBoolean("lamp4");
		// 赋值操作
		for (int i = 0; i < 4; i++) {
			TextView name = (TextView) findViewById(lampNames[i]);
			lamps[i] = (ChangeView) findViewById(ids[i]);
			// Only lamps that exist get a name, a restored state and a click listener; a missing
			// lamp's layout never responds to taps, and its toggle keeps the layout's default
			// state.
			if (isExists[i]) {
				number++;
				name.setText(names[i]);
				lamps[i].setChecked(isCheckeds[i]);
				findViewById(layoutIds[i]).setOnClickListener(lampClickListener);
			} else {
				name.setTextColor(getResources().getColor(R.color.bg));
			}
		}
		allLamp = (ChangeView) findViewById(R.id.lamp_all);
		// 都选中，全选按钮选中
		int count = 0;
		for (int i = 0; i < lamps.length; i++) {
			if (lamps[i].isChecked()) {
				count++;
			}
		}
		// The number > 0 check keeps "all" off for a room with no lamps, where count 0 would
		// otherwise equal number 0.
		if (count == number && number > 0) {
			allLamp.setChecked(true);
		}
		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.lamp_layout_all).setOnClickListener(
				lampAllClickListener);
	}

	/**
	 * 全选的点击事件
	 */
	private OnClickListener lampAllClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The toggle flips first and its new state is then copied to each existing lamp, so
			// missing lamps are never changed.
			allLamp.setChecked(!allLamp.isChecked()); // 改变自身状态
			for (int i = 0; i < 4; i++) {
				if (isExists[i]) {
					lamps[i].setChecked(allLamp.isChecked());
				}
			}
		}
	};

	/**
	 * 灯的点击操作事件
	 */
	private OnClickListener lampClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lamp_layout1:
				lamps[0].setChecked(!lamps[0].isChecked());
				break;
			case R.id.lamp_layout2:
				lamps[1].setChecked(!lamps[1].isChecked());
				break;
			case R.id.lamp_layout3:
				lamps[2].setChecked(!lamps[2].isChecked());
				break;
			case R.id.lamp_layout4:
				lamps[3].setChecked(!lamps[3].isChecked());
				break;
			}
			// Recounts after the tap, e.g. with three lamps all checked "all" turns on, and
			// unchecking one gives 2 of 3, which turns it off.
			int count = 0;
			for (int i = 0; i < 4; i++) {
				if (lamps[i].isChecked()) {
					count++;
				}
			}
			if (count == number) {
				allLamp.setChecked(true);
			} else {
				allLamp.setChecked(false);
			}
		}
	};

	/**
	 * 返回按钮点击事件
	 */
	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back) {
				// All four states are returned, including those of lamps that do not exist.
				Intent intent = new Intent();
				// 存放四盏灯的选中状态
				intent.putExtra("lamp1", lamps[0].isChecked());
				intent.putExtra("lamp2", lamps[1].isChecked());
				intent.putExtra("lamp3", lamps[2].isChecked());
				intent.putExtra("lamp4", lamps[3].isChecked());
				setResult(RES_LAMP, intent);
				finish();
			}
		}
	};
}
