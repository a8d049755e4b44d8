/*
 * Shows a horizontal carousel of up to five images around a current index, taken from a list whose
 * entries are file paths starting with "/" or resource ids as decimal strings. While dragging,
 * moveImg turns the middle image's x into a count of images passed plus an offset within one slot,
 * and reassigns and resizes the images. On release the index is committed and a Timer posts a
 * message every 10 ms to the handler, which steps the offset one pixel toward rest. If anything
 * moved or changed, the handler then reports the index to onStop. All geometry derives from the
 * width measured on first layout.
 */
package com.example.singecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.singecolor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @explain 选择pager类图片
 * 
 */
public class ChooseImgView extends FrameLayout {

	//小图左
	private ImageView imgSmallLeft;
	//中图左
	private ImageView imgLeft;
	//大图
	private ImageView imgMiddle;
	//中图右
	private ImageView imgRight;
	//小图右
	private ImageView imgSmallRight;

	private List<String> paths; //图片路径
	private MyTimerTask myTimerTask; //自动运动
	private Timer timer;

	/** 小左图 */
	private Bitmap bitmapSmallLeft;
	/** 左图 */
	private Bitmap bitmapLeft;
	/** 放大图 */
	private Bitmap bitmapTop;
	/** 右图 */
	private Bitmap bitmapRight;
	/** 小右图 */
	private Bitmap bitmapSmallRight;

	/**
	 * Index of the middle image. It changes only through setValue, addImg and ACTION_UP, not
	 * during a drag, where the index shown is value - passedCount.
	 */
	private int value = 0; //当前值

	private boolean isLeft; //是否向左滚动
	private boolean isMove; //是否运动
	private int middleL; //按下时大图的X坐标
	/**
	 * Offset of the middle image from its rest x of W / 5 within the current slot, kept near -W /
	 * 20 .. W / 20 by moveImg; its sign sets the snap-back direction.
	 */
	private int move; //滑块偏移距离

	private int scroolStart; //滚动开始位置
	private int scroolStop; //滚动停止位置
	/**
	 * Images passed since the drag began, positive when dragging right; after release it keeps the
	 * drag's count until snap-back's moveImg sets it back to 0.
	 */
	private int passedCount; //滑动经过的图片数
	private FrameLayout layout; 
	private int width; //控件宽度
	private int downX; //下按点
	private OnChooseImgMoveListener onChooseImgMoveListener; //移动监听

	/**
	 * @param context
	 *            说明上下文
	 * @param attrs
	 *            属性集
	 * @param defStyle
	 *            主题样式
	 */
	public ChooseImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * @param context
	 *            说明上下文
	 * @param attrs
	 *            属性集
	 */
	public ChooseImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @param context
	 *            说明上下文
	 */
	public ChooseImgView(Context context) {
		super(context);
		init();
	}

	/**
	 * @param path
	 *            说明"/"开头表示文件，否则从资源文件里读
	 */
	public void addImg(String path) {
		paths.add(path);
		setValue(paths.size() - 1); //设置当前值
	}

	public int getPathLenth() {
		return paths.size();
	}

	public String getPath() {
		return paths.get(value);
	}

