/*
 * Shows a room's timer entries as list rows and lets a row be swiped left to reveal its edit and
 * delete buttons. Each row's button strip is twice the screen width, and the edit button is pushed
 * one screen width in, so both buttons start off screen. A row's touch listener drags that margin;
 * on release, a Timer task posts a message every 10 ms to the handler, which steps the margin to
 * its resting place. The shared fields btn, btnParams, startX, finishX, speed and isRight carry
 * one slide from the touch to the handler. Button and switch taps are reported by row position
 * through OnTimingListViewClickListener.
 */
package com.example.singecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.singecolor.R;
import com.example.singecolor.info.RoomInfo;

import java.util.Timer;
import java.util.TimerTask;

public class TimingListView extends ListView {
	private TimingAdapter timingAdapter;
	private RoomInfo.RoomData room;
	private OnTimingListViewClickListener onTimingListViewClickListener;
	
	private ImageButton btn;
	/**
	 * isRight is true while the buttons rest off screen at margin width; move turns true once a
	 * drag passes 8 pixels.
	 */
	private boolean isRight=true,move=false;
	/**
	 * width is the screen width read on touch-down; startX is the edit button's current left
	 * margin, finishX the target margin and speed the signed pixels moved per tick.
	 */
	private int width,startX,finishX,speed;
	private LinearLayout.LayoutParams btnParams;
	private Timer timer;
	private MyTimerTask myTask;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (Math.abs(finishX-startX)>Math.abs(speed)){
					startX+=speed;
				}else{
					if (finishX==width) isRight=true;
					else isRight=false;
					startX=finishX;
					myTask.cancel();
				}
				btnParams.setMargins(startX, 0, 0, 0);
				btn.setLayoutParams(btnParams);
				
				
			}
			super.handleMessage(msg);
		}
	};

	public TimingListView(Context context) {
		super(context);
		init(context);
	}

	public TimingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOnTimingListViewClickListener(OnTimingListViewClickListener onTimingListViewClickListener) {
		this.onTimingListViewClickListener = onTimingListViewClickListener;
	}

	public void setData(RoomInfo.RoomData room) {
		// Replaces the whole room; the row count then follows room.timeDatas.
		this.room = room;
		timingAdapter.notifyDataSetChanged();
	}

	public void setOnRefresh() {
		timingAdapter.notifyDataSetChanged();
	}

	public void remove(int position) {
		// Needs setData to have run first; later rows shift down by one and get fresh position
		// tags when they are rebuilt.
		room.timeDatas.remove(position);
		timingAdapter.notifyDataSetChanged();
	}

	private void init(Context context) {
		timer=new Timer();
		timingAdapter = new TimingAdapter();
		this.setAdapter(timingAdapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init already made a Timer, so only a reattach after onDetachedFromWindow creates a new
		// one.
		if (timer==null) timer=new Timer();
	}

	// The Timer's thread ends with the window; attached again, the list gets a new one.
	@Override
	protected void onDetachedFromWindow() {
		timer.cancel();
		timer=null;
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the buttons are revealed, move events are swallowed so the list neither scrolls
		// nor drags the row. A release or cancel slides the buttons back and is still passed on,
		// so the tap itself is delivered.
		if (isRight) return super.dispatchTouchEvent(ev);
		else{
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				rightMove();
				return super.dispatchTouchEvent(ev);
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			} else {
				return super.dispatchTouchEvent(ev);
			}
		}
		
	}
	
	/**
	 * Slides the edit button back to margin width and schedules nothing when it already sits
	 * there; it uses the btn, btnParams and width set by the last touch-down on a row.
	 */
	private void rightMove() {
		startX=(int) btn.getX();
		finishX=width;
		if (finishX>startX) {
			// Ten steps of one fifth of two button widths cover exactly the distance the buttons
			// were opened.
			speed=btn.getWidth()*2/10;
			// A slide still running is stopped; the new task takes over from here.
			if (myTask!=null) myTask.cancel();
			myTask=new MyTimerTask(handler);
			timer.schedule(myTask, 0, 10);
		}
	}

	// 监听回调
	public interface OnTimingListViewClickListener {
		/**
		 * 编辑时间按钮监听回调
		 * 
		 * @param position
		 */
		public void onEditClick(int position);

		/**
		 * 删除时间按钮监听回调
		 * 
		 * @param position
		 */
		public void onDeleteClick(int position);

		/**
		 * 开关按钮监听回调
		 * 
		 * @param position
		 */
		public void onSwitchClick(int position, boolean checked);
		
	}

	// 定时Adapter
	private class TimingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null room shows an empty list.
			return room == null ? 0 : room.timeDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return room.timeDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_timing, null);
				holder.type = (ImageView) convertView.findViewById(R.id.timing_item_type);
				holder.time = (TextView) convertView.findViewById(R.id.timing_item_time);
				holder.title = (TextView) convertView.findViewById(R.id.timing_item_title);
				holder.detail = (TextView) convertView.findViewById(R.id.timing_item_detail);
				holder.toggle = (ToggleButton) convertView.findViewById(R.id.timing_item_toggle);
				holder.layout=(LinearLayout) convertView.findViewById(R.id.timing_item_layout);
				holder.btnLayout=(LinearLayout) convertView.findViewById(R.id.timing_item_btnLayout);
				holder.editBtn=(ImageButton) convertView.findViewById(R.id.timing_item_edit);
				holder.delBtn=(ImageButton) convertView.findViewById(R.id.timing_item_del);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// type
			if (room.timeDatas.get(position).type == 0) {
				holder.type.setImageResource(R.drawable.timing_scenario_icon);

				int scenarioId = room.timeDatas.get(position).scenarioId;
				String name = room.scenarioDatas.get(scenarioId).name;
				holder.title.setText("\""+name+"\""+"情景开启");
			} else {
				holder.type.setImageResource(R.drawable.timing_lamp_normal);

				// lamp number
				int lampNumber = 0;
				int total = 0;

				// Only lamps that exist in the room are counted, so the all-lamps label appears
				// when every existing lamp is selected and at least one exists; for example, three
				// existing lamps with two selected show a count of 2.
				if (room.lamp1IsExist) {
					total++;
					if (room.timeDatas.get(position).lamp1)
						lampNumber++;
				}
				if (room.lamp2IsExist) {
					total++;
					if (room.timeDatas.get(position).lamp2)
						lampNumber++;
				}
				if (room.lamp3IsExist) {
					total++;
					if (room.timeDatas.get(position).lamp3)
						lampNumber++;
				}
				if (room.lamp4IsExist) {
					total++;
					if (room.timeDatas.get(position).lamp4)
						lampNumber++;
				}
				holder.title.setText("\"" + (((lampNumber == total) && (total > 0)) ? "所有灯" : (lampNumber + "盏灯")) + "\"" + "关闭");
			}

			// time
			int hour = room.timeDatas.get(position).hour;
			int min = room.timeDatas.get(position).min;
			holder.time
					.setText(new StringBuilder().append(hour > 9 ? hour : ("0" + hour)).append(":")
							.append(min > 9 ? min : ("0" + min)));
			// detail
			String detail = "";
			// Selected weekdays are appended in Monday-to-Sunday order; all seven show the
			// every-day label and none shows the one-time label.
			int count = 0;
			if (room.timeDatas.get(position).mon) {
				detail += "一   ";
				count++;
			}
			if (room.timeDatas.get(position).tue) {
				detail += "二   ";
				count++;
			}
			if (room.timeDatas.get(position).wed) {
				detail += "三   ";
				count++;
			}
			if (room.timeDatas.get(position).thu) {
				detail += "四   ";
				count++;
			}
			if (room.timeDatas.get(position).fri) {
				detail += "五   ";
				count++;
			}
			if (room.timeDatas.get(position).sat) {
				detail += "六   ";
				count++;
			}
			if (room.timeDatas.get(position).sun) {
				detail += "日";
				count++;
			}
			if (count == 7)
				holder.detail.setText("每天");
			else if (count == 0)
				holder.detail.setText("仅一次");
			else
				holder.detail.setText(detail);
			// toggle button
			holder.toggle.setTag(position);
			// A recycled row's listener is taken off and the new one attached after setChecked,
			// so restoring the stored state does not report a switch click.
			holder.toggle.setOnCheckedChangeListener(null);
			holder.toggle.setChecked(room.timeDatas.get(position).state);
			holder.toggle.setOnCheckedChangeListener(onCheckedChangeListener);
			WindowManager windowManager=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			// The strip is twice the screen width and the edit button's margin is one screen
			// width, so edit and delete start just past the right edge.
			android.widget.FrameLayout.LayoutParams layoutLp=new android.widget.FrameLayout.LayoutParams(windowManager.getDefaultDisplay().getWidth()*2, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.btnLayout.setLayoutParams(layoutLp);
			LinearLayout.LayoutParams editParams=(android.widget.LinearLayout.LayoutParams) holder.editBtn.getLayoutParams();
			editParams.setMargins(windowManager.getDefaultDisplay().getWidth(), 0, 0, 0);
			holder.editBtn.setLayoutParams(editParams);
			holder.editBtn.setTag(position);
			holder.editBtn.setOnClickListener(editClickListener);
			holder.delBtn.setTag(position);
			holder.delBtn.setOnClickListener(delClickListener);
			// The row layout carries its own toggle and edit button so the shared touch listener
			// can find which button to drag.
			ItemView item=new ItemView();
			item.toggle= holder.toggle;
			item.editBtn=holder.editBtn;
			holder.layout.setTag(item);
			holder.layout.setOnTouchListener(leftSlidingListener);
			return convertView;
		}

		// button listener
		private View.OnClickListener delClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener registered, taps are ignored.
				if (onTimingListViewClickListener != null) {
					int position = (Integer) v.getTag();
					onTimingListViewClickListener.onDeleteClick(position);
				}
			}
		};
		private View.OnClickListener editClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTimingListViewClickListener != null) {
					int position = (Integer) v.getTag();
					onTimingListViewClickListener.onEditClick(position);
				}
			}
		};
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onTimingListViewClickListener != null) {
					int position = (Integer) buttonView.getTag();
					onTimingListViewClickListener.onSwitchClick(position, isChecked);
				}
			}
		};
		//左滑
		private OnTouchListener leftSlidingListener=new OnTouchListener() {
			// left is the edit button's x at touch-down and x the finger's x; the drag is measured
			// against both.
			private int left;
			private float x;
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				ItemView item=(ItemView) v.getTag();
				// While any row's buttons are revealed, and on rows whose switch is on, touches
				// are consumed without sliding.
				if (!isRight||item.toggle.isChecked()) return true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The touched row's button becomes the one that later move events and the
					// handler act on.
					btn=item.editBtn;
					btnParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					x=event.getX();
					left=(int) btn.getX();
					WindowManager windowManager=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					width=windowManager.getDefaultDisplay().getWidth();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A drag ending right of its start hides the buttons, otherwise they open; a
					// tap without movement changes nothing.
					if (move) {
						if (event.getX()>x) rightMove();
						else leftMove();
					}
					move=false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (!move) {
						if (event.getX()-x > 8|| x-event.getX() > 8) move=true;
					}
					// length is positive when dragging left. The margin follows the finger only
					// while it stays above width minus two button widths; for example, width 1080
					// and a 100 px button keep it from going past 880.
					int length=(int) (x-event.getX());
					if (move&&(left-length)>width-btn.getWidth()*2) {
						btnParams.setMargins(left-length, 0, 0, 0);
						btn.setLayoutParams(btnParams);
					}
					break;

				default:
					break;
				}
				return true;
			}
			// Slides left with a negative step until both buttons are fully on screen; when it
			// arrives, the handler sets isRight to false.
			private void leftMove(){
				startX=(int) btn.getX();
				finishX=width-btn.getWidth()*2;
				speed=-btn.getWidth()*2/10;
				if (myTask!=null) myTask.cancel();
				myTask=new MyTimerTask(handler);
				timer.schedule(myTask, 0, 10);
			}
		};
		
		
		private class Holder {
			private ImageView type;
			private TextView time;
			private TextView title;
			private TextView detail;
			private ToggleButton toggle;
			private LinearLayout layout,btnLayout;
			private ImageButton editBtn,delBtn;
		}
		
		private class ItemView{
			private ToggleButton toggle;
			private ImageButton editBtn;
		}
	}
	
	// 每时每刻监听
			private class MyTimerTask extends TimerTask {
				private Handler handler;

				public MyTimerTask(Handler handler) {
					this.handler = handler;
				}

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
}
