/*
 * Covers screens outside the typing settings: the IME guide, about page, web page, permission
 * centre, dictionary manager and clipboard history. Each test either starts a screen from an
 * Intent it builds itself or replays the Intent that the previous screen started. It then checks
 * effects outside the screen, such as started actions, requested permissions, written files,
 * clipboard contents and rows of the clip content provider. Tests that use files first mount
 * Robolectric's shared storage. The clip tests seed or read the provider directly through the
 * content resolver.
 */
package com.wellelor.input_sogou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.dict.DictManagerActivity;
import com.wellelor.input_sogou.clip.ClipActivity;
import com.wellelor.input_sogou.clip.local.ClipRecordProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** IME guide, web page, permission centre, dictionary manager, clipboard manager. */
@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

    @Test
    public void guideOpensImeSettingsAndHandsOverToTheHubOnceTheImeIsDefault() {
        ActivityController<ImeGuiderActivity> guide = Robolectric.buildActivity(ImeGuiderActivity.class).setup();
        // Tapping the enable row must open the system input-method settings.
        guide.get().findViewById(R.id.mLlEnable).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide.get()).getNextStartedActivity().getAction());

        // The guide checks this secure setting on resume. Once the service is the default, the
        // guide starts the main settings screen and finishes.
        Settings.Secure.putString(guide.get().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.wellelor.input_sogou/.service.ImeService");
        guide.pause().resume();
        assertEquals(MainSettingActivity.class.getName(),
                shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.get().isFinishing());
    }

    @Test
    public void aboutShowsTheVersionOfTheInstalledPackage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label is built from the version name of the installed package.
        assertEquals("版本：1.4.1", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
    }

    @Test
    public void webPageLoadsTheGivenAddress() {
        Intent intent = new Intent(Screens.context(), WebViewActivity.class)
                .putExtra("title", "隐私").putExtra("url", "https://www.example.com/privacy.html");
        // The title and address are passed as extras, and the page must load the address
        // unchanged.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("https://www.example.com/privacy.html",
                shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void permissionAskedFromTheCentreShowsAsGrantedOnReturn() {
        ShadowEnvironment.addExternalDir("sdcard"); // the device has shared storage
        ActivityController<PermissionListActivity> centre = Robolectric.buildActivity(PermissionListActivity.class).setup();
        PermissionListActivity list = centre.get();
        TextView contacts = list.findViewById(R.id.mTvContacts);
        // Before the request, the contacts row shows the unauthorized label formatted into its
        // template.
        assertEquals(list.getString(R.string.permission_contacts, list.getString(R.string.unauthorized)), contacts.getText().toString());

        // The centre does not request the permission itself. It starts a separate screen, whose
        // Intent is replayed here.
        list.findViewById(R.id.mBtContacts).performClick();
        Intent ask = shadowOf(list).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Robolectric records the request instead of showing a prompt. The test therefore grants
        // the permission and then delivers the result by hand with the recorded request code.
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        shadowOf(asking.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());

        // On resume the centre reads the permission state again, shows the permission as granted
        // and hides its request button.
        centre.pause().resume();
        assertEquals(list.getString(R.string.permission_contacts, list.getString(R.string.granted)), contacts.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.mBtContacts).getVisibility());
    }

    @Test
    public void userDictionaryImportedFromStorageIsExportedBackThroughTheEngine() throws Exception {
        // Mounting storage and adding the sdcard dir gives getExternalStorageDirectory a writable
        // folder for the exchange file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        File folder = new File(Environment.getExternalStorageDirectory(), "示例软件/输入法词库");
        folder.mkdirs();
        File exchange = new File(folder, "自造词.bin");
        // The exchange file holds one word followed by its pinyin, written in UTF-8.
        Files.write(exchange.toPath(), "星河 xing'he\n".getBytes(StandardCharsets.UTF_8));

        // The engine stand-in keeps one instance a process; this test's app is a new one.
        Field engine = BaseInterfaceImpl.class.getDeclaredField("instance");
        // Clearing the static field through reflection makes the next getInstance build a fresh
        // engine for this application.
        engine.setAccessible(true);
        engine.set(null, null);

        DictManagerActivity activity = Robolectric.buildActivity(DictManagerActivity.class).setup().get();
        Screens.tap(Screens.preferences(activity), activity.getString(R.string.pref_import_local_dict));
        // Import must report success once it has read the file into the engine.
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());

        // The file is deleted first, so if it later exists and contains the word, that can only
        // come from the export.
        exchange.delete();
        Screens.tap(Screens.preferences(activity), activity.getString(R.string.pref_export_local_dict));
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new String(Files.readAllBytes(exchange.toPath()), StandardCharsets.UTF_8).contains("星河"));
    }

    @Test
    public void clipHistoryIsListedNewestFirstAndCopiedFromTheManager() {
        Context context = Screens.context();
        for (String text : new String[]{"第一条", "第二条"}) {
            ContentValues values = new ContentValues();
            values.put("text", text);
            // Both records get the current time and are inserted in order, so the second one is
            // the newer.
            values.put("timestamp", System.currentTimeMillis());
            context.getContentResolver().insert(ClipRecordProvider.CONTENT_URI, values);
        }
        Intent fromIme = new Intent(context, ClipActivity.class).putExtra(ClipActivity.EXTRA_TYPE, 1);
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, fromIme).setup().get();
        // idle runs the work the manager posted while loading, so the list is filled before it is
        // counted.
        Screens.idle();

        ListView list = clip.findViewById(R.id.clip_list);
        assertEquals(2, list.getAdapter().getCount());
        // The record inserted second must be listed first.
        assertEquals("第二条", ((com.wellelor.input_sogou.clip.beans.ClipRecordInterface) list.getAdapter().getItem(0)).getText());

        // Selecting a row enables copy, and copying must put that record's text on the system
        // clipboard.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(clip.copyButton.isEnabled());
        clip.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第二条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Paste goes to the editor through the IME and closes the manager.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        clip.pasteButton.performClick();
        assertTrue(clip.isFinishing());
    }

    @Test
    public void deletedClipRecordsLeaveTheStore() {
        Context context = Screens.context();
        ContentValues values = new ContentValues();
        values.put("text", "要删除的");
        values.put("timestamp", 1L);
        context.getContentResolver().insert(ClipRecordProvider.CONTENT_URI, values);
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class).setup().get();
        Screens.idle();

        ListView list = clip.findViewById(R.id.clip_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        clip.deleteButton.performClick();
        // The main looper is advanced 1500 ms so delayed work from the delete has run. Both the
        // adapter and the provider must then be empty.
        Screens.wait(1500);
        assertEquals(0, list.getAdapter().getCount());
        android.database.Cursor rows = context.getContentResolver().query(ClipRecordProvider.CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void textCopiedWhileTheHistoryIsKeptIsRecordedOnce() {
        Context context = Screens.context();
        // The manager is set up and left open. Setting the same text on the clipboard twice must
        // leave a single provider row.
        Robolectric.buildActivity(ClipActivity.class).setup();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "复制的话"));
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "复制的话"));

        android.database.Cursor rows = context.getContentResolver().query(ClipRecordProvider.CONTENT_URI,
                new String[]{"text"}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("复制的话", rows.getString(0));
        rows.close();
    }
}