	/**
	 * 设置图片
	 * @param ids
	 *            图片资源id
	 */
	public void setCreateImg(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			// Stored as decimal strings so setImg can parse them back with Integer.parseInt; value
			// is left as it is and only the three inner images are refreshed.
			paths.add(ids[i] + "");
		}
		setImg(imgLeft, value - 1, bitmapLeft);
		setImg(imgMiddle, value, bitmapTop);
		setImg(imgRight, value + 1, bitmapRight);
	}

	/**
	 * 设置当前值
	 * @param value
	 *            当前值
	 */
	public void setValue(int value) {
		this.value = value;
		setImg(imgLeft, value - 1, bitmapLeft);
		setImg(imgMiddle, value, bitmapTop);
		setImg(imgRight, value + 1, bitmapRight);
	}

	/**
	 * @return 获取当前值
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param onChooseImgMoveListener
	 */
	public void setOnChooseImgMoveListener(
			OnChooseImgMoveListener onChooseImgMoveListener) {
		this.onChooseImgMoveListener = onChooseImgMoveListener;
	}

	// 初始化
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_chooseimg, this);
		imgSmallLeft = (ImageView) findViewById(R.id.view_chooseimg_smallleft);
		imgSmallRight = (ImageView) findViewById(R.id.view_chooseimg_smallright);
		imgLeft = (ImageView) findViewById(R.id.view_chooseimg_left);
		imgRight = (ImageView) findViewById(R.id.view_chooseimg_right);
		imgMiddle = (ImageView) findViewById(R.id.view_chooseimg_middle);
		paths = new ArrayList<String>();
		timer = new Timer();

		layout = (FrameLayout) findViewById(R.id.view_chooseimg_layout);
		ViewTreeObserver vto = layout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init already makes the first Timer, so this only replaces one cancelled on a previous
		// detach; a cancelled Timer throws IllegalStateException on schedule.
		if (timer == null) timer = new Timer();
	}

	// The Timer's thread ends with the window; attached again, the view gets a new one.
	@Override
	protected void onDetachedFromWindow() {
		timer.cancel();
		timer = null;
		super.onDetachedFromWindow();
	}

	//布局回调
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Removed at once, so sizes come from the first measured width only and later size
			// changes are not picked up.
			layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			width = layout.getMeasuredWidth(); //获取控件宽

			// For W = 1000: the middle image is 600 wide and centred (x 200), and the side images
			// are 450 wide, inset 100 from each edge.
			int middle = width * 3 / 5;
			FrameLayout.LayoutParams lpMiddle = new FrameLayout.LayoutParams(
					middle, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			imgMiddle.setLayoutParams(lpMiddle);

			int side = middle * 3 / 4;
			FrameLayout.LayoutParams lpLeft = new FrameLayout.LayoutParams(
					side, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.CENTER_VERTICAL);
			lpLeft.setMargins(width / 10, 0, 0, 0);
			imgLeft.setLayoutParams(lpLeft);

			FrameLayout.LayoutParams lpRight = new FrameLayout.LayoutParams(
					side, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			lpRight.setMargins(0, 0, width / 10, 0);
			imgRight.setLayoutParams(lpRight);

		}

	};
	
	/** option图片选项设置 */
	private BitmapFactory.Options option = new BitmapFactory.Options();
	
	//滚动控制对象
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// True once any tick of the current snap-back has moved the image; cleared when onStop
		// fires.
		private boolean start;
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (isLeft) {
					// Each tick moves one pixel toward scroolStop, so with the 10 ms period a
					// 40-pixel offset takes about 400 ms.
					scroolStart--;
					if (scroolStart > scroolStop) {
						start = true;
						moveImg(scroolStart);
					} else {
						myTimerTask.cancel();
						// onStop fires if a step moved the image, or if the drag changed the value
						// (passedCount, not yet reset by a step, is then the images it passed).
						if (start || passedCount != 0) {
							start = false;
							if (onChooseImgMoveListener != null) {
								onChooseImgMoveListener.onStop(value);
							}
							// Placing the image exactly at rest also makes moveImg reset
							// passedCount to 0 and redraw the images around the committed value.
							moveImg(scroolStop);
						}
						isMove = false;
					}
				} else {
					scroolStart++;
					if (scroolStart < scroolStop) {
						start = true;
						moveImg(scroolStart);
					} else {
						myTimerTask.cancel();
						if (start || passedCount != 0) {
							start = false;
							if (onChooseImgMoveListener != null) {
								onChooseImgMoveListener.onStop(value);
							}
							moveImg(scroolStop);
						}
						isMove = false;
					}
				}
			}

			super.handleMessage(msg);
		}

	};

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Drag origin: the finger's x and the middle image's x at touch-down; each move adds
			// the finger's travel to that x.
			downX = (int) event.getX();
			middleL = (int) imgMiddle.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int left = (int) (middleL + event.getX() - downX);
			// Moves are ignored while a snap-back runs, so a drag started mid-animation only takes
			// effect once it ends.
			if (!isMove) {
				moveImg(left);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Commits the drag, so the index shown in the middle becomes the current value; value
			// 3 with passedCount 2 gives 1.
			value -= passedCount;
			if (myTimerTask != null) {
				myTimerTask.cancel();
				myTimerTask = null;
			}
			myTimerTask = new MyTimerTask(handler);
			if (move > 0) {
				isLeft = true;
			} else {
				isLeft = false;
			}
			// scroolStart is the middle image's current folded x and scroolStop its rest x; for W
			// = 1000 and move -30 the handler steps from 170 up to 200.
			scroolStart = move + width / 5;
			scroolStop = width / 5;
			timer.schedule(myTimerTask, 0, 10);
			isMove = true;

			break;
		}
		return true;
	}

	// 图片运动
	private void moveImg(int left) {
		// left is the middle image's x. Every W / 10 of travel from 3W / 20 counts as one image.
		// For W = 1000: left 200 gives passedCount = 0, and left 350 gives passedCount = 2.
		int passedCount = (left - width * 3 / 20) * 10 / width;

		// Integer division truncates toward zero, so negative offsets are pushed down one; for W =
		// 1000, left 100 gives -1 rather than 0.
		if (left < width * 3 / 20) {
			passedCount--;
		}

		/**
		 * -1 < value - passedCount < paths.size()
		 */
		if (value - passedCount <= -1 || value - passedCount >= paths.size()) {
			return;
		}
		if (passedCount != this.passedCount) {
			this.passedCount = passedCount;
			setImg(imgSmallLeft, value - this.passedCount - 2, bitmapSmallLeft);
			setImg(imgLeft, value - this.passedCount - 1, bitmapLeft);
			setImg(imgMiddle, value - this.passedCount, bitmapTop);
			setImg(imgRight, value - this.passedCount + 1, bitmapRight);
			setImg(imgSmallRight, value - this.passedCount + 2, bitmapSmallRight);
		}

		// Folds left into one period, [3W / 20, 3W / 20 + W / 10). Java's % can be negative, hence
		// the added W / 10. For W = 1000, foldedLeft lies in 150..249 and move in -50..49.
		int foldedLeft = (left - width * 3 / 20) % (width / 10) + width * 3 / 20;
		if (foldedLeft < width * 3 / 20) {
			foldedLeft += width / 10;
		}

		move = foldedLeft - width / 5;

		// At rest the middle image gets back its centred full size; otherwise it shrinks by 1.5 ×
		// |move| and is anchored on the side it moves toward. For W = 1000 and move -40 it is 540
		// wide at x 160.
		if (move == 0) {
			int middle = width * 3 / 5;
			FrameLayout.LayoutParams lpMiddle = new FrameLayout.LayoutParams(
					middle, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			imgMiddle.setLayoutParams(lpMiddle);
		} else if (move < 0) {
			int middle = width * 3 / 5 + move * 3 / 2;
			FrameLayout.LayoutParams lpMiddle = new FrameLayout.LayoutParams(
					middle, FrameLayout.LayoutParams.MATCH_PARENT);
			lpMiddle.setMargins(foldedLeft, 0, 0, 0);
			imgMiddle.setLayoutParams(lpMiddle);
		} else {
			int middel = width * 3 / 5 - move * 3 / 2;
			FrameLayout.LayoutParams lpMiddle = new FrameLayout.LayoutParams(
					middel, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.RIGHT);
			lpMiddle.setMargins(0, 0, width * 2 / 5 - foldedLeft, 0);
			imgMiddle.setLayoutParams(lpMiddle);
		}

		// Side images grow or shrink by the same 1.5 × move: for W = 1000 and move 40 the left one
		// is 510 wide at x 140, and the right one is 390 wide, 60 from the right edge.
		int leftWidth = width * 9 / 20 + move * 3 / 2;
		FrameLayout.LayoutParams lpLeft = new FrameLayout.LayoutParams(
				leftWidth, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		lpLeft.setMargins(foldedLeft - width / 10, 0, 0, 0);
		imgLeft.setLayoutParams(lpLeft);

		int rightWidth = width * 9 / 20 - move * 3 / 2;
		FrameLayout.LayoutParams lpRight = new FrameLayout.LayoutParams(
				rightWidth, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.RIGHT);
		lpRight.setMargins(0, 0, width * 3 / 10 - foldedLeft, 0);
		imgRight.setLayoutParams(lpRight);

		// Small images appear only past a quarter of a slot, |move| > W / 40 (25 for W = 1000),
		// and only if the index two away from the middle exists.
		if (move < -width / 40 && value - this.passedCount + 2 < paths.size()) {
			int smallRight = width * 27 / 80 - move * 3 / 2;
			FrameLayout.LayoutParams lpSmallRight = new FrameLayout.LayoutParams(
					smallRight, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.RIGHT);
			lpSmallRight.setMargins(0, 0, width / 5 - foldedLeft, 0);
			imgSmallRight.setLayoutParams(lpSmallRight);
			imgSmallRight.setVisibility(VISIBLE);
		} else {
			imgSmallRight.setVisibility(GONE);
		}

		if (move > width / 40 && value - this.passedCount - 2 > -1) {
			int smallLeft = width * 27 / 80 + move * 3 / 2;
			FrameLayout.LayoutParams lpSmallLeft = new FrameLayout.LayoutParams(
					smallLeft, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.LEFT);
			lpSmallLeft.setMargins(foldedLeft - width / 5, 0, 0, 0);
			imgSmallLeft.setLayoutParams(lpSmallLeft);
			imgSmallLeft.setVisibility(VISIBLE);
		} else {
			imgSmallLeft.setVisibility(GONE);
		}

	}

	private class MyTimerTask extends TimerTask {

		private Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts a message; the handler does the view work
			// on the thread that created the view.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

	}

	// 设置图片
	private void setImg(ImageView imageView, int i, Bitmap bitmap) {
		// A leading "/" marks a file path, decoded with the shared option; any other entry must
		// parse as an int resource id. An index outside the list hides the view.
		if (i > -1 && i < paths.size()
				&& "/".equals(paths.get(i).substring(0, 1))) {

			imageView.setVisibility(VISIBLE);
			imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(i),
					option));


		} else {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (i > -1 && i < paths.size()) {
				imageView.setVisibility(VISIBLE);
				imageView.setImageResource(Integer.parseInt(paths.get(i)));
			} else {
				imageView.setVisibility(GONE);
			}
		}
	}

	/**
	 * @explain 滚动停止更改监听
	 * 
	 */
	public interface OnChooseImgMoveListener {

		/**
		 * @explain 滚动停止更改监听
		 * @param value
		 *            当前值
		 */
		public void onStop(int value);

	}

}
