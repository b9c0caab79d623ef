/*
 * Creates or edits one voice-replacement rule. The rule comes in through the optional "data" extra
 * and fills the two text fields and two switches. On save, the fields are written back into that
 * same object, or into a new one, and returned with result code 1. The "index" extra the screen
 * was launched with is returned alongside it. The switch states are read only at save time, not
 * tracked as they change.
 */
package com.wellelor.input_sogou.activity.voice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.bean.VoiceReplaceInputBean;
import com.wellelor.input_sogou.utlis.ToastUtils;

public class VoiceNewReplaceInputActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch availableSwitch, preciseSwitch;
    private EditText sourceEdit, replaceEdit;
    private VoiceReplaceInputBean replaceBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null extra means a new rule. It selects the title "新增" instead of "编辑" below, and it
        // makes save build a fresh bean rather than update this one.
        replaceBean = (VoiceReplaceInputBean) getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_new_voice_replace_input);
        setTitle(replaceBean == null ? "新增" : "编辑");
        availableSwitch = findViewById(R.id.mCbAvailable);
        preciseSwitch = findViewById(R.id.mCbUsePrecise);
        availableSwitch.setOnCheckedChangeListener(this);
        preciseSwitch.setOnCheckedChangeListener(this);
        sourceEdit = findViewById(R.id.mEtOld);
        replaceEdit = findViewById(R.id.mEtReplace);
        // When editing, the fields start from the passed rule, so saving without changes returns
        // the same values.
        if (replaceBean != null) {
            // edit data
            sourceEdit.setText(replaceBean.sourceText);
            replaceEdit.setText(replaceBean.replaceText);
            availableSwitch.setChecked(replaceBean.isUse);
            preciseSwitch.setChecked(replaceBean.isPrecise);
        }
        findViewById(R.id.mBtSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String source = sourceEdit.getText().toString();
                String replace = replaceEdit.getText().toString();
                // Both texts must be non-empty. Otherwise a toast is shown, no result is set and
                // the screen stays open.
                if (TextUtils.isEmpty(source) || TextUtils.isEmpty(replace)) {
                    ToastUtils.showToast(getApplicationContext(), "请输入完整内容");
                    return;
                }
                // save
                if (replaceBean == null) {
                    replaceBean = new VoiceReplaceInputBean();
                    // A new rule gets sort -1; an edited rule keeps whatever sort value it arrived
                    // with.
                    replaceBean.sort = -1;
                }
                replaceBean.isPrecise = preciseSwitch.isChecked();
                replaceBean.isUse = availableSwitch.isChecked();
                replaceBean.replaceText = replace;
                replaceBean.sourceText = source;
                Intent intent = new Intent();
                intent.putExtra("data", replaceBean);
                // The index from the launching intent is echoed back unchanged, or -1 if that
                // intent carried none.
                intent.putExtra("index", getIntent().getIntExtra("index", -1));
                getActivity().setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.mCbAvailable: {

            }
            break;
            case R.id.mCbUsePrecise: {

            }
            break;
        }
    }
}
