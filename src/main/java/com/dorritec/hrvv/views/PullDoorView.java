/*
 * Provides a full-size image cover that the user drags upward to open. While a finger moves, the
 * content scrolls up by the drag distance. On release, a Scroller with a bounce interpolator
 * either returns the content to rest or runs it up by a screen height. computeScroll applies each
 * step of that animation and hides the view once an opening animation ends. closeFlag, set only
 * when an open starts, links the touch release to that final hide.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dorritec.hrvv.utils.Logger;

public class PullDoorView extends RelativeLayout {

    private ImageView imageView;

    private Scroller scroller;

    /**
     * Read from the default display's metrics; it sets both the open threshold and the opening
     * distance.
     */
    private int screenHeight;
    private int currentY;
    private int lastDownY;
    /**
     * delY is current Y minus down Y, so upward drags are negative.
     */
    private int delY;

    /**
     * Set when an opening animation starts; computeScroll hides the view once the scroller
     * finishes while this is true.
     */
    private boolean closeFlag;

    private Context context;

    public PullDoorView(Context context) {
        super(context);
        this.context = context;
        setupView();
    }

    public PullDoorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupView();
    }

    private void setupView() {
        BounceInterpolator bi = new BounceInterpolator();
        scroller = new Scroller(context, bi);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        // The background is fully transparent so only the image shows.
        setBackgroundColor(Color.argb(0, 0, 0, 0));

        imageView = new ImageView(context);
        LayoutParams ivParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(ivParam);
        // FIT_XY stretches the image to fill the view whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);
    }

    public void setDoorBackground(int id) {
        imageView.setImageResource(id);
    }

    public void setDoorBackground(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * 开始回弹特效
     * 
     * @param startY 开始Y 坐标
     * @param delY Y 偏移值
     * @param duration 完成动画的毫秒数
     */
    public void startBounceAnim(int startY, int delY, int duration) {
        // startScroll moves from startY by delY over duration ms. invalidate leads to
        // computeScroll on the next draw, which drives each frame.
        scroller.startScroll(0, startY, 0, delY, duration);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Returning true on DOWN claims the gesture, so the MOVE and UP events that follow
            // come to this view.
            lastDownY = (int) event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            currentY = (int) event.getY();
            delY = currentY - lastDownY;

            // Only upward drags move the view: a 120px upward drag gives delY -120 and scrolls to
            // y 120. Downward drags are ignored.
            if (delY < 0) {
                scrollTo(0, -delY);
            }
            break;
        case MotionEvent.ACTION_UP:
            currentY = (int) event.getY();
            delY = currentY - lastDownY;
            if (delY < 0) {
                // The threshold is a sixth of the screen height. On a 1920px screen it is 320, so
                // a 300px upward drag bounces back to scroll 0 over 1000ms. A 400px drag runs from
                // scroll 400 to 2320 over 500ms and opens the door.
                if (Math.abs(delY) < screenHeight / 6) {
                    // 不符合滑动距离 回弹到原始位置
                    startBounceAnim(getScrollY(), -getScrollY(), 1000);
                } else {
                    // 符合滑动距离 开门
                    startBounceAnim(getScrollY(), screenHeight, 500);
                    closeFlag = true;
                }
            }

            break;
        }
        // MOVE and UP fall through to the superclass's result.
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs. Each step scrolls to the
        // interpolated position and schedules another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (closeFlag) {
            setVisibility(View.GONE);
        }
        super.computeScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.i("PullDoorView", "detached");
        // Clearing the callback drops the drawable's link back to the image view when it leaves
        // the window.
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        super.onDetachedFromWindow();
    }
}
