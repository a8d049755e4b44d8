/*
 * Lists a room's scenarios so that one can be picked, marking the chosen row through its
 * ChangeView and keeping that row's index in position. setData installs the list and an initial
 * selection. Tapping a row moves the selection and redraws all rows, and getPosition reports the
 * current choice. Each row shows a built-in icon or an image loaded from the scenario's file path,
 * along with its name and how many lamps it lights.
 */
package com.example.singecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.singecolor.R;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.util.ImageLoader;

import java.util.List;

public class TimingSceneList extends ListView {
	private SceneAdapter adapter;
	private List<RoomInfo.ScenarioData> scenario;
	/**
	 * Built-in icons indexed by scenario type; types from resids.length upward use a custom image
	 * instead.
	 */
	int[] resids={R.drawable.scene_btn_home_normal,R.drawable.scene_btn_goout_normal,R.drawable.scene_btn_read_normal,
			R.drawable.scene_btn_tv_normal,R.drawable.scene_btn_receivevisitor_normal,R.drawable.scene_btn_rest_normal,
			R.drawable.scene_btn_play_normal,R.drawable.scene_btn_easy_normal,R.drawable.scene_btn_work_normal};
	/**
	 * Index of the selected scenario; it starts at 0.
	 */
	private int position;

	public TimingSceneList(Context context) {
		super(context);
		init();
	}

	public TimingSceneList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimingSceneList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setData(List<RoomInfo.ScenarioData> scenario,int position) {
		this.scenario=scenario;
		// A position at or past the list size is ignored and the previous selection is kept;
		// setting the adapter again rebuilds every row.
		if(position<scenario.size()) this.position=position;
		this.setAdapter(adapter);
	}

	public int getPosition() {
		return position;
	}
	
	private void init() {
		adapter = new SceneAdapter();
	}

	// 情景Adapter
		private class SceneAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return scenario==null ? 0 : scenario.size();
			}

			@Override
			public Object getItem(int position) {
				return scenario.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder h;
				if (convertView == null) {
					h = new Holder();
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_timingscene_item, null);
					h.layout=(LinearLayout) convertView.findViewById(R.id.timingscene_item_layout);
					h.sceneImg=(ImageView) convertView.findViewById(R.id.timingscene_item_img);
					h.sceneName=(TextView) convertView.findViewById(R.id.timingscene_item_name);
					h.lampNumber=(TextView) convertView.findViewById(R.id.timingscene_item_lampnumber);
					h.change=(ChangeView) convertView.findViewById(R.id.timingscene_item_choose);
					convertView.setTag(h);
				} else {
					h = (Holder) convertView.getTag();
				}
				//setting view
				if(scenario.get(position).type<resids.length) h.sceneImg.setImageResource(resids[scenario.get(position).type]);
				else ImageLoader.setImageUri(h.sceneImg,"file://"+scenario.get(position).path,R.drawable.icon_plus);
					
				h.sceneName.setText(scenario.get(position).name);
				
				// A lamp counts when its brightness is above zero; four lit lamps show the
				// all-lamps label, and two lit lamps show 2.
				int litLamps=0;
				if (scenario.get(position).lamp1Brightness>0) litLamps++;
				if (scenario.get(position).lamp2Brightness>0) litLamps++;
				if (scenario.get(position).lamp3Brightness>0) litLamps++;
				if (scenario.get(position).lamp4Brightness>0) litLamps++;
				h.lampNumber.setText(litLamps==4?"所有灯" :(litLamps + " 盏灯"));
				
				// The parameter position shadows the field, so the selection is read through
				// TimingSceneList.this.
				if (TimingSceneList.this.position==position) h.change.setChecked(true);
				else h.change.setChecked(false);
				
				h.layout.setTag(position);
				h.layout.setOnClickListener(onClickListener);
				return convertView;
			}
			
			private class Holder {
				private LinearLayout layout;
				private ImageView sceneImg;
				private TextView sceneName;
				private TextView lampNumber;
				private ChangeView change;
			}
			
			/**
			 * 点击监听
			 */
			private View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Here position is the outer list's field, so a tap replaces the selection and
					// the invalidation redraws every row with only the new one checked.
					position=(Integer) v.getTag();
					notifyDataSetInvalidated();
				}
			};
			
		}

}
