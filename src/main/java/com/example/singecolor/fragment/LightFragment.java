/*
 * Lets the user set the lamps of one room, picked by its index in the stored room list, on two
 * pager pages. The colour page has two ColorChooseView pads: one for the brightness of lamps 1 and
 * 2, one for the warm/white value of lamps 3 and 4, with a shared brightness bar below. The
 * brightness page has four MyProgressBar sliders and two floating warm/white seek bars. Each
 * handler that changes a lamp resets the room's selectedPostition to 0, writes the new values into
 * roomData, mirrors them onto the other page's controls, and sends a LampLightInfo through the
 * SingleColorController. onDetach copies the pads' positions and group flags into roomData and
 * saves the room list.
 */
package com.example.singecolor.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.singecolor.R;
import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.view.ColorChooseView;
import com.example.singecolor.view.MyProgressBar;
import com.example.singecolor.view.MyViewPager;
import com.soldanix.singlecolor.bean.LampLightInfo;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

/**
 * 单个房间的布光界面
 */
@SuppressLint("InflateParams")
public class LightFragment extends Fragment implements View.OnClickListener{
	/** 色彩调整界面 */
	private ColorChooseView aming, color;
	/** 布光调整界面 */
	private MyProgressBar sbBrightness1, sbBrightness2, sbBrightness3,
			sbBrightness4;
	/** 浮动的冷暖调整 */
	private View floatSeekBarView4, floatSeekBarView3;
	/** 颜色调整界面的亮度条 */
	private MyProgressBar sbBrinessInColorFragment;
	/** 浮动的两个冷暖调整条 */
	private SeekBar sbFloatColor3, sbFloatColor4;
	/** 冷暖调整中选中的灯号 0.没有选中灯 \n 1.选中了灯1 \n 2.选中了灯2 \n 3.两灯同时选中 */
	private int lampNumber;
	/** 当前调整的房间在列表中的位置 */
	private int room;
	
	/** 灯控制器  */
	private SingleColorController singleColorController;
	/** 房间管理  */
	private RoomManage roomManage;
	/** 房间数据  */
	private RoomInfo.RoomData roomData;

	/**
	 * Keeps the room index in the arguments Bundle as well as the field, because onCreateView
	 * reads it from the Bundle, and the Bundle is what reaches the no-argument constructor path.
	 */
	public LightFragment(int room) {
		this.room = room;
		Bundle arguments = new Bundle();
		arguments.putInt("room", room);
		setArguments(arguments);
	}

