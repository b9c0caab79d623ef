/*
 * Screen that shows, for storage, phone state, contacts, SMS and audio recording, whether the app
 * holds the permission. Each row pairs a status text with a button that requests it. The button's
 * view is hidden once the permission is granted. onCreate only wires views and click handlers. All
 * status text and button visibility is set by refreshPermissionStatus, which runs on every resume,
 * so the screen reflects changes made in permission dialogs or system settings after the user
 * returns. A last button opens the app's system settings page.
 */
package com.wellelor.input_sogou.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.PermissionUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;

/**
 * 权限列表
 */
public class PermissionListActivity extends BaseActivity {

    // 外部储存空间权限
    public TextView mTvStorage;
    /**
     * Storage uses its own request call and access check instead of the per-permission ones used
     * by the other rows.
     */
    public Button mBtStorage;

    // 电话权限
    public TextView mTvPhoneStatus;
    public Button mBtPhoneState;

    // 联系人权限
    public TextView mTvContacts;
    public Button mBtContacts;

    // 短信权限
    public TextView mTvSms;
    public Button mBtSms;

    // 语音权限
    public TextView mTvRecordAudio;
    public Button mBtRecordAudio;

    // 前往设置
    public Button mBtSetting;

    /**
     * Views must be found here before onResume, because refreshPermissionStatus writes to every
     * one of them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_list);
        setTitle(getString(R.string.permission_set_help));
        mTvStorage = (TextView) findViewById(R.id.mTvStorage);
        mBtStorage = (Button) findViewById(R.id.mBtStorage);
        mBtStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.requestStoragePermission(getActivity());
            }
        });

        mTvPhoneStatus = (TextView) findViewById(R.id.mTvPhoneState);
        mBtPhoneState = (Button) findViewById(R.id.mBtPhoneState);
        mBtPhoneState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each remaining row requests its permission through requestPermissionIfUnlocked,
                // passing the same permission constant that refreshPermissionStatus checks for
                // that row.
                PermissionUtils.requestPermissionIfUnlocked(getActivity(), android.Manifest.permission.READ_PHONE_STATE);
            }
        });

        mTvContacts = (TextView) findViewById(R.id.mTvContacts);
        mBtContacts = (Button) findViewById(R.id.mBtContacts);
        mBtContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.requestPermissionIfUnlocked(getActivity(), android.Manifest.permission.READ_CONTACTS);
            }
        });

        mTvSms = (TextView) findViewById(R.id.mTvSms);
        mBtSms = (Button) findViewById(R.id.mBtSms);
        mBtSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.requestPermissionIfUnlocked(getActivity(), android.Manifest.permission.READ_SMS);
            }
        });

        mTvRecordAudio = (TextView) findViewById(R.id.mTvRecordAudio);
        mBtRecordAudio = (Button) findViewById(R.id.mBtRecordAudio);
        mBtRecordAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.requestPermissionIfUnlocked(getActivity(), android.Manifest.permission.RECORD_AUDIO);
            }
        });

        // Opens the system settings page for this app, where any of the listed permissions can be
        // changed by hand.
        mBtSetting = (Button) findViewById(R.id.mBtAppSetting3);
        mBtSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemHelper.openAppSettings(getActivity());
            }
        });
    }

    /**
     * Runs after onCreate and again each time the screen comes back to the front, for example
     * after a permission dialog or the settings page closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPermissionStatus();
    }

    /**
     * Every row follows the same rule. The status string is filled with the granted or
     * unauthorized text, and the button is GONE when the permission is held and VISIBLE when it is
     * not.
     */
    public final void refreshPermissionStatus() {
        // 外储存空间
        boolean hasStorageAccess = PermissionUtils.hasStorageAccess(this);
        // The format string gets the granted or unauthorized text as its argument.
        mTvStorage.setText(getString(R.string.permission_storage_1, hasStorageAccess ?
                getString(R.string.granted) : getString(R.string.unauthorized)));
        mBtStorage.setVisibility(hasStorageAccess ? View.GONE : View.VISIBLE);

        // 电话权限
        boolean hasPermissionPhoneStatus = PermissionUtils.hasPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        mTvPhoneStatus.setText(getString(R.string.permission_phone_state,
                hasPermissionPhoneStatus ? getString(R.string.granted) : getString(R.string.unauthorized)));
        mBtPhoneState.setVisibility(hasPermissionPhoneStatus ? View.GONE : View.VISIBLE);

        // 联系人的权限
        boolean hasPermissionContact = PermissionUtils.hasPermission(this,
                Manifest.permission.READ_CONTACTS);
        mTvContacts.setText(getString(R.string.permission_contacts,
                hasPermissionContact ? getString(R.string.granted) : getString(R.string.unauthorized)));
        mBtContacts.setVisibility(hasPermissionContact ? View.GONE : View.VISIBLE);

        // 短信权限
        if (SystemHelper.isXiaomi()) {
            mTvSms.setText(getString(R.string.permission_sms_2));
            mBtSms.setVisibility(View.VISIBLE);
        } else {
            boolean hasPermissionSms = PermissionUtils.hasPermission(this,
                    Manifest.permission.READ_SMS);
            mTvSms.setText(getString(R.string.permission_sms,
                    hasPermissionSms ? getString(R.string.granted) : getString(R.string.unauthorized)));
            // Outside Xiaomi devices, the SMS row follows the same granted or unauthorized rule as
            // the other rows.
            mBtSms.setVisibility(hasPermissionSms ? View.GONE : View.VISIBLE);
        }

        // 录音权限
        boolean hasPermissionRecordAudio = PermissionUtils.hasPermission(this,
                Manifest.permission.RECORD_AUDIO);
        mTvRecordAudio.setText(getString(R.string.permission_record_audio,
                hasPermissionRecordAudio ? getString(R.string.granted) : getString(R.string.unauthorized)));
        // The recording row hides its button once RECORD_AUDIO is held.
        mBtRecordAudio.setVisibility(hasPermissionRecordAudio ? View.GONE : View.VISIBLE);
    }
}
