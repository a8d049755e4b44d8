/*
 * Fills a SkyDanceCmd through chained setters. build() stamps the next frame number, takes the
 * destination address and device type from the shared SkyDanceDeviceInfo when they are set, and
 * starts a fresh command for the next call. fromByteArray reads a received frame back at the
 * offsets SkyDanceCmd.toByteArray writes.
 */
package com.soldanix.skydance.bean;

import com.soldanix.bean.base.Cmd;
import com.soldanix.bean.base.CmdBuilder;
import com.soldanix.socket.stable.ByteUtil2;

public class SkyDanceCmdBuilder extends CmdBuilder<SkyDanceCmd> {

	private SkyDanceCmd cmd = new SkyDanceCmd();

	private SkyDanceDeviceInfo deviceInfo ;

	public SkyDanceCmdBuilder(SkyDanceDeviceInfo info) {
		deviceInfo = info;
	}

	@Override
	public void reset() {
		cmd = new SkyDanceCmd();
	}

	public SkyDanceCmdBuilder setCmdType(byte cmdType) {
		cmd.cmdType = cmdType;
		return this;
	}

	public SkyDanceCmdBuilder setCmdData(byte[] cmdData) {
		cmd.cmdData = cmdData;
		if(cmdData != null){
			cmd.cmdLength = cmdData.length;
		}else{
			cmd.cmdLength = 0;
		}
		return this;
	}

	public SkyDanceCmdBuilder setDesAddress(byte[] desAddress) {
		cmd.desAddress = desAddress;
		return this;
	}

	public SkyDanceCmdBuilder setZome(int zome) {
		cmd.zome = zome;
		return this;
	}

	public SkyDanceCmdBuilder setResentCount(int count){
		cmd.resendCount = count;
		return this;
	}
	
	@Override
	public SkyDanceCmd build() {
		// A non-null deviceInfo address replaces any value given to setDesAddress.
		cmd.frameNumber = this.getNextFrameNumber();
		if( deviceInfo.desAddress != null){
			cmd.desAddress = deviceInfo.desAddress;
		}
		if( deviceInfo.deviceType != null){
			cmd.deviceType = deviceInfo.deviceType;
		}
		SkyDanceCmd tempCmdImpl = cmd;
		// Swapping in a new command before returning keeps later setter calls from changing the
		// built one.
		reset();
		return tempCmdImpl;
	}

	@Override
	public Cmd fromByteArray(byte[] frame) {
		if (frame == null || frame.length < 18) {
			return null;
		}
		SkyDanceCmd cmd = new SkyDanceCmd();
		cmd.frameNumber = ByteUtil2.byteToInt(frame[5]);
		System.arraycopy(frame, 6, cmd.deviceType, 0, 3);
		System.arraycopy(frame, 9, cmd.sourceAddress, 0, 2);
		System.arraycopy(frame, 11, cmd.desAddress, 0, 2);
		byte[] zomeByte = new byte[2];
		System.arraycopy(frame, 13, zomeByte, 0, 2);
		cmd.zome = ByteUtil2.byte2Toint(zomeByte);
		cmd.cmdType = frame[15];
		byte[] len = new byte[2];
		System.arraycopy(frame, 16, len, 0, 2);
		cmd.cmdLength = ByteUtil2.byte2Toint(len);
		// The body starts at offset 18 and the check byte follows it, so a body length of 2 needs
		// at least 21 bytes, with the check byte at index 20; the tail is not read.
		if (cmd.cmdLength < 0 || frame.length < 19 + cmd.cmdLength) {
			return null;
		}
		if (cmd.cmdLength > 0) {
			cmd.cmdData = new byte[cmd.cmdLength];
			System.arraycopy(frame, 18, cmd.cmdData, 0, cmd.cmdLength);
		}
		cmd.crcValue = frame[18 + cmd.cmdLength];
		return cmd;
	}

}
