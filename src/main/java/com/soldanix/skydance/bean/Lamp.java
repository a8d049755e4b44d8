/*
 * Holds a fixed table pairing each LampType with a two-byte code and looks entries up in either
 * direction. Both parseLamp overloads scan the same static array in order and return the shared
 * table entry, or null when nothing matches, so callers get the same Lamp object for the same
 * type. Instances exist only in that table, since the constructor is private.
 */
package com.soldanix.skydance.bean;

public class Lamp {
	public enum LampType {
		DIM_WiFi_Relay,
		DIM_WiFi_CV4,
		DIM2_WiFi_Relay,
		DIM2_WiFi_CV4,
		DIM3_WiFi_Relay,
		DIM3_WiFi_CV4,
		DIM4_WiFi_Relay,
		DIM4_WiFi_CV4,
		DIM5_WiFi_Relay,
		DIM8_WiFi_Relay,
		DIM12_WiFi_Relay,
		DIM16_WiFi_Relay,
		DIM24_WiFi_Relay,
		WW_NW_WiFi_Relay,
		WW_NW_WiFi_CV4,
		WW_NW_CW_WiFi_Relay ,
		WW_NW_CW_WiFi_CV4,
		RGB_WiFi_Relay ,
		RGB_WiFi_CV4 ,
		RGBW_WiFi_Relay ,
		RGBW_WiFi_CV4 ,
		RGB_WW_NW_WiFi_Relay ,

		RGBm_SPI_WiFi_Relay,
		RGBm_DMX_WiFi_Relay ,
		RGBm_SPI_WiFi_SPI ,
		RGBm_DMX_WiFi_DMX ,
		DIMm_SPI_WiFi_SPI,
		DIMm_DMX_WiFi_DMX,
	};
	/**
	 * One entry per LampType, in enum order, and every byte pair is distinct, so each lookup has
	 * at most one answer; Relay and CV4 variants share the second byte and differ in the first,
	 * e.g. DIM3_WiFi_Relay is {0x01,0x03} and DIM3_WiFi_CV4 is {0x41,0x03}.
	 */
	private static Lamp[] lamps = {
			new Lamp(LampType.DIM_WiFi_Relay , (byte)0x01 , (byte)0x01),
			new Lamp(LampType.DIM_WiFi_CV4 , (byte)0x41 , (byte)0x01),
			new Lamp(LampType.DIM2_WiFi_Relay , (byte)0x01 , (byte)0x02),
			new Lamp(LampType.DIM2_WiFi_CV4 , (byte)0x41 , (byte)0x02),
			new Lamp(LampType.DIM3_WiFi_Relay , (byte)0x01 , (byte)0x03),
			new Lamp(LampType.DIM3_WiFi_CV4 , (byte)0x41 , (byte)0x03),
			new Lamp(LampType.DIM4_WiFi_Relay , (byte)0x01 , (byte)0x04),
			new Lamp(LampType.DIM4_WiFi_CV4 , (byte)0x41 , (byte)0x04),
			new Lamp(LampType.DIM5_WiFi_Relay , (byte)0x01 , (byte)0x05),
			new Lamp(LampType.DIM8_WiFi_Relay , (byte)0x09 , (byte)0x08),
			new Lamp(LampType.DIM12_WiFi_Relay , (byte)0x09 , (byte)0x0B),
			new Lamp(LampType.DIM16_WiFi_Relay , (byte)0x09 , (byte)0x0C),
			new Lamp(LampType.DIM24_WiFi_Relay , (byte)0x09 , (byte)0x0D),
			new Lamp(LampType.WW_NW_WiFi_Relay , (byte)0x01 , (byte)0x12),
			new Lamp(LampType.WW_NW_WiFi_CV4 , (byte)0x41 , (byte)0x12),
			new Lamp(LampType.WW_NW_CW_WiFi_Relay , (byte)0x01 , (byte)0x23),
			new Lamp(LampType.WW_NW_CW_WiFi_CV4 , (byte)0x41 , (byte)0x23),
			new Lamp(LampType.RGB_WiFi_Relay , (byte)0x01 , (byte)0x13),
			new Lamp(LampType.RGB_WiFi_CV4 , (byte)0x41 , (byte)0x13),
			new Lamp(LampType.RGBW_WiFi_Relay , (byte)0x01 , (byte)0x14),
			new Lamp(LampType.RGBW_WiFi_CV4 , (byte)0x41 , (byte)0x14),

			new Lamp(LampType.RGB_WW_NW_WiFi_Relay , (byte)0x01 , (byte)0x15),

			new Lamp(LampType.RGBm_SPI_WiFi_Relay,(byte)0x02 , (byte)0x31),
			new Lamp(LampType.RGBm_DMX_WiFi_Relay,(byte)0x04 , (byte)0x31),
			new Lamp(LampType.RGBm_SPI_WiFi_SPI,(byte)0x82 , (byte)0x31),
			new Lamp(LampType.RGBm_DMX_WiFi_DMX,(byte)0x84 , (byte)0x31),
			new Lamp(LampType.DIMm_SPI_WiFi_SPI,(byte)0x82 , (byte)0x11),
			new Lamp(LampType.DIMm_DMX_WiFi_DMX,(byte)0x84 , (byte)0x11),
	};
	/**
	 * 通道灯名字
	 */
	private LampType lampType;
	/**
	 * 通道灯属性信息
	 */
	private byte[] byteInfo;

	private Lamp(LampType lampType, byte byteInfo1, byte byteInfo2) {
		super();
		this.lampType = lampType;
		this.byteInfo = new byte[] {
				byteInfo1,
				byteInfo2
		};
	}

	/**
	 * Null gives null; any other type finds its entry, since the table covers every LampType.
	 */
	public static Lamp parseLamp(LampType type) {
		if(type == null) return null;
		for(Lamp lamp : lamps) {
			if(lamp.getLampType() == type) return lamp;
		}
		return null;
	}

	/**
	 * Compares only the first two bytes, so a longer array matches on its prefix, and the array
	 * needs at least two elements.
	 */
	public static Lamp parseLamp(byte[] byteInfo) {
		if(byteInfo != null) {
			for(Lamp lamp : lamps) {
				if(lamp.getByteInfo()[0] == byteInfo[0]
						&& lamp.getByteInfo()[1] == byteInfo[1]
							) return lamp;
			}
		}
		return null;
	}
	public LampType getLampType() {
		return lampType;
	}

	/**
	 * Returns the stored array itself, so writing into it changes the shared table entry.
	 */
	public byte[] getByteInfo() {
		return byteInfo;
	}


}
