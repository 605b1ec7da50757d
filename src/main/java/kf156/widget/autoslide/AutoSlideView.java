/*
 * Shows an auto-advancing image slideshow: an AutoSlideGallery fed by AutoSlideAdapter, a row of
 * dots, and an optional progress bar that marks the current image. A Handler posts message 0 every
 * intervalMillis and, while the gallery is shown and there are two or more images, moves forward
 * one item either with a simulated right D-pad key or with setSelection. The timer starts from
 * setImagesWithClickListener or onAttachedToWindow, stops on detach, and pauses while a finger is
 * down. Selection changes update the dots and slide the bar from the old slot to the new one,
 * using itemCount and screenWidth.
 */
package kf156.widget.autoslide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.ScreenScal;

import java.util.ArrayList;

public class AutoSlideView extends LinearLayout {
    /**
     * 图片适配器
     */
    private AutoSlideAdapter adapter;
    private AutoSlideGallery gallery;

    /**
     * 线性布局，用于显示图片轮播点
     */
    private LinearLayout dotContainer;
    private int currentPosition;
    private View progressBar;
    private int screenWidth;      // px
    private int itemHeight;      // px

    /**
     * 是否使用 key scroll
     */
    private boolean keyScroll;
    /**
     * 是否显示进度条并执行滑动动画
     */
    private boolean animateProgress = true;

    /**
     * Delay between automatic advances, 4 seconds by default.
     */
    private long intervalMillis = 4000;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler reschedules itself only when there is more than one image. With one
            // image or none the loop stops until something sends message 0 again. Because a count
            // above 1 is Integer.MAX_VALUE, adding 1 to the position does not run past the end in
            // practice.
            if (adapter.getCount() > 1) {
                if (gallery != null && gallery.isShown()) {
                    if (keyScroll) {
                        gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    } else {
                        gallery.setSelection(gallery.getSelectedItemPosition() + 1);
                    }
                }
                handler.sendEmptyMessageDelayed(0, intervalMillis);
            }
        }
    };
    /**
     * Real number of images, used to map the gallery's unbounded positions back to an index. It
     * stays 0 until setImages runs.
     */
    int itemCount;

    public AutoSlideView(Context context) {
        super(context);
        initView();
    }

    public AutoSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void setImages(ArrayList<String> images) {
        if (adapter == null || images == null)
            return;
        adapter.addImages(images);
        int count = images.size();
        itemCount = count;
        // Dots and the progress bar are built only for two or more images, with the first dot
        // drawn as selected.
        if (count > 1) {
            // Each dot is 10dp wide, with 5 px margins on each side.
            LayoutParams lp = new LayoutParams(ScreenScal.dip2px(10) , ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            dotContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(i == 0 ? R.drawable.circle : R.drawable.circle_gray);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dotContainer.addView(imageView, lp);
            }
            if (animateProgress) {
                progressBar.setVisibility(VISIBLE);
                // The bar is one slot wide, screenWidth / count; for example 1080 / 4 = 270 px.
                // screenWidth is 0 until setAspectRatio runs, and that method resizes the bar once
                // itemCount is known.
                progressBar.setLayoutParams(new LayoutParams(screenWidth / count, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * The wrapped listener receives position % itemCount, so gallery position 10 with 3 images
     * reports 1. The timer is started here if no tick is pending.
     */
    public final void setImagesWithClickListener(ArrayList<String> images, final AdapterView.OnItemClickListener listener) {
        setImages(images);
        if (gallery != null) {
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onItemClick(parent, view, position % itemCount, id);
                    }
                }
            });
        }
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, intervalMillis);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the timer when the view is reattached, unless a tick is already queued.
        if (adapter != null && adapter.getCount() > 1 && !handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, intervalMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending ticks so the handler does not advance the gallery while the view is
        // detached.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Height is screen width times h / w using integer math; for example 16:9 on 1080 px gives
     * 1080 * 9 / 16 = 607 px. A w of 0 throws ArithmeticException.
     */
    public final void setAspectRatio(int w, int h) {
        int myWidth = ScreenScal.getScreenWidth();
        int myHeight = myWidth * h / w;
        screenWidth = myWidth;
        itemHeight = myHeight;
        if (gallery != null) {
            gallery.setLayoutParams(new RelativeLayout.LayoutParams(myWidth, myHeight));
        }
        if (adapter != null) {
            adapter.setItemLayoutParams(new Gallery.LayoutParams(myWidth, myHeight));
        }
        if (progressBar != null && itemCount != 0) {
            progressBar.setLayoutParams(new LayoutParams(myWidth / itemCount, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.autoslidegallery, this);
        gallery = (AutoSlideGallery) findViewById(R.id.autoSlideGallery);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (itemCount > 1) {
                    int location = position % itemCount;
                    int count = dotContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        ((ImageView) dotContainer.getChildAt(i)).setImageResource(i == location ? R.drawable.circle : R.drawable.circle_gray);
                    }
                    if (animateProgress) {
                        // Moves the bar from the previous slot's x offset to the new one; for
                        // example, with 1080 px and 4 images, going from 1 to 2 slides it from 270
                        // to 540 px. setFillAfter keeps the bar at the end position.
                        TranslateAnimation trans = new TranslateAnimation(currentPosition * screenWidth / itemCount, screenWidth * location / itemCount, 0, 0);
                        trans.setFillAfter(true);
                        trans.setDuration(800);
                        progressBar.startAnimation(trans);
                    }
                    currentPosition = location;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dotContainer = (LinearLayout) findViewById(R.id.imgDotProgress);
        progressBar = findViewById(R.id.imgBarProgress);
        // Hidden until setImages shows it for two or more images.
        progressBar.setVisibility(View.GONE);
        adapter = new AutoSlideAdapter(getContext());
        gallery.setAdapter(adapter);
        gallery.setAnimationDuration(1500);
        gallery.setLongClickable(false);
        // Touch down cancels the pending tick and touch up schedules a fresh one, so the slideshow
        // waits a full interval after the user lets go. Returning false lets the gallery handle
        // the touch as usual.
        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeMessages(0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendEmptyMessageDelayed(0, intervalMillis);
                }
                return false;
            }
        });
    }

    /**
     * Forwarded to the adapter, which uses it for empty URLs.
     */
    public final void setPlaceholder(int resId) {
        if (adapter != null) {
            adapter.setPlaceholder(resId);
        }
    }
}
