/*
 * Each call to run appends one, two or three dots to the saved text and posts itself again on the
 * view after 400 ms, so the dots cycle. stop clears running, removes the pending post and puts the
 * saved text back. The Builder captures the text, and start draws the first frame at once on the
 * calling thread.
 */
package com.wellelor.input_sogou.utlis;

import android.widget.TextView;

/**
 * 加载提示文字的动画：在文字后面依次显示一到三个点，循环播放，stop 时恢复原文字。
 * 用法：DialogStateManager.attach(textView).prepare().start()。
 */
public class DialogStateManager implements Runnable {
    public static final long FRAME_MILLIS = 400;
    public static final int MAX_DOTS = 3;

    public final TextView textView;
    public final CharSequence text;
    public int dots;
    public boolean running;

    public DialogStateManager(TextView textView, CharSequence text) {
        this.textView = textView;
        this.text = text;
    }

    public static Builder attach(TextView textView) {
        return new Builder(textView);
    }

    @Override
    public void run() {
        // Once running is false, no frame is drawn and nothing is posted again.
        if (!running) return;
        // Taking the remainder before adding one keeps dots between 1 and MAX_DOTS: 0 becomes 1, 1
        // becomes 2, 2 becomes 3, and 3 becomes 1.
        dots = dots % MAX_DOTS + 1;
        // Each frame is rebuilt from the saved text, so the dots never pile up.
        StringBuilder frame = new StringBuilder(text);
        for (int i = 0; i < dots; i++) frame.append('.');
        textView.setText(frame);
        textView.postDelayed(this, FRAME_MILLIS);
    }

    public void stop() {
        running = false;
        textView.removeCallbacks(this);
        textView.setText(text);
    }

    public static class Builder {
        public final TextView textView;
        public CharSequence text;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        /**
         * 记下当前文字，动画在它后面加点。
         */
        public Builder prepare() {
            // If another manager is already animating this view, the text read here would include
            // its dots.
            text = textView.getText();
            return this;
        }

        public DialogStateManager start() {
            // Without prepare, the view's text is read at this point instead.
            DialogStateManager manager = new DialogStateManager(textView, text == null ? textView.getText() : text);
            // Must be set before run, which otherwise returns at once without drawing the first
            // frame.
            manager.running = true;
            manager.run();
            return manager;
        }
    }
}
