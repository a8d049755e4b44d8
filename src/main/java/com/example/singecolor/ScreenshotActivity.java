/*
 * Crops a photo to a fixed frame. The image is fitted to cover a width×height frame centred in the
 * layout, and the user can drag or pinch it while the frame stays covered. Confirming scales the
 * EXIF-rotated bitmap to the displayed size, cuts out the framed region and writes it as a JPEG.
 * The new path goes back under PATH with RESULT_OK.
 */
package com.example.singecolor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.singecolor.util.Constans;
import com.example.singecolor.util.ImageLoader;
import com.example.singecolor.util.UtilFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 自定义场景截图界面
 *
 */
public class ScreenshotActivity extends SCActivity {
	public static final String PATH = "path";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	/**
	 * Pinch zoom is limited to at most maxScale times the fitted width.
	 */
	private int maxScale = 2;
	/**
	 * Crop frame size from the caller's extras, defaulting to 400 each.
	 */
	private int width;
	private int height;
	
	/**
	 * Allowed range for the displayed image width. minWidth is the width that just covers the
	 * frame.
	 */
	private float maxWidth;
	private float minWidth;
	private Bitmap bm;
	
	private FrameLayout layout;
	private ImageView img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshot);
		layout = (FrameLayout) findViewById(R.id.screenshot_layout);
		layout.setOnTouchListener(layoutTouchListener);
		width = getIntent().getExtras().getInt(WIDTH, 400);
		height = getIntent().getExtras().getInt(HEIGHT, 400);
		View view = findViewById(R.id.screenshot_shot);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		view.setLayoutParams(lp);
		String path = getIntent().getExtras().getString(PATH);
		BitmapFactory.Options option = new BitmapFactory.Options();
		bm = BitmapFactory.decodeFile(path, option);
		int degree = readPictureDegree(path);
		bm = rotateBitmap(degree,bm);
		FrameLayout.LayoutParams params;
		
		path = "file://"+path;
		img = (ImageView) findViewById(R.id.screenshot_img);
		ImageLoader.setImageUri(img, path, R.drawable.prologue_pic_1);
		float w = bm.getWidth();
		float h = bm.getHeight();
		// Picks the side that must match the frame so the image covers it. For a 641×430 frame and
		// a 4000×3000 bitmap, 430*4000 < 641*3000, so the width is fitted to 641 and the height
		// becomes 480. minWidth is then 641 and maxWidth 1282.
		if(height * w>width * h){
			maxWidth = height*w*maxScale/h;
			minWidth = height*w/h;
			params = new FrameLayout.LayoutParams((int) (height*w/h), height,Gravity.CENTER);
		}else{
			maxWidth = width*maxScale;
			minWidth = width;
			params = new FrameLayout.LayoutParams(width, (int) (width*h/w),Gravity.CENTER);
		}
		img.setLayoutParams(params);
		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.screenshot_ok).setOnClickListener(saveClickListener);
		
		
	}
	/**
	 * 设置监听
	 */
	private View.OnTouchListener layoutTouchListener = new View.OnTouchListener() {
		private float x;
		private float y;
		private float t;
		private float l;
		private int w;
		private int h;
		private float cX;
		private float cY;
		private double d;

		// Gesture mode for the current touch: 0 is undecided, 1 is drag and 2 is pinch. It is
		// reset on each ACTION_DOWN.
		private int type;
		
		private int maxLeft;
		private int minRight;
		private int maxTop;
		private int minBottom;
		private FrameLayout.LayoutParams lp;
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX();
				y = event.getY();
				t = img.getY();
				l = img.getX();
				w = img.getWidth();
				h = img.getHeight();
				d = cX = cY = 0;
				
				type = 0;
				
				lp = new FrameLayout.LayoutParams(w, h);
				// Bounds that keep the frame covered. The image's left edge may not pass the
				// frame's left edge, and its right edge may not fall short of the frame's right
				// edge. With a 720 layout and 641 frame these are 39 and 680.
				maxLeft = (v.getWidth() - width) / 2;
				minRight = (v.getWidth() + width) / 2;
				maxTop = (v.getHeight() - height) / 2;
				minBottom = (v.getHeight() + height) / 2;
				
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if(type == 0){
					if (event.getPointerCount() > 1) {
						type = 2;
					}
					if(event.getPointerCount() == 1){
						// A single finger becomes a drag only after moving more than 8 px in any
						// direction.
						if(Math.abs(event.getX() - x) > 8 || Math.abs(event.getY() - y) > 8){
							type = 1;
						}
					}
				}
				if (type == 2) {
					if (event.getPointerCount() > 1) {
						float cx = (event.getX(0) + event.getX(1)) / 2;
						float cy = (event.getY(0) + event.getY(1)) / 2;
						// The first two-finger move records the midpoint and finger distance as
						// the reference. s is the distance ratio, and the position is scaled
						// around that midpoint so the image follows the fingers.
						if(cX == 0 && cY == 0){
							cX = cx;
							cY = cy;
						}
						float dx = event.getX(0) - event.getX(1);
						float dy = event.getY(0) - event.getY(1);
						if(d == 0)d = Math.sqrt(dx * dx + dy * dy);
						double s = Math.sqrt(dx * dx + dy * dy) / d;
						int left = (int) (cx - (cX - l) * s);
						int top = (int) (cy - (cY - t) * s);
						// A scale that would push the width outside [minWidth, maxWidth] leaves
						// the layout unchanged.
						if(w*s < minWidth || w*s >  maxWidth){
							
						}else{
							if (left > maxLeft)left = maxLeft;
							if (left < minRight - w * s)left = (int) (minRight - w * s);
							if (top > maxTop)top = maxTop;
							if (top < minBottom - h * s)top = (int) (minBottom - h * s);
							lp = new FrameLayout.LayoutParams((int) (w * s), (int) (h * s));
							lp.setMargins(left, top, 0, 0);
							img.setLayoutParams(lp);
						}
					}
				}else if(type == 1){
					// Moves by the finger offset from ACTION_DOWN, clamped so an 800 px wide image
					// keeps left within [680-800, 39] = [-120, 39].
					int left = (int) (event.getX()-x+l);
					int top = (int) (event.getY()-y+t);
					if (left > maxLeft)left = maxLeft;else if (left < minRight - w)left = minRight - w;
					if (top > maxTop)top = maxTop;else if (top < minBottom - h)top = minBottom - h;
					lp.setMargins(left, top, 0, 0);
					img.setLayoutParams(lp);
				}
			}
			return true;
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Offset of the frame's top-left corner inside the displayed image, in screen pixels.
			int px = (int) ((layout.getWidth()-width)/2 - img.getX());
			int py = (int) ((layout.getHeight()-height)/2 - img.getY());
			
			Matrix matrix = new Matrix();
			// Scales the bitmap to the displayed width so crop offsets in screen pixels map
			// one-to-one onto bitmap pixels. px and py are then clamped to the bitmap's bounds.
			float s = (float)img.getWidth()/bm.getWidth();
			matrix.postScale(s,s);
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			if (px <  0)px = 0;
			if (px + width > resizedBitmap.getWidth())px = resizedBitmap.getWidth()-width;
			if (py <  0)py = 0;
			if (py + height > resizedBitmap.getHeight())py = resizedBitmap.getHeight()-height;
			bm = Bitmap.createBitmap(resizedBitmap,px,py,width,height);
			resizedBitmap.recycle();
			
			String name = System.currentTimeMillis()+"";	
			// Output name is the last five digits of the current millis, under Constans.IMG_PATH.
			String path = Constans.IMG_PATH+name.substring(name.length()-5, name.length())+".jpg";
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bm.recycle();
			bm = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			UtilFile.saveFile(bais, path, false);
			
			Intent intent = new Intent();
			intent.putExtra(PATH, path);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, or a read failure,
	 * gives 0.
	 */
	public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
        } catch (IOException e) {
                e.printStackTrace();
        }
        return degree;
	}
    /**
     * Returns a bitmap rotated clockwise by angle degrees, with filtering.
     */
    public static Bitmap rotateBitmap(int angle , Bitmap bitmap) {
    	//旋转图片 动作  
    	Matrix matrix = new Matrix();  
    	matrix.postRotate(angle);
    	System.out.println("angle2=" + angle);
    	// 创建新的图片  
    	return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
