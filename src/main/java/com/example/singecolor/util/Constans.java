package com.example.singecolor.util;

import android.os.Environment;

/**
 * @explain 公用常量
 * 
 */
public class Constans {

	/** sdCard的路径 */
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/** 数据目录的路径 */
	public static final String DATA_PATH = SD_PATH + "/singecolor/";

	/** 图片目录的路径 */
	public static final String IMG_PATH = DATA_PATH + "images/";
	

}
