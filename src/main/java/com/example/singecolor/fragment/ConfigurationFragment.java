/*
 * Shows and edits the lamp setup of one room, picked by its index in RoomManage's room list: four
 * lamp slots, each with a name label, a brightness bar and a gray cover, drawn by createLamp from
 * that room's record. Moving a bar writes the brightness into the record, copies it to the paired
 * lamp when that pair is grouped, and sends a LampLightInfo through the shared
 * SingleColorController. The search button, after a warning dialog if the room is already
 * configured, starts a scan: search sends a scan packet, a Timer posts one message a second, and
 * the handler resends the packet until a finished LampInfo arrives or the tick count passes
 * outTime. Long-pressing an existing lamp's name opens RenameDialog; lampNumber carries which lamp
 * was pressed over to the confirm callback, which saves the rooms.
 */
package com.example.singecolor.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.singecolor.R;
import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.dialog.RenameDialog;
import com.example.singecolor.dialog.SearchDialog;
import com.example.singecolor.dialog.SearchWarningDialog;
import com.example.singecolor.view.MyProgressBar;
import com.soldanix.singlecolor.bean.LampInfo;
import com.soldanix.singlecolor.bean.LampLightInfo;
import com.soldanix.singlecolor.bean.OnResultListener;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

import java.util.Timer;
import java.util.TimerTask;

// 配置
@SuppressLint("InflateParams")
public class ConfigurationFragment extends Fragment
{
	private SingleColorController singleColorController;
	private RoomManage roomManage;
	private ProgressDialog dialog;
	private TextView lamp1Name, lamp2Name, lamp3Name, lamp4Name;
	private ImageView lamp1, lamp2, lamp3, lamp4;
	private MyProgressBar progressBar1, progressBar2, progressBar3,
			progressBar4;
	private ImageView grayView1, grayView2, grayView3, grayView4;
	/**
	 * Tick counter for the running scan, reset to 0 by search and raised once per timer tick; the
	 * handler compares it with outTime.
	 */
	private int searchCount;
	/**
	 * Lamp (1-4) whose name was long-pressed last; it is set before RenameDialog is shown and read
	 * when the dialog is confirmed.
	 */
	private int lampNumber;
	/**
	 * True from search until a finished scan result arrives; while false, the next handler tick
	 * cancels the timer task.
	 */
	private boolean isSearch;
	private SearchDialog searchDialog;
	/**
	 * Highest tick count the scan may reach before it counts as timed out: 2 when a search starts,
	 * 40 once any scan result has come in.
	 */
	private int outTime;
	/**
	 * Index into RoomManage's room list; every read and write of room data in this class goes
	 * through it.
	 */
	private int position;
	private Timer timer;
	private TimerTask timerTask;
	
	// The system recreates the fragment through this constructor, with the arguments kept.
	public ConfigurationFragment()
	{
	}

	// 设置该fragment表示功能室的内容，用于区分房间位置对应的配置
	public ConfigurationFragment(int position)
	{
		this.position = position;
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// The index is read from the arguments, not the field, so a fragment rebuilt through the
		// empty constructor still shows the same room; the arguments must hold "position".
		position = getArguments().getInt("position");
		singleColorController = SingleColorNetManager.getInstance(
				getActivity()).getSingleColorController();
		// Scan results from the controller arrive at onLampScanResultListener below, which ends
		// the search and redraws the lamps.
		singleColorController.setOnLampScanResultListener(onLampScanResultListener);
		roomManage = RoomManage.getInstance();
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("扫描中");
		dialog.setCancelable(false);
		searchDialog = new SearchDialog();
		// One Timer per created view; each search schedules its ticking task on it, and
		// onDestroyView cancels it.
		timer = new Timer();
		
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_configuration, null);
		TextView title = (TextView)v.findViewById(R.id.configuration_title);
		// Throws if position is not a valid index into the room list.
		title.setText(roomManage.getRoomInfo(getActivity()).room.get(position).name);
		progressBar1 = (MyProgressBar)v
				.findViewById(R.id.configuration_progressbar1);
		progressBar2 = (MyProgressBar)v
				.findViewById(R.id.configuration_progressbar2);
		progressBar3 = (MyProgressBar)v
				.findViewById(R.id.configuration_progressbar3);
		progressBar4 = (MyProgressBar)v
				.findViewById(R.id.configuration_progressbar4);
		grayView1 = (ImageView)v.findViewById(R.id.configuration_gray1);
		grayView2 = (ImageView)v.findViewById(R.id.configuration_gray2);
		grayView3 = (ImageView)v.findViewById(R.id.configuration_gray3);
		grayView4 = (ImageView)v.findViewById(R.id.configuration_gray4);
		lamp1Name = (TextView)v.findViewById(R.id.configuration_lamp1name);
		lamp2Name = (TextView)v.findViewById(R.id.configuration_lamp2name);
		lamp3Name = (TextView)v.findViewById(R.id.configuration_lamp3name);
		lamp4Name = (TextView)v.findViewById(R.id.configuration_lamp4name);
		lamp1Name.setText(roomManage.getRoomInfo(getActivity()).room.get(position).lamp1Name);
		lamp2Name.setText(roomManage.getRoomInfo(getActivity()).room
				.get(position).lamp2Name);
		lamp3Name.setText(roomManage.getRoomInfo(getActivity()).room
				.get(position).lamp3Name);
		lamp4Name.setText(roomManage.getRoomInfo(getActivity()).room
				.get(position).lamp4Name);
		lamp1 = (ImageView)v.findViewById(R.id.configuration_lamp1);
		lamp2 = (ImageView)v.findViewById(R.id.configuration_lamp2);
		lamp3 = (ImageView)v.findViewById(R.id.configuration_lamp3);
		lamp4 = (ImageView)v.findViewById(R.id.configuration_lamp4);
		
