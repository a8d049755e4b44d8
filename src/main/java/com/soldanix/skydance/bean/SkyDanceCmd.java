/*
 * Holds the fields of one outgoing frame and serializes them in fixed order: header, frame number,
 * device type, source address, destination address, zone, command type, two-byte body length,
 * body, check byte and tail. cmdType and frameNumber come from the Cmd base class.
 */
package com.soldanix.skydance.bean;

import com.soldanix.bean.base.Cmd;
import com.soldanix.socket.stable.ByteUtil2;

public class SkyDanceCmd extends Cmd{
	
	public static byte[] HEAD = {(byte) 0x55, (byte) 0xaa, 0x5a, (byte) 0xa5, 0x7e};
	public static byte TAIL = 0x7e;
	
	public byte[] deviceType = new byte[3];// 设备类型
	public byte[] desAddress = new byte[2];// 目标地址
	public byte[] sourceAddress = {1, 0};// 本机地址
	public int zome = 1;
	public int cmdLength = 0;// 指令体长
	public byte[] cmdData;// 指令体数据
	/**
	 * Written as stored; toByteArray does not compute it.
	 */
	public byte crcValue = 0;// 校，验值

	public byte[] toByteArray() {
		// 20 fixed bytes: 5 header, 1 frame number, 3 type, 2 + 2 addresses, 2 zone, 1 command
		// type, 2 length, 1 check, 1 tail; a 4-byte body gives 24. cmdData must hold at least
		// cmdLength bytes.
		byte[] msg = new byte[20 + cmdLength];
		int theCurrentposition = 0;
		
		System.arraycopy(HEAD, 0, msg, theCurrentposition, HEAD.length);
		theCurrentposition += HEAD.length;
		
		msg[theCurrentposition] = ByteUtil2.intToByteArray1(frameNumber)[0];
		theCurrentposition += 1;
		
		System.arraycopy(deviceType, 0, msg, theCurrentposition, 3);
		theCurrentposition += 3;
		
		System.arraycopy(sourceAddress, 0, msg, theCurrentposition, 2);
		theCurrentposition += 2;
		
		System.arraycopy(desAddress, 0, msg, theCurrentposition, 2);
		theCurrentposition += 2;
		
		byte[] zomeByte = ByteUtil2.intToByteArray2(zome);
		System.arraycopy(zomeByte, 0, msg, theCurrentposition, 2);	
		theCurrentposition += 2;
		
		msg[theCurrentposition] = cmdType;
		theCurrentposition += 1;

		byte[] len = ByteUtil2.intToByteArray2(cmdLength);
		System.arraycopy(len, 0, msg, theCurrentposition, 2);
		theCurrentposition += 2;
		
		if(cmdLength > 0){
			System.arraycopy(cmdData, 0, msg, theCurrentposition, cmdLength);
			theCurrentposition += cmdLength;
		}
		
		msg[theCurrentposition] = crcValue;
		theCurrentposition += 1;
		
		msg[theCurrentposition] = TAIL;
		return	msg;
	}
	
	public int resendCount = 3;

	public byte getCmdType() {
		return cmdType;
	}
	
	public boolean isWaitingForResponse = false;
}
