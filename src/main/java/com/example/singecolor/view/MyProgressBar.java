/*
 * Custom slider that maps a touch position to a value from 0 to 255. The value sets both the width
 * of a fill image and the left margin of a slider image. Sizes are known only after the first
 * global layout, so setProgress before then just stores the value. The one-shot layout listener
 * then pads the track by half the slider on each side and reapplies that value. Each touch move
 * updates the view and reports the value together with the number given to setOnChangeListener.
 */
package com.example.singecolor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.singecolor.R;

public class MyProgressBar extends FrameLayout {

    private OnChangeListener onChangeListener;
    private int width;
    private ImageView slider, progressBg, imgProgress;
    private int number;
    private int progress;
    private boolean isMin;
    private boolean isSettingBrightness = true;

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyProgressBar(Context context) {
        super(context);
        init();
    }

    public interface OnChangeListener {
        void onChangeListener(int progress, int number);
        void onDown(int progress, int number);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener, int number) {
        this.onChangeListener = onChangeListener;
        this.number = number;
    }

    public void setSliderImg(int resId) {
        slider.setImageResource(resId);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (width != 0) {
            // Maps 0–255 onto the track minus the slider width; with width 500, slider 40 and
            // progress 128, the length is 230 pixels.
            int length = (int) ((progress / 255.0) * (width - slider.getWidth()));
            LayoutParams lpProgress = (LayoutParams) imgProgress.getLayoutParams();
            lpProgress.width = length;
            imgProgress.setLayoutParams(lpProgress);
            if (isSettingBrightness) {
            	if(progress>5){
            		slider.setImageResource(R.drawable.handle_icon);
            	}else{
            		slider.setImageResource(R.drawable.handle_icon_samll);
            	}
            }
            LayoutParams lpSlider = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lpSlider.setMargins(length, 0, 0, 0);
            slider.setLayoutParams(lpSlider);
        }
    }

    public int getProgress() {
        // Inverse of setProgress, read from where the slider currently sits.
        return (int) (slider.getX() * 255 / (width - slider.getWidth()));
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_progress, this);
        progressBg = (ImageView) findViewById(R.id.view_progress_bg);
        imgProgress = (ImageView) findViewById(R.id.view_progress_p);
        slider = (ImageView) findViewById(R.id.view_progress_slider);
        ViewTreeObserver vto = progressBg.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed at once, so the padding and the stored progress are applied only on the
            // first layout.
            progressBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            width = getMeasuredWidth();
            FrameLayout layout = (FrameLayout) findViewById(R.id.view_progress_layout);
            layout.setPadding(slider.getWidth() / 2, 0, slider.getWidth() / 2, 0);
            setProgress(progress);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            width = getMeasuredWidth();
            // The finger is taken as the slider's centre: width 500, slider 40 and x 270 give
            // (270-20)/460, about 0.54.
            float size = ((event.getX() - slider.getWidth() / 2) / (width - slider.getWidth()));
            System.out.println("--------------" + size);
            if (size > 1)
                size = 1;
            if (isSettingBrightness) {
                // Near the low end the value sticks at 0.05 (progress 12) unless the touch began
                // there. Only a drag that started within 5% (isMin) may reach 0, and passing 10%
                // clears that. Values from 0.05 to 0.1 pass through unchanged.
                if (size > 0.1) {
                    isMin = false;
                }
                else if (size < 0.05) {
                    if (isMin) {
                        size = 0;
                    }
                    else {
                        size = 0.05f;
                    }
                }
            }
            else {
                if (size < 0.0f) {
                    size = 0.0f;
                }
            }

            // Both branches above bound size to 0..1, so progress stays within 0..255.
            int progress = (int) (size * 255);
            setProgress(progress);
            if (onChangeListener != null)
                onChangeListener.onChangeListener(progress, number);
            break;
        case MotionEvent.ACTION_DOWN:
            // Records whether the slider rests within the lowest 5% of the track; the press itself
            // does not move the slider.
            if (slider.getX() / (width - slider.getWidth()) <= 0.05) {
                isMin = true;
            }
            else {
                isMin = false;
            }
            if (onChangeListener != null)
                onChangeListener.onDown(getProgress(), number);
            break;
        default:
            break;
        }
        return true;
    }

}
