/*
 * Runs the backup screen against a stub server for a user held in the companion provider. setUp
 * registers external storage, grants all-files access, creates the provider, inserts a user record
 * and syncs its details. The test writes a one-entry user dictionary and waits for the screen to
 * show that no backup exists. It then confirms a backup, deletes the file, confirms a restore and
 * checks that the entry is back. Each wait polls a toast or label while draining the main looper.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BackupActivity;
import com.wellelor.voiceback.UserProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.server.StubServerRule;
import user.sync.UserDetailsSync;

/**
 * The backup screen uploads the user dictionary to the cloud and restores it into the input
 * engine, for the user signed in through the companion app.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The screen asks for all-files access before it stages the backup on external storage.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The provider must exist under its authority before the insert below can reach it.
        Robolectric.buildContentProvider(UserProvider.class).create(UserProvider.AUTHORITY);
        ContentValues user = new ContentValues();
        // The whole user record is one JSON string in a single column. sync runs after the insert
        // so that the user can be found.
        user.put(UserProvider.COLUMN, "{\"Phone\":\"13800000000\",\"Passwd\":\"secret\",\"UserId\":\"7\"}");
        context.getContentResolver().insert(Uri.parse("content://voiceback.example/user.db"), user);
        UserDetailsSync.sync(context);
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Stops once the latest toast matches, or after 250 rounds of 20 ms. The assert then fails
        // showing both texts if it never matched.
        for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the button, then the positive button of the confirmation dialog it just opened. The
     * final idle runs the work that confirming queued.
     */
    private static void clickAndConfirm(BackupActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userDictionaryBackedUpIsRestoredIntoTheEngine() throws Exception {
        // Restore is later read back from this same path, so the restored dictionary is expected
        // in this file.
        File dict = new File(context.getFilesDir(), "dict/sgim_gd_usr.bin");
        dict.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(dict);
        out.write("开会 kai'hui\n".getBytes(StandardCharsets.UTF_8));
        out.close();

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        TextView dictTime = activity.findViewById(R.id.user_update_dict_time);
        String none = activity.getString(R.string.last_dict_backup_time, "无备份");
        // Polls for up to about 5 s until the label shows the no-backup text, then asserts it.
        for (int i = 0; i < 250 && !none.equals(dictTime.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(none, dictTime.getText().toString());

        clickAndConfirm(activity, R.id.cloud_dict_backup);
        waitForToast(activity.getString(R.string.backup_finish));
        // After a finished backup, the label no longer shows the no-backup text.
        assertTrue(!none.equals(dictTime.getText().toString()));

        // Deleting the file first shows that the restore writes it anew.
        assertTrue(dict.delete());
        clickAndConfirm(activity, R.id.cloud_dict_restore);
        waitForToast("恢复成功，已导入自造词");
        // The restore must have written the entry back into the file, read here as UTF-8.
        String restored = new String(Files.readAllBytes(dict.toPath()), StandardCharsets.UTF_8);
        assertTrue(restored.contains("开会"));
    }
}
