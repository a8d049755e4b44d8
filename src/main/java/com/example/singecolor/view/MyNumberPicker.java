/*
 * Draws a vertical wheel of zero-padded numbers from 00 up to max-1 that the user can drag or
 * fling, and that then snaps to a whole row. Touch events and both Scrollers write one pixel
 * offset, s. move() turns s into whole-row steps on position and keeps only the part-row remainder
 * in s, so onDraw just shifts every row by s. When a fling ends, computeScroll starts the snap,
 * and a new touch aborts both. Values wrap around the list in both directions.
 */
package com.example.singecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import com.example.singecolor.R;

import java.util.ArrayList;
import java.util.List;

public class MyNumberPicker extends View {
	
	/**
	 * 几个显示的数字
	 * 必须设置为基数
	 */
	private int displaysNumber=5;
	
	/**
	 * 上一个最大值，下一个最小值
	 */
	private int max=10;
	
	
	private Paint paint;
	/**
	 * v is the latest vertical velocity in pixels per second, s the scroll offset in pixels,
	 * beforS the offset when the finger went down and downY that touch's y.
	 */
	private float v,width,heigth,s,beforS,downY;
	
	private List<String> list;
	
	private Scroller inertiaScroller,resetScroller;
	
	private float inertiaS,resetS;
	
	/**
	 * index is the value that the current drag, fling or snap is counted from. position is the
	 * value in the centre row and can be negative until getValue or onDraw wraps it.
	 */
	private int index,position;
	
	private VelocityTracker vTracker = null; 
	
	private boolean isReset=false;
	
	private boolean isStopScoll=false;
	
	private int textColor;
	
	public MyNumberPicker(Context context) {
		super(context);
		init();
	}

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setTextColor(int color){
		textColor=color;
	}
	
	/**
	 * 设置数值
	 * @param value
	 */
	public void setValue(int value){
		position=value;
		invalidate();
	}
	
	/**
	 * 获取数值
	 * @return
	 */
	public int getValue(){
		// Java's % keeps the sign, so a negative position is shifted into range: -3 with 10 items
		// stays -3, then becomes 7.
		position %= list.size();
		if (position < 0) {
			position += list.size();
		}
		return position;
	}
	
	/**
	 * 设置最高到几？
	 * @param max
	 */
	public void setMax(int max){
		this.max=max;
		list.clear();
		for(int i=0;i<this.max;i++){
			list.add(i<10?"0"+i:""+i);
		}
	}
	
	private void init(){
		list=new ArrayList<String>();
		for(int i=0;i<max;i++){
			list.add(i<10?"0"+i:""+i);
		}
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		textColor=getResources().getColor(R.color.gray_text);
		Interpolator interpolator=new OvershootInterpolator(); 
		inertiaScroller=new Scroller(getContext(), interpolator);
		resetScroller=new Scroller(getContext());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width=getMeasuredWidth();
		heigth=getMeasuredHeight();
		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			v=0;
			inertiaScroller.abortAnimation();
			resetScroller.abortAnimation();
			// The stopped fling must not start its snap under the finger.
			isReset=false;
			downY=event.getY();
			beforS=s;
			index=position;
			if(vTracker == null) {  
				 vTracker = VelocityTracker.obtain();
			 } else {  
				 vTracker.clear();  
			 }  
			vTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			vTracker.recycle();  
			vTracker = null;
			inertiaScroll();
			break;

		case MotionEvent.ACTION_MOVE:
			vTracker.addMovement(event);  
			vTracker.computeCurrentVelocity(1000);  
			v=vTracker.getYVelocity();
			// s is the whole drag distance since ACTION_DOWN, not the step since the last move, so
			// move() can recompute position from index each time.
			s=event.getY()-downY+beforS;
			move();
			invalidate();
			break;
		}
		return true;
	}
	

	/**
	 * 惯性滚动
	 */
	private void inertiaScroll() {
		index=position;
		// Below 200 px/s the wheel only snaps. Otherwise a fling runs whose distance is capped at
		// the speed in pixels, and computeScroll applies v's sign later.
		if(v<200&&v>-200){
			reSet();
		}else{
			inertiaS=s;
			inertiaScroller.fling(0, 0, 0, (int) Math.abs(v), 0, 0, 0, (int) Math.abs(v)); 
		}
		invalidate();
		
	}
	
	/**
	 * 内部复位
	 */
	private void reSet(){
		int dy;
		resetS=s;
		// Past half a row the wheel completes the step; otherwise it returns to 0. With height 500
		// a row is 100, and s 60.7 gives dy 39 and resetS 61, so the scroll ends at exactly 100.
		// Recomputing resetS from the truncated dy is what makes the end land on the row edge.
		if(s>heigth/(displaysNumber*2)){
			dy=(int) (heigth/displaysNumber-s);
			resetS=heigth/displaysNumber-dy;
		}else if(s<-heigth/(displaysNumber*2)){
			dy=(int) (-heigth/displaysNumber-s);
			resetS=-heigth/displaysNumber-dy;
		}else{
			dy=(int) (-s);
			resetS=-dy;
		}
		
		resetScroller.startScroll(0, 0, 0, dy);
	}

	
	@Override
	public void computeScroll() {
		//惯性滚动
		if(inertiaScroller.computeScrollOffset()){
			isReset=true;
			if(v>0){
				 s = inertiaS+inertiaScroller.getCurrY();
			}else{
				 s = inertiaS-inertiaScroller.getCurrY();
			}
			move();
			postInvalidate();
		}else{
			if(isReset){
				isReset=false;
				index=position;
				reSet();		
				postInvalidate();
			}
		}
		//复位滚动
		if(resetScroller.computeScrollOffset()){
			isStopScoll=true;
			s = resetS+resetScroller.getCurrY();
			move();
			postInvalidate();
		}else{
			if(isStopScoll){
				isStopScoll=false;
			}
		}

		super.computeScroll();
	}
	
	/**
	 * 移动
	 */
	private void move(){
		// With height 500 and five rows, s 250 sets position to index minus 2 and leaves s at 50;
		// dragging down shows smaller values.
		position = index - (int) (s*displaysNumber/heigth);
		position %= list.size();
		s%=heigth/displaysNumber;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(width==0||heigth==0){
			return;
		}
		// Two extra rows are drawn, one just above and one just below the view, so rows sliding in
		// by s are already filled.
		for(int i=0;i<displaysNumber+2;i++){
			if(i==displaysNumber/2+1){
				paint.setTextSize(heigth/(displaysNumber*2));
				paint.setColor(getResources().getColor(R.color.green));
			}else{
				paint.setTextSize(heigth/(displaysNumber*3));
				paint.setColor(textColor);
			}
			// For the middle row this is position itself. Below 0 it wraps: with 10 items, -1
			// becomes 9, and -10 becomes 10, which the next check turns into 0.
			int location=position+i-displaysNumber/2-1;
			if (location < 0) {
				location = location % list.size() + list.size();
			}
			if (location == list.size()) {
				location = 0;
			}
			if (location > list.size() - 1) {
				location %= list.size();
			}
		    Paint.FontMetricsInt fmi =paint.getFontMetricsInt();
			// Row i is centred at heigth*i/displaysNumber minus half a row, plus s; with height
			// 500, row 3 lands at 250. Subtracting half of top plus bottom centres the text on
			// that line.
			float y=heigth*i/displaysNumber-heigth/(displaysNumber*2)+s-fmi.top/2.0f-fmi.bottom/2.0f;
			canvas.drawText(list.get(location),width/2,y,paint);
		}
	}

}
