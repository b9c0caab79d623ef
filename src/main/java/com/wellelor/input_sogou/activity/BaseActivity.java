/*
 * Base screen for the app's activities. At creation it picks a day or night theme from the stored
 * color style, where "0" means night, "1" means day and "2" (the default) follows the system. On
 * resume it recreates the screen when the theme has changed. It reports page start and end to
 * MobclickAgent only when the auth_user_instruction preference is true. Through setTitle and the
 * home menu item, it also adds up-navigation that closes the screen.
 */
package com.wellelor.input_sogou.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.umeng.analytics.MobclickAgent;

import app.ime.core.KeyboardLayoutConfig;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Returns this activity, so subclasses such as BackupActivity can call getActivity() for a
     * Context.
     */
    public Activity getActivity(){
        return this;
    }

    // 创建时的主题状态，用于在 onResume 中检测变化
    public boolean nightMode;

    protected boolean isNightModeEnabled(Context context) {
        String colorStyleSetting = (String) SharedPrefsUtils.getPreferenceValue(context, "ime_config_file",
                context.getString(R.string.pref_color_style_setting), "2");
        if(colorStyleSetting.equals("0")){
            return  true;
        }
        if(colorStyleSetting.equals("1")){
            return false;
        }
        // Below API 29 the system setting is not read, and "2" or any unknown value gives day.
        // From 29 on, anything except UI_MODE_NIGHT_NO counts as night.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    // 当前为日间模式
                    return false;
                default:
                    // 夜间模式或未定义
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isNightModeEnabled(this)){
            // setTheme runs before subclasses call setContentView, so their layouts inflate with
            // the chosen theme.
            setTheme(R.style.AppThemeNight);
        }else{
            setTheme(R.style.AppThemeDay);
        }
        // The baseline comes from isBlackTheme rather than isNightModeEnabled; onResume compares
        // against the same function.
        nightMode = KeyboardLayoutConfig.isBlackTheme(this);
    }

    @Override
    protected void onResume() {
        String colorStyleSetting = (String) SharedPrefsUtils.getPreferenceValue(this, "ime_config_file",
                    getString(R.string.pref_color_style_setting), "2");
        boolean nightModeNow = KeyboardLayoutConfig.isBlackTheme(this);
        // When the style is "2", this check never recreates the screen.
        if(!(colorStyleSetting.equals("2"))) {
            if (nightMode != nightModeNow) {
                recreate();
                nightMode = nightModeNow;
            }
        }
        Boolean auth_user_instruction = (Boolean) SharedPrefsUtils.getPreferenceValue(
                getApplicationContext(),
                "auth_user_instruction",
                "auth_user_instruction",
                false
        );
        if(auth_user_instruction) {
            MobclickAgent.onPageStart(getLocalClassName());
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Boolean auth_user_instruction = (Boolean) SharedPrefsUtils.getPreferenceValue(
                getApplicationContext(),
                "auth_user_instruction",
                "auth_user_instruction",
                false
        );
        if(auth_user_instruction) {
            MobclickAgent.onPageEnd(getLocalClassName());
        }
        super.onPause();
    }

    protected void hideActionBar(){
        if(getActionBar() != null ) {
            getActionBar().hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Enables the home-as-up arrow; onOptionsItemSelected finishes the activity when it is
        // pressed.
        ActionBar actionBar = getActionBar();
        if(actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.back);
        }
        super.setTitle(title);
    }

}
