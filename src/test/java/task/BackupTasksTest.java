package task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.wellelor.input_sogou.bean.LoginResultBean;
import com.wellelor.input_sogou.bean.RestoreBean;
import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.voiceback.UserProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.ime.core.UserSession;
import http.HttpManager;
import http.RequestCallback;
import stub.server.StubServer;
import user.sync.UserDetailsSync;

@RunWith(RobolectricTestRunner.class)
public class BackupTasksTest {
    private final StubServer server = new StubServer(0);
    private Context context;

    /** Keeps what reached the callback; made as an anonymous subclass so its type argument is known. */
    private static class Outcome<T> extends RequestCallback<T> {
        T result;
        String failure;
        volatile boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(String msg) {
            failure = msg;
            done = true;
        }

        Outcome<T> await() throws InterruptedException {
            for (int i = 0; i < 250 && !done; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty(StubServer.PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        // The signed-in user comes from the companion app's user provider.
        Robolectric.buildContentProvider(UserProvider.class).create(UserProvider.AUTHORITY);
        ContentValues user = new ContentValues();
        user.put(UserProvider.COLUMN, "{\"Phone\":\"13800000000\",\"Passwd\":\"secret\",\"UserId\":\"7\"}");
        context.getContentResolver().insert(Uri.parse("content://voiceback.example/user.db"), user);
        UserDetailsSync.sync(context);
    }

    @After
    public void tearDown() {
        System.clearProperty(StubServer.PROPERTY);
        server.stop();
    }

    @Test
    public void dictionaryBackupIsRestoredAndTheLoginShowsItsTime() throws Exception {
        UserDetailsBean user = UserSession.getUserDetails(context);
        String phone = user.getPhone();
        String passwd = user.getPasswd();
        byte[] zip = {0x50, 0x4b, 3, 4, 1, 2, 3};
        File file = new File(context.getFilesDir(), "user_dict.zip");
        FileOutputStream out = new FileOutputStream(file);
        out.write(zip);
        out.close();

        Outcome<RestoreBean> none = new Outcome<RestoreBean>() {};
        HttpManager.getInstance().execute(new RestoreDictTask(none, phone, passwd));
        assertEquals("无备份", none.await().failure);

        Outcome<LoginResultBean> upload = new Outcome<LoginResultBean>() {};
        HttpManager.getInstance().execute(new UploadDictTask(upload, file, phone, passwd));
        String backupTime = upload.await().result.getLast_backup_time();
        assertFalse(backupTime.isEmpty());

        Outcome<RestoreBean> restore = new Outcome<RestoreBean>() {};
        HttpManager.getInstance().execute(new RestoreDictTask(restore, phone, passwd));
        assertArrayEquals(zip, Base64.decode(restore.await().result.getSetting(), Base64.DEFAULT));

        Outcome<LoginResultBean> login = new Outcome<LoginResultBean>() {};
        HttpManager.getInstance().execute(new LoginTask(login, phone, passwd));
        assertEquals(backupTime, login.await().result.getLast_backup_time());
    }
}
