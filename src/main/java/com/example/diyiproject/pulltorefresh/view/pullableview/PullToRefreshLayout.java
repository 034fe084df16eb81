/*
 * Every touch passes through dispatchTouchEvent, which decides on each move whether the gesture
 * scrolls the child or pulls the layout. moveContent is the only place that shifts the child and
 * the two bars, and it records pullDistance, which release reads on lift to choose a refresh, a
 * load or a snap back. state blocks new pulls while a refresh or load runs, and only close,
 * reached through refreshFinish or loadMoreFinish, returns it to IDLE after 500 ms.
 * onFinishInflate must have run before any touch, because the bars are created there.
 */
package com.example.diyiproject.pulltorefresh.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one scrolling view. Pulled down past the header's height while the view is at its top, it
 * calls onRefresh; pulled up past the footer's height while at its bottom, onLoadMore. The header
 * or footer stays open until refreshFinish / loadMoreFinish (result 0 = succeeded).
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * While state is not IDLE, moves go to the child and moveContent does not rewrite the bar
     * labels.
     */
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private TextView headerView;
    private TextView footerView;
    /**
     * Height of each bar and also the pull threshold, 60dp; at density 3.0 that is 180 pixels.
     */
    private int barHeight;
    private int state = IDLE;
    /**
     * How far the content is pulled: down positive, up negative.
     */
    private float pullDistance;
    private float lastY;
    /**
     * True once the current gesture has taken over, so later moves of that gesture stay here even
     * if the child could scroll again.
     */
    private boolean pulling;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed here from the screen density, so createBar and the threshold checks use the same
        // value.
        barHeight = (int) (context.getResources().getDisplayMetrics().density * 60);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bars are added after the inflated content, so getChildAt(0) stays the scrolling view
        // and the bars are drawn above it.
        headerView = createBar(Gravity.TOP);
        footerView = createBar(Gravity.BOTTOM);
        // Places the header one bar above the top and the footer one bar below the bottom, both
        // out of sight, and sets their idle labels.
        moveContent(0);
    }

    private TextView createBar(int gravity) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, gravity));
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    private void moveContent(float distance) {
        pullDistance = distance;
        getChildAt(0).setTranslationY(distance);
        headerView.setTranslationY(distance - barHeight);
        footerView.setTranslationY(distance + barHeight);
        // The labels follow the distance only while idle; during a refresh or load they keep the
        // text release set. With barHeight 180, a pull of 200 shows the release-to-refresh text
        // and a pull of 100 the pull-down text.
        if (state == IDLE) {
            headerView.setText(distance > barHeight ? "释放立即刷新" : "下拉刷新");
            footerView.setText(-distance > barHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // Takes the move when idle and one of these holds: already pulling, moving down
                // with the child at its top, or moving up with the child at its bottom.
                if (state == IDLE && (pulling || (dy > 0 && !content.canScrollVertically(-1))
                        || (dy < 0 && !content.canScrollVertically(1)))) {
                    if (!pulling) {
                        // The content stops following this gesture once it pulls the layout.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Sent through super so the child ends its own gesture and any pressed or
                        // scrolling state; the original event is never dispatched to it.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        pulling = true;
                    }
                    // The content moves half as far as the finger: a 100-pixel finger move adds 50
                    // to pullDistance.
                    float distance = pullDistance + dy / 2;
                    // A pull back past the start ends at the start.
                    moveContent(pullDistance * distance < 0 ? 0 : distance);
                    // Consumed, so the child never sees the moves that pull the layout.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    // A lift or cancel after a pull always goes to release and is consumed; a tap
                    // or scroll that never pulled goes on to the child.
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void release() {
        pulling = false;
        // The comparison is strict: a pull of exactly 180 with barHeight 180 snaps back.
        if (pullDistance > barHeight) {
            state = REFRESHING;
            // state is set first, so this call leaves the labels alone and the header stays fully
            // in view at barHeight.
            moveContent(barHeight);
            headerView.setText("正在刷新...");
            if (onRefreshListener != null) {
                // Called with the header open; until the listener calls refreshFinish, the layout
                // stays in REFRESHING and ignores pulls.
                onRefreshListener.onRefresh(this);
            }
        } else if (-pullDistance > barHeight) {
            state = LOADING;
            moveContent(-barHeight);
            footerView.setText("正在加载...");
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore(this);
            }
        } else {
            // A pull that stays within one bar height in either direction returns to rest without
            // calling the listener.
            moveContent(0);
        }
    }

    /**
     * Ends a refresh: shows its result (0 succeeded, else failed) and closes the header.
     */
    public void refreshFinish(int result) {
        headerView.setText(result == 0 ? "刷新成功" : "刷新失败");
        close();
    }

    /**
     * Ends a load: shows its result (0 succeeded, 1 failed, else nothing more) and closes the
     * footer.
     */
    public void loadMoreFinish(int result) {
        // Any result other than 0 or 1, such as 2, shows the no-more-data text.
        footerView.setText(result == 0 ? "加载成功" : result == 1 ? "加载失败" : "没有更多数据");
        close();
    }

    private void close() {
        // The result text stays visible for 500 ms; until then state is not IDLE, so new pulls are
        // ignored and the label is not overwritten.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // state is set before moveContent(0), so the idle labels are restored in the same
                // call.
                state = IDLE;
                moveContent(0);
            }
        }, 500);
    }
}
