/*
 * Drives one networked lighting controller. Each setter or query packs its arguments into a small
 * data array and loads it into the single shared SkyDanceCmdBuilder with a command type, and
 * sometimes a zone. It then builds a SkyDanceCmd and hands it to send in Device. Replies come back
 * through handlerResponse, which records the device type, destination address and switch state in
 * the same SkyDanceDeviceInfo the builder was given. The ip and mac kept there are what
 * SkyDanceNetManager uses to find the controller and connect it on PORT.
 */
package com.soldanix.skydance.bean;

import android.util.Log;

import com.soldanix.bean.base.Device;
import com.soldanix.bean.base.Response;
import com.soldanix.socket.stable.ByteUtil2;

public class SkyDanceController extends Device {

	/**
	 * Package-private so that SkyDanceNetManager.connect can pass it to connect.
	 */
	static final int PORT = 8899;
	private static final String TAG = "Controller";

	/**
	 * This one object is handed to the builder in the constructor and updated from replies in
	 * handlerResponse, so both always see the same fields.
	 */
	private SkyDanceDeviceInfo deviceInfo = new SkyDanceDeviceInfo();

	public SkyDanceController() {
		super(new SkyDanceCmdContants());
		// The builder is created after super() and gets this controller's deviceInfo, so the
		// fields filled in from replies land in the object the builder holds.
		cmdBuilder = new SkyDanceCmdBuilder(getDeviceInfo());
	}

	public String getMac() {
		return getDeviceInfo().mac;
	}

	public void setMac(String mac) {
		getDeviceInfo().mac = mac;
	}

	public String getIp() {
		return getDeviceInfo().ip;
	}

	public void setIp(String ip) {
		getDeviceInfo().ip = ip;
	}

	public SkyDanceDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	protected byte handlerResponse(Response response) {
		Log.d(TAG, "handler response：");
		SkyDanceCmd cmd = (SkyDanceCmd) response.cmd;
		// deviceType and desAddress are taken from the first reply and then kept, except that a
		// type-and-zone query reply overwrites deviceType below.
		if (getDeviceInfo().deviceType == null) {
			getDeviceInfo().deviceType = cmd.deviceType;
		}
		if (getDeviceInfo().desAddress == null) {
			getDeviceInfo().desAddress = cmd.desAddress;
		}

		Log.d(TAG, "receive: " + ByteUtil2.bytesToHex(response.cmd.toByteArray()));

		// A reply carries the request's command type plus 128, and subtracting then narrowing to
		// byte recovers it. For example, 0x85 gives 0x05, whether cmdType holds 133 or the signed
		// byte -123.
		byte code = (byte) (cmd.cmdType - 128);
		if (code == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY) {
			getDeviceInfo().deviceType = cmd.deviceType;
		}
		if (code == SkyDanceCmdContants.CMD_SINGEL_SWITCH_QUERY) {
			// A first data byte of 1 (on, as setSwitchState sends it) is stored as true.
			getDeviceInfo().switchState = cmd.cmdData[0] == 1;
		}

		// The recovered request code goes back to the caller in Device.
		return code;
	}

	/**
	 * Sends seven data bytes in argument order: five channel values, then two brightness values.
	 */
	public void setStaticColor_1_5(byte w1, byte w2, byte w3, byte w4, byte w5, byte brigntness1, byte brigntness2) {
		byte[] data = new byte[] { w1, w2, w3, w4, w5, brigntness1, brigntness2 };
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_CHANNEL_STATIC_COLOR_1_5).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setControllerTypeAndZome() {

	}

