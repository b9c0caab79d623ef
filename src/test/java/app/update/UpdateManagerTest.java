/*
 * Checks UpdateManager against the server that StubServerRule supplies. In the first test, a
 * remote configuration value becomes readable only after checkForUpdates has run. In the second,
 * when the server advertises a newer build, fetchUpdate starts UpdateDialogActivity carrying a
 * VersionBean, and pressing its positive button records a download file name. Both tests poll up
 * to 250 times, each round sleeping 20 ms and draining the main looper (about five seconds in
 * all), because the network work finishes on other threads and posts its results back.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellelor.parameter.UpdateDialogActivity;
import com.wellelor.parameter.bean.VersionBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void remoteConfigValueIsReadAfterTheUpdateCheck() throws Exception {
        stub.server.setConfig("big_model_vivo_enable", "0");
        UpdateManager manager = new UpdateManager(app);
        // Before any check the value is the empty string, not null, which is what lets the later
        // loop test isEmpty.
        assertEquals("", manager.getConfigValue("big_model_vivo_enable"));

        manager.checkForUpdates();
        // The loop stops as soon as a value arrives; if none arrives within 250 rounds, the
        // assertion below fails.
        for (int i = 0; i < 250 && manager.getConfigValue("big_model_vivo_enable").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("0", manager.getConfigValue("big_model_vivo_enable"));
        // Nothing newer than the installed build: no update screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newerBuildIsOfferedAndItsDownloadQueued() throws Exception {
        // 99999 is meant to exceed the installed build's version code, so the server's build
        // counts as newer.
        stub.server.setLatestVersion(99999, "9.9.9", "http://127.0.0.1/input.apk");
        new UpdateManager(app).fetchUpdate();
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }

        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        VersionBean version = (VersionBean) started.getSerializableExtra("update_info");
        assertEquals(99999, version.getCode());
        assertTrue(version.getUrl().endsWith("input.apk"));

        // Accepting the offer queues the download of that build.
        Robolectric.buildActivity(UpdateDialogActivity.class, started).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Mode 0 is Context.MODE_PRIVATE. The empty default makes the assertion fail cleanly,
        // rather than throw, when no name was stored.
        String apkName = app.getSharedPreferences(UpdateManager.PARAMS_CONFIG_NAME, 0).getString("apk_name", "");
        assertTrue(apkName.startsWith("input_") && apkName.endsWith(".apk"));
    }
}
