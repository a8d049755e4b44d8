/*
 * Lets the user name a scenario and pick its image, either one of the preset icons or a custom
 * picture taken with the camera or chosen from the gallery. Custom pictures go through
 * ScreenshotActivity for cropping before they are added to the chooser. Every edit is made on the
 * static ScenarioEditActivity.data object. On save that object is appended to the room's scenario
 * list when it is new, and the room data is then persisted through RoomManage.
 */
package com.example.singecolor;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.util.Constans;
import com.example.singecolor.util.UtilFile;
import com.example.singecolor.view.ChooseImgView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 情景命名界面
 *
 */
public class ScenarioNameActivity extends SCActivity {
	/**
	 * Preset labels, kept parallel to resids. A chooser index below names.length is a preset; any
	 * higher index is a custom image added later.
	 */
	private String[] names = {"回家","外出","阅读","看电视","会客","休息","娱乐","放松","工作"};
	private int[] resids = {
			R.drawable.scene_btn_home_normal,
			R.drawable.scene_btn_goout_normal,
			R.drawable.scene_btn_read_normal,
			R.drawable.scene_btn_tv_normal,
			R.drawable.scene_btn_receivevisitor_normal,
			R.drawable.scene_btn_rest_normal,
			R.drawable.scene_btn_play_normal,
			R.drawable.scene_btn_easy_normal,
			R.drawable.scene_btn_work_normal};
	private ChooseImgView chooseImg;
	private TextView txName;
	private EditText editName;
	
	private RoomManage roomManage;
	/**
	 * Index into the room list of RoomManage's room info.
	 */
	private int room;
	/**
	 * Index of the scenario being edited within the room's scenarioDatas, or -1 when a new
	 * scenario is being created.
	 */
	private int scenario;
	
	private int width;
	/**
	 * Image file path shared between the camera click and the gallery result. It must be set
	 * before openScreenshotActivity passes it on.
	 */
	private String path;
	private Uri uri;
	
