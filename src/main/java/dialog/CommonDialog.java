/*
 * Builds a dialog from a layout looked up by name through ResourceUtils, with a title, a content
 * area and confirm and cancel buttons. The constructor applies the layout, and then initViews
 * finds each view and wires the clicks. Both buttons optionally dismiss and then call the
 * OnDialogClickListener, while a tap on the root layout always dismisses. setContentView(View) is
 * redirected into the content area, so callers and subclasses add views there rather than
 * replacing the layout. On creation the window is stretched to fill the screen and centered.
 */
package dialog;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellelor.input_sogou.utlis.ResourceUtils;

public class CommonDialog extends Dialog {

    public TextView titleText;
    public View titleLine;
    public RelativeLayout rootLayout;
    public LinearLayout backgroundLayout;
    public LinearLayout contentLayout;
    public LinearLayout buttonLayout;
    public Button confirmButton;
    public Button cancelButton;
    public Context context;

    public boolean enabledFlag = true;

    public AnimatorSet animatorSet;
    public long animDuration;
    public OnDialogClickListener clickListener;
    public boolean dismissOnButtonClick = true;

    public CommonDialog(Context context) {
        super(context, ResourceUtils.getStyleResId(context, "dialog"));
        this.context = context;

        // The int overload of setContentView is not overridden, so this installs the whole base
        // layout; it must run before initViews, whose findViewById calls need these views.
        super.setContentView(ResourceUtils.getLayoutResId(context, "op_dialog_general_base"));

        initViews();

    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    /**
     * Runs from the constructor, before any subclass constructor body, and fills every view field
     * that the other methods use.
     */
    public final void initViews() {
        animatorSet = new AnimatorSet();
        animDuration = 500;

        titleText = findViewById(ResourceUtils.getIdResId(context, "dialog_base_title_name"));
        titleLine = findViewById(ResourceUtils.getIdResId(context, "dialog_base_title_line"));

        rootLayout = findViewById(ResourceUtils.getIdResId(context, "dialog_base_layout"));
        backgroundLayout = findViewById(ResourceUtils.getIdResId(context, "dialog_base_bg_layout"));
        contentLayout = findViewById(ResourceUtils.getIdResId(context, "dialog_base_content"));
        buttonLayout = findViewById(ResourceUtils.getIdResId(context, "dialog_base_button_layout"));
        confirmButton = findViewById(ResourceUtils.getIdResId(context, "dialog_base_confirm"));
        cancelButton = findViewById(ResourceUtils.getIdResId(context, "dialog_base_cancel"));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the listener call, so onConfirm sees an already dismissed
                // dialog; with dismissOnButtonClick false the dialog stays open and the listener
                // decides what happens.
                if (dismissOnButtonClick) {
                    dismiss();
                }
                if (clickListener != null) clickListener.onConfirm(v);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnButtonClick) {
                    dismiss();
                }
                if (clickListener != null) clickListener.onCancel(v);
            }
        });

        // A tap on the root layout dismisses even when dismissOnButtonClick is false, and no
        // listener callback is made.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void hideTitle() {
        titleText.setVisibility(View.GONE);
        titleLine.setVisibility(View.GONE);
    }

    public void setContentBackgroundColor(int color) {
        // The root layout gets the same background, so the area around the content matches it.
        contentLayout.setBackgroundColor(color);
        rootLayout.setBackgroundColor(color);
    }

    public void setContentBackgroundResource(int id) {
        contentLayout.setBackgroundResource(id);
        rootLayout.setBackgroundResource(id);
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void addContentView(View v) {
        contentLayout.addView(v);
    }

    public void setDismissOnButtonClick(boolean dismissOnButtonClick) {
        this.dismissOnButtonClick = dismissOnButtonClick;
    }

    public void setClickListener(OnDialogClickListener clickCallback) {
        this.clickListener = clickCallback;
    }

    /**
     * 0 隐藏整个按钮栏，1 隐藏取消按钮，2 隐藏确认按钮
     */
    public void hideButton(int which) {
        // Values other than 0, 1 and 2 fall through and change nothing.
        switch (which) {
            case 0:
                buttonLayout.setVisibility(View.GONE);
                break;
            case 1:
                cancelButton.setVisibility(View.GONE);
                break;
            case 2:
                confirmButton.setVisibility(View.GONE);
                break;
        }
    }

    public void setDialogSize(int width, int height) {
        // onCreate, which runs on the first show, writes MATCH_PARENT for both dimensions, so a
        // size set before that is replaced.
        getWindow().setLayout(width, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dimensions are MATCH_PARENT, so the root layout spans the screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        // Appends to the content area instead of replacing the layout, so calling it more than
        // once stacks views.
        addContentView(view);
    }

    @Override
    public void setTitle(CharSequence s) {
        // A null or empty title keeps whatever text the title view already has.
        if (!TextUtils.isEmpty(s)) {
            titleText.setText(s);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Each callback receives the button that was clicked.
     */
    public interface OnDialogClickListener {
        void onConfirm(View v);

        void onCancel(View v);
    }
}
