/*
 * Adds an elastic pull to a ListView once the list is at its top or bottom. Dragging down grows a
 * transparent header that starts at zero height, and dragging up shifts the whole list upward,
 * each by half the finger distance. onScroll keeps the visible-range fields that decide when a
 * pull may start. On release, a one-thread scheduler posts messages to a Handler that undoes the
 * effect: a downward pull shrinks the header by one pixel per message until it reaches zero, and
 * an upward pull snaps the translation back at once. Every touch event is then passed on to
 * ListView.
 */
package com.example.diyiproject.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FlexiListView extends ListView implements
        AbsListView.OnScrollListener {
    /**
     * True while a pull is tracked from touchStartY; set on down or move at an edge, cleared on
     * release.
     */
    private boolean pulling;
    private int touchStartY;
    private View contentView;
    /**
     * Direction of the latest move; the release task reads it to choose which message to send.
     */
    private boolean pullingUp;
    private int firstVisible;
    private int lastVisible;
    private int lastItem;
    /**
     * Half the finger distance, used as the header height or as the negative translation.
     */
    private int pullOffset;

    private View header;
    private ScheduledExecutorService scheduler;

    public FlexiListView(Context context) {
        super(context);
        setupHeader();
    }

    public FlexiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupHeader();
    }

    public FlexiListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupHeader();
    }

    private void setupHeader() {
        setOnScrollListener(this);

        // The header starts at zero height, so it stays invisible until a downward pull enlarges
        // it.
        header = new View(getContext());
        header.setBackgroundColor(Color.TRANSPARENT);
        header.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header);

        // On upward pulls the list itself is the view that gets translated.
        contentView = this;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        // lastVisible == lastItem means the last row is on screen; first 5 with 4 visible and 9 in
        // total gives 8 == 8.
        lastVisible = firstVisibleItem + visibleItemCount - 1;
        lastItem = totalItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 滚动到顶部或底部时记录触摸事件开始
                if (firstVisible == 0 || lastVisible == lastItem) {
                    // The header counts as position 0, so firstVisible is 0 while the header row
                    // is on screen.
                    pulling = true;
                    touchStartY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    // 产生弹性效果
                    if (scheduler != null) {
                        // The previous scheduler is stopped before a new one is made, so it no
                        // longer posts messages.
                        scheduler.shutdownNow();
                    }
                    scheduler = Executors.newScheduledThreadPool(1);
                    // The task only posts messages from its worker thread; layout and translation
                    // changes happen in handler on the thread whose Looper it was bound to.
                    scheduler.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            if (pullingUp) {
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                Message message = handler.obtainMessage();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }
                    }, 0, 700, TimeUnit.NANOSECONDS);
                    pulling = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    if (firstVisible == 0 || lastVisible == lastItem) {
                        pulling = true;
                        touchStartY = (int) ev.getY();
                    }
                }

                if (pulling) {
                    int touchY = (int) ev.getY();
                    int offset = touchY - touchStartY;

                    // offset becomes the absolute distance and pullingUp records the sign; a start
                    // of 300 and a touch at 200 give offset 100 with pullingUp true.
                    if (offset < 0) {
                        offset = -(touchY - touchStartY);
                        pullingUp = true;
                    } else {
                        offset = touchY - touchStartY;
                        pullingUp = false;
                    }

                    if (offset < 0) {
                        pulling = false;
                        break;
                    }

                    // Halving makes the pull lag the finger: 100px of travel moves the content
                    // 50px.
                    pullOffset = (int) (offset * 0.5f);
                    // An upward drag translates the whole list, while a downward drag resizes the
                    // header instead.
                    if (touchY - touchStartY < 0) {
                        contentView.setTranslationY(-pullOffset);
                        contentView.invalidate();
                    } else {
                        header.setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, pullOffset));
                        header.invalidate();
                    }

                }
                break;
        }

        // Passing the event on keeps normal ListView scrolling working during and after a pull.
        return super.onTouchEvent(ev);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 collapses the header one pixel per message, clamped at 0, and stops the
            // scheduler once the height reaches 0.
            if (msg.what == 0) {
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) header
                        .getLayoutParams();
                params.height = Math.max(0, params.height - 1);
                header.setLayoutParams(params);
                header.invalidate();

                if (params.height <= 0) {
                    scheduler.shutdownNow();
                }
            } else if (msg.what == 1) {
                contentView.setTranslationY(0);
                contentView.invalidate();

                scheduler.shutdownNow();
            }
        }
    };
}