		// Lamp state is drawn once the stored names are set; it is drawn again after each finished
		// scan.
		createLamp();
		
		v.findViewById(R.id.back).setOnClickListener(backClickListener);
		v.findViewById(R.id.configuration_search).setOnClickListener(searchClickListener);
		
		return v;
	}
	
	/**
	 * One listener is shared by all four bars; number tells which bar moved, matching the index
	 * each bar is registered with in createLamp.
	 */
	private MyProgressBar.OnChangeListener onChangeListener = new MyProgressBar.OnChangeListener()
	{
		
		@Override
		public void onDown(int progress, int number)
		{
		}
		
		@Override
		public void onChangeListener(int progress, int number)
		{
			// Any manual brightness change resets the room's selectedPostition to 0.
			roomManage.getRoomInfo(getActivity()).room.get(position).selectedPostition = 0;
			
			// The packet starts with the stored brightness of all four lamps and the warm-white
			// values of lamps 3 and 4, but only the lamps whose flag is set below are marked as
			// changed.
			LampLightInfo lampLightInfo = new LampLightInfo();
			lampLightInfo.room = roomManage.getRoomInfo(getActivity()).room.get(position).id;
			lampLightInfo.lamp1Brightness = roomManage.getRoomInfo(getActivity()).room.get(position).lamp1Brightness;
			lampLightInfo.lamp2Brightness = roomManage.getRoomInfo(getActivity()).room.get(position).lamp2Brightness;
			lampLightInfo.lamp3Brightness = roomManage.getRoomInfo(getActivity()).room.get(position).lamp3Brightness;
			lampLightInfo.lamp4Brightness = roomManage.getRoomInfo(getActivity()).room.get(position).lamp4Brightness;
			lampLightInfo.lamp3WW = roomManage.getRoomInfo(getActivity()).room.get(position).lamp3WW;
			lampLightInfo.lamp4WW = roomManage.getRoomInfo(getActivity()).room.get(position).lamp4WW;
			
			// Lamps 1 and 2 are linked by amingIsGroup, lamps 3 and 4 by colorIsGroup. Example:
			// bar 1 moved to 60 with amingIsGroup true stores 60 for lamps 1 and 2, moves bar 2 to
			// 60, and sends lamp1 and lamp2 flagged with brightness 60.
			switch (number)
			{
				case 1:
					roomManage.getRoomInfo(getActivity()).room.get(position).lamp1Brightness = progress;
					lampLightInfo.lamp1 = true;
					lampLightInfo.lamp1Brightness = progress;
					if (roomManage.getRoomInfo(getActivity()).room.get(position).amingIsGroup)
					{
						roomManage.getRoomInfo(getActivity()).room.get(position).lamp2Brightness = progress;
						progressBar2.setProgress(progress);
						lampLightInfo.lamp2 = true;
						lampLightInfo.lamp2Brightness = progress;
					}
					break;
				case 2:
					roomManage.getRoomInfo(getActivity()).room.get(position).lamp2Brightness = progress;
					lampLightInfo.lamp2 = true;
					lampLightInfo.lamp2Brightness = progress;
					if (roomManage.getRoomInfo(getActivity()).room.get(position).amingIsGroup)
					{
						roomManage.getRoomInfo(getActivity()).room.get(position).lamp1Brightness = progress;
						progressBar1.setProgress(progress);
						lampLightInfo.lamp1 = true;
						lampLightInfo.lamp1Brightness = progress;
					}
					break;
				case 3:
					roomManage.getRoomInfo(getActivity()).room.get(position).lamp3Brightness = progress;
					lampLightInfo.lamp3 = true;
					lampLightInfo.lamp3Brightness = progress;
					if (roomManage.getRoomInfo(getActivity()).room.get(position).colorIsGroup)
					{
						roomManage.getRoomInfo(getActivity()).room.get(position).lamp4Brightness = progress;
						progressBar4.setProgress(progress);
						lampLightInfo.lamp4 = true;
						lampLightInfo.lamp4Brightness = progress;
					}
					break;
				case 4:
					roomManage.getRoomInfo(getActivity()).room.get(position).lamp4Brightness = progress;
					lampLightInfo.lamp4 = true;
					lampLightInfo.lamp4Brightness = progress;
					if (roomManage.getRoomInfo(getActivity()).room.get(position).colorIsGroup)
					{
						roomManage.getRoomInfo(getActivity()).room.get(position).lamp3Brightness = progress;
						progressBar3.setProgress(progress);
						lampLightInfo.lamp3 = true;
						lampLightInfo.lamp3Brightness = progress;
					}
					break;
				
				default:
					break;
			}
			// The new brightness stays in the in-memory room record; this listener does not call
			// saveRoom.
			singleColorController.sendLampLight(lampLightInfo);
		}
	};
	
	private View.OnLongClickListener renameOnLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// Long-press is attached only to the name labels of existing lamps, so v is one of the
			// four labels below.
			RenameDialog renameDialog = new RenameDialog();
			
			switch (v.getId())
			{
				case R.id.configuration_lamp1name:
					lampNumber = 1;
					// The current name is given as the dialog's hint, and lampNumber tells
					// onSureClickListener which label and field to update.
					renameDialog.setCreateHint(lamp1Name.getText().toString());
					renameDialog.setOnSureClickListener(onSureClickListener);
					break;
				case R.id.configuration_lamp2name:
					lampNumber = 2;
					renameDialog.setCreateHint(lamp2Name.getText().toString());
					renameDialog.setOnSureClickListener(onSureClickListener);
					break;
				case R.id.configuration_lamp3name:
					lampNumber = 3;
					renameDialog.setCreateHint(lamp3Name.getText().toString());
					renameDialog.setOnSureClickListener(onSureClickListener);
					break;
				case R.id.configuration_lamp4name:
					lampNumber = 4;
					renameDialog.setCreateHint(lamp4Name.getText().toString());
					renameDialog.setOnSureClickListener(onSureClickListener);
					break;
			}
			renameDialog.show(getFragmentManager(), "");
			return true;
		}
	};
	
	private RenameDialog.OnSureClickListener onSureClickListener = new RenameDialog.OnSureClickListener()
	{
		
		@Override
		public void onClick(String name)
		{
			// Relies on lampNumber set by the latest long press; the name is written to the room
			// record and the label alike.
			switch (lampNumber)
			{
				case 1:
					roomManage.getRoomInfo(getActivity()).room.get(position).lamp1Name = name;
					lamp1Name.setText(name);
					break;
				case 2:
					roomManage.getRoomInfo(getActivity()).room.get(position).lamp2Name = name;
					lamp2Name.setText(name);
					break;
				case 3:
					roomManage.getRoomInfo(getActivity()).room.get(position).lamp3Name = name;
					lamp3Name.setText(name);
					break;
				case 4:
					roomManage.getRoomInfo(getActivity()).room.get(position).lamp4Name = name;
					lamp4Name.setText(name);
					break;
			}
			// Persists the whole room info, including any brightness changes made on the bars
			// since the last save.
			roomManage.saveRoom(getActivity());
		}
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A room that an earlier scan marked as configured asks for confirmation first; search
			// only runs from the warning dialog's sure callback.
			if (roomManage.getRoomInfo(getActivity()).room.get(position).isConfiguration)
			{
				SearchWarningDialog dialog = new SearchWarningDialog();
				dialog.show(getFragmentManager(), "");
				dialog.setOnSearchWraningClickListener(onSearchWraningClickListener);
			}
			else
			{
				search();
			}
		}
	};
	
	private SearchWarningDialog.OnSearchWraningClickListener onSearchWraningClickListener = new SearchWarningDialog.OnSearchWraningClickListener()
	{
		@Override
		public void onSureClic()
		{
			search();
		}
	};
	
	/**
	 * Receives the timer thread's ticks so the scan packet, dialog and task changes run on the
	 * thread that created this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (isSearch)
			{
				// The scan packet is resent on every tick while searching, including the tick that
				// ends the search by timeout.
				singleColorController.sendLampScanPacket(roomManage.getRoomInfo(getActivity()).room.get(position).id);
				
				// Example: outTime 2 and ticks at 1 s, 2 s, 3 s, 4 s carrying 0, 1, 2, 3; the
				// fourth tick (3 > 2) closes the spinner, shows SearchDialog and stops ticking,
				// unless a scan result has raised outTime to 40 first.
				if (msg.what > outTime)
				{
					dialog.dismiss();
					searchDialog.show(getFragmentManager(), "");
					timerTask.cancel();
				}
			}
			else
			{
				// A tick that arrives after the search has finished only stops the timer task.
				timerTask.cancel();
			}
		}
	};
	
	private OnResultListener.OnLampScanResultListener onLampScanResultListener = new OnResultListener.OnLampScanResultListener()
	{
		@Override
		public void onLampFound(LampInfo lampInfo)
		{
			// Any result, finished or not, lifts the timeout to 40; since searchCount is not reset
			// here, the search then gives up on the tick that carries 41, about 42 s after it
			// began.
			outTime = 40;
			// Unfinished results only extend the timeout; lamp state is taken from the finished
			// one alone.
			if (lampInfo.isFinished)
			{
				System.out.println("-------------------搜索到灯");
				isSearch = false;
				roomManage.getRoomInfo(getActivity()).room.get(position).isConfiguration = true;
				roomManage.getRoomInfo(getActivity()).room.get(position).lamp1IsExist = lampInfo.lamp1IsExist;
				roomManage.getRoomInfo(getActivity()).room.get(position).lamp2IsExist = lampInfo.lamp2IsExist;
				roomManage.getRoomInfo(getActivity()).room.get(position).lamp3IsExist = lampInfo.lamp3IsExist;
				roomManage.getRoomInfo(getActivity()).room.get(position).lamp4IsExist = lampInfo.lamp4IsExist;
				dialog.dismiss();
				// timerTask is null if no search has run yet on this fragment.
				if (timerTask != null)
				{
					timerTask.cancel();
				}
				// The room counts as configured only if at least one lamp answered; with no lamps
				// found, a later search skips the warning dialog.
				boolean isConfiguration = lampInfo.lamp1IsExist
						|| lampInfo.lamp2IsExist
						|| lampInfo.lamp3IsExist
						|| lampInfo.lamp4IsExist;
				roomManage.getRoomInfo(getActivity()).room.get(position).isConfiguration = isConfiguration;
				// Redraws the slots so that found lamps get their bar, long-press rename and
				// active icon.
				createLamp();
			}
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			getActivity().finish();
		}
	};
	
	/**
	 * searchCount is reset so the timeout is counted from this search; outTime 2 allows about four
	 * seconds for a first answer.
	 */
	protected void search()
	{
		isSearch = true;
		roomManage.getRoomInfo(getActivity()).room.get(position).selectedPostition = 0;
		dialog.show();
		searchCount = 0;
		outTime = 2;
		singleColorController.sendLampScanPacket(roomManage
				.getRoomInfo(getActivity()).room.get(position).id);
		// Fires first after 1000 ms, then every 1000 ms, on the timer's background thread. It only
		// posts a message so that the scan packet and the dialog changes happen on the main thread
		// through the handler.
		// The task is recorded before it is scheduled, so onPause can cancel it from the start;
		// it stays null only until the first search.
		timer.schedule(timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Message message = new Message();
				// The counter is read and raised on the timer thread, and each tick carries the
				// count before the increment.
				message.what = searchCount++;
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}
	
	/**
	 * Sets each slot from its lampNIsExist flag: an existing lamp gets rename on long-press, black
	 * text, a visible bar at its stored brightness with the shared listener, and no gray cover; a
	 * missing one has these removed.
	 */
	private void createLamp()
	{
		if (roomManage.getRoomInfo(getActivity()).room.get(position).lamp1IsExist)
		{
			lamp1Name.setOnLongClickListener(renameOnLongClickListener);
			lamp1Name.setTextColor(getResources().getColor(R.color.black));
			progressBar1.setVisibility(View.VISIBLE);
			progressBar1.setProgress(roomManage.getRoomInfo(getActivity()).room.get(position).lamp1Brightness);
			// The index 1-4 given here is the number that onChangeListener switches on.
			progressBar1.setOnChangeListener(onChangeListener, 1);
			grayView1.setVisibility(View.GONE);
			lamp1.setImageResource(R.drawable.lamp_press);
		}
		else
		{
			lamp1Name.setOnLongClickListener(null);
			lamp1Name.setTextColor(getResources().getColor(R.color.bg));
			progressBar1.setVisibility(View.INVISIBLE);
			// Removing the listener from a hidden bar keeps a missing lamp from sending light
			// packets.
			progressBar1.setOnChangeListener(null, 1);
			grayView1.setVisibility(View.VISIBLE);
			lamp1.setImageResource(R.drawable.lamp_normal);
		}
		if (roomManage.getRoomInfo(getActivity()).room.get(position).lamp2IsExist)
		{
			lamp2Name.setOnLongClickListener(renameOnLongClickListener);
			lamp2Name.setTextColor(getResources().getColor(R.color.black));
			progressBar2.setVisibility(View.VISIBLE);
			progressBar2.setProgress(roomManage.getRoomInfo(getActivity()).room.get(position).lamp2Brightness);
			progressBar2.setOnChangeListener(onChangeListener, 2);
			grayView2.setVisibility(View.GONE);
			lamp2.setImageResource(R.drawable.lamp_press);
		}
		else
		{
			lamp2Name.setOnLongClickListener(null);
			lamp2Name.setTextColor(getResources().getColor(R.color.bg));
			progressBar2.setVisibility(View.INVISIBLE);
			progressBar2.setOnChangeListener(null, 2);
			grayView2.setVisibility(View.VISIBLE);
			lamp2.setImageResource(R.drawable.lamp_normal);
		}
		if (roomManage.getRoomInfo(getActivity()).room.get(position).lamp3IsExist)
		{
			lamp3Name.setOnLongClickListener(renameOnLongClickListener);
			lamp3Name.setTextColor(getResources().getColor(R.color.black));
			progressBar3.setVisibility(View.VISIBLE);
			progressBar3.setProgress(roomManage.getRoomInfo(getActivity()).room.get(position).lamp3Brightness);
			progressBar3.setOnChangeListener(onChangeListener, 3);
			grayView3.setVisibility(View.GONE);
			// Lamps 3 and 4 use lamp_select where lamps 1 and 2 use lamp_press.
			lamp3.setImageResource(R.drawable.lamp_select);
		}
		else
		{
			lamp3Name.setOnLongClickListener(null);
			lamp3Name.setTextColor(getResources().getColor(R.color.bg));
			progressBar3.setVisibility(View.INVISIBLE);
			progressBar3.setOnChangeListener(null, 3);
			grayView3.setVisibility(View.VISIBLE);
			lamp3.setImageResource(R.drawable.lamp_normal);
		}
		if (roomManage.getRoomInfo(getActivity()).room.get(position).lamp4IsExist)
		{
			lamp4Name.setOnLongClickListener(renameOnLongClickListener);
			lamp4Name.setTextColor(getResources().getColor(R.color.black));
			progressBar4.setVisibility(View.VISIBLE);
			progressBar4.setProgress(roomManage.getRoomInfo(getActivity()).room.get(position).lamp4Brightness);
			progressBar4.setOnChangeListener(onChangeListener, 4);
			grayView4.setVisibility(View.GONE);
			lamp4.setImageResource(R.drawable.lamp_select);
		}
		else
		{
			lamp4Name.setOnLongClickListener(null);
			lamp4Name.setTextColor(getResources().getColor(R.color.bg));
			progressBar4.setVisibility(View.INVISIBLE);
			progressBar4.setOnChangeListener(null, 4);
			grayView4.setVisibility(View.VISIBLE);
			lamp4.setImageResource(R.drawable.lamp_normal);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the scan spinner and stops the ticks when the fragment leaves the foreground;
		// isSearch stays as it was.
		dialog.dismiss();
		if (timerTask != null)
		{
			timerTask.cancel();
		}
	}

	@Override
	public void onDestroyView()
	{
		// Each onCreateView makes a new Timer; its thread ends with the view.
		super.onDestroyView();
		timer.cancel();
	}
}
