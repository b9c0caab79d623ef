/*
 * Shows a centered loading dialog with an endlessly spinning image and a message. The layout is
 * set in show, not in a constructor, so a message from a constructor, setMessage or setTitle takes
 * effect on the next show. Each show attaches a new DialogStateManager to the message view and
 * stops the previous one; dismissing or cancelling stops the current one.
 */
package com.wellelor.input_sogou.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.DialogStateManager;
import com.wellelor.input_sogou.utlis.SystemHelper;

public class LoadingDialog extends Dialog {
    public DialogStateManager dismissHandler;
    public TextView messageView;
    public String message;

    public LoadingDialog(Context context) {
        super(context, R.style.JumpingDialogStyle);
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.JumpingDialogStyle);
        this.message = message;
    }

    /**
     * The message is the string that messageId names.
     */
    public LoadingDialog(Context context, int messageId) {
        super(context, R.style.JumpingDialogStyle);
        message = context.getString(messageId);
    }

    /**
     * Acts only while showing, and prints and swallows any exception from either call.
     */
    public void dismissSafely() {
        try {
            if (isShowing()) {
                cancel();
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setTitle(int resId) {
        // Sets the message rather than a window title; it takes effect on the next show.
        message = getContext().getString(resId);
    }

    @Override
    public void show() {
        super.show();

        // The content view is set on every show, after super.show, so each show inflates the
        // layout again.
        setContentView(R.layout.dialog_progress_loading);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        LinearLayout layout = (LinearLayout) findViewById(R.id.progress_load_layout);

        SystemHelper.setRoundedBackgroundRes(getContext(), layout, R.color.black, R.dimen.corner_small);

        ImageView image = (ImageView) findViewById(R.id.progress_load_image);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh);
        animation.setRepeatMode(Animation.RESTART);
        // The spin restarts from the beginning and repeats until the view is gone.
        animation.setRepeatCount(Animation.INFINITE);
        image.startAnimation(animation);

        messageView = (TextView) findViewById(R.id.progress_load_text);
        // An empty message falls back to the loading string and is stored, so later shows reuse
        // it.
        if (TextUtils.isEmpty(message)) {
            message = getContext().getString(R.string.cu_loading);
        }
        messageView.setText(message);

        // A new handler replaces the previous one on every show; the previous one is stopped first.
        if (null != dismissHandler) {
            dismissHandler.stop();
        }
        dismissHandler = DialogStateManager.attach(messageView)
                .prepare()
                .start();

        setCanceledOnTouchOutside(false);

        // Both dismiss and cancel stop the handler but keep the reference, which the next show
        // stops again before replacing it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (null != dismissHandler) {
                    dismissHandler.stop();
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != dismissHandler) {
                    dismissHandler.stop();
                }
            }
        });

    }
}
