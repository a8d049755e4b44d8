/*
 * Detail screen for the room at the list index passed as "position". Three radio tabs swap a
 * scenario, light or configuration fragment into one container, and header buttons switch all four
 * lamps on or off. A room whose isConfiguration flag is false is held on the configuration tab
 * with a warning, and for such a room the on/off buttons only warn. BrightnessManage sends
 * commands for this room from creation until onDestroy, which also saves the room list.
 */
package com.example.singecolor;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.singecolor.datacenter.BrightnessManage;
import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.dialog.RoomWarningDialog;
import com.example.singecolor.fragment.ConfigurationFragment;
import com.example.singecolor.fragment.LightFragment;
import com.example.singecolor.fragment.ScenarioFragment;
import com.example.singecolor.info.RoomInfo;
import com.soldanix.singlecolor.bean.LampLightInfo;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

public class RoomDetailsActivity extends SCActivity {

	private ScenarioFragment scenarioFragment;
	private LightFragment lightFragment;
	private ConfigurationFragment configurationFragment;

	private RadioGroup.OnCheckedChangeListener chooseTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The flag is read at every tab change rather than cached, so a change to it applies
			// at the next tab switch.
			if (roomManage.getRoomInfo(RoomDetailsActivity.this).room.get(position).isConfiguration) {
				// isScenario records whether the scenario tab is showing; allOpenOrClose uses it
				// to update that fragment as well.
				isScenario = false;
				FragmentManager fm = getFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				if (checkedId == R.id.roomdetails_scenario) {
					isScenario = true;				
					transaction.replace(R.id.roomdetails_content, scenarioFragment);
				} else if (checkedId == R.id.roomdetails_light) {
					transaction.replace(R.id.roomdetails_content, lightFragment);
				} else {
					transaction.replace(R.id.roomdetails_content, configurationFragment);
				}
				transaction.commit();
			} else {
				// Any tab other than configuration is refused and the group is moved back, which
				// re-enters this listener with the configuration id and does nothing further.
				if (checkedId != R.id.roomdetails_configuration) {
					RoomWarningDialog dialog = new RoomWarningDialog("请完成房间“灯配置”。");
					dialog.show(getFragmentManager(), "");
					// Through the group: a room opened configured and left without lamps by a new
					// search also reaches here, with the configuration field never assigned.
					group.check(R.id.roomdetails_configuration);
				}
			}
		}
	};

	/**
	 * Index into RoomManage's room list, not the room id; the id sent to the lamps comes from
	 * data.id.
	 */
	private int position;
	private RoomManage roomManage;
	private SingleColorController singleColorController;
	private BrightnessManage brightnessManage;
	private boolean isScenario;
	private RadioButton configuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomdetails);

		singleColorController = SingleColorNetManager.getInstance(this).getSingleColorController();

		// getExtras() must be non-null; the three fragments and BrightnessManage are all bound to
		// this same index.
		position = getIntent().getExtras().getInt("position");
		brightnessManage = new BrightnessManage(this);
		brightnessManage.startSendCommand(position);
		roomManage = RoomManage.getInstance();

		scenarioFragment = new ScenarioFragment(position);
		lightFragment = new LightFragment(position);
		configurationFragment = new ConfigurationFragment(position);

		RadioGroup group = (RadioGroup) findViewById(R.id.roomdetails_type);
		// The listener is attached before any button is checked, so checking scenario below runs
		// it and commits the scenario fragment.
		group.setOnCheckedChangeListener(chooseTypeChangeListener);

		if (roomManage.getRoomInfo(this).room.get(position).isConfiguration) {
			RadioButton scenario = (RadioButton) findViewById(R.id.roomdetails_scenario);
			scenario.setChecked(true);
		} else {
			// Checking configuration runs the listener, but its refusal branch does nothing for
			// that id, so the configuration fragment is committed here explicitly.
			configuration = (RadioButton) findViewById(R.id.roomdetails_configuration);
			configuration.setChecked(true);

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.roomdetails_content, configurationFragment);
			transaction.commit();
		}

		findViewById(R.id.roomdetails_close).setOnClickListener(allCloseClickListener);
		findViewById(R.id.roomdetails_open).setOnClickListener(allOpenClickListener);
	}

	@Override
	protected void onDestroy() {
		// Sending stops before the room list is written through RoomManage.
		brightnessManage.stopSendCommand();
		roomManage.saveRoom(this);
		super.onDestroy();
	}

	private View.OnClickListener allCloseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			allOpenOrClose(2);
		}
	};

	private View.OnClickListener allOpenClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			allOpenOrClose(1);

		}
	};

	/**
	 * type 1 turns all four lamps on at full brightness: the stored levels become 255 and command
	 * 0 is sent. Any other value, such as 2 from the close button, sends command 2 and leaves the
	 * stored levels unchanged. All four lamp flags are set whatever lamps the room has.
	 */
	protected void allOpenOrClose(int type) {

		if (roomManage.getRoomInfo(this).room.get(position).isConfiguration) {
			if (isScenario) {
				scenarioFragment.setCloseOrOpen(type);
			}

			RoomInfo.RoomData data = roomManage.getRoomInfo(this).room.get(position);

			LampLightInfo info = new LampLightInfo();

			if (type == 1) {
				data.lamp1Brightness = 255;
				data.lamp2Brightness = 255;
				data.lamp3Brightness = 255;
				data.lamp4Brightness = 255;
				info.commandType = 0;
			} else {
				info.commandType = 2;
			}

			info.room = data.id;

			info.lamp1 = true;
			info.lamp2 = true;
			info.lamp3 = true;
			info.lamp4 = true;

			info.lamp1Brightness = data.lamp1Brightness;
			info.lamp2Brightness = data.lamp2Brightness;
			info.lamp3Brightness = data.lamp3Brightness;
			info.lamp4Brightness = data.lamp4Brightness;

			info.lamp3WW = data.lamp3WW;
			info.lamp4WW = data.lamp4WW;

			singleColorController.sendLampLight(info);

		} else {

			RoomWarningDialog dialog = new RoomWarningDialog("请完成房间“灯配置”。");
			dialog.show(getFragmentManager(), "");
		}
	}
}