	public void queryControllerTypeAndZome() {
		byte[] data = null;
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		// The query has no payload and is sent with zone 0; its reply updates deviceType in
		// handlerResponse.
		builder.setCmdType(SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY).setZome(0).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setCommonPatterm(byte figure, byte style, byte speed) {
		byte[] data = new byte[] { figure, style, speed };
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_COMMON_PATTERM).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void recallScenePatterm(int number) {
		// The first byte 0x01 selects recall, while rememberScenePatterm sends 0x02 with the same
		// command type. The second byte is element 0 of ByteUtil2.intToByteArray1(number).
		byte[] data = new byte[] { 0x01, ByteUtil2.intToByteArray1(number)[0] };
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_SCENE_PATTERM).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void rememberScenePatterm(int number) {
		byte[] data = new byte[] { 0x02, ByteUtil2.intToByteArray1(number)[0] };
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_SCENE_PATTERM).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setMode(byte colorGroup, byte figure) {
		byte[] data = new byte[] { colorGroup, figure };
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_MODE_SETTING).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setSpeed(byte figure, byte speed) {
		byte[] data = new byte[] { figure, speed };
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_SPEED_SETTING).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setBrightness(byte figure, byte brightness) {
		byte[] data = new byte[] { figure, brightness };
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_BRIGNTNESS_SETTING).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setColorSwitch(byte mode, byte colorNumber) {
		byte[] data = new byte[] { mode, colorNumber };
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_COLOR_SWITCH).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setSwitchState(boolean isOn) {
		byte[] data = new byte[1];
		if (isOn) {
			data[0] = 1;
		} else {
			data[0] = 0;
		}
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		// Single-switch commands address zone 1, the same zone querySwitchState asks about.
		builder.setCmdType(SkyDanceCmdContants.CMD_SINGEL_SWITCH_SETTING).setZome(0x01).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void querySwitchState() {
		byte[] data = null;
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_SINGEL_SWITCH_QUERY).setZome(0x01).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	/**
	 * Builds a two-byte bitmask of 1-based zones in which zone n sets bit n-1. For example, orders
	 * 1, 3 and 10 give {0x05, 0x02}, and a repeated zone just sets its bit again.
	 */
	public void setMutilSwitchState(int... orders) {
		byte[] data = new byte[] { 0, 0 };
		for (int i : orders) {
			i--;
			// zones 1-8 go to the first byte, 9-16 to the second
			if (i >= 8) {
				i -= 8;
				data[1] |= (1 << i);
			} else {
				data[0] |= (1 << i);
			}
		}
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void queryMutilSwitchState() {
		byte[] data = null;
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setPlayState(boolean isPlay) {
		byte[] data = new byte[1];
		// The encoding is inverted: play sends 0 and stop sends 1.
		data[0] = isPlay ? (byte) 0 : (byte) 1;
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_PLAY_STOP_STATE_SETTING).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	public void setCommonPattermList(CommnoPattermItem... itemArr) {
		// The payload is a count byte followed by one colorGroup, style pair per item, so two
		// items give five bytes {2, g1, s1, g2, s2}. With no items only the count 0 is sent.
		byte[] data = new byte[itemArr.length * 2 + 1];
		data[0] = ByteUtil2.intToByteArray1(itemArr.length)[0];
		int i = 1;
		for (CommnoPattermItem commnoPattermItem : itemArr) {
			data[i++] = ByteUtil2.intToByteArray1(commnoPattermItem.colorGroup)[0];
			data[i++] = ByteUtil2.intToByteArray1(commnoPattermItem.style)[0];
		}
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_COMMON_PATTERM_LIST_SETTING).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

	/**
	 * Each int field is narrowed to a single byte through ByteUtil2.intToByteArray1 when the list
	 * is sent.
	 */
	public static class CommnoPattermItem {
		public int colorGroup;
		public int style;
	}

	public void queryCommonPattermList() {
		byte[] data = null;
		SkyDanceCmdBuilder builder = (SkyDanceCmdBuilder) cmdBuilder;
		builder.setCmdType(SkyDanceCmdContants.CMD_COMMON_PATTERM_LIST_QUERY).setCmdData(data);
		SkyDanceCmd request = builder.build();
		send(request);
	}

}
