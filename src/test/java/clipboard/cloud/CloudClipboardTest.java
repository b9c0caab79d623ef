/*
 * Signs a user in by storing a UserDetailsBean through UserSession, uploads the text of a FieldIme
 * editor with ImeOperations.uploadClipboardToCloud, and waits until the spoken feedback is the
 * cloud-copy success string. It then opens ClipActivity, switches to the cloud tab and waits for
 * the list to load, expecting the uploaded text as its only entry. Each polling loop runs up to
 * 250 rounds of a 20 ms sleep plus a main-looper drain, because the requests finish off the main
 * thread.
 */
package clipboard.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.Start;
import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.clip.ClipActivity;
import com.wellelor.input_sogou.clip.beans.ClipRecordInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ime.core.UserSession;
import ime.FieldIme;
import ime.ImeOperations;
import stub.server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class CloudClipboardTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void editorTextUploadedToTheCloudIsListedOnTheManagersCloudTab() throws Exception {
        // Must run before any Retrofit client is built, because Retrofit fixes its platform only
        // once.
        Start.androidRetrofit(); // as on a device: answers come back on the main thread
        FieldIme ime = FieldIme.start("明天上午十点开会");
        UserDetailsBean user = new UserDetailsBean();
        user.setUserId("42");
        user.setToken("token");
        UserSession.saveUserDetails(ime, user);
        String uploaded = ime.getString(R.string.cloud_copy_susscess);

        ImeOperations.uploadClipboardToCloud(ime);
        for (int i = 0; i < 250 && !uploaded.equals(ime.lastSpoken()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(uploaded, ime.lastSpoken());

        ClipActivity clips = Robolectric.buildActivity(ClipActivity.class).setup().get();
        ((ViewGroup) clips.findViewById(R.id.switch_buttons)).getChildAt(ClipActivity.TAB_CLOUD).performClick();
        ListView list = null;
        // The list view, its adapter and its rows can each appear only some time after the click,
        // so the loop checks all three.
        for (int i = 0; i < 250 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = clips.findViewById(R.id.clip_list);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("明天上午十点开会", ((ClipRecordInterface) list.getAdapter().getItem(0)).getText());
    }
}
