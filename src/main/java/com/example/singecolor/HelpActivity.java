/*
 * Shows a list of eight help entries. Each entry opens HelpDetailsActivity with a "type" extra
 * from 0 to 7, and that extra picks which images the details screen shows. One listener serves all
 * entries and maps the clicked view's id to the index.
 */
package com.example.singecolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class HelpActivity extends SCActivity {
	/**
	 * 帮助条目点击监听，打开对应的帮助详情
	 */
	private View.OnClickListener helpClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HelpActivity.this,HelpDetailsActivity.class);
			// Only the eight help ids below are given this listener, so every click falls into one
			// case; the type value is the row index HelpDetailsActivity reads from its image
			// tables.
			switch(v.getId()){
			case R.id.help_1:
				intent.putExtra("type", 0);
				break;
			case R.id.help_2:
				intent.putExtra("type", 1);
				break;
			case R.id.help_3:
				intent.putExtra("type", 2);
				break;
			case R.id.help_4:
				intent.putExtra("type", 3);
				break;
			case R.id.help_5:
				intent.putExtra("type", 4);
				break;
			case R.id.help_6:
				intent.putExtra("type", 5);
				break;
			case R.id.help_7:
				intent.putExtra("type", 6);
				break;
			case R.id.help_8:
				intent.putExtra("type", 7);
				break;
			}
			startActivity(intent);
		}
	};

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
		setContentView(R.layout.activity_help);
		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.help_1).setOnClickListener(helpClickListener);
		findViewById(R.id.help_2).setOnClickListener(helpClickListener);
		findViewById(R.id.help_3).setOnClickListener(helpClickListener);
		findViewById(R.id.help_4).setOnClickListener(helpClickListener);
		findViewById(R.id.help_5).setOnClickListener(helpClickListener);
		findViewById(R.id.help_6).setOnClickListener(helpClickListener);
		findViewById(R.id.help_7).setOnClickListener(helpClickListener);
		findViewById(R.id.help_8).setOnClickListener(helpClickListener);
	}
}
