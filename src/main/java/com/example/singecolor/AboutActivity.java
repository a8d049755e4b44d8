/*
 * Shows the about layout and closes the screen when its back view is tapped; the listener checks
 * the view id, so it ignores any other view it gets attached to.
 */
package com.example.singecolor;

import android.os.Bundle;
import android.view.View;

/**
 * 关于界面，从主界面侧边栏打开
 */
public class AboutActivity extends SCActivity {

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
		setContentView(R.layout.activity_about);
		findViewById(R.id.back).setOnClickListener(backClickListener);
	}
}
