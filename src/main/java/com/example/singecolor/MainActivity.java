/*
 * Runs the main screen: a grid of rooms, a side drawer with weather, version, help and about
 * entries, and controls to edit rooms or switch every lamp off. The room list comes from the
 * RoomManage singleton, which the grid, the dialogs and the listeners all read and change in
 * place. It is written back with saveRoom after a rename or delete and again in onDestroy. Lamp
 * and room commands go through the SingleColorController, which onCreate obtains before init wires
 * up the listeners that use it. The edit and complete buttons switch the grid's edit mode, and
 * that mode decides whether tapping a room opens its details or a rename, edit and delete dialog.
 */
package com.example.singecolor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.dialog.ChooseDialog;
import com.example.singecolor.dialog.RoomWarningDialog;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.view.RoomGrid;
import com.soldanix.singlecolor.bean.LampLightInfo;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;
import com.soldanix.weatherandlocation.WeatherGetter;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */public class MainActivity extends SCActivity{
	 private LinearLayout mainLayout;  //主界面
	 private Button editBtn;  //编辑按钮
	 private Button completeBtn; //完成按钮
	 private FrameLayout sidebarMenuLayout; //侧边栏
	 private SingleColorController singleColorController;
	 private RoomManage manage;  //房间管理
	 private RoomGrid roomGrid; // 房间管理管理器
	 private DrawerLayout layout; //房间drawerLayout

	 /**
	  * 关闭按钮的点击事件
	  */
	 private OnClickListener allCloseClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends one "all rooms, all four lamps" message with command type 2 rather than one
			// message per room.
			LampLightInfo lightInfo = new LampLightInfo();
			lightInfo.isAllRoom = true; //全部房间配置
			lightInfo.lamp1 = true;
			lightInfo.lamp2 = true;
			lightInfo.lamp3 = true;
			lightInfo.lamp4 = true;
			lightInfo.commandType = 2; //关
			singleColorController.sendLampLight(lightInfo);
			// 清除重选信息
			for(int i = 0 ;i < manage.getRoomInfo(MainActivity.this).room.size(); i ++){
				// Negating the absolute value keeps each room's stored position but marks it as
				// cleared, e.g. 2 becomes -2 and -2 stays -2, so repeated presses change nothing
				// further.
				manage.getRoomInfo(MainActivity.this).room.get(i).selectedPostition = -Math.abs(manage.getRoomInfo(
						MainActivity.this).room.get(i).selectedPostition);
			}
		}
	};
	
	 /**
	  * SideBarMenu 显示时点击监听事件
	  */
	 private DrawerLayout.DrawerListener drawerClickListener =new DrawerLayout.DrawerListener() {
		
		@Override
		public void onDrawerStateChanged(int newState) {
			
		}
		
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Moves the main content sideways by the visible width of the sidebar, e.g. a 300 px
			// sidebar at offset 0.5 gives 150 px left padding and -150 px right, so the content is
			// pushed over rather than covered.
			int offset = (int) (sidebarMenuLayout.getWidth() * slideOffset);
			mainLayout.setPadding(offset, 0, -offset, 0);
		}
		
		@Override
		public void onDrawerOpened(View drawerView) {
		
		}
		
		@Override
		public void onDrawerClosed(View drawerView) {
		
		}
	};
	
	private RoomGrid.OnRoomGridItemClickListener onRoomGridItemClickListener=new RoomGrid.OnRoomGridItemClickListener() {
		
		@Override
		public void onRoomClick(int position,RoomInfo.RoomData data) {
			// In edit mode the tapped position is handed to the dialog so the rename, edit and
			// delete callbacks know which room to act on; otherwise the same position is passed to
			// the details screen.
			if(roomGrid.getIsEdit()){
				ChooseDialog dialog = new ChooseDialog(true);
				dialog.show(getFragmentManager(), "");
				dialog.setOnChooseClickList(onChooseClickListener,"",position);
			}else{
				Intent intent = new Intent(MainActivity.this,RoomDetailsActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
		
		@Override
		public void onAddClick() {
			// A room that is not yet configured blocks adding and returns at once; lamps are
			// counted only in rooms after the first three.
			int lamp = 0;
			for(int i = 0 ;i < manage.getRoomInfo(MainActivity.this).room.size(); i ++){
				if(!manage.getRoomInfo(MainActivity.this).room.get(i).isConfiguration){
					RoomWarningDialog dialog = new RoomWarningDialog("请完成房间“灯配置”，\n才能添加新房间。");
					dialog.show(getFragmentManager(),"");
					return;
				} else if(i > 2){
					// 计算灯数量
					if (manage.getRoomInfo(MainActivity.this).room.get(i).lamp1IsExist) {
						lamp++;
					}
					if (manage.getRoomInfo(MainActivity.this).room.get(i).lamp2IsExist) {
						lamp++;
					}
					if (manage.getRoomInfo(MainActivity.this).room.get(i).lamp3IsExist) {
						lamp++;
					}
					if (manage.getRoomInfo(MainActivity.this).room.get(i).lamp4IsExist) {
						lamp++;
					}
				}
			}
			// 超出十六盏灯，给出提示
			if (lamp > 3) {
				RoomWarningDialog dialog = new RoomWarningDialog("超出设备数量，\n最多只能添加16个设备。");
				dialog.show(getFragmentManager(),"");
			} else{
				Intent intent = new Intent(MainActivity.this,RoomEditActivity.class);
				// -1 is passed here instead of a list index, unlike editClick, which passes the
				// tapped room's real position.
				intent.putExtra("position", -1);
				startActivity(intent);
			}
		}
	};
	
	private ChooseDialog.OnChooseClickListener onChooseClickListener = new ChooseDialog.OnChooseClickListener() {
		
		@Override
		public void renameClick(int position,String name) {
			// The new name is saved at once rather than waiting for onDestroy.
			manage.getRoomInfo(MainActivity.this).room.get(position).name = name;
			manage.saveRoom(MainActivity.this);
		}
		
		@Override
		public void editClick(int position) {
			Intent intent = new Intent(MainActivity.this,RoomEditActivity.class);
			intent.putExtra("position", position);
			startActivity(intent);
		}
		
		@Override
		public void delClick(final int position) {
			// Positions 0 to 2 are the default rooms and are refused here before any confirmation
			// dialog is shown.
			if(position < 3){
				Toast.makeText(MainActivity.this, "默认房间不可删除", Toast.LENGTH_SHORT).show();
			} else{
				new AlertDialog.Builder(MainActivity.this).setTitle("确定要删除该房间？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The controller is told the room's id (ids can skip numbers, so not
								// index + 1), then it is removed from the grid and the list is saved.
								singleColorController.delRoom(manage.getRoomInfo(MainActivity.this).room.get(position).id);
								roomGrid.removeRoom(position);
								manage.saveRoom(MainActivity.this);
							}
						}).setNegativeButton("取消", null).show();
			}
			}
	};

	/**房间 点击事件*/
	private OnClickListener roomClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			layout.closeDrawers();
		}
	};

	/**
	 * Help点击事件
	 */
	private OnClickListener helpClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, HelpActivity.class);
			startActivity(intent);
		}
	};
	
	/** 关于 点击事件 */
	private OnClickListener aboutClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(intent);
		}
	};
	
	/** 版本 点击事件 */
	private OnClickListener versionClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(MainActivity.this, getResources().getText(R.string.most_recent_version)+"", Toast.LENGTH_SHORT).show();
		}
	};
	
	/** 侧边栏 点击事件 */
	private OnClickListener openMenuClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			layout.openDrawer(Gravity.LEFT);
		}
	};
	
	/** 编辑 点击事件 */
	private OnClickListener editClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			roomGrid.setIsEdit(true);
			editBtn.setVisibility(View.GONE);
			completeBtn.setVisibility(View.VISIBLE);
		}
	};
	
	/** 完成 点击事件 */
	private OnClickListener completeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			roomGrid.setIsEdit(false);
			editBtn.setVisibility(View.VISIBLE);
			completeBtn.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main); //设置主界面
		// The controller is fetched before init, because the all-off and delete listeners that
		// init wires up call it.
		singleColorController=SingleColorNetManager.getInstance(this).getSingleColorController();
		
		getWeather();
		
		 init();
		 isOpenTutorial();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs each time this screen comes back from the details, edit, help or
		// tutorial screens, so the grid is refreshed from the shared room data here and not only
		// once in onCreate.
		roomGrid.onRefresh();
	}
	
	/**
	 * 获取天气数据
	 */
	private void getWeather() {
		WeatherGetter weatherGetter = new WeatherGetter(MainActivity.this);
		weatherGetter.startLocationGetter(new WeatherGetter.OnWeatherResultListener() {
			
			@Override
			public void onResult(boolean isSuccess, JSONObject result) {
				//天气类型与背景图的对应
				HashMap<String, Integer> weatherTypeHashMap = new HashMap<String,Integer>();
				weatherTypeHashMap.put("白天晴", R.drawable.weather_sunny_day);
				weatherTypeHashMap.put("夜间晴", R.drawable.weather_sunny_night);
				
				weatherTypeHashMap.put("白天多云", R.drawable.weather_cloudy_dya);
				weatherTypeHashMap.put("夜间多云", R.drawable.weather_cloudy_night);
				
				weatherTypeHashMap.put("白天少云", R.drawable.weather_partlycloudy_day);
				weatherTypeHashMap.put("夜间少云", R.drawable.weather_partlycloudy_night);
								
				weatherTypeHashMap.put("白天阵雨", R.drawable.weather_shower_day);
				weatherTypeHashMap.put("夜间阵雨", R.drawable.weather_shower_night);
				
				weatherTypeHashMap.put("白天雷阵雨", R.drawable.weather_thundershower_day);
				weatherTypeHashMap.put("夜间雷阵雨", R.drawable.weather_thundershower_night);
				
				weatherTypeHashMap.put("小雨", R.drawable.weather_light_rain);
				weatherTypeHashMap.put("大雨", R.drawable.weather_heavy_rain);
				
				weatherTypeHashMap.put("小雪", R.drawable.weather_lightsnow);
				weatherTypeHashMap.put("大雪", R.drawable.weather_heavy_snow);
				
				weatherTypeHashMap.put("雨夹雪", R.drawable.weather_rain_and_snow);
				weatherTypeHashMap.put("冻雨", R.drawable.weather_freezinrain);
				
				weatherTypeHashMap.put("阴", R.drawable.weather_cloudy);
				weatherTypeHashMap.put("雾", R.drawable.weather_fog);
				weatherTypeHashMap.put("霾", R.drawable.weather_dryfog);
				
				weatherTypeHashMap.put("未知", R.drawable.weather_unknow);
				
				// On failure nothing is changed, so the sidebar keeps whatever its layout shows by
				// default.
				if( isSuccess ){
					try {
						JSONObject data=result.getJSONObject("data");
						TextView temperature=(TextView) findViewById(R.id.main_sidebarmenu_temperature);   // 温度
						TextView city = (TextView) findViewById(R.id.main_sidebarmenu_city);  // 城市名称
						ImageView imgWeatherType = (ImageView) findViewById(R.id.main_sidebarmenu_type);  //图片
						TextView range = (TextView) findViewById(R.id.main_sidebarmenu_range);   //温度范围
						
						temperature.setText(data.getInt("wendu")+"℃");
						city.setText(data.getString("city"));
						JSONObject today = data.getJSONArray("forecast").getJSONObject(0);
						String weatherType = today.getString("type");
						
						// Only these five types have day and night variants, e.g. "晴" at hour 10
						// becomes "白天晴"; every other type is looked up as it stands.
						if("晴".equals(weatherType) ||
								"多云".equals(weatherType) ||
								"少云".equals(weatherType) ||
								"阵雨".equals(weatherType) ||
								"雷阵雨".equals(weatherType))	{
							weatherType = dayTime()+weatherType;
						}
						
						// Types with no entry in the map fall back to the unknown-weather image
						// instead of throwing.
						int type =R.drawable.weather_unknow;
						if(weatherTypeHashMap.get(weatherType) != null){
							type=weatherTypeHashMap.get(weatherType);
						}
						imgWeatherType.setImageResource(type);
						
						String high = today.getString("high");
						// Keeps the text after the last space, without its "℃", e.g. "高温 25℃"
						// or "高温 25" gives "25".
						high = high.substring(high.lastIndexOf(" ")+1).replace("℃", "");
						String low = today.getString("low");
						// The low value is trimmed the same way as the high one, so low 18 and
						// high 25 show as "18-25℃".
						low = low.substring(low.lastIndexOf(" ")+1).replace("℃", "");
						String temperatureRange = low +"-"+ high +"℃";
						range.setText(temperatureRange);
						
					} catch (JSONException e) {
						// A malformed response is only logged, so the fields already set before
						// the failing key keep their new values.
						e.printStackTrace();
					}
				}
			}
			
			private String dayTime(){
				// Hours 8 to 17 count as day; 7 and 18 both count as night.
				int time=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				if((time>7) && (time<18))
				{
					return "白天";
				}
				else
				{
					return "夜间";
				}
			}
		});
	}
	
	/**
	 * 初始化函数
	 */
	private void init(){
		layout = (DrawerLayout) findViewById(R.id.main_drawer);
		// A scrim colour of 0 is fully transparent, so the content pushed aside by onDrawerSlide
		// is not dimmed while the drawer is open.
		layout.setScrimColor(0);
		layout.setDrawerListener(drawerClickListener);
		//按钮初始化
		editBtn = (Button) findViewById(R.id.main_edit_btn);
		completeBtn = (Button) findViewById(R.id.main_complete_btn);
		//房间管理初始化
		manage = RoomManage.getInstance();
		roomGrid= (RoomGrid) findViewById(R.id.main_room);
		roomGrid.setOnRoomGridItemClickListener(onRoomGridItemClickListener);
		// The grid holds the same RoomInfo object that the listeners change, so edits made through
		// manage appear in the grid after its refresh.
		roomGrid.setData(manage.getRoomInfo(MainActivity.this));
		
		sidebarMenuLayout=(FrameLayout) findViewById(R.id.main_sidebarmenu_layout);
		mainLayout=(LinearLayout) findViewById(R.id.main_layout);
		
		//获得版本号添加到TextView
		try{
			String version = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
			TextView txVersion = (TextView) findViewById(R.id.main_sidebarmenu_version);
			txVersion.setText(version);
		}catch(PackageManager.NameNotFoundException e){
			// If the package lookup fails, the version label keeps its layout text.
			e.printStackTrace();
		}
		
		//设定点击事件
		findViewById(R.id.main_sidebarmenu_roomlayout).setOnClickListener(roomClickListener);
		findViewById(R.id.main_sidebarmenu_helplayout).setOnClickListener(helpClickListener);
		findViewById(R.id.main_sidebarmenu_aboutlayout).setOnClickListener(aboutClickListener);
		findViewById(R.id.main_sidebarmenu_versionlayout).setOnClickListener(versionClickListener);
		findViewById(R.id.main_sidebarmenu).setOnClickListener(openMenuClickListener); 
		editBtn.setOnClickListener(editClickListener);
		completeBtn.setOnClickListener(completeClickListener);
		findViewById(R.id.main_all_btn).setOnClickListener(allCloseClickListener);
	}
	
	/** 是否第一次开启程序，第一次打开教程 */
	private void isOpenTutorial(){
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		// The default of true makes the very first run count as first; the flag is committed
		// before the tutorial starts, so a later onCreate does not open it again.
		if (preferences.getBoolean("ISFIRST", true)) {
			preferences.edit().putBoolean("ISFIRST", false).commit();
			Intent intent = new Intent(MainActivity.this,TutorialActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 保存房间信息
		manage.saveRoom(this);
	}
}
