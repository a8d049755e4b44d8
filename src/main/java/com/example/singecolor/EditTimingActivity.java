/*
 * Edits one timed action for a room, either creating a new one (timing == -1) or changing an entry
 * already in the room's timeDatas list. The lamp selections, weekday flags and scenario index live
 * in fields. The click listeners open SceneActivity, LampActivity or RepeatActivity with the
 * current values, and onActivityResult copies the returned values back and refreshes the labels.
 * The complete button rejects a time already used by another entry, writes the fields into
 * timeData, appends it if it is new, saves through RoomManage and finishes. onCreate must run
 * first, because it reads room and timing from the intent extras and fills the fields that every
 * listener reads.
 */
package com.example.singecolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.dialog.RoomWarningDialog;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.view.MyNumberPicker;

import java.util.Calendar;

/**
 * 编辑定时
 *
 */
public class EditTimingActivity extends SCActivity {
	//各个灯的选中状态
	private boolean lamp1, lamp2, lamp3, lamp4;
	//每周重复的日子
	private boolean mon, tue, wed, thu, fri, sat, sun;
	//其他界面的Activity的请求码
	private final int REQ_SCR = 100, REQ_LAMP = 101, REQ_REPEAT = 102,
			         //其他界面的Activity的返回码
			         RES_SCR = 20, RES_LAMP = 40, RES_REPEAT = 60;
	private MyNumberPicker hour, min;
	private RadioButton radios[] = new RadioButton[2];
	private RoomInfo.TimeData timeData;
	private TextView name, repeat;
	//房间号、定时序号（-1为新建）、情景序号
	private int room, timing, scenarioId;
	/**
	 * Singleton from RoomManage.getInstance(); the room data is looked up again through
	 * getRoomInfo(this) on each access rather than cached.
	 */
	private RoomManage roomManage;

