/*
 * Screen for creating a room or editing an existing one, chosen by the "position" extra (-1 means
 * new). The user picks a preset picture or a custom one in ChooseImgView and enters a name. Custom
 * pictures come from the gallery or the camera, pass through ScreenshotActivity for cropping, and
 * return as a file path. On save, the room list from RoomManage is changed in place and then
 * persisted with saveRoom.
 */
package com.example.singecolor;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.util.Constans;
import com.example.singecolor.util.UtilFile;
import com.example.singecolor.view.ChooseImgView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

// 编辑房间界面
public class RoomEditActivity extends SCActivity {

	private ChooseImgView chooseImgView;
	private EditText nameEditText;
	private RoomManage roomManage;
	/**
	 * Target crop width in pixels: screen width scaled by 570/640, e.g. 720 becomes 641.
	 */
	private int width;
	/**
	 * Image file path shared by the camera click, the gallery loader and openScreenshotActivity;
	 * each sets it before the crop screen is opened.
	 */
	private String path;
	/**
	 * Gallery content Uri, kept so the image bytes can be copied when the media query gives no
	 * file path.
	 */
	private Uri uri;
	protected final int REQUEST_CAMERA = 101;// 相机拍摄
	protected final int REQUEST_PHOTO = 102;// 相册
	protected final int REQUEST_SCREENSHOT = 103;// 屏幕截图
	/**
	 * Index of the edited room in the room list, or -1 for a new room.
	 */
	private int position;
	/**
	 * Suggested names indexed by the chooser value; the last slot is replaced in onCreate with a
	 * numbered new-room name or the edited room's own name.
	 */
	private String[] name = {"客厅", "儿童房", "卧室", "休息室", "书房", "餐厅", "新房间"};
	/**
	 * Set once the user edits the name, so chooser moves stop overwriting it.
	 */
	private boolean nameChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomedit);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		// Integer math truncates, e.g. 720 * 570 / 640 = 641.
		width = width * 570 / 640;
		position = this.getIntent().getExtras().getInt("position");
		chooseImgView = (ChooseImgView) findViewById(R.id.roomedit_chooseimg);
		chooseImgView.setOnChooseImgMoveListener(onChooseImgMoveListener);
		chooseImgView.setCreateImg(new int[]{R.drawable.room_living_pic, R.drawable.room_childrenroom_pic, R.drawable.room_bedroom_pic, R.drawable.room_lounge_pic, R.drawable.room_studyroom_pic, R.drawable.room_restaurant_pic});
		nameEditText = (EditText) findViewById(R.id.roomedit_nameedit);
		roomManage = RoomManage.getInstance();
		// Finds the highest number among existing rooms named "新房间" plus digits; names "新房间2" and
		// "新房间5" give 6. Suffixes that are not digits count as 0 and change nothing.
		int nextNumber = 1;
		for (int i = 0; i < roomManage.getRoomInfo(this).room.size(); i++) {
			String roomName = roomManage.getRoomInfo(this).room.get(i).name;
			if (roomName != null && roomName.length() > 3 && "新房间".equals(roomName.substring(0, 3))) {
				int no = 0;
				try {
					no = Integer.parseInt(roomName.substring(3));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (nextNumber <= no) {
				nextNumber = no + 1;
				}
			}
		}
		name[name.length - 1] = "新房间" + nextNumber;
		// A new room starts with the first preset name; an edited room shows its stored name and
		// picture.
		if (position == -1) {
			nameEditText.setText("客厅");
		} else {
			nameEditText.setText(roomManage.getRoomInfo(this).room.get(position).name);
			// Types above 5 are custom pictures stored by path; type -1 is shown as preset 0.
			if (roomManage.getRoomInfo(this).room.get(position).type > 5) {
				chooseImgView.addImg(roomManage.getRoomInfo(this).room.get(position).path);
				name[name.length - 1] = roomManage.getRoomInfo(this).room.get(position).name;
			} else {
				chooseImgView.setValue(roomManage.getRoomInfo(this).room.get(position).type == -1 ? 0 : roomManage.getRoomInfo(this).room.get(position).type);
			}
		}
		// Attached only after the initial setText, so filling in the name does not count as a user
		// edit.
		nameEditText.addTextChangedListener(nameChangeListener);
		findViewById(R.id.roomedit_photo).setOnClickListener(photoClickListener);
		findViewById(R.id.roomedit_camera).setOnClickListener(cameraClickListener);
		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.roomedit_save).setOnClickListener(saveClickListener);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RoomEditActivity.this.finish();
		}
	};

	private TextWatcher nameChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			nameChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = nameEditText.getText().toString();
			// Blank or whitespace-only names are rejected.
			if (name.trim().length() == 0) {
				Toast.makeText(RoomEditActivity.this, "房间名不可为空", Toast.LENGTH_SHORT).show();
				return;
			}
			for (int i = 0; i < roomManage.getRoomInfo(RoomEditActivity.this).room.size(); i++) {
				// Names must be unique; the room being edited is skipped, and for a new room (-1)
				// no index is skipped.
				if (name.equals(roomManage.getRoomInfo(RoomEditActivity.this).room.get(i).name) && i != position) {
					Toast.makeText(RoomEditActivity.this, "房间名称重复", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (position == -1) {
				RoomInfo tempRoomInfo = new RoomInfo();
				RoomInfo.RoomData tempRoomData = tempRoomInfo.new RoomData();
				// 取第一个未被占用的 id
				for (int i = 0; i < roomManage.getRoomInfo(RoomEditActivity.this).room.size() + 1; i++) {
					if (i == roomManage.getRoomInfo(RoomEditActivity.this).room.size()) {
						tempRoomData.id = i + 1;
						break;
					}
					if (i + 1 < roomManage.getRoomInfo(RoomEditActivity.this).room.get(i).id) {
						tempRoomData.id = i + 1;
						break;
					}
				}
				// Any custom picture is saved as type 6 with its path; preset pictures store only
				// their index.
				if (chooseImgView.getValue() > 5) {
					tempRoomData.type = 6;
					tempRoomData.path = chooseImgView.getPath();
				} else {
					tempRoomData.type = chooseImgView.getValue();
				}
				tempRoomData.name = name;
				tempRoomData.lamp1Name = "灯1";
				tempRoomData.lamp2Name = "灯2";
				tempRoomData.lamp3Name = "灯3";
				tempRoomData.lamp4Name = "灯4";
				tempRoomData.lamp1Brightness = 255;
				tempRoomData.lamp2Brightness = 255;
				tempRoomData.lamp3Brightness = 255;
				tempRoomData.lamp4Brightness = 255;
				tempRoomData.lamp3WW = 255;
				tempRoomData.lamp4WW = 255;
				tempRoomData.y1 = -100;
				tempRoomData.y2 = -100;
				tempRoomData.y3 = -100;
				tempRoomData.y4 = -100;
				tempRoomData.scenarioDatas = new ArrayList<RoomInfo.ScenarioData>();
				// Six default scenarios, each giving all four lamps the same brightness and lamps
				// 3 and 4 a WW value of 0.
				final int scenarioType[] = {0, 1, 2, 3, 4, 5};
				String scenarioName[] = {"回家", "外出", "阅读", "看电视", "会客", "休息"};
				final int scenarioLampBrightness[] = {204, 0, 178, 127, 255, 12};
				final int scenarioWW[] = {0, 0, 0, 0, 0, 0};
				RoomInfo.ScenarioData tempScenarioData;
				for (int i = 0; i < scenarioLampBrightness.length; i++) {
					tempScenarioData = tempRoomInfo.new ScenarioData();
					tempScenarioData.type = scenarioType[i];
					tempScenarioData.name = scenarioName[i];
					tempScenarioData.lamp1Brightness = scenarioLampBrightness[i];
					tempScenarioData.lamp2Brightness = scenarioLampBrightness[i];
					tempScenarioData.lamp3Brightness = scenarioLampBrightness[i];
					tempScenarioData.lamp4Brightness = scenarioLampBrightness[i];
					tempScenarioData.y1 = -100;
					tempScenarioData.y2 = -100;
					tempScenarioData.y3 = -100;
					tempScenarioData.y4 = -100;
					tempScenarioData.lamp3WW = scenarioWW[i];
					tempScenarioData.lamp4WW = scenarioWW[i];
					tempRoomData.scenarioDatas.add(tempScenarioData);
				}
				tempRoomData.timeDatas = new ArrayList<RoomInfo.TimeData>();
				// Inserting at index id-1 keeps the list ordered by id, which the id search above
				// relies on.
				roomManage.getRoomInfo(RoomEditActivity.this).room.add(tempRoomData.id - 1, tempRoomData);
			} else {
				roomManage.getRoomInfo(RoomEditActivity.this).room.get(position).name = name;
				if (chooseImgView.getValue() > 5) {
					roomManage.getRoomInfo(RoomEditActivity.this).room.get(position).type = 6;
					roomManage.getRoomInfo(RoomEditActivity.this).room.get(position).path = chooseImgView.getPath();
				} else {
					roomManage.getRoomInfo(RoomEditActivity.this).room.get(position).type = chooseImgView.getValue();
				}
			}
			// Persists the whole room list, then closes the screen.
			roomManage.saveRoom(RoomEditActivity.this);
            RoomEditActivity.this.finish();
		}
	};

	/**
	 * After the chooser stops, proposes the matching preset name unless the user has typed one.
	 */
	private ChooseImgView.OnChooseImgMoveListener onChooseImgMoveListener = new ChooseImgView.OnChooseImgMoveListener() {

		@Override
		public void onStop(int value) {
			if (!nameChange) {
                // Values past the preset list are clamped to the last slot, e.g. 8 with seven
                // names gives index 6, the new-room name.
                int num = value > name.length - 1 ? name.length - 1 : value;
                // The listener is detached so this programmatic change does not set nameChange.
                nameEditText.removeTextChangedListener(nameChangeListener);
                nameEditText.setText(name[num]);
                nameEditText.addTextChangedListener(nameChangeListener);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO) {
			if (resultCode == RESULT_OK) {
				String[] proj = {MediaStore.Images.Media.DATA};
				uri = data.getData();
				// Asks the media store for the file path of the picked image; the cursor reaches
				// cursorLoadCompleteListener once loading starts.
				CursorLoader loader = new CursorLoader(this, data.getData(), proj, null, null, null);
				loader.loadInBackground();
				loader.registerListener(0, cursorLoadCompleteListener);
				loader.startLoading();
			} else {
				Toast.makeText(this, getResources().getText(R.string.chooseimgerror) + "", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The camera wrote its picture to the path set in cameraClickListener, so it goes
				// straight to cropping.
				openScreenshotActivity();
			} else {
				Toast.makeText(this, getResources().getText(R.string.photographerror) + "", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_SCREENSHOT) {
			if (resultCode == RESULT_OK) {
				// The cropped image is added as the last chooser entry and selected.
				chooseImgView.addImg(data.getExtras().getString(ScreenshotActivity.PATH));
				chooseImgView.setValue(chooseImgView.getPathLenth() - 1);
				// The listener stays attached here, so this sets nameChange and later chooser
				// stops keep this name.
				nameEditText.setText(name[name.length - 1]);
			}
		}
	}

	private Loader.OnLoadCompleteListener<Cursor> cursorLoadCompleteListener = new Loader.OnLoadCompleteListener<Cursor>() {
		@Override
		public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
			// Uses the first row only; if the cursor is empty, nothing opens and the cursor is
			// still closed.
			int column_index = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (data.moveToFirst()) {
				path = data.getString(column_index);
				if (!TextUtils.isEmpty(path)) {
					openScreenshotActivity();
				} else {
					// 无本地路径时，先把图片内容复制到本地文件
					try {
						InputStream inputStream = getContentResolver().openInputStream(uri);
						String name = "" + System.currentTimeMillis();
						// File name is the last five digits of the current millisecond time, e.g.
						// a time ending in 12345 gives 12345.jpg.
						path = Constans.IMG_PATH + name.substring(name.length() - 5, name.length()) + ".jpg";
						UtilFile.saveFile(inputStream, path, false);
						openScreenshotActivity();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(RoomEditActivity.this, getResources().getText(R.string.chooseimgerror) + "", Toast.LENGTH_SHORT).show();
					}
				}
			}
			data.close();
		}
	};

	private void openScreenshotActivity() {
		Intent intent = new Intent(RoomEditActivity.this, ScreenshotActivity.class);
		intent.putExtra(ScreenshotActivity.PATH, path);
		intent.putExtra(ScreenshotActivity.WIDTH, width);
		// Height keeps a 570:534 ratio to the width, e.g. 641 gives 600.
		intent.putExtra(ScreenshotActivity.HEIGHT, width * 534 / 570);
		startActivityForResult(intent, REQUEST_SCREENSHOT);
	}

	private View.OnClickListener cameraClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = "" + System.currentTimeMillis();
			// Picks a local output file before launching the camera; the result handler reads this
			// same path field.
			path = Constans.IMG_PATH + name.substring(name.length() - 5, name.length()) + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
			startActivityForResult(intent, REQUEST_CAMERA);
		}

	};

	private View.OnClickListener photoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");
			// Lets any app that offers images return one; the result arrives as REQUEST_PHOTO.
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, REQUEST_PHOTO);
		}
	};

}
