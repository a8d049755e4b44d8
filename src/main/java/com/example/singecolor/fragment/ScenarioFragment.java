/*
 * Shows one room's lighting scenarios in a grid and lets the user apply, add, rename, edit or
 * delete them. The room is picked by roomPosition from the shared RoomManage data, and the grid
 * reads that room's scenarioDatas list directly, so any change to the list followed by
 * notifyDataSetChanged shows in the grid. In normal mode a tap applies a scenario through
 * setLampLight, which copies its values into the room, highlights the cell and sends a
 * LampLightInfo through the SingleColorController. In edit mode a tap opens ChooseDialog, and its
 * callbacks lead to rename, edit or delete, each of which saves through RoomManage.
 */
package com.example.singecolor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.singecolor.R;
import com.example.singecolor.ScenarioEditActivity;
import com.example.singecolor.TimingActivity;
import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.dialog.ChooseDialog;
import com.example.singecolor.dialog.RenameDialog;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.util.ImageLoader;
import com.soldanix.singlecolor.bean.LampLightInfo;
import com.soldanix.singlecolor.bean.SingleColorController;
import com.soldanix.singlecolor.bean.SingleColorNetManager;

import java.util.List;

public class ScenarioFragment extends Fragment
{
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	// Read from the arguments rather than relying on the field, so a fragment rebuilt through the
	// no-argument constructor still finds its room.
	roomPosition = getArguments().getInt("roomPosition");
	WindowManager wm = getActivity().getWindowManager();
	int width = wm.getDefaultDisplay().getWidth();
	// Worked example for a 1080 px wide screen: layoutW = 1080*19/40 = 513 and padding = 27, so
	// two cells of 513 plus two margins of 27 add up to 1080. layoutH is then (513-54)*383/570 +
	// 54 = 308 + 54 = 362.
	layoutW = width * 19 / 40;
	padding = width / 40;
	// 条目高度按570x383的宽高比计算
	layoutH = (layoutW - padding * 2) * 383 / 570 + padding * 2;
	isInEditMode = false;
	singleColorController = SingleColorNetManager.getInstance(getActivity()).getSingleColorController();
	roomManage = RoomManage.getInstance();
	View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_scenario, null);
	TextView title = (TextView) view.findViewById(R.id.scenario_title);
	title.setText(roomManage.getRoomInfo(getActivity()).room.get(roomPosition).name);
	// This is the same list object held by RoomManage, not a copy taken here, so removals and
	// renames below change the stored room data.
	scenarioDatas = roomManage.getRoomInfo(getActivity()).room.get(roomPosition).scenarioDatas;
	scenarioAdapter = new ScenarioAdapter();
	scenario = (GridView) view.findViewById(R.id.scenario_grid);
	scenario.setSelector(new ColorDrawable(Color.TRANSPARENT));
	scenario.setOnItemClickListener(itemClickListener);
	// 保存的选中位置比列表下标大1，0表示未选中
	scenarioAdapter.setSelectedPostition(roomManage.getRoomInfo(getActivity()).room.get(roomPosition).selectedPostition - 1);
	// The selection has to be set before the adapter is attached so that the first layout already
	// shows the highlight.
	scenario.setAdapter(scenarioAdapter);
	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scenario.getLayoutParams();
	lp.setMargins(padding, padding, padding, padding);
	scenario.setLayoutParams(lp);
	complete = (Button) view.findViewById(R.id.scenario_complete);
	editLayout = (LinearLayout) view.findViewById(R.id.scenario_editlayout);
	clock = (ImageView) view.findViewById(R.id.scenario_clock);
	edit = (ImageView) view.findViewById(R.id.scenario_edit);
	complete.setOnClickListener(completeClickListener);
	clock.setOnClickListener(clockClickListener);
	edit.setOnClickListener(editClickListener);
	view.findViewById(R.id.back).setOnClickListener(backClickListener);
	return view;
    }

    @Override
    public void onResume()
    {
	super.onResume();
	// Redraws on every return, so the grid shows whatever is in the shared list and the selection
	// at that moment.
	scenarioAdapter.notifyDataSetChanged();
    }

    /**
     * The position is kept both in the field and in the arguments bundle, and onCreateView reads
     * it back from the bundle.
     */
    public ScenarioFragment(int roomPosition)
    {
	super();
	this.roomPosition = roomPosition;
	Bundle arguments = new Bundle();
	arguments.putInt("roomPosition", roomPosition);
	setArguments(arguments);
    }

    /** The system recreates the fragment through this constructor, with the arguments kept. */
    public ScenarioFragment()
    {
    }

    private ScenarioAdapter scenarioAdapter;
    private GridView scenario;
    private ImageView clock, edit;
    private RoomManage roomManage;
    private int padding, layoutW, layoutH;
    private SingleColorController singleColorController;
    private int roomPosition;
    private Button complete;
    private LinearLayout editLayout;
    /**
     * Carries the grid position from renameClick to onSureClickListener, because the rename
     * dialog's callback only receives the new name.
     */
    private int renamePosition;
    /**
     * When true, getCount leaves out the trailing plus cell and getView shows the edit badge on
     * each scenario.
     */
    private boolean isInEditMode;
    private List<RoomInfo.ScenarioData> scenarioDatas;
    // 0回家1出门2读书3娱乐4会客5休息6游戏7轻松8工作
    int resids[] = { R.drawable.scene_btn_home_normal, R.drawable.scene_btn_goout_normal, R.drawable.scene_btn_read_normal,
	    R.drawable.scene_btn_tv_normal, R.drawable.scene_btn_receivevisitor_normal, R.drawable.scene_btn_rest_normal,
	    R.drawable.scene_btn_play_normal, R.drawable.scene_btn_easy_normal, R.drawable.scene_btn_work_normal };
    /**
     * Positions 0 to size-1 are scenarios and position size is the plus cell. The plus cell only
     * exists outside edit mode, so the first branch can only fire in normal mode.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	    if (position == scenarioDatas.size())
	    {
		Intent intent = new Intent(getActivity(), ScenarioEditActivity.class);
		intent.putExtra("room", roomPosition);
		// A scenario index of -1 asks the editor for a new scenario instead of an existing one.
		intent.putExtra("scenario", -1);
		startActivity(intent);
	    } else
	    {
		if (isInEditMode)
		{
		    // The flag is true for built-in scenarios, meaning types below resids.length, and
		    // false for custom ones.
		    ChooseDialog dialog = new ChooseDialog(scenarioDatas.get(position).type < resids.length);
		    dialog.show(getFragmentManager(), "");
		    dialog.setOnChooseClickList(onChooseClickListener, scenarioDatas.get(position).name, position); // 设置回调
		} else
		{
		    setLampLight(position);
		}
	    }
	}
    };
    private ChooseDialog.OnChooseClickListener onChooseClickListener = new ChooseDialog.OnChooseClickListener()
    {
	@Override
	public void renameClick(int position, String name)
	{
	    renamePosition = position;
	    RenameDialog dialog = new RenameDialog();
	    dialog.setCreateHint(name);
	    dialog.setOnSureClickListener(onSureClickListener);
	    dialog.show(getFragmentManager(), "");
	}

	@Override
	public void editClick(int position)
	{
	    // The scenario is applied to the lamps and marked selected before the editor opens.
	    setLampLight(position); // 改变灯光亮度
	    Intent intent = new Intent(getActivity(), ScenarioEditActivity.class);
	    intent.putExtra("room", roomPosition);
	    intent.putExtra("scenario", position);
	    startActivity(intent);
	}

	@Override
	public void delClick(final int position)
	{
	    new AlertDialog.Builder(getActivity()).setTitle("确定要删除该场景？").setPositiveButton("确定", new DialogInterface.OnClickListener()
	    {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		    // Removing an item shifts the indices of the items after it. For that reason the saved
		    // selection is reset to 0, meaning none, and the adapter highlight is cleared before
		    // saving.
		    scenarioDatas.remove(position);
		    roomManage.getRoomInfo(getActivity()).room.get(roomPosition).selectedPostition = 0;
		    scenarioAdapter.setSelectedPostition(-1);
		    scenarioAdapter.notifyDataSetChanged();
		    roomManage.saveRoom(getActivity());
		}
	    }).setNegativeButton("取消", null).show();
	}
    };
    private RenameDialog.OnSureClickListener onSureClickListener = new RenameDialog.OnSureClickListener()
    {
	@Override
	public void onClick(String name)
	{
	    // Writes into the shared list and then saves. The grid is refreshed so that a custom
	    // scenario's name label changes.
	    scenarioDatas.get(renamePosition).name = name;
	    roomManage.saveRoom(getActivity());
	    scenarioAdapter.notifyDataSetChanged();
	}
    };
    private View.OnClickListener editClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // Edit mode hides the clock/edit bar and shows the complete button. completeClickListener
	    // reverses both and leaves edit mode.
	    editLayout.setVisibility(View.GONE);
	    complete.setVisibility(View.VISIBLE);
	    isInEditMode = true;
	    scenarioAdapter.notifyDataSetChanged();
	}
    };
    private View.OnClickListener clockClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    Intent intent = new Intent(getActivity(), TimingActivity.class);
	    intent.putExtra("room", roomPosition);
	    startActivity(intent);
	}
    };
    private View.OnClickListener completeClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    complete.setVisibility(View.GONE);
	    editLayout.setVisibility(View.VISIBLE);
	    isInEditMode = false;
	    scenarioAdapter.notifyDataSetChanged();
	}
    };
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    getActivity().finish();
	}

    };

    /**
     * 点击Grid条目篮框相关
     */
    private class ScenarioAdapter extends BaseAdapter
    {

	public ScenarioAdapter()
	{
	}

	@Override
	public int getCount()
	{
	    // Example with three scenarios: 4 cells in normal mode, 3 in edit mode.
	    return scenarioDatas.size() + (isInEditMode ? 0 : 1);
	}

	@Override
	public Object getItem(int position)
	{
	    return scenarioDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
	    return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    Holder holder;
	    // Recycled cells keep their Holder in the view tag. Every branch below therefore sets
	    // visibility, alpha and image both ways, so a reused cell keeps nothing from its last
	    // position.
	    if (convertView == null)
	    {
		holder = new Holder();
		convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_scenario, null);
		holder.bg = (FrameLayout) convertView.findViewById(R.id.scenario_item_bg);
		holder.img = (ImageView) convertView.findViewById(R.id.scenario_item_img);
		holder.edit = (ImageView) convertView.findViewById(R.id.scenario_item_edit);
		holder.name = (TextView) convertView.findViewById(R.id.scenario_item_name);
		convertView.setTag(holder);
	    } else
	    {
		holder = (Holder) convertView.getTag();
	    }
	    if (isInEditMode && position != scenarioDatas.size())
	    {
		holder.edit.setVisibility(View.VISIBLE);
	    } else
	    {
		holder.edit.setVisibility(View.GONE);
	    }
	    if (selectedPosition == position)
	    {
		// The highlight comes from the background drawable's alpha, fully opaque for the selected
		// cell and fully transparent for the others. Because selectedPosition starts at -1, no
		// cell is highlighted by default.
		holder.bg.getBackground().setAlpha(255); // 0-255
	    } else
	    {
		holder.bg.getBackground().setAlpha(0); // 0-255
	    }
	    // The plus cell has no name label and always shows the plus icon.
	    if (position == scenarioDatas.size())
	    {
		holder.name.setVisibility(View.GONE);
		holder.img.setImageResource(R.drawable.icon_plus);
	    } else
	    {
		// A type below resids.length picks a built-in picture and hides the name. Any larger type
		// is a custom scenario that shows its name and loads its image from the stored file path.
		if (scenarioDatas.get(position).type < resids.length)
		{
		    holder.img.setImageResource(resids[scenarioDatas.get(position).type]);
		    holder.name.setVisibility(View.GONE);
		} else
		{
		    holder.name.setText(scenarioDatas.get(position).name);
		    holder.name.setVisibility(View.VISIBLE);
		    ImageLoader.setImageUri(holder.img, "file://" + scenarioDatas.get(position).path, R.drawable.icon_plus);
		}
	    }
	    // Size and padding are applied on every call, including to recycled cells, using the
	    // values worked out in onCreateView.
	    AbsListView.LayoutParams layoutLp = new AbsListView.LayoutParams(layoutW, layoutH);
	    holder.bg.setLayoutParams(layoutLp);
	    holder.bg.setPadding(padding, padding, padding, padding);
	    return convertView;
	}

	private int selectedPosition = -1;

	/**
	 * Takes a grid index, not the stored value, which is one larger. Pass -1 to highlight nothing.
	 */
	public void setSelectedPostition(int selectedPostition)
	{
	    this.selectedPosition = selectedPostition;
	}

	private class Holder
	{
	    FrameLayout bg;
	    ImageView img, edit;
	    TextView name;

	}

    }

    private void setLampLight(int position)
    {
	// Copies the scenario's brightness, warm-white, y and group values onto the room, so the
	// room's current state matches the chosen scenario.
	RoomInfo.ScenarioData scenarioData = roomManage.getRoomInfo(getActivity()).room.get(roomPosition).scenarioDatas.get(position);
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp1Brightness = scenarioData.lamp1Brightness;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp2Brightness = scenarioData.lamp2Brightness;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp3Brightness = scenarioData.lamp3Brightness;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp4Brightness = scenarioData.lamp4Brightness;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp3WW = scenarioData.lamp3WW;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp4WW = scenarioData.lamp4WW;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).y1 = scenarioData.y1;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).y2 = scenarioData.y2;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).y3 = scenarioData.y3;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).y4 = scenarioData.y4;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).amingIsGroup = scenarioData.amingIsGroup;
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).colorIsGroup = scenarioData.colorIsGroup;
	// Stored one above the grid index, matching how onCreateView reads it back.
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).selectedPostition = position + 1;
	scenarioAdapter.setSelectedPostition(position);
	scenarioAdapter.notifyDataSetChanged();
	// 发送设置灯光信息
	LampLightInfo lightInfo = new LampLightInfo();
	// The packet takes the room id and its lamp-exists flags from the room, and brightness and
	// warm-white from the scenario. The y values and group flags copied above are not sent.
	lightInfo.room = roomManage.getRoomInfo(getActivity()).room.get(roomPosition).id;
	lightInfo.lamp1 = roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp1IsExist;
	lightInfo.lamp2 = roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp2IsExist;
	lightInfo.lamp3 = roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp3IsExist;
	lightInfo.lamp4 = roomManage.getRoomInfo(getActivity()).room.get(roomPosition).lamp4IsExist;
	lightInfo.lamp1Brightness = scenarioData.lamp1Brightness;
	lightInfo.lamp2Brightness = scenarioData.lamp2Brightness;
	lightInfo.lamp3Brightness = scenarioData.lamp3Brightness;
	lightInfo.lamp4Brightness = scenarioData.lamp4Brightness;
	lightInfo.lamp3WW = scenarioData.lamp3WW;
	lightInfo.lamp4WW = scenarioData.lamp4WW;
	singleColorController.sendLampLight(lightInfo);
    }

    /**
     * 清除已选中的场景
     */
    public void setCloseOrOpen(int type)
    {

	// Clears the highlight both in the room data and in the adapter. The type argument is not
	// read.
	roomManage.getRoomInfo(getActivity()).room.get(roomPosition).selectedPostition = -1;
	scenarioAdapter.setSelectedPostition(-1);
	scenarioAdapter.notifyDataSetChanged();
    }
}
