/*
 * Shows a four-page introduction in a ViewPager, then opens NOConnectionAcitivity. onCreate
 * inflates every page up front into views; the adapter only adds those views to its container and
 * removes them again. Each page shows one picture scaled to the screen width, and the last page
 * also shows the enter button. A row of disabled radio buttons serves as the page indicator, and
 * the page change listener checks the one for the selected page.
 */
package com.example.singecolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 应用的引导页
 * 
 */
public class GuideActivity extends SCActivity {
	/**
	 * The length of this array sets the page count; imgsId is read with the same index, so it
	 * needs at least as many entries.
	 */
	private int[] resource = new int[]{
			R.layout.fragment_guide,
			R.layout.fragment_guide,
			R.layout.fragment_guide,
			R.layout.fragment_guide,//每个数对应于一个layout文件，用来生成对应页面的View
	};
	
	private int[] imgsId = new int[]{
			R.drawable.prologue_pic_1,
			R.drawable.prologue_pic_2,
			R.drawable.prologue_pic_3,
			R.drawable.prologue_pic_4
	};
	/**
	 * These sizes come from resource.length, so resource must stay declared above them; field
	 * initializers run in order.
	 */
	private View views[] = new View[resource.length];
	private RadioButton rb[] = new RadioButton[resource.length];
	 private View.OnClickListener experienceClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GuideActivity.this, NOConnectionAcitivity.class);
			startActivity(intent);
			// finish() closes the guide, so Back from the next screen does not return to it.
			finish();
		}
	};
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// position runs from 0 to getCount()-1, which matches the length of rb.
			rb[position].setChecked(true);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	/**
	 * The adapter creates no views. instantiateItem returns the prebuilt view as the page key, so
	 * isViewFromObject compares identity, and destroyItem only detaches the view, which stays in
	 * views for reuse.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public int getCount() {
			return resource.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views[position]);
			return views[position];
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = (ViewPager)findViewById(R.id.guide_viewpager);
		//把各页的View放到ViewPager中
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		for(int i=0;i<resource.length;i++){
			views[i] = LayoutInflater.from(this).inflate(resource[i], null);//inflate()创建一个View,存在views[i]中，
			//调用LayoutInflater的inflate()方法可以把布局文件转换成View
			ImageView img = (ImageView)views[i].findViewById(R.id.guide_img);
			img.setImageResource(imgsId[i]);
			// Integer math with the multiplication first keeps the picture's 641:1137 ratio; e.g.
			// a width of 1080 gives 1080*1137/641 = 1915.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width*1137/641, Gravity.CENTER);
			//按屏幕宽度保持图片比例，避免失真
			img.setLayoutParams(lp);
			if(i==resource.length-1){
				//最后一个页面，显示进入按钮
				Button button = (Button)views[i].findViewById(R.id.guide_experience);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(experienceClickListener);
			}
		}
		RadioGroup group = (RadioGroup)findViewById(R.id.guide_tip);
		// Each indicator is 40 by 40 pixels; setEnabled(false) means only page changes move the
		// selection, not taps.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 40);
		for(int i=0;i<resource.length;i++){
			rb[i] = new RadioButton(this);
			rb[i].setBackgroundResource(R.drawable.tip);
			rb[i].setButtonDrawable(android.R.color.transparent);
			rb[i].setLayoutParams(lp);
			rb[i].setEnabled(false);
			group.addView(rb[i]);
		}
		// onPageSelected does not run for the first page, so its indicator is checked here.
		rb[0].setChecked(true);
	}
}
