/*
 * ViewPager whose paging can be switched off with setIsTurn(false). Then both touch hooks return
 * false, so the pager neither intercepts nor consumes touches, and its child views still receive
 * them.
 */
package com.example.singecolor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	
	private boolean isTurn=true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}
	
	public void setIsTurn(boolean isTurn){
		this.isTurn=isTurn;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!isTurn){
			return isTurn;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isTurn){
			return isTurn;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
}
