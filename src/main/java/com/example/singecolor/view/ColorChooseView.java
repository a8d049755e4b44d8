/*
 * A two-lamp brightness picker: each lamp's horizontal position inside the background maps
 * linearly to a level from 0 to 255, and its vertical position is free. A layout listener records
 * the view width on the first layout pass, then places the lamps either at default rows or at
 * levels and rows given earlier through setSizeAndLocationY. Dragging one lamp onto the other
 * shows a merge preview, and releasing there leaves a single group icon that drags as one lamp and
 * that a tap reopens into both lamps. The touch listeners report presses, drags and releases
 * through OnColorChooseListener, and share lampNumber, circleX/circleY and oldSizes with the
 * helper methods.
 */
package com.example.singecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.singecolor.R;

/**
 * Holds the inflated background, the two lamp labels, the group icon with its background and the
 * CircleView that follows whatever is being dragged; the lamp and group listeners are attached in
 * init.
 */
@SuppressLint("ClickableViewAccessibility")
public class ColorChooseView extends FrameLayout {

	private FrameLayout layout;
	private ImageView groupBg;
	private ImageView group;
	private TextView lamp1;
	private TextView lamp2;
	private CircleView circleView;
	
	//是否为新场景
	private boolean isNewScenario = true;
	//判断是哪个灯移动  1 lamp1  2 lamp2  3 group
	private int lampNumber = 0;
	
	/**
	 * Measured width from the layout pass, zero before it; setSizeAndLocationY uses zero to defer
	 * placement to the layout listener, and every level conversion divides by width minus the lamp
	 * width.
	 */
	private int width;
	
	/**
	 * Centre of the merge target, taken from the other lamp or the group on touch-down and clamped
	 * by setTippingPoint; moveLamp measures distance to it and the group layouts are built around
	 * it.
	 */
	private float circleX;
	private float circleY;
	
	//灯的明暗度
	private int size1;
	private int size2;
	private int sizeGroup;
	//灯的y坐标
	private int y1;
	private int y2;
	private int yGroup;
	//判断是不是组合灯
	private boolean isGroup;
	
	//保存老状态亮度     判断是否改变亮度 如果改变则传送消息
	private int[] oldSizes = new int[3];
	
	//灯是否存在
	private boolean lamp1IsExist;
	private boolean lamp2IsExist;
	