	protected final int REQUEST_CAMERA = 101;
	protected final int REQUEST_PHOTO = 102;
	protected final int REQUEST_SCREENSHOT = 103;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenarioname);
		WindowManager wm = getWindowManager();
		// The crop width is 570/640 of the screen width. A 720 px screen gives 720*570/640 = 641.
		width = wm.getDefaultDisplay().getWidth()*570/640;
		room = getIntent().getExtras().getInt("room");
		scenario = getIntent().getExtras().getInt("scenario");
		roomManage = RoomManage.getInstance();
		
		txName = (TextView) findViewById(R.id.scenarioname_nametx);
		txName.setText(names[0]);
		editName = (EditText) findViewById(R.id.scenarioname_nameedit);
		// Proposes a default custom name built from the three-character prefix plus a number.
		// Names no longer than the prefix are skipped, and a non-numeric suffix counts as 0. With
		// existing "…2" and "…5", n ends as 6.
		if(scenario == -1 || ScenarioEditActivity.data.type < names.length){
			int i,k,n = 1;
			String name;
			for(i = 0; i < roomManage.getRoomInfo(this).room.get(room).scenarioDatas.size(); i ++){
				name = roomManage.getRoomInfo(this).room.get(room).scenarioDatas.get(i).name;
				if(name == null || name.length() <= 3) continue;
				if("新情景".equals(name.substring(0,3))){
					k = 0;
					try {
						k = Integer.parseInt(name.substring(3));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if(n <= k) n = k + 1;
				}
			}
			editName.setText("新情景"+n);
		}
		
		chooseImg = (ChooseImgView) findViewById(R.id.scenarioname_chooseimg);
		chooseImg.setOnChooseImgMoveListener(onChooseImgMoveListener);
		chooseImg.setCreateImg(resids);
		// When editing a scenario, a preset type selects its icon and fixed label. A custom type
		// re-adds its stored image as the last chooser entry and shows the editable name.
		if(scenario != -1){
			if(ScenarioEditActivity.data.type < names.length){
				chooseImg.setValue(ScenarioEditActivity.data.type);
				txName.setText(ScenarioEditActivity.data.name);
			}else{
				chooseImg.addImg(ScenarioEditActivity.data.path);
				chooseImg.setValue(chooseImg.getPathLenth()-1);
				txName.setVisibility(View.GONE);
				editName.setText(ScenarioEditActivity.data.name);
				editName.setVisibility(View.VISIBLE);
			}
		}
		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.scenarioname_sava).setOnClickListener(saveClickListener);
		findViewById(R.id.scenarioname_photo).setOnClickListener(photoClickListener);
		findViewById(R.id.scenarioname_camera).setOnClickListener(cameraClickListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery result is resolved to a file path asynchronously through
		// cursorLoadCompleteListener. The camera result reuses the path chosen before capture. The
		// crop result's new file is appended to the chooser and selected.
		if(requestCode == REQUEST_PHOTO){
			if(resultCode == RESULT_OK){
				final String[] proj = {MediaStore.Images.Media.DATA};
				uri = data.getData();
				CursorLoader cursorLoader = new CursorLoader(this, data.getData(), proj, null, null, null);
				cursorLoader.loadInBackground();
				
				cursorLoader.registerListener(0, cursorLoadCompleteListener);
				cursorLoader.startLoading();
			}else{
				Toast.makeText(this, ""+getResources().getText(R.string.chooseimgerror), Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == REQUEST_CAMERA){
			if(resultCode == RESULT_OK){
				openScreenshotActivity();
			}else{
				Toast.makeText(this, ""+getResources().getText(R.string.photographerror), Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == REQUEST_SCREENSHOT){
			if(resultCode == RESULT_OK){
				chooseImg.addImg(data.getExtras().getString(ScreenshotActivity.PATH));
				chooseImg.setValue(chooseImg.getPathLenth()-1);
				txName.setVisibility(View.GONE);
				editName.setVisibility(View.VISIBLE);
			}
		}
	}
	private ChooseImgView.OnChooseImgMoveListener onChooseImgMoveListener = new ChooseImgView.OnChooseImgMoveListener() {
		
		@Override
		public void onStop(int value) {
			// Preset positions show the fixed label. Custom positions switch to the editable text
			// field.
			if(value < names.length){
				txName.setText(names[value]);
				txName.setVisibility(View.VISIBLE);
				editName.setVisibility(View.GONE);
			}else{
				txName.setVisibility(View.GONE);
				editName.setVisibility(View.VISIBLE);
			}
		}
	};
	private Loader.OnLoadCompleteListener<Cursor> cursorLoadCompleteListener = new Loader.OnLoadCompleteListener<Cursor>() {
		
		@Override
		public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
			final int column_index = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if(data.moveToFirst()){
				path = data.getString(column_index);
				// When the content provider gives no file path, the stream is copied to a new file
				// under Constans.IMG_PATH. That file is named from the last five digits of the
				// current millis, so ...1234567 becomes 34567.jpg.
				if(!TextUtils.isEmpty(path)){
					openScreenshotActivity();
				}else{
					try {
						InputStream in = getContentResolver().openInputStream(uri);
						String name = System.currentTimeMillis()+"";	
						path = Constans.IMG_PATH+name.substring(name.length()-5, name.length())+".jpg";
						UtilFile.saveFile(in, path, false);
						openScreenshotActivity();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(ScenarioNameActivity.this, ""+getResources().getText(R.string.chooseimgerror), Toast.LENGTH_SHORT).show();
					}
				}
			}
			data.close();
		}
	};
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.scenarioname_sava){
				String name;
				// The name comes from the fixed label for presets and from the edit field for
				// custom images.
				if(chooseImg.getValue() < names.length){
					name = txName.getText().toString().trim();
				}else{
					name = editName.getText().toString().trim();
				}
				if(TextUtils.isEmpty(name)){
					Toast.makeText(ScenarioNameActivity.this, "情景名称不可为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Rejects a name already used in the room. The scenario's own index is skipped, so
				// an unchanged name can be saved when editing. With scenario -1 no index is
				// skipped.
				for(int i = 0; i < roomManage.getRoomInfo(ScenarioNameActivity.this).room.get(room).scenarioDatas.size(); i ++){
					if(name.equals(roomManage.getRoomInfo(ScenarioNameActivity.this).room.get(room).scenarioDatas.get(i).name) && i != scenario){
						Toast.makeText(ScenarioNameActivity.this, "情景名称重复", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				ScenarioEditActivity.data.path = chooseImg.getPath();
				if(chooseImg.getValue() < names.length){
					ScenarioEditActivity.data.name = txName.getText().toString();
					ScenarioEditActivity.data.type = chooseImg.getValue();
				}else{
					ScenarioEditActivity.data.name = editName.getText().toString();
					// A type equal to names.length marks the scenario as using a custom image.
					ScenarioEditActivity.data.type = names.length;
				}
				
				if(scenario == -1){
					roomManage.getRoomInfo(ScenarioNameActivity.this).room.get(room).scenarioDatas.add(ScenarioEditActivity.data);
				}
				roomManage.saveRoom(ScenarioNameActivity.this);
			}
			
			finish();
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.scenarioname_photo){
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		}
	};
	private View.OnClickListener cameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.scenarioname_camera){
				String name = System.currentTimeMillis()+"";	
				// The output file is named from the last five millis digits before capture.
				// REQUEST_CAMERA handling relies on this path field.
				path = Constans.IMG_PATH+name.substring(name.length()-5, name.length())+".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		}
	};
	private void openScreenshotActivity(){
		Intent intent = new Intent(ScenarioNameActivity.this,ScreenshotActivity.class);
		intent.putExtra(ScreenshotActivity.PATH, path);
		intent.putExtra(ScreenshotActivity.WIDTH, width);
		// The crop height keeps a 570:383 ratio to the width, so 641 gives 641*383/570 = 430.
		intent.putExtra(ScreenshotActivity.HEIGHT, width*383/570);
		startActivityForResult(intent, REQUEST_SCREENSHOT);
		
	}
	
}
