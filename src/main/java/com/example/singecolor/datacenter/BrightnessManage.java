package com.example.singecolor.datacenter;

import android.content.Context;

import com.example.singecolor.info.RoomInfo;
import com.soldanix.singlecolor.bean.LampInfo;
import com.soldanix.singlecolor.bean.OnResultListener;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the current room's lamp brightness on a timer and copies finished replies into the shared
 * room list.
 */
public class BrightnessManage {

	private static SingleColorController singleColorController;
	private Context context;
	private Timer timer;
	// Periodically asks the controller for the brightness of the current room's lamps
	private TimerTask timerTask = new TimerTask() {
		public void run() {
			// The field holds the list position; the controller is asked by the room's id.
			singleColorController.readMainLampBrightnessInfo(RoomManage.getInstance().getRoomInfo(context).room.get(BrightnessManage.this.roomPosition).id);
		}
	};
	private int roomPosition;

	public BrightnessManage(Context context) {
		this.context = context;
		singleColorController = SingleColorNetManager.getInstance(context).getSingleColorController();
	}

	/**
	 * A TimerTask can be scheduled only once, so a second start on the same instance throws
	 * IllegalStateException.
	 */
	public void startSendCommand(int roomPosition) {
		this.roomPosition = roomPosition;
		timer = new Timer();
		// First read after 10 ms, then every 20 seconds until stopSendCommand.
		timer.schedule(timerTask, 10, 20000);
		singleColorController.setOnLampBrightnessResultListener(onLampBrightnessResultListener);
	}

	public void stopSendCommand() {
		// Fails with NullPointerException if called before startSendCommand or twice in a row.
		timer.cancel();
		timer = null;
	}

	private OnResultListener.OnLampBrightnessResultListener onLampBrightnessResultListener = new OnResultListener.OnLampBrightnessResultListener() {

		@Override
		public void onBrightnessList(LampInfo info) {
			RoomInfo roomInfo = RoomManage.getInstance().getRoomInfo(context);
			// The reply names its room by id; this screen's room is at list position roomPosition.
			RoomInfo.RoomData roomData = roomInfo.room.get(roomPosition);
			// Partial replies are ignored; only a finished reply for this room overwrites the stored lamp data.
			if (info.isFinished && info.room == roomData.id) {
				roomData.lamp1IsExist = info.lamp1IsExist;
				roomData.lamp2IsExist = info.lamp2IsExist;
				roomData.lamp3IsExist = info.lamp3IsExist;
				roomData.lamp4IsExist = info.lamp4IsExist;
				roomData.lamp1Brightness = info.brightness1;
				roomData.lamp2Brightness = info.brightness2;
				roomData.lamp3Brightness = info.brightness3;
				roomData.lamp4Brightness = info.brightness4;
				roomData.lamp3WW = info.ww3;
				roomData.lamp4WW = info.ww4;
			}
		}
	};
}