	/**
	 * 编辑定时View的重复点击监听
	 */
	private View.OnClickListener repeatClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Sends the seven current day flags so RepeatActivity starts from them; the edited
			// flags come back in onActivityResult under REQ_REPEAT.
			if(v.getId()==R.id.edittiming_repeatlayout){
				Intent intent = new Intent(EditTimingActivity.this,RepeatActivity.class);
				intent.putExtra("mon", mon);
				intent.putExtra("tue", tue);
				intent.putExtra("wed", wed);
				intent.putExtra("thu", thu);
				intent.putExtra("fri", fri);
				intent.putExtra("sat", sat);
				intent.putExtra("sun", sun);
				startActivityForResult(intent, REQ_REPEAT);
			}
		}
	};
	/**
	 * 编辑定时View的类型点击监听
	 */
	private View.OnClickListener typeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if(v.getId()==R.id.edittiming_typelayout){
				// radios[0] is the scene button. In scene mode with no scenarios in the room, only
				// the warning dialog is shown and nothing is launched.
				if(radios[0].isChecked()){
					if(roomManage.getRoomInfo(EditTimingActivity.this).room.get(room).scenarioDatas.size()==0){
						RoomWarningDialog dialog = new RoomWarningDialog("未找到情景");
						dialog.show(getFragmentManager(), "");
					}else{
						Intent intent = new Intent(EditTimingActivity.this,SceneActivity.class);
						intent.putExtra("room", room);
						// For a new timing scenarioId is still the int default 0 unless a scene
						// was already picked.
						intent.putExtra("scenarioId", scenarioId);
						startActivityForResult(intent, REQ_SCR);
					}
				}else{
					// Lamp mode passes the four lamp flags and the room index; the flags return
					// under REQ_LAMP.
					Intent intent = new Intent(EditTimingActivity.this,LampActivity.class);
					intent.putExtra("lamp1", lamp1);
					intent.putExtra("lamp2", lamp2);
					intent.putExtra("lamp3", lamp3);
					intent.putExtra("lamp4", lamp4);
					intent.putExtra("room", room);
					startActivityForResult(intent, REQ_LAMP);
				}
			}
		}
	};
	/**
	 * 编辑定时View的按钮选中状态改变监听器
	 */
	private RadioGroup.OnCheckedChangeListener chooseChangeListener = new RadioGroup.OnCheckedChangeListener() {//选择情景或者灯

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// This also runs when onCreate checks a radio button, so the icon, type text and name
			// label are filled on first display as well as on each switch.
			ImageView img = (ImageView)findViewById(R.id.edittiming_icon);
			TextView txType = (TextView)findViewById(R.id.edittiming_type);
			if(checkedId==R.id.edittiming_scene){
				img.setImageResource(R.drawable.timing_scenario_press);
				txType.setText(getResources().getText(R.string.scene));
				// Without scenarios the name label is left unchanged; otherwise scenarioId is used
				// directly as an index into scenarioDatas.
				if(roomManage.getRoomInfo(EditTimingActivity.this).room.get(room).scenarioDatas.size()>0){
				    name.setText(roomManage.getRoomInfo(EditTimingActivity.this).room.get(room).scenarioDatas.get(scenarioId).name);
				}
			}else{
				img.setImageResource(R.drawable.timing_lamp_icon);
				txType.setText(getResources().getText(R.string.lamp));
				setLampNumber();
			}
		}
	};
	/*
	 * 编辑定时View的完成按钮点击监听
	 */
	private View.OnClickListener completeClickListener = new View.OnClickListener() {//完成编辑按钮的点击

		@Override
		public void onClick(View v) {

			if(v.getId()==R.id.edittiming_complete){
				// Same guard as the type listener: a scene-type timing cannot be saved while the
				// room has no scenarios.
				if(radios[0].isChecked()&&roomManage.getRoomInfo(EditTimingActivity.this).room.get(room).scenarioDatas.size()==0){
					RoomWarningDialog dialog = new RoomWarningDialog("未找到情景");
					dialog.show(getFragmentManager(), "");
				}else{
					//判断该时间段在房间的时间列表中是否已经存在（不含当前编辑的定时），存在则提示并返回
					for(int i=0;i<roomManage.getRoomInfo(EditTimingActivity.this).room.get(room).timeDatas.size();i++){
						int timeHour = roomManage.getRoomInfo(EditTimingActivity.this).room.get(room).timeDatas.get(i).hour;
						int timeMin = roomManage.getRoomInfo(EditTimingActivity.this).room.get(room).timeDatas.get(i).min;
						// i!=timing skips the entry being edited, and a new timing (-1) is
						// compared with every entry. Example: index 2 holds 07:30; saving index 2
						// unchanged at 07:30 passes, but a new timing at 07:30 is rejected.
						if(hour.getValue()==timeHour&&min.getValue()==timeMin&&i!=timing){
							Toast.makeText(EditTimingActivity.this, "该时间段已存在，请重新选择", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// 0 means scene and 1 means lamp, the same encoding onCreate reads to pick the
					// checked button; the lamp and scenario fields are stored whatever the type.
					timeData.type = radios[0].isChecked()?0:1;
					timeData.hour = hour.getValue();
					timeData.min = min.getValue();
					timeData.scenarioId = scenarioId;
					timeData.lamp1 = lamp1;
					timeData.lamp2 = lamp2;
					timeData.lamp3 = lamp3;
					timeData.lamp4 = lamp4;
					timeData.mon = mon;
					timeData.tue = tue;
					timeData.wed = wed;
					timeData.thu = thu;
					timeData.fri = fri;
					timeData.sat = sat;
					timeData.sun = sun;
					// When editing, timeData is the stored object itself, taken in onCreate, so
					// the assignments above already changed it. Only a new timing needs to be
					// added. The duplicate-time check runs before them, so a rejection leaves the
					// stored entry as it was.
					if(timing==-1){
						roomManage.getRoomInfo(EditTimingActivity.this).room.get(room).timeDatas.add(timeData);
					}
					// saveRoom writes the whole room info, not just this entry; the caller
					// receives result code RES_SCR.
					roomManage.saveRoom(EditTimingActivity.this);
					setResult(RES_SCR);
					finish();
				}
			}
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.back){
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittiming);
		roomManage = RoomManage.getInstance();
		// Both extras are required; "timing" is an index into the room's timeDatas, or -1 for a
		// new timing.
		room = getIntent().getExtras().getInt("room");
		timing = getIntent().getExtras().getInt("timing");
		// TimeData is an inner class, so a throwaway RoomInfo instance is needed as its enclosing
		// object.
		timeData = new RoomInfo().new TimeData();
		// A new timing starts with all four lamps on and the current hour and minute. The weekday
		// flags stay false, so the label reads 仅一次, and scenarioId stays 0.
		if(timing==-1){
			Calendar calendar = Calendar.getInstance();
			lamp1 =true;
			lamp2 =true;
			lamp3 =true;
			lamp4 =true;
			timeData.hour = calendar.get(Calendar.HOUR_OF_DAY);
			timeData.min = calendar.get(Calendar.MINUTE);
		}else{//若是已有定时，则获取原来的数据
			// Replaces the fresh object with the stored list element, so the complete button edits
			// that element in place.
			timeData = roomManage.getRoomInfo(this).room.get(room).timeDatas.get(timing);
			scenarioId = timeData.scenarioId;
			lamp1 = timeData.lamp1;
			lamp2 = timeData.lamp2;
			lamp3 = timeData.lamp3;
			lamp4 = timeData.lamp4;
			mon = timeData.mon;
			tue = timeData.tue;
			wed = timeData.wed;
			thu = timeData.thu;
			fri = timeData.fri;
			sat = timeData.sat;
			sun = timeData.sun;
		}
		hour = (MyNumberPicker)findViewById(R.id.edittiming_hour);
		hour.setMax(24);
		hour.setValue(timeData.hour);
		min = (MyNumberPicker)findViewById(R.id.edittiming_min);
		min.setMax(60);
		min.setValue(timeData.min);
		name = (TextView)findViewById(R.id.edittiming_name);
		repeat = (TextView)findViewById(R.id.edittiming_repeat);
		repeat.setText(getRepeatData());
		// name must already be assigned here: checking a radio button below fires
		// chooseChangeListener, which writes to name.
		RadioGroup group = (RadioGroup)findViewById(R.id.edittiming_group);
		group.setOnCheckedChangeListener(chooseChangeListener);
		radios[0] = (RadioButton)findViewById(R.id.edittiming_scene);
		radios[1] = (RadioButton)findViewById(R.id.edittiming_lamp);
		if(timeData.type==0){
			radios[0].setChecked(true);
		}else{
			radios[1].setChecked(true);
		}
		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.edittiming_complete).setOnClickListener(completeClickListener);
		findViewById(R.id.edittiming_typelayout).setOnClickListener(typeClickListener);
		findViewById(R.id.edittiming_repeatlayout).setOnClickListener(repeatClickListener);
	}

	/**
	 * 获取选中的天数，组合成显示的格式
	 *
	 * @return 重复日期的显示文字
	 */
	private String getRepeatData(){
		// Each selected day adds two characters, a numeral and the separator 、. A length of 0
		// means no day, and 14 means all seven. Otherwise the trailing separator is cut, e.g. mon
		// and fri give 一、五、 and then 一、五.
		String days = "";
		if(mon){
			days+="一、";
		}
		if(tue){
			days+="二、";
		}
		if(wed){
			days+="三、";
		}
		if(thu){
			days+="四、";
		}
		if(fri){
			days+="五、";
		}
		if(sat){
			days+="六、";
		}
		if(sun){
			days+="日、";
		}
		if(days.length()==0){
			days = "仅一次";
		}else if(days.length()==14){
			days = "每天";
		}else{
			days = days.substring(0, days.length()-1);
		}
		return days;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs both the matching request code and the matching result code; any other
		// result, such as a cancel, leaves the fields unchanged.
		if(requestCode==REQ_SCR&&resultCode==RES_SCR){
			// "position" is the chosen index into the room's scenarioDatas; it is kept for saving
			// and used at once for the label.
			scenarioId = data.getExtras().getInt("position");
			name.setText(roomManage.getRoomInfo(this).room.get(room).scenarioDatas.get(scenarioId).name);
		}else if(requestCode==REQ_LAMP&&resultCode==RES_LAMP){
			lamp1 = data.getExtras().getBoolean("lamp1");
			lamp2 = data.getExtras().getBoolean("lamp2");
			lamp3 = data.getExtras().getBoolean("lamp3");
			lamp4 = data.getExtras().getBoolean("lamp4");

			setLampNumber();
		}else if(requestCode==REQ_REPEAT&&resultCode==RES_REPEAT){
			mon = data.getExtras().getBoolean("mon");
			tue = data.getExtras().getBoolean("tue");
			wed = data.getExtras().getBoolean("wed");
			thu = data.getExtras().getBoolean("thu");
			fri = data.getExtras().getBoolean("fri");
			sat = data.getExtras().getBoolean("sat");
			sun = data.getExtras().getBoolean("sun");
			repeat.setText(getRepeatData());
		}
	}

	/**
	 * 根据灯的选中状态和该房间所连接的灯，显示所选灯的数目
	 */
	protected void setLampNumber() {
		// connected counts only the lamps that exist in the room. A selected lamp that does not exist
		// does not count toward selected.
		RoomInfo.RoomData roomData = roomManage.getRoomInfo(this).room.get(room);
		//selected = 所开的灯的数目，connected = 房间连接的灯的数目
		int selected=0, connected = 0;
		// Example: lamps 1 to 3 exist and lamp1 and lamp4 are selected; connected ends at 3 and
		// selected at 1, so the label reads 1盏灯.
		if(roomData.lamp1IsExist){
			connected++;
			if(lamp1){
				selected++;
			}
		}
		if(roomData.lamp2IsExist){
			connected++;
			if(lamp2){
				selected++;
			}
		}
		if(roomData.lamp3IsExist){
			connected++;
			if(lamp3){
				selected++;
			}
		}
		if(roomData.lamp4IsExist){
			connected++;
			if(lamp4){
				selected++;
			}
		}
		//开灯的数目等于连接了的灯的数目并大于0，灯光名字显示所有灯；当所开的灯 == 0，灯光名字显示 无 / 否则显示实际开灯的个数
		if(selected==connected&&connected>0){
			name.setText("所有灯");
		}else if(selected==0){
			// Also reached for a room with no lamps, where connected and selected are both 0.
			name.setText("无");
		}else{
			name.setText(selected+"盏灯");
		}
	}
}
