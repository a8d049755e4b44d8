/*
 * Checks several byte layouts: SkyDance command frames, a bare CmdBuilder subclass, the SkyDance
 * controller's multi-switch frame, and the single-colour light and timing setting data. Each
 * result is compared as a hex string from ByteUtil2.bytesToHex. The multi-switch test reads what
 * the controller writes to a loopback ServerSocket on a free port.
 */
package com.soldanix;

import static org.junit.Assert.assertEquals;

import com.soldanix.bean.base.Cmd;
import com.soldanix.bean.base.CmdBuilder;
import com.soldanix.singlecolor.bean.LightSettingInfo;
import com.soldanix.singlecolor.bean.LightSettingInfoBuilder;
import com.soldanix.singlecolor.bean.TimingSettingInfoBuilder;
import com.soldanix.skydance.bean.SkyDanceCmd;
import com.soldanix.skydance.bean.SkyDanceCmdBuilder;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.socket.stable.ByteUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

/** Frame and data builders against the bytes the protocols lay out. */
@RunWith(RobolectricTestRunner.class)
public class FrameBuildersTest {

	@Test
	public void skyDanceFrameHasItsFieldsHighByteFirstAndNumbersPast127ReadBackUnsigned() {
		SkyDanceDeviceInfo info = new SkyDanceDeviceInfo();
		info.deviceType = new byte[] { 0x01, 0x05, 0x00 };
		info.desAddress = new byte[] { 0x00, 0x01 };
		SkyDanceCmdBuilder builder = new SkyDanceCmdBuilder(info);
		// setZome(0x8001) appears as 80 01 after the addresses, and the first build carries frame
		// number 0.
		byte[] frame = builder.setCmdType((byte) 0x0A).setZome(0x8001).setCmdData(new byte[] { 1 }).build().toByteArray();
		// head, no. 0, type 01 05 00, source 01 00, destination 00 01, zones 1 and 16, switch, length 1, on, check, tail
		assertEquals("55 AA 5A A5 7E 00 01 05 00 01 00 00 01 80 01 0A 00 01 01 00 7E", ByteUtil2.bytesToHex(frame));

		// With the first build as number 0, these 199 builds take numbers 1 to 199, so the next
		// build is number 200.
		for (int i = 1; i < 200; i++) {
			builder.build();
		}
		frame = builder.build().toByteArray();
		// 200 does not fit a signed byte, so byte 5 holds (byte) 0xC8, which is -56, and
		// fromByteArray must read it back as 200.
		assertEquals((byte) 0xC8, frame[5]);
		assertEquals(200, builder.fromByteArray(frame).frameNumber);
	}

	@Test
	public void aBuilderThatKeepsTheBaseBuildHandsOutTheCommandItFilledIn() {
		CmdBuilder<SkyDanceCmd> builder = new CmdBuilder<SkyDanceCmd>() {
			{
				// The initializer fills in a first command before any build.
				reset();
				cmd.cmdType = 0x0A;
			}

			@Override
			public void reset() {
				cmd = new SkyDanceCmd();
			}

			@Override
			public Cmd fromByteArray(byte[] data) {
				return null;
			}
		};
		assertEquals(0x0A, builder.build().cmdType);
		// The second build returns a new SkyDanceCmd with cmdType 0, so build hands out the filled
		// command and replaces it.
		assertEquals(0, builder.build().cmdType);
	}

	@Test
	public void multiSwitchSendsZones1To8ThenZones9To16OneBitEach() throws Exception {
		// Port 0 picks a free port. A backlog of 1 holds the single connection, so connect can
		// finish before accept runs.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SkyDanceController controller = new SkyDanceController();
		controller.connect("127.0.0.1", server.getLocalPort());
		controller.setMutilSwitchState(1, 3, 10, 16);
		byte[] frame = new byte[22];
		// readFully blocks until the whole 22-byte frame has arrived.
		new DataInputStream(server.accept().getInputStream()).readFully(frame);
		controller.release();
		server.close();
		// Zones 1 and 3 set bits 0 and 2 of the first data byte, giving 05. Zones 10 and 16 set
		// bits 1 and 7 of the second, giving 82.
		assertEquals("55 AA 5A A5 7E 00 00 00 00 01 00 00 00 00 01 0B 00 02 05 82 00 7E", ByteUtil2.bytesToHex(frame));
	}

	@Test
	public void lightSettingPutsGroupsOneTwoThenThreeFourWithTheirLampsAndValues() {
		// 13 is 0x10 for switching on combined with 0x03 for groups 1 and 2, and 23 is 0x20 for
		// off with groups 3 and 4. Lamps 1 and 3 give 05, and the values 255, 120, 200, 100, 55,
		// 10, 20, 30 appear as FF 78 C8 64 37 0A 14 1E.
		LightSettingInfo info = new LightSettingInfoBuilder().setGroups(1, 2, 3, 4)
				.setGroupOneAndTwoOperationType(LightSettingInfo.LightSettingType.SWITCH_ON)
				.setGroupThreeAndFourOperationType(LightSettingInfo.LightSettingType.SWITCH_OFF)
				.setLightInGroupOne(1, 3).setGroupOneBrightness(255).setLightInGroupTwo(2).setGroupTwoBrightness(120)
				.setLightInGroupThree(1, 2).setGroupThreeLampInfo(new LightSettingInfo.ColorLampInfo(200, 100, 55))
				.setLightInGroupFour(4).setGroupFourLampInfo(new LightSettingInfo.ColorLampInfo(10, 20, 30)).build();
		// [groups 1+2 | 10 on, lamps, brightness, lamps, brightness, groups 3+4 | 20 off, lamps, b, NW, WW, lamps, b, NW, WW]
		assertEquals("13 05 FF 02 78 23 03 C8 64 37 08 0A 14 1E", ByteUtil2.bytesToHex(info.toByteArray()));
	}

	@Test
	public void timingSettingPutsOnOrOffTimeAndDaysBeforeTheLightSetting() {
		// the single-colour screen's timing entry
		LightSettingInfo on = new TimingSettingInfoBuilder().setIsLampOn(true).setTimingHour(10).setTimingMinute(14)
				.setDaysInWeek(1, 2, 3).setGroupOneAndTwoOperationType(LightSettingInfo.LightSettingType.CHANGE_BRIGHTNESS)
				.setGroups(1, 2).setLightInGroupOne(1).setLightInGroupTwo(2).build();
		// 10:14 becomes 0A 0E and days 1 to 3 become 07. CHANGE_BRIGHTNESS adds no high bits, so
		// the light part starts with 03, followed by lamp 1 as 01 and lamp 2 as 02.
		assertEquals("01 0A 0E 07 03 01 00 02 00 00 00 00 00 00 00 00 00 00", ByteUtil2.bytesToHex(on.toByteArray()));
		LightSettingInfo off = new TimingSettingInfoBuilder().setGroups(3).build();
		// Without setIsLampOn the first byte is 02, and the time and days stay zero. Group 3 alone
		// shows as 01 at byte 9, the groups-3-and-4 byte of the light part.
		assertEquals("02 00 00 00 00 00 00 00 00 01 00 00 00 00 00 00 00 00", ByteUtil2.bytesToHex(off.toByteArray()));
	}
}
