package com.example.singecolor.info;

import java.io.Serializable;
import java.util.List;

/**
 * @explain 一个房间的信息
 * 
 */
public class RoomInfo implements Serializable{

	/**
	 * Changing this value makes RoomInfo objects serialized earlier unreadable, and the same holds
	 * for the nested classes' values.
	 */
	private static final long serialVersionUID = -7481487331459717239L;
	
	/**
	 * Stays null until assigned; nothing here creates the list.
	 */
	public List<RoomData> room;
	
	/**
	 * This is an inner (non-static) class, so each RoomData keeps a reference to a RoomInfo and
	 * must be created through one, as in info.new RoomData(). Serializing it also writes that
	 * enclosing RoomInfo.
	 */
	public class RoomData implements Serializable{		
		private static final long serialVersionUID = 1L;

		public int id;
		public String name; //名称
		public int type; //类型
		public boolean isConfiguration; //是否配置过
		public String path; //图标路径
		
		public boolean lamp1IsExist; //灯是否存在
		public String lamp1Name; //灯名称
		public int lamp1Brightness; //灯亮度

		public boolean lamp2IsExist; //灯是否存在
		public String lamp2Name; //灯名称
		public int lamp2Brightness; //灯亮度

		public boolean lamp3IsExist; //灯是否存在
		public String lamp3Name; //灯名称
		public int lamp3Brightness; //灯亮度
		public int lamp3WW; //灯分配

		public boolean lamp4IsExist; //灯是否存在
		public String lamp4Name; //灯名称
		public int lamp4Brightness; //灯亮度
		public int lamp4WW; //灯分配
		
		public List<ScenarioData> scenarioDatas; //场景数据
		public List<TimeData> timeDatas; //定时数据
		public int selectedPostition; //选中项
		public int y1; //直线1的Y轴的数值
		public int y2; //直线2的Y轴的数值
		public int y3; //直线3的Y轴的数值
		public int y4; //直线4的Y轴的数值
		
		public boolean colorIsGroup; //光控制是否群组
		public boolean amingIsGroup; //暖控制是否群组
	}
	
	/**
	 * Inner class like RoomData: it needs an enclosing RoomInfo to be created, and that RoomInfo
	 * is serialized along with it.
	 */
	public class ScenarioData implements Serializable{
		private static final long serialVersionUID = -8909576150887992157L;

		public String name; //名称
		public int type; //类型
		public String path; //图标路径
		
		public int lamp1Brightness; //灯亮度
		public int lamp2Brightness; //灯亮度
		public int lamp3Brightness; //灯亮度
		public int lamp3WW; //灯分配
		public int lamp4Brightness; //灯亮度
		public int lamp4WW; //灯分配
		
		public int y1; //直线1的Y轴的数值
		public int y2; //直线2的Y轴的数值
		public int y3; //直线3的Y轴的数值
		public int y4; //直线4的Y轴的数值
		
		public boolean colorIsGroup; //光控制是否群组
		public boolean amingIsGroup; //暖控制是否群组
	}
	
	/**
	 * Inner class like RoomData, with the same rules for creating and serializing it.
	 */
	public class TimeData implements Serializable{
		private static final long serialVersionUID = 4925435881083060714L;

		public boolean state; //状态
		public int type; //类型
		public int scenarioId; //情景id
		public boolean lamp1; //第一个灯开关
		public boolean lamp2; //第二个灯开关
		public boolean lamp3; //第三个灯开关
		public boolean lamp4; //第四个灯开关
		public boolean mon; //周一重复
		public boolean tue; //周二重复
		public boolean wed; //周三重复
		public boolean thu; //周四重复
		public boolean fri; //周五重复
		public boolean sat; //周六重复
		public boolean sun; //周日重复
		public int hour; //小时
		public int min; //分钟
	}
	
}