	/** The system recreates the fragment through this constructor, with the arguments kept. */
	public LightFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read from the arguments rather than trusting the field, which stays 0 when the
		// no-argument constructor was used.
		room = getArguments().getInt("room");
		// Both singletons must be set here, before createColor and createBreghtness run, since
		// those read roomManage and every lamp handler sends through singleColorController.
		singleColorController = SingleColorNetManager.getInstance(getActivity()).getSingleColorController();
		roomManage = RoomManage.getInstance();
		
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_light, null);
		// room must be a valid index into the room list; every lookup in this class uses
		// get(room), which throws IndexOutOfBoundsException otherwise.
		TextView title = (TextView) view.findViewById(R.id.light_title);
		// 设置标题
		title.setText(roomManage.getRoomInfo(getActivity()).room.get(room).name);
		ToggleButton toggle = (ToggleButton) view
				.findViewById(R.id.light_switch);
		toggle.setOnCheckedChangeListener(onCheckedChangeListener);

		// views and pagerAdapter are field initialisers declared further down; they run before any
		// constructor body, so both already exist here.
		myViewPager = (MyViewPager) view.findViewById(R.id.light_viewpager);

		// Both pages are inflated once and kept in views, so the adapter always hands the same
		// View objects back and their control state survives page switches.
		views[0] = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_color, null);
		views[1] = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_brightness, null);

		// Page 0 is the colour page and page 1 the brightness page; the switch listener moves
		// between them with setCurrentItem.
		myViewPager.setAdapter(pagerAdapter);
		myViewPager.setIsTurn(false);

		// 选择色彩
		createColor();

		// 创建布光
		createBreghtness();

		// 添加返回方法
		view.findViewById(R.id.back).setOnClickListener(backClickListener);

		return view;
	}

	/**
	 * 初始化布光界面
	 */
	private void createBreghtness() {
		// Each of the four lamp rows follows one pattern: if the lamp exists, its stored values
		// are loaded; if not, its name is greyed, its slider is hidden and a grey placeholder is
		// shown.
		TextView name1 = (TextView) views[1].findViewById(R.id.brightness_name1);
		TextView name2 = (TextView) views[1].findViewById(R.id.brightness_name2);
		TextView name3 = (TextView) views[1].findViewById(R.id.brightness_name3);
		TextView name4 = (TextView) views[1].findViewById(R.id.brightness_name4);
		
		name1.setText(roomManage.getRoomInfo(getActivity()).room.get(room).lamp1Name);
		name2.setText(roomManage.getRoomInfo(getActivity()).room.get(room).lamp2Name);
		name3.setText(roomManage.getRoomInfo(getActivity()).room.get(room).lamp3Name);
		name4.setText(roomManage.getRoomInfo(getActivity()).room.get(room).lamp4Name);

		// 冷暖调整
		floatSeekBarView3 = views[1].findViewById(R.id.floatSeekBar3);
		floatSeekBarView4 = views[1].findViewById(R.id.floatSeekBar4);
		// Both floating bars share one listener, which tells them apart by view id.
		sbFloatColor3 = (SeekBar) views[1].findViewById(R.id.float_real_seekBar3);
		sbFloatColor3.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbFloatColor4 = (SeekBar) views[1].findViewById(R.id.float_real_seekBar4);
		sbFloatColor4.setOnSeekBarChangeListener(onSeekBarChangeListener);
		// 亮度条
		sbBrightness1 = (MyProgressBar) views[1].findViewById(R.id.seekBar1);
		// Each slider passes its own id, which onChangeListener switches on to know which lamp
		// moved.
		sbBrightness1.setOnChangeListener(onChangeListener, R.id.seekBar1);
		sbBrightness2 = (MyProgressBar) views[1].findViewById(R.id.seekBar2);
		sbBrightness2.setOnChangeListener(onChangeListener, R.id.seekBar2);
		sbBrightness3 = (MyProgressBar) views[1].findViewById(R.id.seekBar3);
		sbBrightness3.setOnChangeListener(onChangeListener, R.id.seekBar3);
		sbBrightness4 = (MyProgressBar) views[1].findViewById(R.id.seekBar4);
		sbBrightness4.setOnChangeListener(onChangeListener, R.id.seekBar4);

		// =======================亮度条===========================================//
		if (roomManage.getRoomInfo(getActivity()).room.get(room).lamp1IsExist) {
			sbBrightness1.setProgress(roomManage.getRoomInfo(getActivity()).room
					.get(room).lamp1Brightness);
		} else {
			// The slider becomes GONE, so a missing lamp cannot be dragged even though its
			// listener is registered.
			name1.setTextColor(getResources().getColor(R.color.bg));
			sbBrightness1.setVisibility(View.GONE);
			views[1].findViewById(R.id.brightness_gray1).setVisibility(
					View.VISIBLE);
		}
		if (roomManage.getRoomInfo(getActivity()).room.get(room).lamp2IsExist) {
			sbBrightness2.setProgress(roomManage.getRoomInfo(getActivity()).room
					.get(room).lamp2Brightness);
		} else {
			name2.setTextColor(getResources().getColor(R.color.bg));
			sbBrightness2.setVisibility(View.GONE);
			views[1].findViewById(R.id.brightness_gray2).setVisibility(
					View.VISIBLE);
		}
		if (roomManage.getRoomInfo(getActivity()).room.get(room).lamp3IsExist) {
			// Only an existing lamp 3 gets the click handler that toggles its floating warm/white
			// bar.
			views[1].findViewById(R.id.imgBtnColor3).setOnClickListener(this);
			sbBrightness3.setProgress(roomManage.getRoomInfo(getActivity()).room
					.get(room).lamp3Brightness);
			// This programmatic setProgress reaches onProgressChanged with fromUser false, so no
			// command is sent while the page is being set up.
			sbFloatColor3.setProgress(roomManage.getRoomInfo(getActivity()).room
					.get(room).lamp3WW);
		} else {
			name3.setTextColor(getResources().getColor(R.color.bg));
			ImageView colorBtn3 = (ImageView) views[1]
					.findViewById(R.id.imgBtnColor3);
			// A missing lamp 3 shows the disabled icon and gets no click listener, so its floating
			// bar can never be opened.
			colorBtn3.setImageResource(R.drawable.scene_light_edit_ban);
			sbBrightness3.setVisibility(View.GONE);
			views[1].findViewById(R.id.brightness_gray3).setVisibility(
					View.VISIBLE);
		}
		if (roomManage.getRoomInfo(getActivity()).room.get(room).lamp4IsExist) {
			// Same as lamp 3: only an existing lamp 4 can open floatSeekBarView4.
			views[1].findViewById(R.id.imgBtnColor4).setOnClickListener(this);
			sbBrightness4.setProgress(roomManage.getRoomInfo(getActivity()).room
					.get(room).lamp4Brightness);
			sbFloatColor4.setProgress(roomManage.getRoomInfo(getActivity()).room
					.get(room).lamp4WW);
		} else {
			name4.setTextColor(getResources().getColor(R.color.bg));
			ImageView colorBtn4 = (ImageView) views[1]
					.findViewById(R.id.imgBtnColor4);
			// A missing lamp 4 gets the disabled icon and no click handler.
			colorBtn4.setImageResource(R.drawable.scene_light_edit_ban);
			sbBrightness4.setVisibility(View.GONE);
			views[1].findViewById(R.id.brightness_gray4).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * 初始化色彩界面
	 */
	private void createColor() {
		// 初始化色彩调整界面
		aming = (ColorChooseView) views[0].findViewById(R.id.color_aiming);
		// aming drives the brightness of lamps 1 and 2; color drives the warm/white value of lamps
		// 3 and 4.
		color = (ColorChooseView) views[0].findViewById(R.id.color_color);

		// The handlers and onDetach write new values into this RoomData object, and onDetach then
		// calls roomManage.saveRoom.
		roomData = roomManage.getRoomInfo(getActivity()).room.get(room);
		// 设置瞄准色彩的界面
		aming.setType(1, roomData.lamp1IsExist, roomData.lamp2IsExist);
		// Each pad gets the existence flags of its own lamp pair: lamps 1 and 2 for type 1, lamps
		// 3 and 4 for type 2.
		color.setType(2, roomData.lamp3IsExist, roomData.lamp4IsExist);

		// 初始化上一次存储的色彩界面数据
		aming.setSizeAndLocationY(roomData.lamp1Brightness, roomData.y1,
				roomData.lamp2Brightness, roomData.y2,
				roomData.lamp1Brightness, roomData.y1, roomData.amingIsGroup);
		// The colour pad is sized by the warm/white values rather than by brightness. The first
		// lamp's value and y are passed twice, for the third point that onDetach reads as the
		// grouped position.
		color.setSizeAndLocationY(roomData.lamp3WW, roomData.y3,
				roomData.lamp4WW, roomData.y4, roomData.lamp3WW,
				roomData.y3, roomData.colorIsGroup);

		// 设置小点移动监听
		aming.setOnColorChooseListener(amingOnColorChooseListener);
		color.setOnColorChooseListener(colorOnColorChooseListener);

		// 初始化色彩调整界面的亮度条
		sbBrinessInColorFragment = (MyProgressBar) views[0]
				.findViewById(R.id.colorSeekBar);
		// The colour-page bar only applies to lamps 3 and 4, so it is hidden when neither exists.
		// It starts at 255, the value the handlers use as full brightness.
		if (roomManage.getRoomInfo(getActivity()).room.get(room).lamp3IsExist
				|| roomManage.getRoomInfo(getActivity()).room.get(room).lamp4IsExist) {
			sbBrinessInColorFragment.setOnChangeListener(onChangeListener,
					R.id.colorSeekBar);
			sbBrinessInColorFragment.setProgress(255);
		} else {
			sbBrinessInColorFragment.setVisibility(View.GONE);
			views[0].findViewById(R.id.color_gray).setVisibility(View.VISIBLE);
		}

		// 为布局添加单击监听，点击布局则重置灯的大小位置
		views[0].findViewById(R.id.color_layout).setOnClickListener(
				layoutclickListener);

		// 按手机屏幕宽度设置亮度条区域的高度
		WindowManager wm = getActivity().getWindowManager();
		// The cast needs the color_brightness frame's parent to be a LinearLayout; any other
		// parent would throw ClassCastException here.
		FrameLayout layout = (FrameLayout) views[0]
				.findViewById(R.id.color_brightness);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		// Height is screen width times 81 over 641, in integer maths. For example, a width of 1080
		// gives 87480 / 641 = 136 px.
		lp.height = (wm.getDefaultDisplay().getWidth() * 81) / 641 ;
		layout.setLayoutParams(lp);
	}

	// =======================监听=======================================//
	/** 点击色彩调整界面的背景，将灯点恢复为小 */
	private View.OnClickListener layoutclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the background shrinks the points on both pads and clears lampNumber. The
			// colour-page bar then matches no lamp case, so its command carries only the room id.
			aming.setSmallLamp();
			color.setSmallLamp();
			lampNumber = 0;
		}
	};
	/** 灯开关监听 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Switching on shrinks the points on both pads and shows the brightness page;
			// switching off shows the colour page.
			if (isChecked) {
				aming.setSmallLamp();
				color.setSmallLamp();
				myViewPager.setCurrentItem(1);
			} else {
				myViewPager.setCurrentItem(0);
			}
		}
	};
	// =======================ViewPager=======================================//
	private MyViewPager myViewPager;
	/** ViewPager集合 */
	private View[] views = new View[2];
	/** ViewPager适配器 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			// The page count is fixed at 2, matching the size of views.
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; views still holds it, so the same instance is re-added later
			// with its state intact.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// position is 0 or 1 because getCount returns 2, so the array index stays in range.
			container.addView(views[position]);
			return views[position];
		}
	};
	
	/** 色彩调整界面小点大小、位置修改的监听 */
	private ColorChooseView.OnColorChooseListener amingOnColorChooseListener = new ColorChooseView.OnColorChooseListener() {
		@Override
		public void onUp() {
		}

		// number is 1 or 2 for a single lamp; any other value updates both lamps. For example,
		// number 3 with size 120 sets both sliders, roomData and both command fields to 120.
		@Override
		public void onMove(int number, int size) {
			//灯光选择位置修改为默认0
			roomManage.getRoomInfo(getActivity()).room.get(room).selectedPostition = 0;
			// A fresh object is built for each move, so lamp flags from an earlier event never
			// carry over.
			LampLightInfo lightInfo = new LampLightInfo();
			lightInfo.room = roomManage.getRoomInfo(getActivity()).room.get(room).id;
			if (number == 1) {
				sbBrightness1.setProgress(size);
				roomData.lamp1Brightness = size;
				lightInfo.lamp1 = true;
				lightInfo.lamp1Brightness = size;
			} else if (number == 2) {
				sbBrightness2.setProgress(size);
				roomData.lamp2Brightness = size;
				lightInfo.lamp2 = true;
				lightInfo.lamp2Brightness = size;
			} else {
				sbBrightness1.setProgress(size);
				sbBrightness2.setProgress(size);
				roomData.lamp1Brightness = size;
				roomData.lamp2Brightness = size;
				lightInfo.lamp1 = true;
				lightInfo.lamp2 = true;
				lightInfo.lamp1Brightness = size;
				lightInfo.lamp2Brightness = size;
			}
			//发送灯光控制的网络请求
			if(size==0){
				// commandType is 2 exactly when size is 0, and 0 otherwise. Only this handler sets
				// it.
				lightInfo.commandType = 2;
			}else{
				lightInfo.commandType = 0;
			}
			singleColorController.sendLampLight(lightInfo);
		}

		@Override
		public void onDwon(int number) {
			lampNumber = 0;
			color.setSmallLamp();
		}
	};
	/** 冷暖色彩调整界面小点大小、位置修改的监听 */
	private ColorChooseView.OnColorChooseListener colorOnColorChooseListener = new ColorChooseView.OnColorChooseListener() {
		@Override
		public void onUp() {
		}

		// Here size is a warm/white value, not a brightness. Every branch forces brightness to 255
		// on the sliders, in roomData and in the command.
		@Override
		public void onMove(int number, int size) {
			//灯光选择位置修改为默认0
			roomManage.getRoomInfo(getActivity()).room.get(room).selectedPostition = 0;
			LampLightInfo lightInfo = new LampLightInfo();
			lightInfo.room = roomManage.getRoomInfo(getActivity()).room.get(room).id;
			
			// Resets the colour-page bar to 255 to match the full brightness forced below.
			sbBrinessInColorFragment.setProgress(255);
			if (number == 1) {
				sbBrightness3.setProgress(255);
				sbFloatColor3.setProgress(size);
				roomData.lamp3WW = size;
				roomData.lamp3Brightness = 255;
				lightInfo.lamp3 = true;
				lightInfo.lamp3WW = size;
				lightInfo.lamp3Brightness = 255;
			} else if (number == 2) {
				sbBrightness4.setProgress(255);
				sbFloatColor4.setProgress(size);
				roomData.lamp4WW = size;
				roomData.lamp4Brightness = 255;
				lightInfo.lamp4 = true;
				lightInfo.lamp4WW = size;
				lightInfo.lamp4Brightness = 255;
			} else {
				sbBrightness3.setProgress(255);
				sbFloatColor3.setProgress(size);
				roomData.lamp3WW = size;
				roomData.lamp3Brightness = 255;
				sbBrightness4.setProgress(255);
				sbFloatColor4.setProgress(size);
				roomData.lamp4WW = size;
				roomData.lamp4Brightness = 255;
				
				lightInfo.lamp3 = true;
				lightInfo.lamp4 = true;
				lightInfo.lamp3WW = size;
				lightInfo.lamp4WW = size;
				lightInfo.lamp3Brightness = 255;
				lightInfo.lamp4Brightness = 255;
			}
			singleColorController.sendLampLight(lightInfo);
		}

		@Override
		public void onDwon(int number) {
			// Records which colour-pad point was pressed, for the colorSeekBar case. Any number
			// other than 1 shows lamp 4's brightness; for example, number 3 shows sbBrightness4's
			// progress.
			lampNumber = number;
			aming.setSmallLamp();
			if (lampNumber == 1) {
				sbBrinessInColorFragment.setProgress(sbBrightness3.getProgress());
			} else {
				sbBrinessInColorFragment.setProgress(sbBrightness4.getProgress());
			}
		}
	};
	/** 亮度调整监听 */
	private MyProgressBar.OnChangeListener onChangeListener = new MyProgressBar.OnChangeListener() {
		@Override
		public void onDown(int progress, int number) {
			// Touching any brightness bar hides both floating warm/white bars.
			floatSeekBarView3.setVisibility(View.INVISIBLE);
			floatSeekBarView4.setVisibility(View.INVISIBLE);
		}

		// In group mode, moving one lamp of a pair moves its partner too. For lamps 1 and 2, the
		// aiming pad is also redrawn at the new brightness and current y positions. Lamps 3 and 4
		// are not redrawn, because their pad shows warm/white values.
		@Override
		public void onChangeListener(int progress, int id) {
			//灯光选择位置修改为默认0
			roomManage.getRoomInfo(getActivity()).room.get(room).selectedPostition = 0;
			LampLightInfo lightInfo = new LampLightInfo();
			lightInfo.room = roomManage.getRoomInfo(getActivity()).room.get(room).id;
			
			switch (id) {
			case R.id.seekBar1:
				
				roomData.lamp1Brightness = progress;
				lightInfo.lamp1 = true;
				lightInfo.lamp1Brightness = progress;
				
				if (aming.getIsGroup()) {
					roomData.lamp2Brightness = progress;
					sbBrightness2.setProgress(progress);
					
					lightInfo.lamp2 = true;
					lightInfo.lamp2Brightness = progress;
				}
				aming.setSizeAndLocationY(roomData.lamp1Brightness,
						aming.getLocationY(1), roomData.lamp2Brightness,
						aming.getLocationY(2), roomData.lamp1Brightness,
						aming.getLocationY(3), aming.getIsGroup());
				break;

			case R.id.seekBar2:
				lightInfo.lamp2 = true;
				lightInfo.lamp2Brightness = progress;
				roomData.lamp2Brightness = progress;
				if (aming.getIsGroup()) {
					roomData.lamp1Brightness = progress;
					sbBrightness1.setProgress(progress);
					
					lightInfo.lamp1 = true;
					lightInfo.lamp1Brightness = progress;
				}
				aming.setSizeAndLocationY(roomData.lamp1Brightness,
						aming.getLocationY(1), roomData.lamp2Brightness,
						aming.getLocationY(2), roomData.lamp1Brightness,
						aming.getLocationY(3), aming.getIsGroup());
				break;

			case R.id.seekBar3:
				lightInfo.lamp3 = true;
				lightInfo.lamp3Brightness = progress;
				// The current warm/white value from the floating bar is sent with the brightness,
				// so the lamp keeps its colour temperature.
				lightInfo.lamp3WW = sbFloatColor3.getProgress();
				
				roomData.lamp3Brightness = progress;
				if (color.getIsGroup()) {
					roomData.lamp4Brightness = progress;
					sbBrightness4.setProgress(progress);
					
					lightInfo.lamp4 = true;
					lightInfo.lamp4Brightness = progress;
					lightInfo.lamp4WW = sbFloatColor4.getProgress();
				}
				break;

			case R.id.seekBar4:
				lightInfo.lamp4 = true;
				lightInfo.lamp4Brightness = progress;
				lightInfo.lamp4WW = sbFloatColor4.getProgress();
				
				roomData.lamp4Brightness = progress;
				if (color.getIsGroup()) {
					roomData.lamp3Brightness = progress;
					sbBrightness3.setProgress(progress);
					
					lightInfo.lamp3 = true;
					lightInfo.lamp3Brightness = progress;
					lightInfo.lamp3WW = sbFloatColor3.getProgress();
				}
				break;

			case R.id.colorSeekBar:
				// lampNumber comes from the colour pad's onDwon. When it is 0, after a background
				// tap or an aiming-pad press, no lamp is flagged.
				if (lampNumber == 1) {
					lightInfo.lamp3 = true;
					lightInfo.lamp3Brightness = progress;
					lightInfo.lamp3WW = sbFloatColor3.getProgress();
					
					roomData.lamp3Brightness = progress;
					sbBrightness3.setProgress(progress);
				} else if (lampNumber == 2) {
					roomData.lamp4Brightness = progress;
					sbBrightness4.setProgress(progress);
					
					lightInfo.lamp4 = true;
					lightInfo.lamp4Brightness = progress;
					lightInfo.lamp4WW = sbFloatColor4.getProgress();
				} else if (lampNumber == 3) {
					roomData.lamp3Brightness = progress;
					roomData.lamp4Brightness = progress;
					sbBrightness3.setProgress(progress);
					sbBrightness4.setProgress(progress);
					
					lightInfo.lamp3 = true;
					lightInfo.lamp4 = true;
					lightInfo.lamp3Brightness = progress;
					lightInfo.lamp4Brightness = progress;
					lightInfo.lamp3WW = sbFloatColor3.getProgress();
					lightInfo.lamp4WW = sbFloatColor4.getProgress();
				}
				break;
			}
			//发送灯光控制协议
			singleColorController.sendLampLight(lightInfo);
		}
	};
	/** 冷暖调整的监听 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The guard stops programmatic setProgress calls, such as the group mirror below, from
			// re-entering and sending duplicate commands.
			if (!fromUser) {
				return;
			}
			//灯光选择位置修改为默认0
			roomManage.getRoomInfo(getActivity()).room.get(room).selectedPostition = 0;
			LampLightInfo lightInfo = new LampLightInfo();
			lightInfo.room = roomManage.getRoomInfo(getActivity()).room.get(room).id;
			
			switch (seekBar.getId()) {
			case R.id.float_real_seekBar3:
				roomData.lamp3WW = progress;
				// Changing warm/white forces the lamp to full brightness (255), both in roomData
				// and on its slider.
				roomData.lamp3Brightness = 255;
				
				sbBrightness3.setProgress(255);
				lightInfo.lamp3 = true;
				lightInfo.lamp3WW = progress;
				lightInfo.lamp3Brightness = 255;
				if (color.getIsGroup()) {
					roomData.lamp4WW = progress;
					roomData.lamp4Brightness = 255;
					
					sbBrightness4.setProgress(255);
					// This mirror runs with fromUser false, so it returns early and does not loop
					// back into this case.
					sbFloatColor4.setProgress(progress);
					
					lightInfo.lamp4 = true;
					lightInfo.lamp4WW = progress;
					lightInfo.lamp4Brightness = 255;
				}
				break;

			case R.id.float_real_seekBar4:
				lightInfo.lamp4 = true;
				lightInfo.lamp4WW = progress;
				lightInfo.lamp4Brightness = 255;
				
				roomData.lamp4WW = progress;
				roomData.lamp4Brightness = 255;
				
				sbBrightness4.setProgress(255);
				if (color.getIsGroup()) {
					roomData.lamp3WW = progress;
					roomData.lamp3Brightness = 255;
					
					sbBrightness3.setProgress(255);
					sbFloatColor3.setProgress(progress);
					
					lightInfo.lamp3 = true;
					lightInfo.lamp3WW = progress;
					lightInfo.lamp3Brightness = 255;
				}
				break;
			}
			//发送灯光控制网络请求
			singleColorController.sendLampLight(lightInfo);
			
			// After sending, the colour pad is redrawn from the updated warm/white values, keeping
			// the current y positions.
			color.setSizeAndLocationY(roomData.lamp3WW, color.getLocationY(1),
					roomData.lamp4WW, color.getLocationY(2), roomData.lamp3WW,
					color.getLocationY(3), color.getIsGroup());
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnColor3:
			// Toggles the chosen floating bar and hides the other, so at most one is visible.
			switchViewVisiableState(floatSeekBarView3);
			floatSeekBarView4.setVisibility(View.INVISIBLE);
			break;
		case R.id.imgBtnColor4:
			switchViewVisiableState(floatSeekBarView4);
			floatSeekBarView3.setVisibility(View.INVISIBLE);
			break;
		}
	}
	/** 切换浮动的View的显示状态 */
	private void switchViewVisiableState(View view) {
		// Only VISIBLE and INVISIBLE are used, so the bar keeps its layout space when hidden.
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	

	/** 返回上一级界面 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishing the host activity leaves the screen; onDetach then saves the room
			// settings.
			getActivity().finish();
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		// The group flags are saved so that createColor restores each pad in the same mode next
		// time.
		roomData.amingIsGroup = aming.getIsGroup();
		roomData.colorIsGroup = color.getIsGroup();

		if (aming.getIsGroup()) {
			// In group mode both lamps take the group point's y (position 3), so they reappear
			// together when next restored.
			roomData.y1 = aming.getLocationY(3);
			roomData.y2 = aming.getLocationY(3);
		} else {
			roomData.y1 = aming.getLocationY(1);
			roomData.y2 = aming.getLocationY(2);
		}
		if (color.getIsGroup()) {
			roomData.y3 = color.getLocationY(3);
			roomData.y4 = color.getLocationY(3);
		} else {
			roomData.y3 = color.getLocationY(1);
			roomData.y4 = color.getLocationY(2);
		}
		// 储存退出时的设置情况
		roomManage.saveRoom(getActivity());
	}
	
}