	/**
	 * Runs once, because it removes itself first, so later layouts don't move lamps the user has
	 * placed.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			width = getMeasuredWidth();
			//新场景 初始化位置
			if (isNewScenario) {
				// New scenario: lamp1 goes on the row one third down and lamp2 on the row two
				// thirds down; a lamp that doesn't exist is pushed to x = width, past the right
				// edge, with a matching negative right margin.
				FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5);
				
				int left = 0;
				int right = 0;
				
				if (!lamp1IsExist) {
					left = width;
					right = -lamp1.getWidth();
				}
				
				lp1.setMargins(left, getMeasuredHeight() / 3 - lamp1.getHeight(), right, -lamp1.getHeight());
				lamp1.setLayoutParams(lp1);
				
				FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5);
				
				int left2 = 0;
				int right2 = 0;
				
				if (!lamp2IsExist) {
					left2 = width;
					right2 = -lamp2.getWidth();
				}
				lp2.setMargins(left2, getMeasuredHeight() * 2 / 3 - lamp2.getHeight(), right2, -lamp2.getHeight());
				lamp2.setLayoutParams(lp2);
			} else {
				
				// The group is restored only when both lamps exist and the saved state says
				// grouped; otherwise each lamp is placed by its own level.
				if (lamp1IsExist && lamp2IsExist && isGroup) {
					lamp1.setVisibility(View.GONE);
					lamp2.setVisibility(View.GONE);
					group.setVisibility(View.VISIBLE);
					
					// Level to position: with width 1080 and lamp width 120 the travel is 960 px,
					// so level 128 gives 128 * 960 / 255 = 481.
					int x = sizeGroup * (width - lamp1.getWidth()) / 255;
					setLampLocation(group, x, yGroup);
					setGroupColor(x);
				} else {
					int x1 = size1 * (width - lamp1.getWidth()) / 255;
					int x2 = size2 * (width - lamp1.getWidth()) / 255;
					
					// A saved y of -100 selects the default row for that lamp instead of a stored
					// coordinate.
					setLampLocation(lamp1, lamp1IsExist?x1:width, y1==-100?getMeasuredHeight() / 3 - lamp1.getHeight():y1);
					setLampLocation(lamp2, lamp2IsExist?x2:width, y2==-100?getMeasuredHeight() * 2 / 3 - lamp2.getHeight():y2);
					
					setLampTextColor(lamp1, x1);
					setLampTextColor(lamp2, x2);
				}
				
			}
		}
	};
	
	/**
	 * Drags a single lamp. On down it records the lamp and the other lamp as the merge partner, on
	 * move it repositions and reports levels, and on up it snaps the lamp into bounds and finishes
	 * or cancels a merge.
	 */
	private View.OnTouchListener lampTouchListener = new View.OnTouchListener() {
		private float downX;
		private float downY;
		
		// The lamp being dragged and the other lamp, kept from the down event for the move and up
		// events of the same gesture.
		private TextView moveLamp;
		private TextView circle;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Restores the previous lamp's normal icon, but not while the group is open
				// (lampNumber 3), since setSmallLamp would then collapse the open group.
				if (lampNumber != 3) setSmallLamp();
				if (v.getId() == R.id.choosecolor_lamp1) {
					moveLamp = lamp1;
					circle = lamp2;
					lampNumber = 1;
				} else {
					moveLamp = lamp2;
					circle = lamp1;
					lampNumber = 2;
				}
				
				moveLamp.setBackgroundResource(R.drawable.light_icon_big);
				
				downX = event.getX();
				downY = event.getY();
				
				// The merge target is the group's centre when the group is showing, otherwise the
				// other lamp's centre.
				if (group.getVisibility() == View.VISIBLE) {
					circleX = group.getX() + group.getWidth() / 2;
					circleY = group.getY() + group.getHeight() / 2;
				} else {
					circleX = circle.getX() + circle.getWidth() / 2;
					circleY = circle.getY() + circle.getHeight() / 2;
				}
				
				if (onColorChooseListener != null) {
					onColorChooseListener.onDwon(lampNumber);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				circleView.setVisibility(View.GONE);
				
				// The lamp ends where the finger moved relative to the down point, clamped to the
				// background; x is limited by the other lamp's width.
				int x = (int) (moveLamp.getX() + event.getX() - downX);
				int y = (int) (moveLamp.getY() + event.getY() - downY);
				
				if (x < 0) {
					x = 0;
				} else if (x > layout.getWidth() - circle.getWidth()) {
					x = layout.getWidth() - circle.getWidth();
				}
				if (y < 0) {
					y = 0;
				} else if (y > layout.getHeight() - moveLamp.getHeight()) {
					y = layout.getHeight() - moveLamp.getHeight();
				}
				
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(x, y, -circle.getWidth(), -circle.getWidth());
				moveLamp.setLayoutParams(lp);
				
				// A visible group background means the lamp was dropped inside the merge area, so
				// the lamps collapse and only the group icon set up by showGroupBg stays visible.
				if (groupBg.getVisibility() == View.VISIBLE) {
					setSmallLamp();
					closeGroup();
				}
				
				if (onColorChooseListener != null) {
					onColorChooseListener.onUp();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				x = (int) (moveLamp.getX() + event.getX() - downX);
				// y subtracts the lamp height instead of downY, which puts the lamp's bottom edge
				// at the finger.
				y = (int) (moveLamp.getY() + event.getY() - moveLamp.getHeight());
				
				moveLamp(moveLamp, x, y, circle);
				
				if (onColorChooseListener != null) {
					// Position to level, e.g. x = 481 over 960 px of travel gives 481 * 255 / 960
					// = 127; positions below level 13 report 0, and a change is sent only when it
					// differs from the last sent level by more than 2.
					int size = x * 255 / (width - lamp1.getWidth());
					if (size > 255) size = 255;
					if (size < 13) size = 0;
					
					//去掉抖动  
					if (Math.abs(oldSizes[lampNumber-1] - size) > 2) {
						onColorChooseListener.onMove(lampNumber, size);
						oldSizes[lampNumber-1] = size;
					}
				}
				break;
			}
			return true;
		}
	};
	
	private OnColorChooseListener onColorChooseListener;
	
