/*
 * Stands in for TwinklingRefreshLayout (that library is served by no registry here). Own code, written
 * from the app's calls: a layout around one list. Pulling the list down past the header at its top and
 * letting go calls onRefresh and keeps the header shown until finishRefreshing(); pulling it up at its
 * end calls onLoadMore and keeps the footer shown until finishLoadmore().
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

public class TwinklingRefreshLayout extends FrameLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
    /** The list moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int headerHeight;
    private final int footerHeight;
    private View content;
    private SinaRefreshView header;
    private final LinearLayout footer;
    private final TextView footerText;
    private final ProgressBar footerProgress;
    private RefreshListenerAdapter listener;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean overScrollRefreshShow = true;
    private boolean autoLoadMore = false;

    private int state = IDLE;
    private int dragging = NONE;
    private boolean touching;
    private float downY;
    private boolean wasAtTop = true;
    private boolean wasAtBottom = true;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            onContentScrolled();
        }
    };

    private final Runnable hideOverScrollHeader = new Runnable() {
        @Override
        public void run() {
            if (state == IDLE && dragging == NONE) {
                setOffset(0);
            }
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(60);
        footerHeight = dp(50);
        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context);
        footer.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        footerText = new TextView(context);
        footerText.setTextColor(0xff777777);
        footerText.setPadding(dp(10), 0, 0, 0);
        footer.addView(footerText);
        setHeaderView(new SinaRefreshView(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    /** The list is the one child that this layout didn't add itself. */
    private void findContent() {
        for (int i = 0; i < getChildCount() && content == null; i++) {
            if (getChildAt(i) != header) {
                content = getChildAt(i);
            }
        }
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        setOffset(0);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setHeaderView(SinaRefreshView headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        setOffset(state == REFRESHING ? headerHeight : 0);
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** Whether a fling that reaches the top of the list briefly shows the header. */
    public void setOverScrollRefreshShow(boolean overScrollRefreshShow) {
        this.overScrollRefreshShow = overScrollRefreshShow;
    }

    /** Whether scrolling to the end of the list loads more by itself, without a pull. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * The list snaps straight back to offset 0 here and in finishLoadmore, with no animation. The
     * library animates the header or footer closed.
     */
    public void finishRefreshing() {
        if (state == REFRESHING) {
            state = IDLE;
            header.reset();
            setOffset(0);
        }
    }

    public void finishLoadmore() {
        if (state == LOADING) {
            state = IDLE;
            setOffset(0);
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        header.startAnim();
        setOffset(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = LOADING;
        setOffset(-footerHeight);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** Moves the list by offset (down for the header, up for the footer) and shows what it uncovers. */
    private void setOffset(float offset) {
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY(offset - headerHeight);
        footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        footer.setTranslationY(footerHeight + offset);
        if (state == LOADING) {
            footerProgress.setVisibility(VISIBLE);
            footerText.setText("正在加载...");
        } else {
            footerProgress.setVisibility(GONE);
            footerText.setText(-offset >= footerHeight ? "释放加载更多" : "上拉加载更多");
        }
    }

    private boolean canPullDown() {
        return enableRefresh && state == IDLE && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return enableLoadmore && state == IDLE && content != null && !content.canScrollVertically(1);
    }

    /** Starts a pull once the finger has moved past the touch slop in a direction the list can't scroll. */
    private boolean startDragIfNeeded(float y) {
        float dy = y - downY;
        if (dy > touchSlop && canPullDown()) {
            dragging = PULL_DOWN;
        } else if (dy < -touchSlop && canPullUp()) {
            dragging = PULL_UP;
        }
        return dragging != NONE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDragIfNeeded(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the list doesn't take the touch (e.g. it is empty).
                downY = ev.getY();
                dragging = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE && !startDragIfNeeded(ev.getY())) {
                    return true;
                }
                float offset = (ev.getY() - downY) * DRAG_RATE;
                if (dragging == PULL_DOWN) {
                    offset = Math.max(0, Math.min(offset, 2 * headerHeight));
                    setOffset(offset);
                    header.onPullingDown(offset / headerHeight);
                } else {
                    setOffset(Math.min(0, Math.max(offset, -2 * footerHeight)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = content == null ? 0 : content.getTranslationY();
                int pull = dragging;
                dragging = NONE;
                if (pull == PULL_DOWN && moved >= headerHeight) {
                    startRefresh();
                } else if (pull == PULL_UP && -moved >= footerHeight) {
                    startLoadMore();
                } else if (pull != NONE) {
                    header.reset();
                    setOffset(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        removeCallbacks(hideOverScrollHeader);
        super.onDetachedFromWindow();
    }

    /** A scroll (not a pull) of the list: load more at its end, or show the header when a fling hits the top. */
    private void onContentScrolled() {
        if (content == null) {
            return;
        }
        boolean atTop = !content.canScrollVertically(-1);
        boolean atBottom = !content.canScrollVertically(1);
        if (state == IDLE && dragging == NONE) {
            if (autoLoadMore && enableLoadmore && atBottom && !wasAtBottom) {
                startLoadMore();
            } else if (overScrollRefreshShow && enableRefresh && !touching && atTop && !wasAtTop) {
                setOffset(headerHeight / 2f);
                postDelayed(hideOverScrollHeader, 300);
            }
        }
        wasAtTop = atTop;
        wasAtBottom = atBottom;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
