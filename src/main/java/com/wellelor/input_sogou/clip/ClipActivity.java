/*
 * Hosts three clip lists in one fragment container: local clips, cloud clips and cloud favorites.
 * It also holds a search box and a row of action buttons. A SwitchButton picks the list (index 0
 * local, 1 cloud, 2 favorites); each switch clears every selection, swaps that fragment into the
 * container and empties the search box. Button clicks go to whichever BaseMultiSelectListFragment
 * sits in the container. That fragment reports back through SelectionListener, so
 * updateButtonStates can relabel and enable the buttons. Typed search text waits 500 ms in
 * searchHandler before it filters the list shown.
 */
package com.wellelor.input_sogou.clip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.clip.fragments.BaseMultiSelectListFragment;
import com.wellelor.input_sogou.clip.fragments.CloudClipboardFragment;
import com.wellelor.input_sogou.clip.fragments.CloudFavoriteFragment;
import com.wellelor.input_sogou.clip.fragments.LocalClipboardFragment;
import com.wellelor.input_sogou.clip.widget.SwitchButton;

import local.LocalClipRepository;

public class ClipActivity extends BaseActivity implements View.OnClickListener, BaseMultiSelectListFragment.SelectionListener {
    /**
     * Tab ids match the SwitchButton indexes 0 and 1. TAB_LOCAL is also the default for EXTRA_TYPE
     * and the value clipType is compared against.
     */
    public static final int TAB_LOCAL = 0;
    public static final int TAB_CLOUD = 1;
    /**
     * Intent extra read once in onCreate into clipType. Here its only effect is on long press: any
     * value other than TAB_LOCAL turns long press on for every fragment.
     */
    public static final String EXTRA_TYPE = "type";
    public int clipType = TAB_LOCAL;
    public EditText searchEditText;
    /**
     * Last search text already scheduled for filtering; afterTextChanged compares against it, so
     * unchanged text posts no new message.
     */
    public String searchText = "";
    public Button clearButton, selectAllButton, copyButton, pasteButton, deleteButton, addFavoriteButton, copyToCloudButton;
    /**
     * Handles only what == 0 messages carrying the search string as obj. afterTextChanged removes
     * older pending ones, so only the newest text is filtered.
     */
    public Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String text = (String) msg.obj;
                // The clear button is enabled only while the search box is empty, the same rule
                // updateButtonStates applies.
                clearButton.setEnabled(text.length() == 0);
                // Checks the type of the fragment actually in the container and filters through
                // the matching field. An empty container or another fragment type gets no filter.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof LocalClipboardFragment) {
                    localFragment.filterByKeyword(text);
                } else if (fragment instanceof CloudClipboardFragment) {
                    cloudFragment.filterByKeyword(text);
                } else if (fragment instanceof CloudFavoriteFragment) {
                    favoriteFragment.filterByKeyword(text);
                }
            }
        }
    };
    /**
     * Built in onCreate from the application context and handed only to the local fragment; the
     * cloud and favorite fragments are not given it.
     */
    public LocalClipRepository clipStore;
    /**
     * The local fragment is created in onCreate. Cloud and favorite fragments are created on the
     * first switch to their tab, then reused, so each keeps one instance across tab changes.
     */
    public LocalClipboardFragment localFragment;
    public CloudClipboardFragment cloudFragment;
    public CloudFavoriteFragment favoriteFragment;

    /**
     * Emptying the box runs afterTextChanged. If the old search text was non-empty, this schedules
     * an empty-keyword filter after 500 ms; otherwise nothing is posted.
     */
    @Override
    public void onDataLoaded() {
        // 清空搜索框
        searchEditText.setText("");
    }

    @Override
    public void onSelectionChanged(int selectedCount, int totalCount) {
        updateButtonStates(selectedCount, totalCount);
    }

    @Override
    public void onCountChanged(int totalCount) {
        // A count change resets the buttons as if nothing were selected.
        updateButtonStates(0, totalCount);
    }

    /**
     * Example: 3 of 3 selected shows cancel_select_all; 2 of 3 shows select_all. With 0 of 0,
     * select_all is shown and both select-all and clear are disabled. The five action buttons are
     * enabled exactly when at least one item is selected.
     */
    public final void updateButtonStates(int selectedCount, int totalCount) {
        // 根据选择数量更新按钮文本
        if (totalCount > 0 && selectedCount == totalCount) {
            selectAllButton.setText(R.string.cancel_select_all);
        } else {
            selectAllButton.setText(R.string.select_all);
        }

        if (totalCount > 0) {
            selectAllButton.setEnabled(true);
            // Clear needs both items in the list and an empty search box.
            clearButton.setEnabled(searchEditText.getText().length() == 0);
        } else {
            clearButton.setEnabled(false);
            selectAllButton.setEnabled(false);
        }
        // 处理其他按钮的启用/禁用
        boolean hasSelection = selectedCount > 0;
        copyButton.setEnabled(hasSelection);
        copyToCloudButton.setEnabled(hasSelection);
        pasteButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);
        addFavoriteButton.setEnabled(hasSelection);
    }

    @Override
    public void onClick(View v) {
        // Shared listener for all seven buttons; it dispatches by view id to the fragment now in
        // the container. It does nothing if the container is empty or holds another fragment type,
        // e.g. before the first commit has run.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(fragment instanceof BaseMultiSelectListFragment)) return;

        BaseMultiSelectListFragment currentFragment = (BaseMultiSelectListFragment) fragment;

        switch (v.getId()) {
            case R.id.btn_clear:
                currentFragment.onClearAllClicked();
                break;
            case R.id.btn_select_all:
                currentFragment.toggleSelectAll();
                break;
            case R.id.btn_copy:
                currentFragment.copySelectedToClipboard();
                break;
            case R.id.btn_paste:
                currentFragment.commitSelected();
                break;
            case R.id.btn_delete:
                currentFragment.onDeleteSelected();
                break;
            case R.id.btn_copy_to_cloud:
                currentFragment.transmitSelected();
                break;
            case R.id.btn_add_favorite:
                currentFragment.uploadSelected();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);
        Intent intent = getIntent();
        // A missing extra yields TAB_LOCAL, so long press stays off.
        clipType = intent.getIntExtra(EXTRA_TYPE, TAB_LOCAL);
        searchEditText = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        selectAllButton = findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        copyButton = findViewById(R.id.btn_copy);
        copyButton.setOnClickListener(this);
        pasteButton = findViewById(R.id.btn_paste);
        pasteButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        copyToCloudButton = findViewById(R.id.btn_copy_to_cloud);
        copyToCloudButton.setOnClickListener(this);
        addFavoriteButton = findViewById(R.id.btn_add_favorite);
        addFavoriteButton.setOnClickListener(this);

        clipStore = new LocalClipRepository(getApplicationContext());
        localFragment = new LocalClipboardFragment();
        localFragment.setClipStore(clipStore);
        localFragment.setSelectionListener(this);
        // Long press is on unless the screen was opened with TAB_LOCAL; each lazily created
        // fragment below repeats this rule.
        localFragment.setLongPressEnabled(clipType != TAB_LOCAL);

        // The first fragment is added because the container starts empty. Tab switches then use
        // replace, which removes whatever fragment is current. commit is asynchronous, so the
        // fragment is not findable until the transaction runs.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, localFragment).show(localFragment).commit();

        SwitchButton switchButtons = findViewById(R.id.switch_buttons);
        // One-shot handler that hides the soft keyboard 300 ms after onCreate, using the search
        // box's window token.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        };
        handler.sendEmptyMessageDelayed(0, 300);
        switchButtons.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(int index) {
                // 切换tab时清空所有fragment的选择状态
                clearFragmentSelections();

                switch (index) {
                    case ClipActivity.TAB_LOCAL:
                        // Button visibility per tab: local shows both buttons, cloud hides
                        // copy-to-cloud, favorites hides add-favorite.
                        addFavoriteButton.setVisibility(View.VISIBLE);
                        copyToCloudButton.setVisibility(View.VISIBLE);
                        if (localFragment == null) {
                            localFragment = new LocalClipboardFragment();
                            localFragment.setClipStore(clipStore);
                            localFragment.setSelectionListener(ClipActivity.this);
                            localFragment.setLongPressEnabled(clipType != ClipActivity.TAB_LOCAL);
                        }
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, localFragment);
                        fragmentTransaction.commit();
                        // Resets the filter only if the box held text, because afterTextChanged
                        // ignores text equal to searchText.
                        searchEditText.setText("");
                        break;
                    case ClipActivity.TAB_CLOUD:
                        addFavoriteButton.setVisibility(View.VISIBLE);
                        copyToCloudButton.setVisibility(View.GONE);
                        if (cloudFragment == null) {
                            cloudFragment = new CloudClipboardFragment();
                            cloudFragment.setSelectionListener(ClipActivity.this);
                            cloudFragment.setLongPressEnabled(clipType != ClipActivity.TAB_LOCAL);
                        }
                        FragmentTransaction cloudTransaction = getSupportFragmentManager().beginTransaction();
                        cloudTransaction.replace(R.id.fragment_container, cloudFragment);
                        cloudTransaction.commit();
                        searchEditText.setText("");
                        break;
                    // Index 2 is the favorites tab; it has no named constant.
                    case 2:
                        addFavoriteButton.setVisibility(View.GONE);
                        copyToCloudButton.setVisibility(View.VISIBLE);
                        if (favoriteFragment == null) {
                            favoriteFragment = new CloudFavoriteFragment();
                            favoriteFragment.setSelectionListener(ClipActivity.this);
                            favoriteFragment.setLongPressEnabled(clipType != ClipActivity.TAB_LOCAL);
                        }
                        FragmentTransaction favoriteTransaction = getSupportFragmentManager().beginTransaction();
                        favoriteTransaction.replace(R.id.fragment_container, favoriteFragment);
                        favoriteTransaction.commit();
                        searchEditText.setText("");
                        break;
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
                                                  @Override
                                                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                  }

                                                  @Override
                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                  }

                                                  @Override
                                                  public void afterTextChanged(Editable s) {
                                                      // Reads the EditText, which holds the same content
                                                      // as s.
                                                      String text = searchEditText.getText().toString();
                                                      if (text.equals(searchText)) return;
                                                      searchText = text;
                                                      // Debounce: dropping the pending message keeps only
                                                      // the latest text. Typing "a" then "ab" within 500
                                                      // ms filters once, for "ab".
                                                      if (searchHandler.hasMessages(0)) {
                                                          searchHandler.removeMessages(0);
                                                      }
                                                      Message message = new Message();
                                                      message.what = 0;
                                                      message.obj = text;
                                                      searchHandler.sendMessageDelayed(message, 500);
                                                  }
                                              }
        );
    }

    /**
     * Null checks are needed because the cloud and favorite fragments exist only after their tab
     * was first opened.
     */
    public void clearFragmentSelections() {
        if (localFragment != null) {
            localFragment.clearSelectionMap();
        }
        if (favoriteFragment != null) {
            favoriteFragment.clearSelectionMap();
        }
        if (cloudFragment != null) {
            cloudFragment.clearSelectionMap();
        }
    }
}
