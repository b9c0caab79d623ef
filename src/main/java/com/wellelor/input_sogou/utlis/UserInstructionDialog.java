/*
 * Shows a personal-information consent dialog that can be closed only through its agree and refuse
 * buttons. The constructor sizes the window, turns a named phrase and a fixed character range of
 * two text views into tappable links, and wires the three click handlers. Agreeing stores a
 * preference flag, initializes the Umeng analytics SDK with manual page collection, dismisses the
 * dialog and recreates the host activity; refusing dismisses it and finishes the host when it is a
 * BaseActivity.
 */
package com.wellelor.input_sogou.utlis;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.activity.MainSettingActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UserInstructionDialog extends Dialog {

    public Context context;

    public UserInstructionDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_user_instruction);
        if (getWindow() != null) {
            // The current window attributes are kept and only the width is changed to 80% of
            // the screen, e.g. 864 px on a 1080 px screen; other fields keep their values.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
            getWindow().setAttributes(lp);
        }
        TextView userInstructionDescription = findViewById(R.id.tv_instruction_des);
        userInstructionDescription.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(userInstructionDescription.getText());
        // updateDrawState is overridden without calling super, so the span draws neither an
        // underline nor the default link color; the color comes from the ForegroundColorSpan set
        // on the same range.
        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
//                open privacy policy page
                SystemHelper.openWebView(getContext(), getContext().getString(R.string.app_privacy), "http://www.inputapp.example/sogou/privacy.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The range is found by searching the layout text for the bracketed title, so that exact
        // phrase must be present; if it is absent, begin is -1 and setSpan throws.
        int begin = userInstructionDescription.getText().toString().indexOf("《权限与隐私说明》");
        int end = begin + "《权限与隐私说明》".length();
        spannableString.setSpan(privacyPolicyClickableSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userInstructionDescription.setText(spannableString);
        setTitle(R.string.guidelines_on_personal_information_protection);
        // Touches outside do not cancel the dialog, and onKeyUp swallows Back, leaving the buttons
        // as the only way out.
        setCanceledOnTouchOutside(false);

        TextView shenmengShoulding = findViewById(R.id.tv_umeng_declare);
        shenmengShoulding.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString2 = new SpannableString(shenmengShoulding.getText());
        ClickableSpan shenmengShoulding2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
//                open Umeng policy page
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://www.umeng.com/page/policy");
                intent.setData(content_url);
                // The view intent is started from the context passed to the constructor, read
                // through getDialogContext.
                getDialogContext(UserInstructionDialog.this).startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The link covers characters 129 to 138 of the layout text, so that text must be at least
        // 139 characters long and its wording must place the link there.
        spannableString2.setSpan(shenmengShoulding2, 129, 139, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), 129, 139, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shenmengShoulding.setText(spannableString2);
        TextView privacyPolicy = findViewById(R.id.mTvPrivacyStatement);
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing is turned
        // back on in the next line.
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.getPaint().setAntiAlias(true);
        privacyPolicy.setOnClickListener(this::onPrivacyClick);
        findViewById(R.id.mBtAgree).setOnClickListener(this::onAgreeClick);
        findViewById(R.id.mBtRefused).setOnClickListener(this::onRefuseClick);
    }

    public static Context getDialogContext(UserInstructionDialog dialog) {
        return dialog.context;
    }

    private void onRefuseClick(View view) {
        this.dismiss();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).finish();
        }
    }

    private void onPrivacyClick(View v) {
        SystemHelper.openWebView(getContext(), getContext().getString(R.string.app_privacy), "http://www.inputapp.example/sogou/privacy.html");
    }

    private void onAgreeClick(View view) {
        // The consent flag is saved first; the analytics SDK is initialized only on this path.
        SharedPrefsUtils.putPreferenceValue(context, "auth_user_instruction", "auth_user_instruction", true);
        UMConfigure.init(getContext(), getContext().getString(R.string.umeng_appkey), "input_sogou", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        // The final step casts context to MainSettingActivity, so agreeing while hosted by any
        // other context throws ClassCastException.
        this.dismiss();
        //reinit after agreed
        ((MainSettingActivity) context).recreate();
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the Back key release, so the default handling never sees it.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
