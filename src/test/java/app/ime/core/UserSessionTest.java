/*
 * Checks UserSession's stored user: saved details read back with their id, clearUser leaves the
 * token t1 readable, and only clearUserData with false makes getUserDetails return null.
 */
package app.ime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.wellelor.input_sogou.bean.UserDetailsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void savedDetailsAreReadBackAndOnlyAFullClearRemovesThem() {
        Context context = RuntimeEnvironment.getApplication();
        UserDetailsBean details = new UserDetailsBean();
        details.setUserId("u1");
        details.setToken("t1");
        UserSession.saveUserDetails(context, details);

        assertEquals("u1", UserSession.getUserDetails(context).getUserId());
        // clearUser alone keeps the stored details, as the token read right after shows.
        UserSession.clearUser(context);
        assertEquals("t1", UserSession.getUserDetails(context).getToken());
        UserSession.clearUserData(context, false);
        assertNull(UserSession.getUserDetails(context));
    }
}
