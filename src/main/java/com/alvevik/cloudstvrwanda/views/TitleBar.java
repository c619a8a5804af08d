/*
 * Custom title bar with three configurable icons, an optional search field, title text and a
 * progress indicator, all inflated into the bar itself from a layout. Icon resources come from
 * styled attributes with defaults, and each setter stores a new resource, then reapplies all three
 * through init. Wiring a click handler, or asking for search, title or progress, makes that view
 * visible. dragToClose lets the bar and a wrapper view be pulled down together: the host activity
 * finishes past a threshold, otherwise both animate back. refresh links a SwipeRefreshLayout so
 * that progress also drives its spinner.
 */
package com.alvevik.cloudstvrwanda.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.data.HTML;

public class TitleBar extends RelativeLayout{
    private View title_bar;
    private ImageView leftIcon, rightIcon, middleIcon;
    private EditText searchField;
    private View progress;
    private TextView titleView;

    /**
     * Drawable resource ids for the left, middle and right icons; init always applies all three
     * together.
     */
    private int left,middle,right;

    // for manual refresh
    public SwipeRefreshLayout mSwipe;

    // for drag to close feature
    private int yDelta;
    private int animationY;
    /**
     * titleTop is the bar's top margin captured at touch down, titleHeight is measured after
     * layout, and yCloseLength is the margin beyond which a release closes the activity.
     */
    private int titleTop,titleHeight,yCloseLength;
    /**
     * Kept so the drag handler can cast it to Activity and finish it.
     */
    private Context ctx;
    /**
     * True while the snap-back animation runs; touch down and move ignore input during that time
     * so they don't fight the animation.
     */
    private boolean animating = false;

