/*
 * Image-based toggle whose checked flag picks between the choice_press and choice_normal
 * drawables. It starts unchecked with the normal image, and setChecked keeps the flag and the
 * image in step.
 */
package com.example.singecolor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.singecolor.R;

/**
 * @explain 转换按钮
 * 
 */
public class ChangeView extends ImageView {

	private boolean checked; // 是否选中

	public ChangeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChangeView(Context context) {
		super(context);
		init();
	}

	// 初始化
	private void init() {
		setImageResource(R.drawable.choice_normal);
	}

	/**
	 * 设置选中
	 */
	public void setChecked(boolean checked) {
		// Setting the same state again still reloads the drawable.
		this.checked = checked;
		if (checked) {
			setImageResource(R.drawable.choice_press);
		} else {
			setImageResource(R.drawable.choice_normal);
		}
	}

	/**
	 * @return 获取是否选择
	 */
	public boolean isChecked() {
		return checked;
	}

}
