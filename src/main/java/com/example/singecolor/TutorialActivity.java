/*
 * Shows a tutorial overlay in which tapping the room layer or either icon hides only that element,
 * and the "know" button closes the screen.
 */
package com.example.singecolor;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TutorialActivity extends SCActivity {

	private FrameLayout roomLayout;
	private ImageView configure;
	private ImageView search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial);

		roomLayout = (FrameLayout) findViewById(R.id.tutorial_room);
		roomLayout.setOnClickListener(roomClickListener);

		configure = (ImageView) findViewById(R.id.tutorial_configure);
		configure.setOnClickListener(configureClickListener);

		search = (ImageView) findViewById(R.id.tutorial_search);
		search.setOnClickListener(searchClickListener);

		findViewById(R.id.tutorial_know).setOnClickListener(knowClickListener);

	}

	/**
	 * 房间页面的点击事件
	 */
	private View.OnClickListener roomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Hiding uses GONE, so the element also gives up its layout space, and nothing on this
			// screen brings it back.
			roomLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * configure按钮的点击事件
	 */
	private View.OnClickListener configureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			configure.setVisibility(View.GONE);
		}
	};

	/**
	 * search按钮的点击事件
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			search.setVisibility(View.GONE);
		}
	};

	/**
	 * 了解按钮的点击事件
	 */
	private View.OnClickListener knowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Closing returns to whichever screen opened the tutorial.
			finish();
		}
	};
}