	/**
	 * Drags or taps the collapsed group icon and does nothing while the group background is
	 * showing.
	 */
	private View.OnTouchListener groupTouchListener = new View.OnTouchListener() {
		private float downX;
		private float downY;
		// Set once the finger leaves the down point by more than the square root of 10 (about 3.2
		// px); it tells a drag from a tap on release.
		private boolean isMove;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (groupBg.getVisibility() == View.INVISIBLE) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isMove = false;
					
					downX = event.getX();
					downY = event.getY();
					lampNumber = 3;
					
					if (onColorChooseListener != null) {
						onColorChooseListener.onDwon(lampNumber);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					
					int x1 = (int) (v.getX() + event.getX() - downX);
					int y1 = (int) (v.getY() + event.getY() - downY);
					
					if (y1 < 0) {
						y1 = 0;
					} 
					// Unlike moveGroup, release clamps the icon to this view's bounds, so a drag
					// that stopped reporting near an edge still lands inside.
					if (y1 > getHeight() - group.getHeight()) {
						y1 = getHeight() - group.getHeight();
					}
					if (x1 < 0) {
						x1 = 0;
					} 
					if (x1 > getWidth() - group.getWidth()) {
						x1 = getWidth() - group.getWidth();
					}
					
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.setMargins(x1, y1, 0, 0);
					group.setLayoutParams(lp);
					
					circleView.setVisibility(View.GONE);
					
					if (onColorChooseListener != null) {
						onColorChooseListener.onUp();
					}
					
					// A release without movement counts as a tap and spreads the two lamps out
					// around the group.
					if (!isMove) {
						openGroup();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!isMove && ((downX - event.getX()) * (downX - event.getX()) + (downY - event.getY()) * (downY - event.getY()) > 10)) {
						isMove = true;
					}
					if (isMove) {
						// As with the lamps, the icon is positioned one icon height above the
						// touch point.
						moveGroup((int) (v.getX() + event.getX() - downX), (int) (v.getY() + event.getY() - group.getHeight()));
					}
					break;
				}
			}
			return true;
		}
	};
	public ColorChooseView(Context context) {
		super(context);
		init();
	}

	public ColorChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ColorChooseView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle); 
        init();
    } 

	/**
	 * 设置类型  判断是1灯  还是 2灯
	 * @param type  1:1和2  0:3和4
	 */
	public void setType(int type, boolean lamp1IsExist, boolean lamp2IsExist) {
		// Lamp existence must be set before the first layout pass, which reads it to hide missing
		// lamps.
		this.lamp1IsExist = lamp1IsExist;
		this.lamp2IsExist = lamp2IsExist;
		if (type == 1) {
			lamp1.setText("1");
			lamp2.setText("2");
			layout.setBackgroundResource(R.drawable.light1_bg);
		} else {
			lamp1.setText("3");
			lamp2.setText("4");
			layout.setBackgroundResource(R.drawable.light2_bg);
		}
	}
	
	/**
	 * Undoes the highlight of whichever item lampNumber marks: a lamp gets its normal icon back,
	 * and the group collapses.
	 */
	public void setSmallLamp() {
		switch(lampNumber) {
		case 1:
			lamp1.setBackgroundResource(R.drawable.light_icon);
			break;
		case 2:
			lamp2.setBackgroundResource(R.drawable.light_icon);
			break;
		case 3:
			closeGroup();
			break;
		}
	}
	
	/**
	 * 设置灯的明暗度和Y坐标
	 * @param size1
	 * @param y1
	 * @param size2
	 * @param y2
	 */
	public void setSizeAndLocationY(int size1, int y1, int size2, int y2, int sizeGroup, int yGroup, boolean isGroup) {
		// Clearing isNewScenario makes the layout listener restore these values instead of the
		// default rows, if layout hasn't run yet.
		isNewScenario = false;
		this.size1 = size1;
		this.y1 = y1;
		this.size2 = size2;
		this.y2 = y2;
		this.sizeGroup = sizeGroup;
		this.yGroup = yGroup;
		this.isGroup = isGroup;
		// Once width is known the values are applied immediately; this path shows the group
		// without checking that both lamps exist.
		if (width != 0) {
			if (isGroup) {
				lamp1.setVisibility(View.GONE);
				lamp2.setVisibility(View.GONE);
				group.setVisibility(View.VISIBLE);
				
				int x = (width - lamp1.getWidth()) * sizeGroup / 255;
				setLampLocation(group, x, yGroup);
				setGroupColor(x);
			} else {
				int x1 = (width - lamp1.getWidth()) * size1 / 255;
				int x2 = (width - lamp1.getWidth()) * size2 / 255;
				
				setLampLocation(lamp1, x1, y1==-100?getMeasuredHeight() / 3 - lamp1.getHeight():y1);
				setLampLocation(lamp2, x2, y2==-100?getMeasuredHeight() * 2 / 3 - lamp2.getHeight():y2);
				
				setLampTextColor(lamp1, x1);
				setLampTextColor(lamp2, x2);
			}
		}
	}
	
	/**
	 * 设置颜色改变监听
	 * @param onColorChooseListener
	 */
	public void setOnColorChooseListener(OnColorChooseListener onColorChooseListener) {
		this.onColorChooseListener = onColorChooseListener;
	}
	
	/**
	 * 获取灯的明暗度
	 * @param lampNumber
	 * @return
	 */
	public int getSize(int lampNumber) {
		int value = 0;
		switch (lampNumber) {
		case 1:
			// Inverse of the placement formula, clamped to 0..255; it needs a completed layout
			// pass for width.
			value = (int) lamp1.getX() * 255 / (width - lamp1.getWidth());
			break;
		case 2:
			value = (int) lamp2.getX() * 255 / (width - lamp1.getWidth());
			break;
		case 3:
			value = (int) group.getX() * 255 / (width - lamp1.getWidth());
			break;
		}
		if (value < 0) value = 0; 
		if (value > 255) value = 255;
		return value;
	}
	
	/**
	 * 获取灯的Y坐标
	 * @param lampNumber
	 * @return
	 */
	public int getLocationY(int lampNumber) {
		int value = 0;
		switch (lampNumber) {
		case 1:
			value = (int) lamp1.getY();
			break;
		case 2:
			value = (int) lamp2.getY();
			break;
		case 3:
			value = (int) group.getY();
			break;
		}
		
		return value;
	}
	
	/**
	 * 判断是否显示的是组合灯
	 * @return
	 */
	public boolean getIsGroup() {
		// Grouped means the group icon is visible, whether or not it is opened.
		return group.getVisibility() == View.VISIBLE;
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_choosecolor, this);
		layout = (FrameLayout) findViewById(R.id.choosecolor_bg);
		circleView = (CircleView) findViewById(R.id.choosecolor_circle);
		lamp1 = (TextView) findViewById(R.id.choosecolor_lamp1);
		lamp2 = (TextView) findViewById(R.id.choosecolor_lamp2);
		group = (ImageView) findViewById(R.id.choosecolor_group);
		groupBg = (ImageView) findViewById(R.id.choosecolor_groupbg);
		lamp1.setOnTouchListener(lampTouchListener);
		lamp2.setOnTouchListener(lampTouchListener);
		group.setOnTouchListener(groupTouchListener);
		
		// Positions depend on measured sizes, so the first placement waits for the global layout
		// callback.
		ViewTreeObserver vto = layout.getViewTreeObserver();  
        vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	private void setLampLocation(View lamp, int x, int y) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The negative right and bottom margins offset the left and top margins in the space
		// FrameLayout offers, so the wrap-content view keeps its size near the right or bottom
		// edge.
		lp.setMargins(x, y, -lamp.getWidth(), -lamp.getHeight());
		lamp.setLayoutParams(lp);
	}
	
	/**
	 * Moves the lamp within bounds, recolours it, keeps the ring around it and starts or cancels
	 * the merge preview from its distance to the merge target.
	 */
	protected void moveLamp(TextView lamp, int x, int y, TextView circle) {
		
		if (x < 0) {
			x = 0;
		} else if (x > layout.getWidth() - circle.getWidth()) {
			x = layout.getWidth() - circle.getWidth();
		}
		if (y < 0) {
			y = 0;
		} else if (y > layout.getHeight() - lamp.getHeight()) {
			y = layout.getHeight() - lamp.getHeight();
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(x, y, -circle.getWidth(), -circle.getWidth());
		lamp.setLayoutParams(lp);
		
		setLampTextColor(lamp, x);
		
		// With a lamp height of 42 the ring is 72 px square, and its left edge is 36 px left of
		// the lamp centre, so the ring is centred horizontally on the lamp.
		FrameLayout.LayoutParams circleLp = new FrameLayout.LayoutParams(lamp.getHeight() * 72 / 42, lamp.getHeight() * 72 / 42);
		circleLp.setMargins(lamp.getWidth() / 2 + x - lamp.getHeight() * 6 / 7, lamp.getHeight() / 7 + y, -circle.getWidth(), -circle.getWidth());
		circleView.setLayoutParams(circleLp);
		
		if (circleView.getVisibility() == View.GONE) {
			circleView.setVisibility(View.VISIBLE);
		}
		
		double distance = Math.sqrt((lamp.getWidth()/2 + x - circleX) * (lamp.getWidth()/2 + x - circleX) + (lamp.getHeight()/2 + y - circleY) * (lamp.getHeight()/2 + y - circleY));
		// The preview starts when the lamp centre comes within half a lamp width of the target,
		// and ends only when it moves beyond half the group background width, so the state doesn't
		// flicker at one boundary.
		if (distance < lamp.getWidth()/2 && groupBg.getVisibility() == View.INVISIBLE) {
			showGroupBg(circle);
		}
		
		if (groupBg.getVisibility() == View.VISIBLE && distance > groupBg.getWidth()/2) {
			shrinkGroupBg(circle);
		}
		
	}
	
	/**
	 * Positions outside the strict interior are ignored instead of clamped, so the icon stops at
	 * its last accepted place near an edge.
	 */
	protected void moveGroup(int x, int y) {
		if (x < layout.getWidth() - group.getWidth() && x > 0 && y > 0 && y < layout.getHeight() - group.getHeight()) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(x, y, 0, 0);
			group.setLayoutParams(lp);
			
			setGroupColor(x);
			
			FrameLayout.LayoutParams lpCircle = new FrameLayout.LayoutParams(group.getHeight()*2, group.getHeight()*2);
			lpCircle.setMargins(group.getWidth() / 2 + x - group.getHeight(), y, 0, 0);
			circleView.setLayoutParams(lpCircle);
			
			if (circleView.getVisibility() == View.GONE) {
				circleView.setVisibility(View.VISIBLE);
			}
			
			if (onColorChooseListener != null) {
				// The same level mapping and jitter filter as a lamp drag, reported as lamp 3;
				// lampNumber is 3 from the down event, so oldSizes[2] is used.
				int size = x * 255 / (width - lamp1.getWidth());
				if (size > 255) size = 255;
				if (size < 13) size = 0;
				
				//去掉抖动  
				if (Math.abs(oldSizes[lampNumber-1] - size) > 2) {
					onColorChooseListener.onMove(3, size);
					oldSizes[lampNumber-1] = size;
				}
			}
		}
	}
	
	/**
	 * Centres everything on the group, clamped so the background fits, then shows lamp1 to the
	 * left and lamp2 to the right; lampNumber 3 keeps the next lamp touch from collapsing it.
	 */
	protected void openGroup() {
		circleX = group.getX() + group.getWidth() / 2;
		circleY = group.getY() + group.getHeight() / 2;
		setTippingPoint();
		
		FrameLayout.LayoutParams lpGroup = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpGroup.setMargins((int) (circleX - group.getWidth() / 2), (int) (circleY - group.getHeight() / 2), 0, 0);
		group.setLayoutParams(lpGroup);
		
		FrameLayout.LayoutParams lpGroupBg = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpGroupBg.setMargins((int) (circleX - groupBg.getWidth() / 2), (int) (circleY - groupBg.getHeight() / 2), 0, 0);
		groupBg.setLayoutParams(lpGroupBg);
		groupBg.setVisibility(View.VISIBLE);
		
		FrameLayout.LayoutParams lpLamp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLamp1.setMargins((int) (circleX - group.getWidth() * 181 / 134), (int) (circleY - group.getHeight() / 2), 0, 0);
		lamp1.setLayoutParams(lpLamp1);
		lamp1.setVisibility(View.VISIBLE);
		setLampTextColor(lamp1, circleX - group.getWidth() * 181 / 134);
		
		FrameLayout.LayoutParams lpLamp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLamp2.setMargins((int) (circleX + group.getWidth() / 2), (int) (circleY - group.getHeight() / 2), 0, 0);
		lamp2.setLayoutParams(lpLamp2);
		lamp2.setVisibility(View.VISIBLE);
		setLampTextColor(lamp2, circleX + group.getWidth() /2);
		
		lampNumber = 3;
	}
	
	/**
	 * Leaves the group icon's own visibility unchanged, so after a merge only the icon remains.
	 */
	protected void closeGroup() {
		groupBg.setVisibility(View.INVISIBLE);
		lamp1.setVisibility(View.GONE);
		lamp2.setVisibility(View.GONE);
	}
	
	/**
	 * Cancels the preview and puts the other lamp back, centred on the possibly clamped merge
	 * target.
	 */
	private void shrinkGroupBg(TextView circle) {
		groupBg.setVisibility(View.INVISIBLE);
		group.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int) (circleX - circle.getWidth() / 2), (int) (circleY - circle.getHeight() / 2), 0, 0);
		circle.setLayoutParams(lp);
	}

	/**
	 * Shows the merge preview: background centred on the target, group icon shown, and the other
	 * lamp moved to the left of it.
	 */
	private void showGroupBg(TextView circle) {
		setTippingPoint();
		
		FrameLayout.LayoutParams lpGroupBg = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpGroupBg.setMargins((int) (circleX - groupBg.getWidth() / 2), (int) (circleY - groupBg.getHeight() / 2), 0, 0);
		groupBg.setLayoutParams(lpGroupBg);
		groupBg.setVisibility(View.VISIBLE);
		
		FrameLayout.LayoutParams lpGroup = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With a lamp width of 114, the group icon's left edge is 67 px and the other lamp's 181
		// px left of the target centre.
		lpGroup.setMargins((int) (circleX - circle.getWidth() * 67 / 114), (int) (circleY - circle.getHeight() / 2), 0, 0);
		group.setLayoutParams(lpGroup);
		setGroupColor((int) (circleX - circle.getWidth() * 67 / 114));
		group.setVisibility(View.VISIBLE);
		
		FrameLayout.LayoutParams lpLamp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLamp.setMargins((int) (circleX - circle.getWidth() * 181 / 114), (int) (circleY - circle.getHeight() / 2), 0, 0);
		circle.setLayoutParams(lpLamp);
		
		setLampTextColor(circle, circleX - circle.getWidth() * 181 / 114);
	}
	
	/**
	 * Clamps the merge target so the group background, centred on it, stays inside the background
	 * layout.
	 */
	private void setTippingPoint() {
		if (circleX < groupBg.getWidth() / 2) {
			circleX = groupBg.getWidth() / 2;
		}
		if (circleX > layout.getWidth() - groupBg.getWidth() / 2) {
			circleX = layout.getWidth() - groupBg.getWidth() / 2;
		}
		if (circleY < groupBg.getHeight() / 2) {
			circleY = groupBg.getHeight() / 2;
		}
		if (circleY > layout.getHeight() - groupBg.getHeight() / 2) {
			circleY = layout.getHeight() - groupBg.getHeight() / 2;
		}
		
	}
	
	/**
	 * Past the middle of the lamp's travel the label and the shared ring turn black, before it
	 * white.
	 */
	private void setLampTextColor(TextView lamp, float x) {
		if (x > (layout.getWidth() - lamp.getWidth()) / 2) {
			circleView.setCircleColor(Color.BLACK);
			lamp.setTextColor(getResources().getColor(android.R.color.black));
		} else {
			circleView.setCircleColor(Color.WHITE);
			lamp.setTextColor(getResources().getColor(android.R.color.white));
		}
	}
	
	/**
	 * Same halfway rule as setLampTextColor, switching the group icon image and the ring colour.
	 */
	private void setGroupColor(float x) {
		if (x > (layout.getWidth() - group.getWidth()) / 2) {
			circleView.setCircleColor(Color.BLACK);
			group.setImageResource(R.drawable.lamp_group_black_icon);
		} else {
			circleView.setCircleColor(Color.WHITE);
			group.setImageResource(R.drawable.lamp_group_white_icon);
		}
	}
	
	/**
	 * Callbacks for touch-down with the item number (1, 2 or 3 for the group), release, and level
	 * changes from 0 to 255 during a drag.
	 */
	public interface OnColorChooseListener {
		public void onDwon(int lampNumber);
		public void onUp();
		public void onMove(int lampNumber, int size);
	}
}