    public TitleBar(Context context , AttributeSet attrs){
        super(context,attrs);
        ctx = context;

        // obtain the custom attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleBar,0,0);

        try {

            // The TitleBar styleable is read by raw index rather than named constants, so indexes
            // 0, 1 and 2 must stay mapped to left, middle and right. An absent attribute falls
            // back to the default drawable.
            left =   a.getInteger(0,R.drawable.menu);
            right =  a.getInteger(2,R.drawable.search);
            middle = a.getInteger(1,R.drawable.tv);

        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            a.recycle();
        }

        // With attachToRoot true, inflate adds the layout's views as children of this bar and
        // returns this view, so title_bar and this are the same object.
        title_bar = LayoutInflater.from(context).inflate(R.layout.title_bar,this,true);

        leftIcon =   (ImageView) title_bar.findViewById(R.id.left);
        rightIcon =  (ImageView) title_bar.findViewById(R.id.right);
        middleIcon = (ImageView) title_bar.findViewById(R.id.middle);
        searchField = (EditText) title_bar.findViewById(R.id.search);
        progress = title_bar.findViewById(R.id.progress);
        titleView = (TextView) title_bar.findViewById(R.id.title);

        // Height is unknown until layout, so it is recorded on every global layout pass for the
        // drag threshold computed in dragToClose.
        title_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleHeight = title_bar.getHeight();
            }
        });

        // Must come after the icon views are looked up, since init sets their images.
        init();
    }

    /**
     * Each click setter also makes its view visible, so wiring an action is enough to show the
     * icon.
     */
    public void leftClick(OnClickListener action){
        leftIcon.setVisibility(VISIBLE);
        leftIcon.setOnClickListener(action);
    }

    public void rightClick(OnClickListener action){
        rightIcon.setVisibility(VISIBLE);
        rightIcon.setOnClickListener(action);
    }

    public void middleClick(OnClickListener action){
        middleIcon.setVisibility(VISIBLE);
        middleIcon.setOnClickListener(action);
    }

    /**
     * Reapplies all three stored resources, so changing one icon through left, right or middle
     * also resets the other two to their stored values.
     */
    public void init(){
        leftIcon.setImageResource(left);
        rightIcon.setImageResource(right);
        middleIcon.setImageResource(middle);
    }

    public void left(int icon){
        left = icon;
        init();
    }

    public void right(int icon){
        right = icon;
        init();
    }

    public void middle(int icon){
        middle = icon;
        init();
    }

    /**
     * Reveals the search field and returns it, so the caller can attach listeners or read the
     * text.
     */
    public EditText search(){
        searchField.setVisibility(VISIBLE);
        return searchField;
    }

    public void title(String title){
        titleView.setVisibility(VISIBLE);
        titleView.setText(new HTML().html(title));
    }

    /**
     * When refresh has set mSwipe, this also drives that layout's spinner, keeping both indicators
     * in step.
     */
    public void progress(boolean enabled){
        progress.setVisibility(enabled ? VISIBLE : GONE);
        if (mSwipe != null)
            mSwipe.setRefreshing(enabled);
    }

    /**
     * Switches to a determinate 0 to 100 scale, and the cast requires the progress view to be a
     * ProgressBar. It does not make the bar visible, so progress(true) is also needed.
     */
    public void setProgress(int prog){
        ((ProgressBar)progress).setIndeterminate(false);
        ((ProgressBar)progress).setMax(100);
        ((ProgressBar)progress).setProgress(prog);
    }

    public void dragToClose(final View root,final View wrapper,final boolean draggable){
        // dragging the title bar past the middle of the root
        // (less half the title height) closes the activity
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With a 1200 px root and a 100 px bar, yCloseLength is 600 - 50 = 550.
                // titleHeight comes from the other layout listener and stays 0 until that listener
                // has run.
                yCloseLength = (root.getHeight()/2) - (titleHeight/2);
            }
        });

        // Without draggable, no touch listener is installed; only the threshold is computed.
        if (draggable){
            title_bar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, MotionEvent event) {
                    // Raw screen coordinates keep the value steady while the bar itself moves
                    // under the finger.
                    final int y = (int) event.getRawY();

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            if (!animating) {
                                RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                                titleTop = layoutParams.topMargin;
                                // yDelta is the finger's offset from the bar's top margin, so y -
                                // yDelta later gives the margin that keeps the grab point under
                                // the finger. Example: with margin 0 and a touch at 300, yDelta is
                                // 300, and moving to 450 gives a margin of 150.
                                yDelta = y - titleTop;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // The bar's top margin (finger less grab offset) is compared against
                            // the threshold; passing it requires ctx to be an Activity.
                            if (y - yDelta > yCloseLength)
                                ((Activity)ctx).finish();
                            else{
                                // animate the title bar and wrapper back to the top
                                Animation animation = new Animation() {
                                    @Override
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        // Interpolates the margin from the release position toward
                                        // 0, applying it only while it stays above titleTop;
                                        // onAnimationEnd sets the final value. Example: released
                                        // at 400 with titleTop 0, the margin is 200 at half time.
                                        int calculated = (int)((y-yDelta) * (1 - interpolatedTime));
                                        if (calculated > titleTop){
                                            RelativeLayout.LayoutParams title = (LayoutParams) view.getLayoutParams();
                                            RelativeLayout.LayoutParams wrap = (LayoutParams) wrapper.getLayoutParams();
                                            title.topMargin = calculated;

                                            // The wrapper gets the same value as both its top and
                                            // bottom margin, so it shifts and shrinks along with
                                            // the bar.
                                            wrap.topMargin = calculated;
                                            wrap.bottomMargin = calculated;

                                            view.setLayoutParams(title);
                                            wrapper.setLayoutParams(wrap);
                                        }
                                    }
                                };

                                animation.setDuration(200);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        animating = true;
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Restoring titleTop exactly covers the truncated last
                                        // frames and any frames skipped at or below titleTop, and
                                        // clearing the flag lets new drags start.
                                        animating = false;
                                        RelativeLayout.LayoutParams title = (LayoutParams) view.getLayoutParams();
                                        RelativeLayout.LayoutParams wrap = (LayoutParams) wrapper.getLayoutParams();
                                        title.topMargin = titleTop;

                                        wrap.topMargin = titleTop;
                                        wrap.bottomMargin = titleTop;

                                        view.setLayoutParams(title);
                                        wrapper.setLayoutParams(wrap);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                view.startAnimation(animation);
                            }
                            break;
                        // Extra pointers have no effect; the drag follows the raw Y that getRawY
                        // reports.
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int newHeight = y - yDelta;
                            // A move is applied only between the starting margin and the close
                            // threshold, so the bar can't rise above its start or follow the
                            // finger past the point where release would close.
                            if (!animating && titleTop <= newHeight && newHeight <= yCloseLength){
                                RelativeLayout.LayoutParams title = (LayoutParams) view.getLayoutParams();
                                RelativeLayout.LayoutParams wrap = (LayoutParams) wrapper.getLayoutParams();
                                title.topMargin = newHeight;

                                wrap.topMargin = newHeight;
                                wrap.bottomMargin = newHeight;

                                view.setLayoutParams(title);
                                wrapper.setLayoutParams(wrap);
                            }
                            break;
                    }
                    // Inside this branch draggable is always true, which claims the gesture so the
                    // later move and up events reach this listener.
                    root.invalidate();
                    return draggable;
                }
            });
        }
    }

    /**
     * Sets up pull to refresh: the spinner shows for one second, is stopped, and then the action
     * runs on the UI thread through the layout's postDelayed. Storing mSwipe lets progress control
     * the same spinner later.
     */
    public void refresh(final SwipeRefreshLayout layout,final Runnable runnable){
        mSwipe = layout;
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped before the action runs, so an action that calls
                        // progress(true) turns it back on.
                        layout.setRefreshing(false);
                        runnable.run();
                    }
                }, 1000);
            }
        });
    }
}
