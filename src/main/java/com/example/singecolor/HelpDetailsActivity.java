/*
 * Shows up to three stacked help images for the entry chosen by the "type" extra and scales each
 * image's height to the screen width. resIds and heights are parallel tables: the row for a type
 * lists its images and their heights at a width of 640, so matching rows must have the same
 * length. No row may be longer than three, since only three ImageViews exist.
 */
package com.example.singecolor;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HelpDetailsActivity extends SCActivity {
	//帮助详细界面各个图片的id数组
	private int [][]resIds = new int[][]{
		{R.drawable.direction_bg_1},
		{R.drawable.direction_bg_2_1_android,R.drawable.direction_bg_2_2_android},
		{R.drawable.direction_bg_3_1_android,R.drawable.direction_bg_3_2_android},
		{R.drawable.direction_bg_4},
		{R.drawable.direction_bg_5_1_android,R.drawable.direction_bg_5_2_android,R.drawable.direction_bg_5_3_android},
		{R.drawable.direction_bg_6_1_android,R.drawable.direction_bg_6_2_android},
		{R.drawable.direction_bg_7_1_android,R.drawable.direction_bg_7_2_android},
		{R.drawable.direction_bg_8}			
	};
	//帮助详细界面各个图片在640宽度下的高度数组
	private int [][]heights = new int[][]{
		{1219},
		{1085,1236},
		{1218,1300},
		{1145},
		{982,808,888},
		{1082,879},
		{957,1219},
		{1008}			
	};
	//帮助详细界面显示帮助详细信息图片的ImageView
	private ImageView []imgs = new ImageView[3];
	//帮助详细界面显示帮助详细信息图片的ImageView的id
	private int []ids = new int[]{
			R.id.helpdetails_img1,
			R.id.helpdetails_img2,
			R.id.helpdetails_img3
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
		setContentView(R.layout.activity_helpdetails);
		int type = getIntent().getExtras().getInt("type");
		WindowManager wm = getWindowManager();
		// Example: a 1080-pixel-wide screen gives a rate of 1.6875, so a 1219-high image becomes
		// (int)2057.06 = 2057.
		double rate = 1.0*wm.getDefaultDisplay().getWidth()/640;
		for(int i=0;i<resIds[type].length;i++){
			//显示帮助详细信息图片
			imgs[i] = (ImageView)findViewById(ids[i]);
			// ImageViews past the row length are not touched and keep the visibility set by the
			// layout.
			imgs[i].setVisibility(View.VISIBLE);
			imgs[i].setBackgroundResource(resIds[type][i]);
			//根据这个比率动态修改高度
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(heights[type][i]*rate));
			imgs[i].setLayoutParams(lp);
		}
		findViewById(R.id.back).setOnClickListener(backClickListener);
	}
}
