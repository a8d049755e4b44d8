/*
 * Shows the given room's scenarios in a TimingSceneList with scenarioId passed in. Pressing back
 * returns the list's current position as the "position" extra with result code RES_SCR.
 */
package com.example.singecolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.view.TimingSceneList;

public class SceneActivity extends SCActivity {
	private TimingSceneList listView;
	private final int RES_SCR = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene);
		int room = getIntent().getExtras().getInt("room");
		int scenarioId = getIntent().getExtras().getInt("scenarioId");
		RoomManage roomManage = RoomManage.getInstance();
		listView = (TimingSceneList) findViewById(R.id.timingscene_list);
		// room must be a valid index into the rooms held by RoomManage.
		listView.setData(roomManage.getRoomInfo(SceneActivity.this).room.get(room).scenarioDatas, scenarioId);
		findViewById(R.id.back).setOnClickListener(backClickListener);
	}
	
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.back){
				Intent intent = new Intent();
				intent.putExtra("position", listView.getPosition());
				SceneActivity.this.setResult(RES_SCR,intent);
				SceneActivity.this.finish();
			}
		}
	};
}
