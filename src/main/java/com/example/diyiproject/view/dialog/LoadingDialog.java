/*
 * Shows a modal loading dialog with an icon spinning counter-clockwise, a title and a dot
 * indicator that cycles through one to three dots. show starts both the rotation and the dot loop.
 * The dot Handler reposts itself every 200 ms while the dialog is showing and resets its count
 * once it is not. dismiss cancels the rotation, and a tap anywhere on the content closes the
 * dialog only while the cancelable flag is true.
 */
package com.example.diyiproject.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.diyiproject.R;

public class LoadingDialog extends Dialog {

    private ImageView iconView;
    private TextView titleView;
    private TextView pointView;
    private RotateAnimation rotateAnimation;
    /**
     * Mirrors the value given to setCancelable so the content click handler can follow it.
     */
    private boolean cancelable = true;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog_bocop);
        initViews();
    }

    private void initViews() {
        View root = View.inflate(getContext(),
                R.layout.activity_custom_loding_dialog_layout, null);
        setContentView(root);

        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }

        });

        iconView = (ImageView) findViewById(R.id.iv_route);
        titleView = (TextView) findViewById(R.id.tv);
        pointView = (TextView) findViewById(R.id.tv_point);

        initAnimation();

        getWindow().setWindowAnimations(R.style.alpha_in);
    }

    private void initAnimation() {
        // Turns from 360 to 0 degrees about the icon's center, one full turn every 5 seconds,
        // repeating without end.
        rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
    }

    @Override
    public void dismiss() {
        rotateAnimation.cancel();
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string and routes it through the CharSequence overload, so the title lands
        // in the layout's TextView.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom layout rather than the window title.
        titleView.setText(title);
    }

    @Override
    public void show() {
        iconView.startAnimation(rotateAnimation);
        // Starts the dot loop at once; the first message shows one dot.
        dotsHandler.sendEmptyMessage(1);
        super.show();
    }

    /**
     * 展示加载点的Handler
     */
    private Handler dotsHandler = new Handler() {

        private int currentCount = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                StringBuilder builder = new StringBuilder();
                // The count cycles 1, 2, 3, 1: at 3 it resets to 0 before the increment.
                if (currentCount >= 3) {
                    currentCount = 0;
                }
                currentCount++;
                for (int i = 0; i < currentCount; i++) {
                    builder.append('.');
                }
                pointView.setText(builder.toString());

                // Checked on every tick, so the loop stops once the dialog is hidden, and the
                // reset count lets the next show begin at one dot.
                if (isShowing()) {
                    dotsHandler.sendEmptyMessageDelayed(1, 200);
                } else {
                    currentCount = 0;
                }
            }

        }
    };
}
