/*
 * Grid of room cells built from a RoomInfo's room list, with a trailing add cell outside edit
 * mode. Each cell is half the screen wide, with an image 15/16 as tall. It shows either a preset
 * picture chosen by room type or a photo from the room's file path. setData must come before
 * removeRoom, addRoom or a click, since they read roomInfo directly. Each mutator changes the
 * caller's list in place and calls notifyDataSetChanged so the grid rereads it. Clicks on the
 * extra cell go to onAddClick, other clicks to onRoomClick.
 */
package com.example.singecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.singecolor.R;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.util.ImageLoader;

public class RoomGrid extends GridView {

	private RoomInfo roomInfo;

	private RoomAdapter adapter;

	private int cellWidth;
	private FrameLayout.LayoutParams lp;

	private boolean isEdit=false;

	/**
	 * Preset pictures indexed by room type. Type -1 uses the new-room picture, and types at or
	 * beyond this length show the photo at the room's path.
	 */
	private int[] resId = { R.drawable.room_living_pic,R.drawable.room_childrenroom_pic,R.drawable.room_bedroom_pic,
			R.drawable.room_lounge_pic,R.drawable.room_studyroom_pic,R.drawable.room_restaurant_pic,};

	public interface OnRoomGridItemClickListener {
		public void onRoomClick(int position, RoomInfo.RoomData room);

		public void onAddClick();
	}
	private OnRoomGridItemClickListener onRoomGridItemClickListener;

	public RoomGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RoomGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoomGrid(Context context) {
		super(context);
		init();
	}

	public void setData(RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
		adapter.notifyDataSetChanged();
	}
	public void removeRoom(int postion){
		roomInfo.room.remove(postion);
		adapter.notifyDataSetChanged();
	}
	public void addRoom(RoomInfo.RoomData data){
		roomInfo.room.add(data);
		adapter.notifyDataSetChanged();
	}

	public void onRefresh() {
		adapter.notifyDataSetChanged();
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
		adapter.notifyDataSetChanged();
	}
	
	public boolean getIsEdit(){
		return this.isEdit;
	}

	public void setOnRoomGridItemClickListener(OnRoomGridItemClickListener onRoomGridItemClickListener) {
		this.onRoomGridItemClickListener = onRoomGridItemClickListener;
	}

	private void init() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		cellWidth = windowManager.getDefaultDisplay().getWidth() / 2;
		// A 1080-pixel-wide screen gives cells 540 wide with images 506 tall.
		lp = new FrameLayout.LayoutParams(cellWidth, cellWidth*15/16);
		adapter = new RoomAdapter();
		setAdapter(adapter);
		setOnItemClickListener(onItemClickListener);
	}
	
	private class RoomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
		    // the "add" cell is shown after the rooms unless in edit mode
		    return roomInfo != null ? roomInfo.room.size()+(isEdit?0:1):0;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no room behind it, so it yields Integer 0.
			return position < roomInfo.room.size() ? roomInfo.room.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_room, null);
				holder.img = (ImageView) convertView.findViewById(R.id.room_item_img);
				holder.edit = (ImageView) convertView.findViewById(R.id.room_item_edit);
				holder.name = (TextView) convertView.findViewById(R.id.room_item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Position equals the room count only for the add cell, which exists only outside edit
			// mode. Recycled views can come from either kind of cell, so each branch sets the
			// image, the edit mark and the name's visibility again.
			if (position==roomInfo.room.size()) {
				holder.img.setImageBitmap(null);
				holder.img.setBackgroundResource(R.drawable.room_btn_plus_normal);
				holder.edit.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
			} else {
				if(isEdit){
					holder.edit.setVisibility(View.VISIBLE);
				}else{
					holder.edit.setVisibility(View.GONE);
				}
				int type = roomInfo.room.get(position).type;
				if (type < resId.length) {
					holder.img.setImageBitmap(null);
					if (type==-1) {
						holder.img.setBackgroundResource(R.drawable.room_btn_newroom_normal);
					} else {
						holder.img.setBackgroundResource(resId[type]);
					}
					holder.name.setBackgroundColor(Color.TRANSPARENT);
					holder.name.setTextColor(getResources().getColor(R.color.black));
				} else {
					// Clears any preset background left by a recycled cell, so only the loaded
					// photo shows, sized to the cell.
					holder.img.setBackgroundResource(0);
					ImageLoader.setImageUri(holder.img, "file://" + roomInfo.room.get(position).path, R.drawable.room_bedroom_pic,cellWidth,cellWidth*15/16);
					holder.name.setBackgroundColor(getResources().getColor(R.color.green));
					// Alpha 75 of 255 keeps the green label strip mostly transparent over the
					// photo.
					holder.name.getBackground().setAlpha(75);
					holder.name.setTextColor(getResources().getColor(android.R.color.white));
				}
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(roomInfo.room.get(position).name);
			}
			// One shared LayoutParams gives every cell image the same size, whatever its picture.
			holder.img.setLayoutParams(lp);
			return convertView;
		}

		private class Holder {
			private ImageView img,edit;
			private TextView name;
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (onRoomGridItemClickListener != null) {
				// Same rule as getView: the index after the last room is the add cell.
				if(position==roomInfo.room.size()){
					onRoomGridItemClickListener.onAddClick();
				}else{
					onRoomGridItemClickListener.onRoomClick(position, roomInfo.room.get(position));
				}
			}
		}
	};
}
