package clipboard.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.clip.beans.CloudClipBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ime.core.UserSession;
import ime.FieldIme;
import ime.ImeOperations;
import stub.server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class CloudClipboardTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void editorTextUploadedToTheCloudIsListedBack() throws Exception {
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

        final List<CloudClipBean> listed = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new CloudClipLoader().fetchTransmitList(ime, 1, 100, 1, new CloudClipLoader.ClipListCallback() {
            @Override
            public void onSuccess(ArrayList<CloudClipBean> clipList) {
                listed.addAll(clipList);
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, listed.size());
        assertEquals("明天上午十点开会", listed.get(0).getContents());
    }
}
