/*
 * Guides the user through enabling this input method and then selecting it as the default.
 * imeStatus comes from SystemHelper on each resume, and again whenever the system's
 * default-input-method setting changes to this package's service. refreshGuide turns that status
 * into UI: it marks the enable step done and opens the picker, or it moves on to
 * MainSettingActivity once both steps are done. The settings observer is registered in onCreate
 * and removed in onDestroy.
 */
package com.wellelor.input_sogou.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.wellelor.input_sogou.utlis.ToastUtils;

public final class ImeGuiderActivity extends BaseActivity implements View.OnClickListener{

    /**
     * enable status
     */
    public static final int STEP_NONE = 0;
    /**
     * select status
     */
    public static final int STEP_ENABLE = 1;
    /**
     * done status
     */
    public static final int STEP_DONE = 2;
    /**
     * Holds one of the STEP_ constants as returned by SystemHelper; any other value leaves the
     * screen unchanged.
     */
    private int imeStatus;
    private LinearLayout enableLayout;
    private TextView enableText;
    private LinearLayout selectLayout;
    private TextView selectText;
    private ImageView guideImage;
    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_ime_guider);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(getColor(R.color.transparent));
        // Watches the secure setting so the screen reacts when the user picks an input method in
        // the system picker without leaving this activity.
        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD),
                true,
                inputMethodObserver);
        hideActionBar();
        enableLayout = findViewById(R.id.mLlEnable);
        enableText=((TextView)findViewById(R.id.mTvEnable));
        enableLayout.setOnClickListener(this);
        selectLayout = findViewById(R.id.mLlSelect);
        selectText=((TextView)findViewById(R.id.mTvSelect));
        selectLayout.setOnClickListener(this);
    }


    /**
     * The Handler is created on the main thread while the activity is built, so onChange runs
     * there and can update views directly.
     */
    private ContentObserver inputMethodObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            String activeId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            // Reacts only when the new default is this package's ImeService, using a substring
            // test on the stored component id.
            if (activeId != null && activeId.contains((getPackageName()+"/.service.ImeService"))) {
                imeStatus= SystemHelper.getInputMethodStatus(getActivity());
                refreshGuide();
            }
            super.onChange(selfChange);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(inputMethodObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        imeStatus= SystemHelper.getInputMethodStatus(this);
        refreshGuide();
    }
    /**
     * switch status
     */
    private void refreshGuide(){
        switch (imeStatus) {
            // Nothing is updated; both rows keep their current state.
            case STEP_NONE:
                break;
            case STEP_ENABLE:
                enableLayout.setContentDescription(getString(R.string.guide_step_one_message_enable));
                enableText.setText(getString(R.string.guide_step_one_message_enable));
                enableText.setBackgroundResource(R.drawable.button_status_click_round);
                // Disabling the row prevents a second trip to input method settings once step one
                // is done.
                enableLayout.setEnabled(false);
                // Open the input method picker automatically
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what){
                            case 0:
                                onClick(selectLayout);
                                sendEmptyMessageDelayed(1, 300);
                                break;
                            case 1:
                                ToastUtils.show(getActivity(),getString(R.string.guide_step_two_message_2));
                                break;
                        }
                    }
                }.sendEmptyMessageDelayed(0, 300);
                break;
            case STEP_DONE:
                // Once this input method is the default, the guide hands over to the main settings
                // and finishes so that Back doesn't return to it.
                Intent intent = new Intent(this, MainSettingActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both rows share this listener, and the delayed handler also calls it directly with
        // selectLayout to open the picker.
        if(v.getId()==enableLayout.getId()) {
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        }
        if(v.getId()==selectLayout.getId()){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showInputMethodPicker();
            }
        }

    }
}
