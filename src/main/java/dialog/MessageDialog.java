/*
 * Shows a message as padded text inside a ScrollView placed in the inherited content area, with a
 * title above it. The shorter constructors supply a fixed default title, and a null message leaves
 * the text empty.
 */
package dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellelor.input_sogou.utlis.ResourceUtils;

public class MessageDialog extends CommonDialog {
    public TextView messageView;
    public Context ctx;

    public MessageDialog(Context context) {
        this(context, "提示", null);
    }

    public MessageDialog(Context context, CharSequence content) {
        this(context, "提示", content);
    }

    public MessageDialog(Context context, CharSequence title, CharSequence content) {
        super(context);
        // ctx must be set before initMessageView, which inflates and reads dimensions through it.
        ctx = context;
        initMessageView();
        setTitle(title);
        setMessage(content);
    }

    public final void initMessageView() {
        messageView = (TextView) LayoutInflater.from(ctx).inflate(ResourceUtils.getLayoutResId(ctx, "op_dialog_textview"), null);
        // getDimension returns pixels as a float and the cast truncates; one resource sets the
        // left and right padding, the other the top and bottom.
        int horizontalPadding = (int) ctx.getResources().getDimension(ResourceUtils.getDimenResId(ctx, "margin_xbigest"));
        int verticalPadding = (int) ctx.getResources().getDimension(ResourceUtils.getDimenResId(ctx, "margin_xxbigest"));
        messageView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        ScrollView scrollView = new ScrollView(ctx);
        scrollView.addView(messageView);
        addContentView(scrollView);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setMessage(CharSequence message) {
        // Null or empty input keeps the current text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    public void setTitle(CharSequence s) {
        super.setTitle(s);
    }

    @Override
    public void show() {
        super.show();
    }
}
