/*
 * Runs the dictionary settings screen: the activity hosts a preference fragment backed by the
 * ime_config_file preferences, and it listens to that same file so the contact-import summary is
 * refreshed on any change. Taps in the fragment import or clear the contact dictionary, open the
 * online dictionary screen, or export and import the user dictionary file through shared external
 * storage. The contact import is asynchronous: the engine's callback posts MSG_IMPORT_DONE to
 * messageHandler, which shows the count and refreshes the summary. The count itself is stored
 * through BaseInterfaceImpl, and refreshImportSummary reads it back.
 */
package com.wellelor.input_sogou.activity.dict;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.utlis.FileUtils;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.sohu.inputmethod.sdk.base.BaseCommons;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;
import com.sohu.inputmethod.sdk.base.OnResultListener;

import app.settings.SettingsFragment;

import java.io.File;

/**
 * 词库管理-导入通讯录，设置
 */

public class DictManagerActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * Registered in onCreate and unregistered in onDestroy; a change to any key in this file
	 * triggers a summary refresh.
	 */
	public SharedPreferences mPreferences;

	public DictSettingsFragment mSettingsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_dict_manager));
		setContentView(R.layout.activity_main);
		FragmentManager fragmentManager = getFragmentManager();
		// After a recreation the fragment is restored into R.id.main, so it is looked up first and
		// a new one is added only when none exists, which avoids stacking two copies.
		mSettingsFragment = (DictSettingsFragment) fragmentManager.findFragmentById(R.id.main);
		if (mSettingsFragment == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			mSettingsFragment = new DictSettingsFragment();
			transaction.add(R.id.main, mSettingsFragment);
			transaction.commit();
		}

		// Same file name the fragment gives its PreferenceManager, so edits made on that screen
		// reach onSharedPreferenceChanged.
		mPreferences = SharedPrefsUtils.getPreferences(getActivity(), "ime_config_file");
		mPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPreferences!= null) {
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	/**
	 * Ignores which key changed and always recomputes the contact-import summary.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (mSettingsFragment!= null) {
			mSettingsFragment.refreshImportSummary();
		}
	}

	public static class DictSettingsFragment extends SettingsFragment {

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PreferenceManager preferenceManager = getPreferenceManager();
			preferenceManager.setSharedPreferencesName("ime_config_file");
			addPreferencesFromResource(R.xml.dict_setting);
			// Must follow addPreferencesFromResource, since refreshImportSummary looks up the
			// address-book category in the inflated hierarchy.
			refreshImportSummary();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops a pending MSG_IMPORT_DONE so a late import result does not touch the destroyed
			// fragment.
			messageHandler.removeCallbacksAndMessages(null);
		}

		/**
		 * Created with no looper argument, so it handles messages on the thread that constructs
		 * the fragment; importContacts posts to it from the engine's callback.
		 */
		public Handler messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A result that arrives after the fragment has left its screen is dropped.
				if (msg.what == MSG_IMPORT_DONE && isAdded()) {
					ToastUtils.showToast(getActivity(), getString(R.string.import_address_book_title_summary, msg.arg1));
					refreshImportSummary();
				}
			}
		};

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			String key = preference.getKey();
			if (key.equals(getString(R.string.pref_import_address_book))) {
				importContacts();
			} else if (key.equals(getString(R.string.pref_clear_address_book))) {
				confirmClearContacts();
			} else if (key.equals(getString(R.string.pref_online_dict_title))) {
				Intent intent = new Intent(getActivity(), OnlineDictMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (key.equals(getString(R.string.pref_export_local_dict))) {
				// 导出自造词
				exportUserDict();
			} else if (key.equals(getString(R.string.pref_import_local_dict))) {
				// 导入自造词
				importUserDict();
			}
			// Runs right after the dispatch; the contact import finishes later, so messageHandler
			// refreshes the summary again once the result arrives.
			refreshImportSummary();
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		public final void exportUserDict() {
			boolean canWrite = false;
			// From Android 11 (R) all-files access is required, and earlier versions need
			// WRITE_EXTERNAL_STORAGE. When it is missing the helper is started and the method
			// returns, so the user has to tap again after granting.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (!Environment.isExternalStorageManager()) {
					SystemHelper.showAllFilesAccessDialog(getActivity());
				} else {
					canWrite = true;
				}
			} else {
				if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					SystemHelper.startPermissionActivity(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
				} else {
					canWrite = true;
				}
			}
			if (!canWrite) {
				return;
			}
			// Copies the engine's user dictionary from the app's private dict directory to a fixed
			// folder on shared storage; the boolean from FileUtils.copyFile picks the toast.
			String srcBinPath = getActivity().getFilesDir().getPath() + "/dict/sgim_gd_usr.bin";
			String desDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例软件/输入法词库";
			File desDir = new File(desDirPath);
			if (!desDir.exists()) {
				desDir.mkdirs();
			}
			String desBinPath = desDirPath + "/自造词.bin";
			boolean isDone = FileUtils.copyFile(srcBinPath, desBinPath);
			if (isDone) {
				ToastUtils.showToast(getActivity(), "导出成功");
			} else {
				ToastUtils.showToast(getActivity(), "导出失败");
			}
		}

		public final void importUserDict() {
			boolean canRead = false;
			// Same access check as exportUserDict; the file is read from the same fixed path the
			// export writes, so an exported file can be imported back as is.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (!Environment.isExternalStorageManager()) {
					SystemHelper.showAllFilesAccessDialog(getActivity());
				} else {
					canRead = true;
				}
			} else {
				if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					SystemHelper.startPermissionActivity(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
				} else {
					canRead = true;
				}
			}
			if (!canRead) {
				return;
			}
			String desBinPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例软件/输入法词库/自造词.bin";
			File desBin = new File(desBinPath);
			if (!desBin.exists()) {
				DialogUtils.showOkCancelDialog(getActivity(), "文件未找到，请将文件重命名为'自造词.bin'，并放在'/示例软件/输入法词库'目录下",
						"确定", null).show();
			} else {
				// The engine receives the path as bytes in the platform default charset, not the
				// file contents; any result above zero counts as success.
				int result = BaseInterfaceImpl.getInstance(getActivity()).changeBin2UsrDict(desBinPath.getBytes(), true);
				if (result > 0) {
					ToastUtils.showToast(getActivity(), "导入成功");
				} else {
					ToastUtils.showToast(getActivity(), "导入失败");
				}
			}
		}

		public final void importContacts() {
			// Without READ_CONTACTS the permission screen is opened and nothing is imported on
			// this tap.
			if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				SystemHelper.startPermissionActivity(getActivity(), new String[] {Manifest.permission.READ_CONTACTS});
			} else {
				// The result may come after the user has left this screen, so it uses the application.
				final Context context = getActivity().getApplicationContext();
				BaseInterfaceImpl.getInstance(getActivity()).syncContactDict(new OnResultListener() {
					@Override
					public void onResult(BaseCommons.REQUEST_TYPE requestType, Bundle bundle, BaseCommons.RESPONSE_CODE response_code) {
						// The handler receives MSG_IMPORT_DONE on both outcomes; on failure arg1
						// is 0, so a zero count reaches the handler's toast as well.
						Message msg = new Message();
						msg.what = MSG_IMPORT_DONE;
						if (response_code == BaseCommons.RESPONSE_CODE.RESPONSE_SUCCESS) {
							// 成功
							msg.arg1 = bundle.getInt("import_num");
							// The count the summary shows (cleared with the contact dictionary).
							BaseInterfaceImpl.getInstance(context).setIntValue(context.getString(R.string.pref_last_contact_imported_num), msg.arg1, true);
						} else {
							// 失败
							msg.arg1 = 0;
							ToastUtils.showToast(context, "导入失败");
						}

						// Hands the result to messageHandler so the toast and summary update run
						// on the handler's thread rather than inside the engine callback.
						messageHandler.sendMessage(msg);
					}
				});
			}
		}

		public final void confirmClearContacts() {
			// Clearing needs confirmation: only the positive button's listener clears, and the
			// cancel listener is null.
			DialogUtils.createDialogWithButtons(getActivity(), null,
					"确定清空通讯录词库吗？", getString(R.string.ok), getString(R.string.cannel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BaseInterfaceImpl.getInstance(getActivity()).clearContactDict();
							// Resets the stored count so refreshImportSummary falls back to the
							// default summary.
							BaseInterfaceImpl.getInstance(getActivity()).setIntValue(getString(R.string.pref_last_contact_imported_num), 0, true);

							refreshImportSummary();
						}
					}, null).show();
		}

		public final void refreshImportSummary() {
			// Expects dict_setting to define a category with this key; only the import preference
			// inside it is checked for null.
			PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("preferencescreen_address_book");
			Preference preference = preferenceCategory.findPreference(getString(R.string.pref_import_address_book));
			if (preference != null) {
				BaseInterfaceImpl baseInterface = BaseInterfaceImpl.getInstance(getActivity());
				int number = baseInterface.getIntValue(getString(R.string.pref_last_contact_imported_num), 0);
				// Zero means nothing was imported, or the dictionary was cleared, and shows the
				// default text; otherwise the count is formatted in, e.g. 120 gives the summary
				// string with 120.
				if (number == 0) {
					preference.setSummary(R.string.import_address_book_title_summary_default);
				} else {
					preference.setSummary(getString(R.string.import_address_book_title_summary, number));
				}
			}
		}

		public static final int REQUEST_CODE_CONTACTS = 2000;
		/**
		 * The what value messageHandler reacts to; other what values are ignored.
		 */
		public static final int MSG_IMPORT_DONE = 4;
		public static final int MSG_SYNC_REQUEST = 5;
		public static final int MSG_RETRY = 6;
	}
}
