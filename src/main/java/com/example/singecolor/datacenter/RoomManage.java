/*
 * Keeps one in-memory RoomInfo for the app and persists it in the default SharedPreferences as a
 * Base64 string of the Java-serialized object. getRoomInfo loads it on first call through
 * inputRoom, which falls back to building three default rooms with preset scenarios and saving
 * them right away. Callers edit the returned object in place and then call saveRoom, which
 * serializes the whole object again and overwrites the stored string.
 */
package com.example.singecolor.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.example.singecolor.info.RoomInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class RoomManage {

	private static RoomManage instance;

	/**
	 * Created lazily on first call; every caller then shares the same instance and so the same
	 * cached RoomInfo.
	 */
	public static RoomManage getInstance() {
		if (instance == null) {
			instance = new RoomManage();
		}
		return instance;
	}

	/**
	 * Loads on first use only; later calls return the same object, so edits must be followed by
	 * saveRoom to persist.
	 */
	public RoomInfo getRoomInfo(Context context) {
		if (roomInfo == null) {
			inputRoom(context);
		}
		return roomInfo;
	}

	private RoomInfo roomInfo;
	/**
	 * Preference key under which the whole serialized RoomInfo is stored as one string.
	 */
	private final String ROOM = "roomList";

	private void inputRoom(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent key yields an empty string, which skips decoding and leads straight to the
		// defaults below.
		String room = preferences.getString(ROOM, "");
		if (room.length() > 0) {
			byte[] buffer = Base64.decode(room, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			try {
				// A read or class error is only printed and leaves roomInfo null, so the defaults
				// below replace the stored data.
				ObjectInputStream ois = new ObjectInputStream(bais);
				roomInfo = (RoomInfo) ois.readObject();
				ois.close();
				bais.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// A missing or unreadable object, or one with fewer than three rooms, is discarded
		// entirely and rebuilt rather than topped up.
		if (roomInfo == null || roomInfo.room.size() < 3) {// 第一次初始化，先创建三个空间,只要房间不足3个，就全部重来
			String[] roomName = { "客厅", "书房", "卧室" };// 生成房间名称
			int[] roomType = { 0, 4, 2 };// 生成房间类型
			String[][] scenarioNames = new String[][] { { "回家", "外出", "阅读", "看电视", "会客", "休息" }, { "阅读", "工作", "放松", "休息" },
					{ "看电视", "娱乐", "放松", "休息" } };// 生成情景名字
			// Rows are rooms and columns are scenarios; each row needs as many entries as the
			// matching scenarioNames row (6, 4, 4), since the inner loop runs over that length.
			int[][] amingBrightness = new int[][] { { 204, 0, 102, 102,//
					255, 13 },// 回家，外出，阅读，看电视，会客，休息
					{ 102, 255, 70, 13 },// 阅读，工作，放松，休息
					{ 102, 127, 70, 13 } };// 看电视，娱乐，放松，休息
			int[][] colorBrightness = new int[][] { { 204, 0, 255, 102,//
					255, 13 },// 回家，外出，阅读，看电视，会客，休息
					{ 255, 255, 70, 13 },// 阅读，工作，放松，休息
					{ 102, 255, 70, 13 } };// 看电视，娱乐，放松，休息
			int[][] wws = new int[][] { { 0, 0, 0, 0,//
					0, 0 },// 回家，外出，阅读，看电视，会客，休息
					{ 0, 255, 70, 0 },// 阅读，工作，放松，休息
					{ 0, 0, 70, 0 } };// 看电视，娱乐，放松，休息
			int[][] scenarioType = new int[][] { { 0, 1, 2, 3,//
					4, 5 },// 回家，外出，阅读，看电视，会客，休息
					{ 2, 8, 7, 5 },// 阅读，工作，放松，休息
					{ 3, 6, 7, 5 } };// 看电视，娱乐，放松，休息
			roomInfo = new RoomInfo();
			roomInfo.room = new ArrayList<RoomInfo.RoomData>();
			for (int i = 0; i < 3; i++) {
				RoomInfo.RoomData roomData = new RoomInfo().new RoomData();
				// Room ids start at 1, so the room at list position i has id i + 1;
				// BrightnessManage matches brightness replies by this id.
				roomData.id = i + 1;
				roomData.type = roomType[i];
				roomData.name = roomName[i];
				roomData.lamp1Name = "灯1";
				roomData.lamp2Name = "灯2";
				roomData.lamp3Name = "灯3";
				roomData.lamp4Name = "灯4";
				roomData.y1 = -100;
				roomData.y2 = -100;
				roomData.y3 = -100;
				roomData.y4 = -100;
				roomData.selectedPostition = -1;
				roomData.scenarioDatas = new ArrayList<RoomInfo.ScenarioData>();
				roomData.timeDatas = new ArrayList<RoomInfo.TimeData>();
				for (int j = 0; j < scenarioNames[i].length; j++) {
					RoomInfo.ScenarioData scenarioData = new RoomInfo().new ScenarioData();
					scenarioData.type = scenarioType[i][j];
					scenarioData.name = scenarioNames[i][j];
					// Lamps 1 and 2 take amingBrightness, while lamps 3 and 4 take colorBrightness
					// and wws; for example, room index 1 with scenario index 1 gets type 8,
					// brightness 255 on all four lamps and WW 255 on lamps 3 and 4.
					scenarioData.lamp1Brightness = amingBrightness[i][j];
					scenarioData.lamp2Brightness = amingBrightness[i][j];
					scenarioData.lamp3Brightness = colorBrightness[i][j];
					scenarioData.lamp4Brightness = colorBrightness[i][j];
					scenarioData.y1 = -100;
					scenarioData.y2 = -100;
					scenarioData.y3 = -100;
					scenarioData.y4 = -100;
					scenarioData.lamp3WW = wws[i][j];
					scenarioData.lamp4WW = wws[i][j];
					roomData.scenarioDatas.add(scenarioData);
				}
				roomInfo.room.add(roomData);
			}
			// Written back at once so the next load finds three rooms and skips this rebuild.
			saveRoom(context);
		}
	}

	public void saveRoom(Context context) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(roomInfo);
			// Serializes the whole current RoomInfo; commit writes synchronously, and on an
			// IOException nothing is stored.
			String room = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			preferences.edit().putString(ROOM, room).commit();
			oos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
