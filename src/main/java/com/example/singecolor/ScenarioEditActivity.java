/*
 * Edits one lighting scenario of one room on screen: the aming picker drives lamps 1 and 2, the
 * color picker sets lamp3WW and lamp4WW, and a bar sets the brightness of lamps 3 and 4. Every
 * drag builds a LampLightInfo for the room's id, sends it through singleColorController as a live
 * preview, and writes the same values into the room held by RoomManage. The number field links the
 * color picker to the bar: a touch on that picker selects which lamp the bar drives, and a tap on
 * the background clears it. OK copies picker positions and the remembered brightness into the
 * static data, saves the room if the scenario already existed, and opens ScenarioNameActivity with
 * the same extras.
 */
package com.example.singecolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.view.ColorChooseView;
import com.example.singecolor.view.MyProgressBar;
import com.soldanix.singlecolor.bean.LampLightInfo;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

public class ScenarioEditActivity extends SCActivity{
	
	/**
	 * Static, so the object filled in by the OK handler still exists after its finish(), when
	 * the next activity starts.
	 */
	public static RoomInfo.ScenarioData data;
	private ColorChooseView aming;
	private ColorChooseView color;
	private MyProgressBar progressBar;
	private RoomManage roomManage;
	/**
	 * Remembered bar values for lamp 3 and lamp 4. They start at 255, are restored into the bar
	 * when a color lamp is touched, and are what OK stores as lamp3Brightness and lamp4Brightness.
	 */
	private int brightness1;
	private int brightness2;
	/**
	 * Index into the room list, not the room's id; the id sent to the lamps is read from the
	 * entry's id field.
	 */
	private int room;
	/**
	 * Index into the room's scenarioDatas, or -1 for a scenario that does not exist yet.
	 */
	private int scenarioID;
	/**
	 * Which color lamp the bar drives: 0 means none and the bar is ignored, 1 is lamp 3, 2 is lamp
	 * 4, 3 is both.
	 */
	private int number;
	private SingleColorController singleColorController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenarioedit);
		singleColorController = SingleColorNetManager
				.getInstance(this).getSingleColorController();
		// Both extras are read from getExtras(), so the launching intent must carry a bundle; a
		// missing key reads as 0.
		room = getIntent().getExtras().getInt("room");
		scenarioID = getIntent().getExtras().getInt("scenario");
		roomManage = RoomManage.getInstance();
		WindowManager wm = this.getWindowManager();
		FrameLayout layout = (FrameLayout) findViewById(R.id.scenarioedit_brightness);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// Height keeps an 81:641 ratio to the screen width; multiplying before dividing avoids
		// integer truncation, e.g. width 1080 gives 87480/641 = 136 pixels.
		lp.height = wm.getDefaultDisplay().getWidth()*81/641;
		layout.setLayoutParams(lp);
		progressBar = (MyProgressBar) findViewById(R.id.scenarioedit_progress);
		// With neither lamp 3 nor lamp 4 present, the bar is hidden, a gray view takes its place
		// and no change listener is attached.
		if (!(roomManage.getRoomInfo(this).room.get(room).lamp3IsExist) 
				&& !(roomManage.getRoomInfo(this).room.get(room).lamp4IsExist)){
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.scenarioedit_gray).setVisibility(View.VISIBLE);
		}else {
			// The bar starts at full brightness, matching the 255 defaults for a new scenario.
			progressBar.setProgress(255);
			progressBar.setOnChangeListener(onChangeListener, 0);
		}
		createChooseColor();
		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.scenarioedit_ok).setOnClickListener(okClickListener);
		findViewById(R.id.scenarioedit_layout).setOnClickListener(layoutClickListener);
	}
	
	private void createChooseColor(){
		aming = (ColorChooseView) findViewById(R.id.scenarioedit_aming);
		color = (ColorChooseView) findViewById(R.id.scenarioedit_color);
		boolean lamp1IsExist =roomManage.getRoomInfo(this).room.get(room).lamp1IsExist;
		boolean lamp2IsExist =roomManage.getRoomInfo(this).room.get(room).lamp2IsExist;
		boolean lamp3IsExist =roomManage.getRoomInfo(this).room.get(room).lamp3IsExist;
		boolean lamp4IsExist =roomManage.getRoomInfo(this).room.get(room).lamp4IsExist;
		// Each picker gets the existence flags of its own pair of lamps.
		aming.setType(1, lamp1IsExist, lamp2IsExist);
		color.setType(2, lamp3IsExist, lamp4IsExist);
		aming.setOnColorChooseListener(amingOnColorChooseListener);
		color.setOnColorChooseListener(colorOnColorChooseListener);
		if (scenarioID != -1) {
			data = roomManage.getRoomInfo(this).room.get(room).
					scenarioDatas.get(scenarioID);
			int size1 = data.lamp1Brightness;
			int y1 = data.y1;
			int size2 = data.lamp2Brightness;
			int y2 = data.y2;
			// The group position comes from the lamp 1 fields; OK writes the same group value into
			// both lamps, so either lamp's fields would do.
			int sizeGroup = data.lamp1Brightness;
			int yGroup = data.y1;
			boolean isGroup = data.amingIsGroup;
			aming.setSizeAndLocationY(size1, y1, size2, y2, sizeGroup, yGroup, isGroup);
			
			size1 = data.lamp3WW;
			y1 = data.y3;
			size2 = data.lamp4WW;
			y2 = data.y4;
			sizeGroup = data.lamp3WW;
			yGroup = data.y3;
			isGroup = data.colorIsGroup;
			color.setSizeAndLocationY(size1, y1, size2, y2, sizeGroup, yGroup, isGroup);
			// Bar values are restored from the scenario so OK saves them unchanged if the bar is
			// never moved.
			brightness1 = data.lamp3Brightness;
			brightness2 = data.lamp4Brightness;
		}else {
			// The new ScenarioData is not added to the room here, which is why the OK handler's save
			// is skipped for -1.
			data = (new RoomInfo()).new ScenarioData();
			brightness1 = 255;
			brightness2 = 255;
		}
	}
	
	private MyProgressBar.OnChangeListener onChangeListener = new MyProgressBar.OnChangeListener() {
		
		@Override
		public void onDown(int viewHeight, int id) {
		}
		
		@Override
		public void onChangeListener(int viewHeight, int id) {
			// With no color lamp selected, dragging the bar sends nothing and changes nothing.
			if (number != 0){
				LampLightInfo lampLightInfo = new LampLightInfo();
				lampLightInfo.room = roomManage.getRoomInfo(ScenarioEditActivity.this)
						.room.get(room).id;
				if (number == 1){
					brightness1 = viewHeight;
					lampLightInfo.lamp3 = true;
					lampLightInfo.lamp3Brightness = viewHeight;
					// The preview carries the picker's current value so the lamp keeps its setting
					// while only brightness changes.
					lampLightInfo.lamp3WW = color.getSize(1);
					// The room's live values are updated as well as the preview sent to the lamp.
					// They reach storage only through saveRoom.
					roomManage.getRoomInfo(ScenarioEditActivity.this)
					.room.get(room).lamp3Brightness = viewHeight;
				} else if (number == 2){
					brightness2 = viewHeight;
					lampLightInfo.lamp4 = true;
					lampLightInfo.lamp4Brightness = viewHeight;
					lampLightInfo.lamp4WW = color.getSize(2);
					roomManage.getRoomInfo(ScenarioEditActivity.this)
					.room.get(room).lamp4Brightness = viewHeight;
				} else if (number == 3){
					brightness1 = viewHeight;
					brightness2 = viewHeight;
					lampLightInfo.lamp3 = true;
					lampLightInfo.lamp4 = true;
					lampLightInfo.lamp3Brightness = viewHeight;
					lampLightInfo.lamp4Brightness = viewHeight;
					// In group mode both lamps take the picker's shared value, read with index 3.
					lampLightInfo.lamp3WW = color.getSize(3);
					lampLightInfo.lamp4WW = color.getSize(3);
					roomManage.getRoomInfo(ScenarioEditActivity.this)
					.room.get(room).lamp3Brightness = viewHeight;
					roomManage.getRoomInfo(ScenarioEditActivity.this)
					.room.get(room).lamp4Brightness = viewHeight;
				}		
				singleColorController.sendLampLight(lampLightInfo);
			}
		}
	};
	
	private View.OnClickListener layoutClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.scenarioedit_layout){
				// A tap on the background deselects the lamps in both pickers and detaches the bar
				// from any lamp.
				aming.setSmallLamp();
				color.setSmallLamp();
				number = 0;
			}
		}
	};
	
	private ColorChooseView.OnColorChooseListener amingOnColorChooseListener = new ColorChooseView.OnColorChooseListener() {
		
		@Override
		public void onDwon(int number) {
			// Touching one picker shrinks the lamps of the other, so only one picker shows a
			// selection at a time.
			color.setSmallLamp();
		}
		
		@Override
		public void onMove(int number, int height) {
			LampLightInfo lampLightInfo = new LampLightInfo();
			lampLightInfo.room = roomManage.getRoomInfo(ScenarioEditActivity.this)
					.room.get(room).id;
			// 1 drives lamp 1, 2 drives lamp 2, and any other number drives both with the same
			// height.
			if (number == 1){
				lampLightInfo.lamp1 = true;
				lampLightInfo.lamp1Brightness = height;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp1Brightness = height;
			}else if (number == 2){
				lampLightInfo.lamp2 = true;
				lampLightInfo.lamp2Brightness = height;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp2Brightness = height;
			}else {
				lampLightInfo.lamp1 = true;
				lampLightInfo.lamp2 = true;
				lampLightInfo.lamp1Brightness = height;
				lampLightInfo.lamp2Brightness = height;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp1Brightness = height;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp2Brightness = height;
			}
			singleColorController.sendLampLight(lampLightInfo);	
		}
		
		@Override
		public void onUp() {
			
		}
	};
	
	private ColorChooseView.OnColorChooseListener colorOnColorChooseListener = new ColorChooseView.OnColorChooseListener() {
		
		@Override
		public void onDwon(int number) {
			aming.setSmallLamp();
			// Stores the touched lamp so later bar drags reach it, and shows that lamp's
			// remembered brightness. For group, brightness1 is shown; group drags always set
			// brightness1 and brightness2 together.
			ScenarioEditActivity.this.number = number;
			if (number == 1){
				progressBar.setProgress(brightness1);
			} else if (number == 2){
				progressBar.setProgress(brightness2);
			} else {
				progressBar.setProgress(brightness1 );
			}
		}
	
		@Override
		public void onMove(int number, int height) {
			LampLightInfo lampLightInfo = new LampLightInfo();
			lampLightInfo.room = roomManage.getRoomInfo(ScenarioEditActivity.this)
					.room.get(room).id;
			// Changing the colour of a lamp resets its brightness to full (255). The bar is reset
			// below to match.
			if (number == 1){
				// Changing a lamp's setting resets its brightness to full (255).
				brightness1 = 255;
				lampLightInfo.lamp3 = true;
				lampLightInfo.lamp3WW = height;
				lampLightInfo.lamp3Brightness = 255;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp3WW = height;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp3Brightness = 255;
			}else if (number == 2){
				brightness2 = 255;
				lampLightInfo.lamp4 = true;
				lampLightInfo.lamp4WW = height;
				lampLightInfo.lamp4Brightness = 255;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp4WW = height;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp4Brightness = 255;
			}else {
				brightness1 = 255;
				brightness2 = 255;
				lampLightInfo.lamp3 = true;
				lampLightInfo.lamp4 = true;
				lampLightInfo.lamp3WW = height;
				lampLightInfo.lamp4WW = height;
				lampLightInfo.lamp3Brightness = 255;
				lampLightInfo.lamp4Brightness = 255;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp3WW = height;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp4WW = height;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp3Brightness = 255;
				roomManage.getRoomInfo(ScenarioEditActivity.this)
				.room.get(room).lamp4Brightness = 255;
			}
			// The bar is reset to match the 255 just stored for the dragged lamp.
			progressBar.setProgress(255);
			singleColorController.sendLampLight(lampLightInfo);	
		}
		
		@Override
		public void onUp() {
		}
	};
	
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.scenarioedit_ok){
				// In group mode the single group value, read with index 3, goes into both lamps;
				// otherwise each lamp gets its own index.
				data.amingIsGroup = aming.getIsGroup();
				if (aming.getIsGroup()){
					data.lamp1Brightness = aming.getSize(3);
					data.lamp2Brightness = aming.getSize(3);
					data.y1 = aming.getLocationY(3);
					data.y2 = aming.getLocationY(3);
				}else {
					data.lamp1Brightness = aming.getSize(1);
					data.lamp2Brightness = aming.getSize(2);
					data.y1 = aming.getLocationY(1);
					data.y2 = aming.getLocationY(2);
				}
				data.colorIsGroup = color.getIsGroup();
				if (color.getIsGroup()){
					// Group mode saves brightness1 for both lamps; bar drags in group mode always
					// change both fields together.
					data.lamp3Brightness = brightness1;
					data.lamp4Brightness = brightness1;
					data.lamp3WW = color.getSize(3);
					data.lamp4WW = color.getSize(3);
					data.y3 = color.getLocationY(3);
					data.y4 = color.getLocationY(3);
				}else {
					data.lamp3Brightness = brightness1;
					data.lamp4Brightness = brightness2;
					data.lamp3WW = color.getSize(1);
					data.lamp4WW = color.getSize(2);
					data.y3 = color.getLocationY(1);
					data.y4 = color.getLocationY(2);
				}
				// Only an existing scenario is saved here; data then refers to the entry fetched
				// from the room's list, so saving the room stores the edits. A new scenario's data
				// stays outside the room and is passed on through the static field.
				if (scenarioID != -1){
					roomManage.saveRoom(ScenarioEditActivity.this);
				}
				Intent intent = new Intent(ScenarioEditActivity.this, ScenarioNameActivity.class);
				// The name screen receives the same room index and scenario id, including -1 for a
				// new scenario.
				intent.putExtra("scenario", scenarioID);
				intent.putExtra("room", room);
				startActivity(intent);
				finish();
			}	
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back){
				// Back only closes the screen; previews already sent and the room's live values
				// written by drags stay as they are.
				finish();
			}
		}
	};
}
